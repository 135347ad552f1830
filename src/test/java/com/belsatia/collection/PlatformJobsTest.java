/*
 * Exercises the VOD server and SAM node endpoints through post from JobTest, building bodies with
 * PlatformStub.rec and comparing messages with text(...) lookups of message keys. The VOD test
 * takes two servers through add, paged list, view, update and batch delete, in that order, since
 * each step uses ids from the first. The SAM test reads the nodes StubMain gives the platform.
 */
package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The platform's client through its stand-in: VOD servers, SAM nodes. */
class PlatformJobsTest extends JobTest {

	/**
	 * Collects a page's ids into a set, so the checks below do not depend on how rows are split
	 * across pages.
	 */
	private Set<String> vodIds(JSONObject page) {
		return page.getJSONArray("list").stream().map(o -> ((JSONObject) o).getString("id")).collect(Collectors.toSet());
	}

	@Test
	void addsListsViewsUpdatesAndDeletesVodServers() {
		// A random four-character segment keeps the IP distinct between runs; the second server
		// uses ip + "b".
		String ip = "10.77." + UUID.randomUUID().toString().substring(0, 4);
		JSONObject a = post("/store/vod/add", PlatformStub.rec("ip", ip, "port", "554", "version", "2", "netZone", "1"));
		JSONObject b = post("/store/vod/add", PlatformStub.rec("ip", ip + "b", "port", "555", "version", "2", "description", "second"));
		assertTrue(a.getBooleanValue("status"));
		String id1 = a.getJSONObject("data").getString("id"), id2 = b.getJSONObject("data").getString("id");
		// Adding the first server's ip and port again, without a version, is answered with the
		// store.valid.param_error text.
		assertEquals(text("store.valid.param_error"), post("/store/vod/add", PlatformStub.rec("ip", ip, "port", "554")).getString("msg"));

		// one page at a time, following the marker
		JSONObject first = post("/store/vod/list", PlatformStub.rec("maxKeys", 1)).getJSONObject("data");
		// maxKeys 1 with at least two servers forces a truncated page, and its marker starts the
		// next request.
		assertTrue(first.getBooleanValue("isTruncated"));
		assertEquals(1, first.getJSONArray("list").size());
		JSONObject rest = post("/store/vod/list", PlatformStub.rec("maxKeys", 1000, "marker", first.get("marker"))).getJSONObject("data");
		Set<String> all = vodIds(rest);
		all.addAll(vodIds(first));
		// Only the union of both pages must hold both new ids, wherever the split falls.
		assertTrue(all.contains(id1) && all.contains(id2));

		JSONObject view = post("/store/vod/view", PlatformStub.rec("id", id1)).getJSONObject("data");
		assertEquals(ip, view.getString("ip"));
		// The port sent as the string "554" comes back readable as an int.
		assertEquals(554, view.getIntValue("port"));
		// an update without description keeps it
		assertTrue(post("/store/vod/update", PlatformStub.rec("id", id2, "ip", ip, "port", "8554", "version", "3")).getBooleanValue("status"));
		view = post("/store/vod/view", PlatformStub.rec("id", id2)).getJSONObject("data");
		assertEquals(8554, view.getIntValue("port"));
		// The update body had no description, and the value from add is still there.
		assertEquals("second", view.getString("description"));

		assertEquals(text("store.vod.delete_batch_ok"), post("/store/vod/delete", PlatformStub.rec("id", id1 + "," + id2)).getString("msg"));
		// Only id2 is checked to be gone after the batch delete.
		assertFalse(vodIds(post("/store/vod/list", PlatformStub.rec("maxKeys", 1000)).getJSONObject("data")).contains(id2));
	}

	@Test
	void listsSamNodes() {
		// the nodes StubMain gives the platform
		JSONArray list = post("/store/sam/list", PlatformStub.rec("maxKeys", 20)).getJSONObject("data").getJSONArray("list");
		Set<String> ips = list.stream().map(o -> ((JSONObject) o).getString("ip")).collect(Collectors.toSet());
		assertTrue(ips.contains(StubMain.NET + ".1") && ips.contains(StubMain.NET + ".11"));
		// A list with a marker but no maxKeys is refused.
		assertEquals(text("store.valid.param_error"), post("/store/sam/list", PlatformStub.rec("marker", 0)).getString("msg"));
	}
}

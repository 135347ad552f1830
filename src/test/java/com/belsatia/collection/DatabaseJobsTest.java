/*
 * Integration tests that drive the disk, interconnected-cloud and alarm endpoints through post and
 * check the results both in the JSON replies and directly in the database through JdbcTemplate.
 * Each test tags its rows with a random token, so its data and queries do not collide with rows
 * left by earlier runs or other tests on the same database. Pushed alarms are handled by worker
 * threads after the push returns, so the alarm tests push, then poll with alarms, waitClosed or
 * handled before asserting. Each of those helpers gives up after a bounded number of sleeps
 * without failing, which leaves the next assertion to report any mismatch.
 */
package com.belsatia.collection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.queque.AlarmQuequeService;
import com.belsatia.stubs.PlatformStub;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** Disks, interconnected clouds, alarms: jobs of the database alone. */
class DatabaseJobsTest extends JobTest {

	@Autowired
	private JdbcTemplate jdbc;


	/**
	 * Eight hex characters of a random UUID, e.g. "3f2a9c1b", used as an IP-like prefix or a name
	 * suffix so each run's rows are distinct.
	 */
	private static String token() {
		return UUID.randomUUID().toString().substring(0, 8);
	}

	@Test
	void listsDisksPagedAndTakesTheQueryLiterally() {
		String t = token();
		// Three disks, two on server t.21 and one on t.22; all three contain the query t.2, so the
		// total is 3 while pageSize 2 returns two rows.
		for (String[] d : new String[][] { { t + ".21", "sda" }, { t + ".21", "sdb" }, { t + ".22", "sda" } }) {
			jdbc.update("INSERT INTO disk (cloud_id, server_ip, dev_name, location) VALUES ('c', ?, ?, ?)", d[0], d[1], d[1]);
		}
		JSONObject page = post("/store/disk/list", PlatformStub.rec("query", t + ".2", "pageNum", 1, "pageSize", 2))
				.getJSONObject("data");
		assertEquals(3, page.getIntValue("total"));
		assertEquals(2, page.getJSONArray("list").size());
		// The first row of page 1 is on t.21, so the listing puts the .21 disks ahead of the .22
		// one.
		assertEquals(t + ".21", page.getJSONArray("list").getJSONObject(0).getString("serverIp"));
		// "_" is escaped, so it does not stand for the "."
		assertEquals(0, post("/store/disk/list", PlatformStub.rec("query", t + "_2")).getJSONObject("data").getIntValue("total"));
	}

	@Test
	void savesListsUpdatesAndDeletesInterconnectedClouds() {
		String t = token();
		String ip1 = "10.24." + t, ip2 = "10.25." + t;
		// A new entry answers with the add_ok text; the third save reuses ip1 under another name
		// and is refused with the exists text, so ip is unique across entries.
		assertEquals(text("store.cmc.add_ok"), post("/store/cmc/save", PlatformStub.rec("name", "cloud-a" + t, "ip", ip1, "port", "443")).getString("msg"));
		post("/store/cmc/save", PlatformStub.rec("name", "cloud-b" + t, "ip", ip2, "port", "8443"));
		JSONObject used = post("/store/cmc/save", PlatformStub.rec("name", "other", "ip", ip1, "port", "443"));
		assertFalse(used.getBooleanValue("status"));
		assertEquals(text("store.cmc.exists"), used.getString("msg"));
		// A port with a letter ("80a") is refused with the parameter-error text.
		assertEquals(text("store.valid.param_error"), post("/store/cmc/save", PlatformStub.rec("name", "x", "ip", "10.26." + t, "port", "80a")).getString("msg"));

		JSONArray list = post("/store/cmc/list", PlatformStub.rec("query", t, "pageNum", 1, "pageSize", 10)).getJSONObject("data").getJSONArray("list");
		assertEquals(2, list.size());
		// Ids are picked by ip rather than by position, so the test does not depend on the list's
		// order.
		String id1 = list.stream().map(o -> (JSONObject) o).filter(o -> ip1.equals(o.getString("ip"))).findFirst().get().getString("id");
		String id2 = list.stream().map(o -> (JSONObject) o).filter(o -> ip2.equals(o.getString("ip"))).findFirst().get().getString("id");
		// an update may keep its own ip, but not take another entry's
		assertTrue(post("/store/cmc/save", PlatformStub.rec("id", id1, "name", "renamed" + t, "ip", ip1, "port", "444")).getBooleanValue("status"));
		assertFalse(post("/store/cmc/save", PlatformStub.rec("id", id1, "name", "renamed" + t, "ip", ip2, "port", "444")).getBooleanValue("status"));
		JSONObject renamed = post("/store/cmc/list", PlatformStub.rec("name", "renamed" + t)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals("444", renamed.getString("port"));

		// Both ids go in one comma-joined string; afterwards no row matches the token.
		assertEquals(text("store.cmc.del_batch_ok"), post("/store/cmc/del", PlatformStub.rec("id", id1 + "," + id2)).getString("msg"));
		assertEquals(0, post("/store/cmc/list", PlatformStub.rec("query", t)).getJSONObject("data").getIntValue("total"));
	}

	/**
	 * Polls up to 100 times at 100 ms (about 10 s) until exactly count alarm rows carry the key,
	 * then returns the last read even if the count was never reached. Sorting by firstTime and
	 * then entity_status fixes the order the pool tests index into.
	 */
	private List<Map<String, Object>> alarms(String key, int count) throws InterruptedException {
		List<Map<String, Object>> rows = null;
		for (int i = 0; i < 100; i++) {
			rows = jdbc.queryForList("SELECT * FROM alarm WHERE `key` = ? ORDER BY firstTime, entity_status", key);
			if (rows.size() == count) {
				break;
			}
			Thread.sleep(100);
		}
		return rows;
	}

	@Autowired
	private AlarmQuequeService alarmQuequeService;

	/** Waits until the alarm workers have handled every pushed message (two workers may reorder them). */
	private void handled() throws InterruptedException {
		// Reads the service's private executor by reflection; every submitted task is done once
		// completedTaskCount reaches taskCount, polled up to 100 times at 50 ms.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) ReflectionTestUtils.getField(alarmQuequeService, "THREAD_POOL_EXECUTOR");
		for (int i = 0; i < 100 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
			Thread.sleep(50);
		}
	}

	private void waitClosed(String key, int open) throws InterruptedException {
		// Polls until the number of open rows (status 0) for the key equals open, at most 100
		// times at 100 ms, and returns silently on timeout.
		for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM alarm WHERE `key` = ? AND status = 0", Integer.class, key) != open; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void pushedDeviceAlarmsOpenOneRowPerDeviceAndCloseOnRecovery() throws Exception {
		String d1 = "dev-" + token(), d2 = "dev-" + token();
		// onlineState 0 reports the device offline, which opens an alarm row keyed by the
		// deviceID.
		JSONObject reply = post("/ISAPI/Alarm/deviceStatus", PlatformStub.rec("deviceID", d1, "ip", "10.30.0.1", "onlineState", 0));
		assertTrue(reply.getBooleanValue("status"));
		post("/ISAPI/Alarm/deviceStatus", PlatformStub.rec("deviceID", d2, "ip", "10.30.0.2", "onlineState", 0));
		List<Map<String, Object>> rows = alarms(d1, 1);
		assertEquals(1, rows.size());
		// One row carries both the English and the Chinese name, each with the device's ip in it.
		assertEquals("Device 10.30.0.1 offline / 设备10.30.0.1离线", rows.get(0).get("en_name") + " / " + rows.get(0).get("cn_name"));
		assertEquals(1, alarms(d2, 1).size());

		// a repeat refreshes the open row; recovery closes it
		post("/ISAPI/Alarm/deviceStatus", PlatformStub.rec("deviceID", d1, "ip", "10.30.0.1", "onlineState", 0));
		// The repeat is handled before the recovery is pushed, so the single closed row checked
		// below does not depend on which worker runs first.
		handled();
		post("/ISAPI/Alarm/deviceStatus", PlatformStub.rec("deviceID", d1, "ip", "10.30.0.1", "onlineState", 1));
		waitClosed(d1, 0);
		rows = alarms(d1, 1);
		assertEquals(1, rows.size());
		// Still one row, now status 1: the repeat refreshed the open row instead of adding one,
		// and the recovery closed it.
		assertEquals(1, rows.get(0).get("status"));
	}

	@Test
	void pushedPoolAlarmsOpenOneRowPerCodeAndAllCloseOnRecovery() throws Exception {
		String pool = "pool-" + token();
		// Pool status 2 opens one alarm; status 3 is a different code and opens a second row
		// rather than refreshing the first.
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", pool, "poolName", "pool-1", "status", 2));
		// Waiting for the first row makes the second push land later, so firstTime order puts the
		// status-3 alarm at index 1.
		alarms(pool, 1);
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", pool, "poolName", "pool-1", "status", 3));
		List<Map<String, Object>> rows = alarms(pool, 2);
		assertEquals(2, rows.size());
		assertEquals("Pool pool-1 is short of capacity", rows.get(1).get("en_name"));
		// Status 1 closes every open row of the pool, both codes at once.
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", pool, "poolName", "pool-1", "status", 1));
		waitClosed(pool, 0);
		for (Map<String, Object> row : alarms(pool, 2)) {
			assertEquals(1, row.get("status"));
			// written by an alarm worker, in the default language
			assertEquals("已自动恢复", row.get("procDescription"));
		}
	}

	@Test
	void browsesAlarmsWithAdviceAndNamesAndMarksThemHandled() throws Exception {
		String pool = "pool-" + token(), dev = "dev-" + token();
		// A pool at status 4 and an offline device give two alarms with different advice texts.
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", pool, "poolName", "pool-2", "status", 4));
		post("/ISAPI/Alarm/deviceStatus", PlatformStub.rec("deviceID", dev, "ip", "10.28.0.1", "onlineState", 0));
		alarms(pool, 1);
		alarms(dev, 1);

		JSONObject page = post("/store/alarm/list", PlatformStub.rec("key", pool, "status", 0, "pageNum", 1, "pageSize", 20)).getJSONObject("data");
		assertEquals(1, page.getIntValue("total"));
		JSONObject alarm = page.getJSONArray("list").getJSONObject(0);
		// procAdvice comes from the i18n texts: advice2 for this pool alarm, advice1 for the
		// device alarm below.
		assertEquals(text("store.alarm.advice2"), alarm.getString("procAdvice"));
		assertEquals("Pool pool-2 overwrites recordings early", alarm.getString("cn_name"));
		JSONObject devAlarm = post("/store/alarm/list", PlatformStub.rec("key", dev)).getJSONObject("data").getJSONArray("list").getJSONObject(0);
		assertEquals(text("store.alarm.advice1"), devAlarm.getString("procAdvice"));

		// Handling one alarm stores the given description, sets status 1 and stamps procTime, all
		// checked in one query.
		assertTrue(post("/store/alarm/proc", PlatformStub.rec("id", alarm.getString("id"), "procDescription", "disk replaced")).getBooleanValue("status"));
		assertEquals("disk replaced", jdbc.queryForObject("SELECT procDescription FROM alarm WHERE id = ? AND status = 1 AND procTime IS NOT NULL", String.class, alarm.getString("id")));

		String p2 = "pool-" + token();
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", p2, "poolName", "pool-3", "status", 3));
		post("/ISAPI/Alarm/poolStatus", PlatformStub.rec("poolID", p2, "poolName", "pool-3", "status", 2));
		List<Map<String, Object>> rows = alarms(p2, 2);
		// procAll takes ids already quoted and comma-joined ('a','b'), the shape BaseService.toSql
		// produces; both alarms move from open to handled.
		assertTrue(post("/store/alarm/procAll", PlatformStub.rec("id", "'" + rows.get(0).get("id") + "','" + rows.get(1).get("id") + "'")).getBooleanValue("status"));
		assertEquals(0, post("/store/alarm/list", PlatformStub.rec("key", p2, "status", 0)).getJSONObject("data").getIntValue("total"));
		assertEquals(2, post("/store/alarm/list", PlatformStub.rec("key", p2, "status", 1)).getJSONObject("data").getIntValue("total"));
	}
}

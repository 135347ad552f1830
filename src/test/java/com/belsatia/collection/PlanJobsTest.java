/*
 * Exercises the /store/plan endpoints end to end: live and history recording plans, copying and
 * deleting them, encoder devices, local schedule templates and camera nodes. Each test builds a
 * request body with rec and sends it through plan, which uses post from JobTest. The result then
 * goes through ok, which requires a true status and hands the response back for chaining, or
 * through refused, which requires a false status and an exact msg. Some rows are written or read
 * straight through PlatformStub at StubMain.NET + ".1", so list and detail results can be checked
 * against data the endpoints never wrote. The suffix u keeps this instance's ids and names apart
 * from rows left by other tests.
 */
package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Recording plan jobs of /store/plan. */
class PlanJobsTest extends JobTest {

	/**
	 * Exact msg every endpoint here returns for an absent or unusable argument, shared by all the
	 * bad-input checks.
	 */
	private static final String BAD = "Invalid parameters";
	/**
	 * Base-36 text of System.nanoTime(), taken once per test instance and appended to every id and
	 * name, so name filters such as "gate" + u match only rows made in this run.
	 */
	private final String u = Long.toString(System.nanoTime(), 36);

	/**
	 * Example: plan("list", body) posts body to /store/plan/list.
	 */
	private JSONObject plan(String path, Object body) {
		return post("/store/plan/" + path, body);
	}

	/**
	 * The whole response is the assertion message, so an unexpected success prints its JSON.
	 */
	private static void refused(JSONObject r, String msg) {
		assertFalse(r.getBooleanValue("status"), r.toJSONString());
		assertEquals(msg, r.getString("msg"));
	}

	private static JSONObject ok(JSONObject r) {
		assertTrue(r.getBooleanValue("status"), r.toJSONString());
		return r;
	}

	/**
	 * Reads one key from each row of data.<list>, keeping the endpoint's row order, so comparing
	 * with List.of also checks that order.
	 */
	private static List<Object> col(JSONObject r, String list, String key) {
		return r.getJSONObject("data").getJSONArray(list).stream().map(o -> ((JSONObject) o).get(key)).collect(Collectors.toList());
	}

	/**
	 * Adds a live plan on pool p1 with two ranges: Monday 08:00:00 to 18:00:00 with recordType 1,
	 * and Sunday 01:30:00 to 02:00:00 with recordType 0. The direct argument becomes
	 * directToCamera, which list filters on as isDirect.
	 */
	private JSONObject live(String id, String name, String direct) {
		return plan("addPlan", rec("serialID", id, "serialName", name, "poolID", "p1", "directToCamera", direct, "url", "",
				"record", "1", "preRecord", "5", "TimeRange", JSONArray.parseArray(
						"[{day:'Monday',startTime:'08:00:00',endTime:'18:00:00',recordType:1},{day:'Sunday',startTime:'01:30:00',endTime:'02:00:00',recordType:0}]")));
	}

	/**
	 * History plans are always sent with directToCamera 1 and speed 2. detailHis later reads speed
	 * back, and copies read the beginDate back as beginTime.
	 */
	private JSONObject his(String id, String name) {
		return plan("addPlanHis", rec("serialID", id, "serialName", name, "poolID", "p1", "directToCamera", "1",
				"beginDate", "2024-01-01 00:00:00", "speed", "2"));
	}

	@Test
	void browsePlansLiveAndHistory() {
		ok(live("a" + u, "gate" + u + "-1", "1"));
		ok(live("b" + u, "gate" + u + "-2", "0"));
		// This third row is put on the platform directly with recordStatus 0 and never goes
		// through addPlan, so only the status filters below can tell it from a and b.
		PlatformStub.at(StubMain.NET + ".1").put("recordPlan", rec("cameraID", "c" + u, "cameraName", "gate" + u + "-3", "recordStatus", 0, "streamStatus", 0, "accessStatus", 0));
		// recordStatus 1 with cameraName gate + u returns exactly the two added plans, a before b,
		// and leaves out the seeded row.
		assertEquals(List.of("a" + u, "b" + u), col(ok(plan("list", rec("maxKeys", 20, "position", 0, "recordStatus", "1",
				"cameraName", "gate" + u))), "RecordPlan", "cameraID"));
		// The query key matches names as well; with recordStatus 0 only the seeded row c is left.
		assertEquals(List.of("c" + u), col(ok(plan("list", rec("maxKeys", 20, "recordStatus", "0", "query", "gate" + u))),
				"RecordPlan", "cameraID"));
		// isDirect 1 drops b, which was added with directToCamera 0.
		assertEquals(List.of("a" + u), col(ok(plan("list", rec("maxKeys", 20, "isDirect", "1", "cameraName", "gate" + u))),
				"RecordPlan", "cameraID"));
		// A list without maxKeys is refused even though position is given.
		refused(plan("list", rec("position", 0)), BAD);
		assertEquals("p1", ok(plan("detail", rec("cameraID", "a" + u))).getJSONObject("data").getString("poolID"));
		// Only the status of an unknown camera is checked, not its message.
		assertFalse(plan("detail", rec("cameraID", "none" + u)).getBooleanValue("status"));

		ok(his("h" + u, "dock" + u + "-1"));
		ok(his("i" + u, "dock" + u + "-2"));
		assertEquals(List.of("h" + u, "i" + u), col(ok(plan("listHis", rec("maxKeys", 20, "isDirect", "1", "cameraName", "dock" + u))),
				"HisRecordPlan", "cameraID"));
		// An empty body is refused, so listHis needs at least maxKeys.
		refused(plan("listHis", rec()), BAD);
		assertEquals("2", ok(plan("detailHis", rec("cameraID", "h" + u))).getJSONObject("data").getString("speed"));
		// a platform refusal is an error, not a success
		assertFalse(plan("detailHis", rec("cameraID", "none" + u)).getBooleanValue("status"));
	}

	@Test
	void createPlanChecksItsFields() {
		ok(live("a" + u, "n", "1"));
		String schedule = ok(plan("detail", rec("cameraID", "a" + u))).getJSONObject("data").getString("schedule");
		// Each TimeRange entry turns into one day of the schedule string: the Monday range
		// 08:00:00 to 18:00:00, type 1, reads X1T08_00_18_00_1 and is followed by the empty slot
		// T00_00_00_00_0. The Sunday range reads X7T01_30_02_00_0.
		assertTrue(schedule.startsWith("X1T08_00_18_00_1T00_00_00_00_0") && schedule.contains("X7T01_30_02_00_0"), schedule);
		// streamType and defence may be left out
		ok(plan("addPlan", rec("serialID", "b" + u, "poolID", "p1", "directToCamera", "1", "url", "", "record", "1", "preRecord", "0")));
		// A streamType that is present but not accepted ("x") is refused, unlike one left out.
		refused(plan("addPlan", rec("serialID", "c" + u, "poolID", "p1", "directToCamera", "1", "record", "1", "preRecord", "0",
				"streamType", "x")), BAD);
		// replication 1 alone is enough to refuse a live plan whose other fields passed above.
		refused(plan("addPlan", rec("serialID", "c" + u, "poolID", "p1", "directToCamera", "1", "record", "1", "preRecord", "0",
				"replication", "1")), BAD);
		refused(plan("addPlanHis", rec("serialID", "c" + u, "poolID", "p1", "directToCamera", "1")), BAD);
		// A date-only beginDate together with replication 2 is refused; this check does not show
		// which of the two fields causes it.
		refused(plan("addPlanHis", rec("serialID", "c" + u, "poolID", "p1", "directToCamera", "1", "beginDate", "2024-01-01",
				"replication", "2")), BAD);
	}

	@Test
	void copyPlanToOtherCameras() {
		ok(live("a" + u, "n", "1"));
		ok(live("b" + u, "n", "0"));
		// serialIDCopy is a comma-separated list of targets; each one gets a plan of its own.
		ok(plan("copyPlanAddToOthers", rec("serialIDCopied", "a" + u, "serialIDCopy", "c" + u + ",d" + u)));
		for (String id : new String[] { "c" + u, "d" + u }) {
			JSONObject d = ok(plan("detail", rec("cameraID", id))).getJSONObject("data");
			// Each copy must carry the source's schedule and come out direct, as the next line
			// checks.
			assertEquals(plan("detail", rec("cameraID", "a" + u)).getJSONObject("data").getString("schedule"), d.getString("schedule"));
			assertEquals("1", d.getString("isDirect"));
		}
		// b was added with directToCamera 0, so it cannot be a source.
		refused(plan("copyPlanAddToOthers", rec("serialIDCopied", "b" + u, "serialIDCopy", "c" + u)), "The source must be direct to the camera");
		// The empty item between the commas counts as a third target: e and f are copied, the
		// empty id fails. One failure is enough to make the whole response refused, with the
		// counts in msg.
		refused(plan("copyPlanAddToOthers", rec("serialIDCopied", "a" + u, "serialIDCopy", "e" + u + ",,f" + u)), "2 schedules copied, 1 failed");
		// Without serialIDCopy there is nothing to copy to.
		refused(plan("copyPlanAddToOthers", rec("serialIDCopied", "a" + u)), BAD);

		ok(his("h" + u, "n"));
		ok(plan("copyHisPlanAddToOthers", rec("serialIDCopied", "h" + u, "serialIDCopy", "i" + u + ",j" + u)));
		// The history copy keeps the source's begin time under the key beginTime.
		assertEquals("2024-01-01 00:00:00", ok(plan("detailHis", rec("cameraID", "j" + u))).getJSONObject("data").getString("beginTime"));
	}

	@Test
	void deletePlans() {
		// Every id gets both a live and a history plan, so the two kinds of delete can be checked
		// against each other.
		for (String id : new String[] { "a", "b", "c" }) {
			ok(live(id + u, "n", "1"));
			ok(his(id + u, "n"));
		}
		ok(plan("deletePlan", rec("serialID", "a" + u + ",b" + u)));
		ok(plan("deletePlan", rec("serialID", "c" + u)));
		// a was deleted by the first call and x never existed, so both ids fail.
		refused(plan("deletePlan", rec("serialID", "a" + u + ",x" + u)), "0 schedules deleted, 2 failed");
		refused(plan("deletePlan", rec("serialID", "")), BAD);
		// The live plan c is gone after a single-id delete.
		assertFalse(plan("detail", rec("cameraID", "c" + u)).getBooleanValue("status"));
		ok(plan("deletePlanHis", rec("serialID", "a" + u + ",b" + u)));
		// c's history plan survived deletePlan, so only x fails here: 1 deleted, 1 failed.
		refused(plan("deletePlanHis", rec("serialID", "c" + u + ",x" + u)), "1 history schedules deleted, 1 failed");
	}

	/**
	 * A null id registers a new encoder, while a given id updates that encoder. The password is
	 * sent through ToolRsaUtils.encrypt, never as plain text.
	 */
	private JSONObject encoder(Object id, String ip, String name, String password) {
		return plan("deviceAdd", rec("id", id, "cameraIP", ip, "cameraPort", "8000", "cameraProtocol", "1", "channelNum", "2",
				"cameraUserName", "admin", "cameraPassword", ToolRsaUtils.encrypt(password), "cameraName", name));
	}

	@Test
	void registerBrowseAndDeleteEncoders() {
		String ip = StubMain.NET + ".60";
		String e1 = ok(encoder(null, ip, "enc" + u + "-1", "Secret1")).getJSONObject("data").getString("id");
		String e2 = ok(encoder(null, StubMain.NET + ".61", "enc" + u + "-2", "Secret2")).getJSONObject("data").getString("id");
		// Two cases share the same duplicate-IP rule: a new encoder, and an update that would move
		// e2 onto e1's IP.
		refused(encoder(null, ip, "dup", "Secret1"), "The encoding device already exists");
		refused(encoder(e2, ip, "dup", "Secret1"), "The encoding device already exists");
		// Reads e1 straight from the platform record to check that the stored password does not
		// hold the plain text.
		String stored = PlatformStub.at(StubMain.NET + ".1").get("encoder", e1).getString("cameraPassword");
		assertFalse(stored.contains("Secret1"));
		// An update whose password is all asterisks keeps the stored value; the deviceList check
		// below compares it with the record read above.
		ok(encoder(e1, ip, "enc" + u + "-1b", "************"));
		JSONObject one = ok(plan("deviceList", rec("maxKeys", 20, "query", ip))).getJSONObject("data").getJSONArray("Camera").getJSONObject(0);
		assertEquals("enc" + u + "-1b", one.getString("cameraName"));
		assertEquals(stored, one.getString("cameraPassword"));
		assertEquals(List.of(e1, e2), col(ok(plan("deviceList", rec("maxKeys", 20, "cameraName", "enc" + u))), "Camera", "id"));
		// An empty maxKeys is refused like a missing one.
		refused(plan("deviceList", rec("maxKeys", "")), BAD);
		// an encoder whose id the request sends as a number
		long num = System.nanoTime() % 1000000000L;
		PlatformStub.at(StubMain.NET + ".1").put("encoder", rec("id", String.valueOf(num), "cameraIP", StubMain.NET + ".63", "cameraPort", "8000",
				"cameraProtocol", "1", "channelNum", 1, "cameraName", "n" + u));
		// The update by numeric id must find the record whose id was stored as text.
		ok(encoder(num, StubMain.NET + ".63", "n" + u + "b", "************"));

		ok(plan("delete", rec("id", e1 + "," + e2)));
		assertEquals(List.of(), col(ok(plan("deviceList", rec("maxKeys", 20, "cameraName", "enc" + u))), "Camera", "id"));
		// The leading comma adds an empty id, and e1 is already deleted, so both ids fail.
		refused(plan("delete", rec("id", "," + e1)), "0 encoding devices deleted, 2 failed");
		refused(plan("delete", rec("id", "")), BAD);
	}

	@Test
	void localPlanTemplates() {
		// Template days use '1' to '7', times are HH:mm, and 24:00 is accepted as an end time.
		String day = "[{day:'1',startTime:'20:00',endTime:'23:59',recordType:'1'},{day:'6',startTime:'00:00',endTime:'24:00',recordType:'0'}]";
		ok(plan("addPlanSchedule", rec("name", "Night" + u, "daySchedules", JSONArray.parseArray(day))));
		ok(plan("addPlanSchedule", rec("name", "Day" + u, "daySchedules", JSONArray.parseArray("[]"))));
		refused(plan("addPlanSchedule", rec("name", "Night" + u, "daySchedules", JSONArray.parseArray("[]"))), "The template name already exists");
		// Weekday template is never added by this test, yet it is a taken name; All-day template
		// is likewise listed first below.
		refused(plan("addPlanSchedule", rec("name", "Weekday template", "daySchedules", JSONArray.parseArray("[]"))), "The template name already exists");
		refused(plan("addPlanSchedule", rec("name", "")), BAD);

		JSONArray all = ok(plan("planScheduleList", rec())).getJSONObject("data").getJSONArray("list");
		assertEquals("All-day template", all.getJSONObject(0).getString("name"));
		// The name filter u matches only the two templates made here.
		JSONArray mine = ok(plan("planScheduleList", rec("name", u))).getJSONObject("data").getJSONArray("list");
		assertEquals(2, mine.size());
		// This test does not fix the order of the two rows, so the night template is picked by its
		// name.
		JSONObject night = mine.getJSONObject(0).getString("name").startsWith("Night") ? mine.getJSONObject(0) : mine.getJSONObject(1);
		// Same encoding as plan schedules: day 1, 20:00 to 23:59, type 1 becomes X1T20_00_23_59_1,
		// followed by the empty slot.
		assertTrue(night.getString("schedule").startsWith("X1T20_00_23_59_1T00_00_00_00_0"), night.getString("schedule"));
		String id = night.getString("id");
		String other = mine.getJSONObject(0) == night ? mine.getJSONObject(1).getString("id") : mine.getJSONObject(0).getString("id");
		// the same-name lookup yields PlanSchedule rows the update reads
		ok(plan("addPlanSchedule", rec("id", id, "name", "Night" + u, "daySchedules", JSONArray.parseArray("[]"))));
		refused(plan("addPlanSchedule", rec("id", id, "name", "Day" + u, "daySchedules", JSONArray.parseArray("[]"))), "The template name already exists");
		ok(plan("delPlanSchedule", rec("id", id + "," + other)));
		assertEquals(0, ok(plan("planScheduleList", rec("name", u))).getJSONObject("data").getJSONArray("list").size());
		refused(plan("delPlanSchedule", rec("id", "")), BAD);
	}

	@Test
	void cameraNodes() {
		String ip = StubMain.NET + ".62";
		String e = ok(encoder(null, ip, "cam" + u, "Secret1")).getJSONObject("data").getString("id");
		// The encoder was registered with channelNum 2, so it has one node per channel, named ip +
		// "_" plus the two-digit channel number.
		assertEquals(List.of(ip + "_01", ip + "_02"), col(ok(plan("getAllCameraList", rec("maxKeys", 20, "id", e))), "CameraNode", "cameranodeName"));
		// A node is only ready after sendCamera names it.
		assertEquals(List.of(), col(ok(plan("getReadyPlanCameraList", rec("maxKeys", 20, "id", e))), "CameraNode", "cameranodeName"));
		// Ids and names are paired by position, so two ids with one name are refused.
		refused(plan("sendCamera", rec("cameranodeID", e + "_1," + e + "_2", "cameranodeName", "Gate")), BAD);
		// Node ids are the encoder id + "_" + the channel number with no padding, unlike the names
		// above.
		ok(plan("sendCamera", rec("cameranodeID", e + "_1," + e + "_2", "cameranodeName", "Gate,Hall")));
		assertEquals(List.of("Gate", "Hall"), col(ok(plan("getReadyPlanCameraList", rec("maxKeys", 20, "id", e))), "CameraNode", "cameranodeName"));
		ok(plan("updateCamera", rec("cameranodeID", e + "_1", "cameranodeName", "Gate-2")));
		// The query Gate matches Gate-2 but not Hall.
		assertEquals(List.of("Gate-2"), col(ok(plan("getReadyPlanCameraList", rec("maxKeys", 20, "id", e, "query", "Gate"))), "CameraNode", "cameranodeName"));
		refused(plan("updateCamera", rec("cameranodeName", "x")), BAD);
		ok(plan("delCamera", rec("cameranodeID", e + "_1," + e + "_2")));
		assertEquals(List.of(), col(ok(plan("getReadyPlanCameraList", rec("maxKeys", 20, "id", e))), "CameraNode", "cameranodeName"));
		// The message counts per id: e_1 counts as deleted, none fails.
		refused(plan("delCamera", rec("cameranodeID", e + "_1,none")), "1 cameras deleted, 1 failed");
		refused(plan("getReadyPlanCameraList", rec("maxKeys", "")), BAD);
	}
}

/*
 * Exercises the /store/plan4Platform endpoints that read and change per-camera recording plans and
 * schedule templates held by the platform stub. Helpers seed templates and cameras with live plans
 * (storageVOList) and history plans (hisStorageVOList) under names prefixed with U, so that each
 * run's data stays apart. Each test calls an endpoint and reads the camera or template back from
 * the stub. The batch endpoints (clear, reConfig, copy and enable) report their outcome through
 * checkProgress, which progress() polls. batchRunning edits the state map held by
 * Plan4PlatformService to test the refusals given while a batch is running.
 */
package com.belsatia.collection;

import static com.belsatia.stubs.PlatformStub.rec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.service.Plan4PlatformService;
import com.belsatia.stubs.PlatformStub;
import com.belsatia.stubs.StubMain;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The platform recording plan jobs of /store/plan4Platform. */
class Plan4PlatformJobsTest extends JobTest {

	private static final String P = "/store/plan4Platform/";
	/**
	 * A prefix unique to this run, made from nanoTime in base 36, for every name and code the
	 * tests create.
	 */
	private static final String U = "p12" + Long.toString(System.nanoTime(), 36);
	/**
	 * Static because JUnit builds a new instance for each test; template IDs and camera codes
	 * therefore never repeat within a run.
	 */
	private static int n;

	private final PlatformStub stub = PlatformStub.at(StubMain.NET + ".1");

	@Autowired
	private Plan4PlatformService service;

	/**
	 * A one-entry time range for day 1, from 08:00:00 to end, with recordType 1.
	 */
	private static JSONArray range(String end) {
		return JSON.parseArray("[{\"day\":\"1\",\"startTime\":\"08:00:00\",\"endTime\":\"" + end + "\",\"recordType\":\"1\"}]");
	}

	/**
	 * Copies into an ArrayList so the JSONArray is resizable; a list from Arrays.asList alone is
	 * fixed-size.
	 */
	private static JSONArray list(Object... items) {
		return new JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList(items)));
	}

	/**
	 * The ID is 500 plus the next n, e.g. 501 on the first call. n is shared with cam, so template
	 * IDs skip numbers.
	 */
	private String template(String name) {
		return stub.put("template", rec("id", 500 + ++n, "name", U + name, "timeRange", range("20:00:00"))).getString("id");
	}

	/**
	 * An enabled plan of the given type and status that points at templateId. Its templateName "t"
	 * differs from the real template's name, so tests can see whether an endpoint looks the name
	 * up.
	 */
	private JSONObject plan(String type, String status, String templateId) {
		return rec("type", type, "status", status, "enable", true, "templateId", templateId, "templateName", "t", "timeRange", range("20:00:00"),
				"planLastTime", 7);
	}

	/** A camera of org with these live plans. */
	private JSONObject cam(String org, JSONObject... plans) {
		// n is raised first so that the code (U + "c" + n) and the name (U + "Cam" + n) share one
		// number. The cast hands the plans over as list's varargs array.
		n++;
		return stub.put("camera", rec("cameraIndexCode", U + "c" + n, "cameraName", U + "Cam" + n, "orgIndexCode", org,
				"storageVOList", list((Object[]) plans)));
	}

	/**
	 * Returns the first plan in the camera's list under key whose type matches, or null when the
	 * list or a match is absent.
	 */
	private JSONObject vo(String code, String key, String type) {
		JSONArray list = stub.get("camera", code).getJSONArray(key);
		return list == null ? null : (JSONObject) list.stream().filter(o -> type.equals(((JSONObject) o).getString("type"))).findFirst().orElse(null);
	}


	private void assertParamError(String path, String body) {
		// Compares against the localized text rather than a literal; the path is passed as the
		// assertion message to show which endpoint failed.
		assertEquals(text("store.valid.param_error"), post(P + path, body).getString("msg"), path);
	}

	/** Polls checkProgress until the batch has an outcome for each of its total. */
	private JSONObject progress() throws InterruptedException {
		// Done only when state is 0, a total exists, and successes plus failures equal that total,
		// e.g. total 3, sucCount 2, one entry in failList. Checking for total keeps an idle state
		// that has no batch from counting. Up to 100 tries at 100 ms.
		for (int i = 0; i < 100; i++) {
			JSONObject d = post(P + "checkProgress", "{}").getJSONObject("data");
			JSONArray fails = d.getJSONArray("failList");
			if (d.getIntValue("state") == 0 && d.containsKey("total")
					&& d.getIntValue("sucCount") + (fails == null ? 0 : fails.size()) == d.getIntValue("total")) {
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("batch not finished");
	}

	@Test
	void orgTreeAndPlanOverview() {
		// Two cameras under one org, one of them with a plan in status "2". They drive the tree,
		// search, statistics and paging checks below.
		String org = U + "org";
		stub.put("org", rec("orgIndexCode", org, "orgName", U + "North", "pId", U + "root"));
		JSONObject a = cam(org, plan("1", "2", "1"));
		cam(org);
		assertEquals(org, post(P + "orgTreeAndStatus", rec("pId", U + "root")).getJSONObject("data").getJSONArray("list").getJSONObject(0)
				.getString("orgIndexCode"));
		// The spaces around the camera name show that the condition is trimmed before matching.
		JSONArray found = post(P + "conditionSearch", rec("condition", " " + a.getString("cameraName") + " ")).getJSONObject("data").getJSONArray("cameraList");
		assertEquals(a.getString("cameraIndexCode"), found.getJSONObject(0).getString("cameraIndexCode"));
		assertEquals(2, post(P + "getStatistics", rec("orgIndexCode", org)).getJSONObject("data").getIntValue("total"));
		// pageSize 1 returns one camera while totalCount still counts both.
		JSONObject page = post(P + "findByCondition", rec("pageSize", 1, "position", 0, "orgIndexCode", org)).getJSONObject("data");
		assertEquals(2, page.getIntValue("totalCount"));
		assertEquals(1, page.getJSONArray("list").size());
		// The status "2" filter keeps only the camera whose plan has that status.
		JSONArray failed = post(P + "findByCondition", rec("pageSize", 20, "position", 0, "orgIndexCode", org, "status", "2"))
				.getJSONObject("data").getJSONArray("list");
		assertEquals(1, failed.size());
		assertParamError("conditionSearch", "{\"condition\":\"\"}");
	}

	@Test
	void inspectOneCamera() {
		String t = template("Inspect");
		JSONObject c = cam("o", plan("1", "1", t));
		String code = c.getString("cameraIndexCode");
		// A history plan and a device template are added to the camera, so the type "2" lookup and
		// devScheduleTemplate have something to return.
		c.put("hisStorageVOList", list(rec("type", "0", "status", "1", "templateId", t, "execTemplateId", t, "poolID", "p1")));
		c.put("deviceTemplate", rec("id", 9, "name", "remote_camera_templet_9", "timeRange", range("10:00:00")));
		// The answer carries the template's real name, not the plan's "t", so the name is looked
		// up by templateId.
		assertEquals(U + "Inspect", post(P + "findByType", rec("cameraIndexCode", code, "type", "1")).getJSONObject("data").getString("templateName"));
		assertEquals("p1", post(P + "findByType", rec("cameraIndexCode", code, "type", "2")).getJSONObject("data").getString("poolID"));
		// The returned schedule text is built from the plan's 08:00 to 20:00 range.
		assertTrue(post(P + "findByCameraIndexCode", rec("cameraIndexCode", code)).getJSONObject("data").getString("devTimeRange")
				.startsWith("X1T08_00_20_00_1T00_00_00_00_0"));
		assertEquals("[{\"1\":\"" + text("store.plan4Platform.recordType1") + "\"},{\"2\":\"" + text("store.plan4Platform.recordType2") + "\"}]",
				post(P + "storagelist", rec("cameraIndexCode", code)).getString("data"));
		// This schedule comes from the device template's 08:00 to 10:00 range, not from the plan.
		assertTrue(post(P + "devScheduleTemplate", rec("cameraIndexCode", code)).getJSONObject("data").getString("schedule").startsWith("X1T08_00_10_00_1"));
		assertEquals(code, post(P + "pathAndType", rec("cameraIndexCode", code)).getJSONObject("data").getString("cameraIndexCode"));
		// a camera whose device has no template: the platform's refusal
		assertFalse(post(P + "devScheduleTemplate", rec("cameraIndexCode", cam("o").getString("cameraIndexCode"))).getBooleanValue("status"));
		assertParamError("findByType", "{\"cameraIndexCode\":\"\",\"type\":\"1\"}");
	}

	@Test
	void configureLivePlans() {
		String t = template("Live");
		String code = cam("o", plan("0", "1", t)).getString("cameraIndexCode");
		// The camera starts with a type "0" plan. The request enables type "1" and disables type
		// "0", so afterwards type "1" exists with the template's name and type "0" is gone.
		JSONObject r = post(P + "configRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\",\"storageVOList\":"
				+ "[{\"type\":\"1\",\"enable\":\"true\",\"templateId\":" + t + ",\"poolID\":\"p1\",\"streamType\":0},{\"type\":\"0\",\"enable\":\"false\"}]}");
		assertTrue(r.getBooleanValue("status"), r.toString());
		assertEquals(U + "Live", vo(code, "storageVOList", "1").getString("templateName"));
		assertNull(vo(code, "storageVOList", "0"));
		// a plan on an unknown template fails
		r = post(P + "configRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\",\"storageVOList\":"
				+ "[{\"type\":\"0\",\"enable\":\"true\",\"templateId\":99999,\"poolID\":\"p1\"}]}");
		assertFalse(r.getBooleanValue("status"));
		// A request without storageVOList is a parameter error.
		assertParamError("configRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\"}");
	}

	@Test
	void configureHistoryPlan() {
		String t = template("His");
		String code = cam("o").getString("cameraIndexCode");
		// The history plan that is sent ends up with status "1" on the camera.
		JSONObject r = post(P + "configHisRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\","
				+ "\"hisStorageVOList\":[{\"type\":\"0\",\"enable\":\"true\",\"poolID\":\"p1\",\"templateId\":" + t + "}]}");
		assertTrue(r.getBooleanValue("status"), r.toString());
		assertEquals("1", vo(code, "hisStorageVOList", "0").getString("status"));
		assertParamError("configHisRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\"}");
	}

	@Test
	void clearPlansOnManyCameras() throws Exception {
		String t = template("Clear");
		// Camera a has two plans and b has one; the three successes show that the count is per
		// plan, not per camera.
		String a = cam("o", plan("0", "1", t), plan("1", "2", t)).getString("cameraIndexCode");
		String b = cam("o", plan("1", "1", t)).getString("cameraIndexCode");
		// codes alone are enough
		assertEquals(text("store.plan4Platform.RecordSchedule.clear_ok"),
				post(P + "clearRecordSchedule", rec("cameraIndexCodes", a + "," + b, "clearType", "0")).getString("msg"));
		JSONObject d = progress();
		assertEquals(3, d.getIntValue("sucCount"));
		assertTrue(stub.get("camera", a).getJSONArray("storageVOList").isEmpty());
		assertTrue(stub.get("camera", b).getJSONArray("storageVOList").isEmpty());
		// clearType 1 clears and counts the live plans only, not the history plans
		String c = cam("o", plan("0", "1", t), plan("1", "1", t)).getString("cameraIndexCode");
		String e = cam("o", plan("0", "1", t), plan("1", "2", t)).getString("cameraIndexCode");
		stub.get("camera", c).put("hisStorageVOList", list(plan("0", "1", t)));
		stub.get("camera", e).put("hisStorageVOList", list(plan("0", "1", t)));
		post(P + "clearRecordSchedule", rec("cameraIndexCodes", c + "," + e, "clearType", "1"));
		d = progress();
		assertEquals("4/4", d.getIntValue("total") + "/" + d.getIntValue("sucCount"));
		assertEquals(1, stub.get("camera", e).getJSONArray("hisStorageVOList").size());
		assertParamError("clearRecordSchedule", "{\"cameraIndexCodes\":\"\",\"cameraIndexNames\":\"\"}");
		// names alone pass the check as well
		assertEquals(text("store.plan4Platform.RecordSchedule.clear_ok"), post(P + "clearRecordSchedule", rec("cameraIndexNames", "Gate")).getString("msg"));
		// The names-only batch is still running. Waiting up to 5 s for state to leave 1 keeps it
		// from looking like a running batch to the next test.
		for (int i = 0; i < 50 && post(P + "checkProgress", "{}").getJSONObject("data").getIntValue("state") == 1; i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void resendFailedPlans() throws Exception {
		String t = template("Resend");
		// Camera a has a failed type "1" plan and a good type "0" plan. Camera b's failed plan
		// points at template 99999. Only plans in status "2" are resent.
		JSONObject a = cam("o", plan("1", "2", t), plan("0", "1", t));
		JSONObject b = cam("o", plan("1", "2", "99999"));
		post(P + "reConfigRecordSchedule", rec("cameraIndexCodes", a.get("cameraIndexCode") + "," + b.get("cameraIndexCode"),
				"cameraIndexNames", "Gate,Hall", "status", "2"));
		JSONObject d = progress();
		// a's plan succeeds and b's fails again. The failure is reported under "Hall", b's place
		// in cameraIndexNames.
		assertEquals(1, d.getIntValue("sucCount"));
		assertEquals("Hall", d.getJSONArray("failList").getJSONObject(0).getString("cameraName"));
		assertEquals("1", vo(a.getString("cameraIndexCode"), "storageVOList", "1").getString("status"));
		// codes alone are enough
		assertEquals(text("store.plan4Platform.RecordSchedule.reConfig_ok"),
				post(P + "reConfigRecordSchedule", rec("cameraIndexCodes", b.get("cameraIndexCode"), "status", "2")).getString("msg"));
		// With codes alone, b's plan fails once more, giving one failure.
		assertEquals(1, progress().getJSONArray("failList").size());
		assertParamError("reConfigRecordSchedule", "{}");
	}

	@Test
	void copyPlansToOtherCameras() throws Exception {
		String t = template("Copy");
		JSONObject from = cam("o", plan("1", "1", t));
		// The source has a live type "1" plan and a history type "0" plan. Copying types 0, 1 and
		// 2 to two cameras gives 3 × 2 = 6 outcomes.
		from.put("hisStorageVOList", list(rec("type", "0", "status", "1", "templateId", t, "poolID", "p1")));
		String b = cam("o", plan("0", "1", t)).getString("cameraIndexCode");
		String c = cam("o").getString("cameraIndexCode");
		post(P + "copyRecordSchedule", rec("fromCameraIndexCode", from.get("cameraIndexCode"), "types", "0,1,2",
				"toCameraIndexCodes", b + "," + c, "toCameraIndexNames", "Hall,Yard"));
		JSONObject d = progress();
		assertEquals(6, d.getIntValue("total"));
		assertEquals(6, d.getIntValue("sucCount"));
		assertTrue(d.containsKey("exeTime"));
		for (String code : new String[] { b, c }) {
			assertEquals(t, vo(code, "storageVOList", "1").getString("templateId"));
			// b had a live type "0" plan and the source has none, so the copy removes it.
			assertNull(vo(code, "storageVOList", "0"));
			assertEquals("1", vo(code, "hisStorageVOList", "0").getString("status"));
		}
		assertParamError("copyRecordSchedule", rec("fromCameraIndexCode", "x", "toCameraIndexCodes", b, "toCameraIndexNames", "Hall").toString());
	}

	@Test
	void enablePlansInBatch() throws Exception {
		String t = template("Enable");
		String a = cam("o", plan("1", "1", t)).getString("cameraIndexCode");
		String b = cam("o", plan("1", "1", t)).getString("cameraIndexCode");
		String none = cam("o").getString("cameraIndexCode");
		assertEquals(text("store.plan4Platform.RecordSchedule.enable_ok"),
				post(P + "enableRecordSchedule", rec("cameraIndexCodes", a + ",1,0;" + b + ",1,0;" + none + ",1,1")).getString("msg"));
		JSONObject d = progress();
		assertEquals(2, d.getIntValue("sucCount"));
		assertEquals(stub.get("camera", none).getString("cameraName"), d.getJSONArray("failList").getJSONObject(0).getString("cameraName"));
		assertEquals("0", vo(a, "storageVOList", "1").getString("enable"));
		// An entry with only two fields makes the whole request a parameter error.
		assertParamError("enableRecordSchedule", rec("cameraIndexCodes", a + ",1;" + b + ",1,1").toString());
	}

	/** While a batch runs: new batches answer "_ing", a single configure leaves the progress alone. */
	@Test
	void batchRunning() {
		// The map is the service's own progress state. Setting state 1 with total 9 makes a batch
		// look as if it is running, and the finally block clears it so later tests see no batch.
		Map<String, Object> state = service.getPlanOptionState();
		try {
			state.put("state", 1);
			state.put("total", 9);
			String code = cam("o").getString("cameraIndexCode");
			assertEquals(text("store.plan4Platform.RecordSchedule.clear_ing"),
					post(P + "clearRecordSchedule", rec("cameraIndexCodes", code, "cameraIndexNames", "Gate")).getString("msg"));
			assertEquals(text("store.plan4Platform.RecordSchedule.enable_ing"),
					post(P + "enableRecordSchedule", rec("cameraIndexCodes", code + ",1,1")).getString("msg"));
			// A single configure runs while the batch is "running" and leaves the total of 9
			// untouched.
			post(P + "configRecordSchedule", "{\"cameraIndexCode\":\"" + code + "\",\"cameraIndexName\":\"Gate\",\"storageVOList\":[{\"type\":\"1\",\"enable\":\"false\"}]}");
			assertEquals(9, post(P + "checkProgress", "{}").getJSONObject("data").getIntValue("total"));
			assertEquals(1, post(P + "savePlanScheduleState", "{}").getIntValue("data"));
		} finally {
			state.clear();
		}
		// With the state cleared, savePlanScheduleState reports 0 instead of 1.
		assertEquals(0, post(P + "savePlanScheduleState", "{}").getIntValue("data"));
	}

	@Test
	void browseTemplates() {
		String t = template("Browse");
		JSONArray list = post(P + "planScheduleList", "{}").getJSONArray("data");
		// The list holds the built-in schedule named by store.plan.schedule2 as well as the
		// template created here.
		assertTrue(list.stream().anyMatch(o -> text("store.plan.schedule2").equals(((JSONObject) o).getString("name"))));
		assertTrue(list.stream().anyMatch(o -> (U + "Browse").equals(((JSONObject) o).getString("name"))));
		assertEquals(U + "Browse", post(P + "getPlanSchedule", rec("templateId", t)).getJSONObject("data").getString("name"));
		// No camera uses the new template, so it counts as not configured.
		assertFalse(post(P + "isPlanScheduleConfigured", rec("templateId", t)).getBooleanValue("data"));
		assertParamError("getPlanSchedule", "{}");
	}

	@Test
	void saveTemplate() throws Exception {
		JSONObject add = rec("name", U + "Weekdays", "timeRange", range("23:59:59"));
		String id = post(P + "savePlanSchedule", add).getString("data");
		// An end time of 23:59:59 is stored as 24:00:00.
		assertEquals("24:00:00", stub.get("template", id).getJSONArray("timeRange").getJSONObject(0).getString("endTime"));
		// Saving the same name a second time is refused.
		assertFalse(post(P + "savePlanSchedule", add).getBooleanValue("status"));
		// unused: edited at once
		assertTrue(post(P + "savePlanSchedule", rec("templateId", id, "name", U + "Weekdays2", "timeRange", range("18:00:00"))).getBooleanValue("status"));
		assertEquals(U + "Weekdays2", stub.get("template", id).getString("name"));
		// in use: another's name refused, else edited in the background, its plans following
		String used = template("Used");
		String code = cam("o", plan("1", "1", used)).getString("cameraIndexCode");
		// The template is in use, and the name U + "Weekdays2" already belongs to another
		// template, so the rename is refused.
		JSONObject r = post(P + "savePlanSchedule", rec("templateId", used, "name", U + "Weekdays2", "timeRange", range("18:00:00")));
		assertFalse(r.getBooleanValue("status"), r.toString());
		assertEquals(used, post(P + "savePlanSchedule", rec("templateId", used, "name", U + "Used", "timeRange", range("23:59:59"))).getString("data"));
		// An accepted edit of a template in use changes its plans later. The test polls up to 5 s
		// for the camera's plan to show 24:00:00.
		for (int i = 0; i < 50 && !range("24:00:00").equals(vo(code, "storageVOList", "1").get("timeRange")); i++) {
			Thread.sleep(100);
		}
		assertEquals(range("24:00:00"), vo(code, "storageVOList", "1").get("timeRange"));
	}

	@Test
	void deleteTemplate() throws Exception {
		String unused = template("Unused");
		assertEquals(text("store.plan4Platform.PlanSchedule.del_ok"), post(P + "delPlanSchedule", rec("templateId", unused)).getString("msg"));
		assertNull(stub.get("template", unused));
		// A second delete of the same template fails because it no longer exists.
		assertFalse(post(P + "delPlanSchedule", rec("templateId", unused)).getBooleanValue("status"));
		String used = template("InUse");
		String code = cam("o", plan("1", "1", used)).getString("cameraIndexCode");
		// A template in use still answers del_ok at once. Its removal, and the removal of the
		// camera plan that uses it, happen later, so the test polls up to 5 s.
		assertEquals(text("store.plan4Platform.PlanSchedule.del_ok"), post(P + "delPlanSchedule", rec("templateId", used)).getString("msg"));
		for (int i = 0; i < 50 && stub.get("template", used) != null; i++) {
			Thread.sleep(100);
		}
		assertNull(stub.get("template", used));
		assertNull(vo(code, "storageVOList", "1"));
		assertParamError("delPlanSchedule", "{\"templateId\":\"\"}");
	}

	@Test
	void exportPlanReports() {
		String t = template("Export");
		JSONObject c = cam("o", plan("1", "1", t));
		c.put("hisStorageVOList", list(rec("type", "0", "status", "2", "templateId", t, "templateName", "h",
				"execTemplateId", t, "execTemplateName", "e", "planLastTime", 3,
				"timeRange", range("20:00:00"), "execTimeRange", range("20:00:00"))));
		// The export check passes; both CSV exports then contain the camera's code and name,
		// comma-separated, as one field pair.
		assertTrue(post(P + "isExportAble", "{}").getBooleanValue("status"));
		String live = rest.getForObject(P + "plan4PlatformExport?orgIndexCode=root000000&position=0&isAllSearch=1", String.class);
		assertTrue(live.contains(c.getString("cameraIndexCode") + "," + c.getString("cameraName")), live);
		String his = rest.getForObject(P + "hisPlan4PlatformExport?orgIndexCode=root000000&position=0&isAllSearch=1", String.class);
		assertTrue(his.contains(c.getString("cameraIndexCode") + "," + c.getString("cameraName")), his);
	}
}

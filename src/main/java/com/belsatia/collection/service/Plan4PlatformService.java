/*
 * Fronts the platform's recording-plan interface: each public method builds a ParamBuilder, sends
 * it through SacHttpClient to one API endpoint and either returns the RetBean or reshapes its JSON
 * lists into maps and schedule strings. Live plans (type 0 event upload, type 1 timed recording)
 * and history plans (type 0 inside hisStorageVOList) are read with the DETAIL_* calls and sent one
 * entry at a time with the *toDev helpers. The batch methods (reconfigure, clear, copy, enable)
 * run asynchronously and report progress through the static sendState map, which clients read with
 * getPlanOptionState and empty with resetPlanOptionState. Those batch methods and the template
 * update/delete jobs hold this instance's lock while they write that map.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.model.PlanSchedule4Platform;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.service.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service bean; every outbound request goes through the injected sacHttpClient, and i18n
 * from BaseService turns result codes into localized messages.
 */
@Service
public class Plan4PlatformService extends BaseService {

    private static final Logger log= LoggerFactory.getLogger(Plan4PlatformService.class);

    @Autowired
    private SacHttpClient sacHttpClient;
    
    /**
     * Progress record shared by every batch job: "state" is 1 while a job runs and 0 once it has
     * ended, "total" is the number of planned operations, "sucCount" counts successes and
     * "failList" holds one map per failure; copyRecordSchedule also adds "exeTime" in
     * milliseconds. Because the field is static, it holds one job's progress at a time.
     */
    private static Map<String, Object> sendState = new ConcurrentHashMap<String, Object>();

    /**
     * Passes the caller's parameters through unchanged; the next four query methods work the same
     * way, each against its own endpoint.
     */
    public RetBean orgTreeAndStatus(ParamBuilder pber) {
        return sacHttpClient.exeForBean(API.GET_ORGTREE, pber.getData());
    }

    public RetBean conditionSearch(ParamBuilder pber) {
        return sacHttpClient.exeForBean(API.SEARCH_ORGTREE, pber.getData());
    }

    public RetBean getStatistics(ParamBuilder pber) {
        return sacHttpClient.exeForBean(API.GET_STATISTICS, pber.getData());
    }

    public RetBean findByCondition(ParamBuilder pber) {
        return sacHttpClient.exeForBean(API.RECORDPLANLIST, pber.getData());
    }

    /**
     * Reads the camera's live plan details and, when the call succeeds, adds a "devTimeRange"
     * schedule string built from the timed-recording entry.
     */
    public RetBean getCameraDetail(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        RetBean rb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, pber.getData());
        // A failed response is returned as it is, without a devTimeRange key.
        if(rb.isOK()) {
            JSONArray storageVOList = rb.getJSONArray("storageVOList");
            for(int i=0; i<storageVOList.size(); i++) {
                JSONObject vo = storageVOList.getJSONObject(i);
                // Status "0" counts as not configured, so only configured entries of type 1 are
                // turned into a string; if several match, the last one written wins.
                if(!vo.get("status").toString().equals("0")) {
                    if(vo.get("type").toString().equals("1")) {//定时录像
                        JSONArray scheArray = vo.getJSONArray("timeRange");
                        rb.put("devTimeRange", parsePlanScheduleArray(scheArray));
                    }
                }
            }
        }
        return rb;
    }

    /**
     * Same lookup as getCameraDetail but against the history-plan endpoint, and the response is
     * not reshaped.
     */
    public RetBean getCameraHisDetail(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        return sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, pber.getData());
    }

    /**
     * Flattens one plan of the requested type into a single map for display, resolving template
     * ids to readable names through ONE_PLAN_TEMPLATE and getDefaultPlanName. The caller's "type"
     * must be present, because it is read with toString.
     */
    public Map<String, Object> findByType(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        // Type "2" selects the history endpoint; any other value is matched against the "type"
        // field of the live plan entries.
        String type = map.get("type").toString();
        Map<String, Object> m = new HashMap<>();
        // History plans are stored under their own type "0", so request type "2" is matched
        // against "0" entries in hisStorageVOList.
        if(type.equals("2")) {//历史录像
            RetBean rb = sacHttpClient.exeForBean(API.SIMPLE_PLATFORM_HISPLAN, pber.getData());
            JSONArray jsonArray = rb.getJSONArray("hisStorageVOList");
            // Spring's StringUtils.isEmpty is true only for null or "", so this returns an empty
            // map when the response carries no list at all.
            if(StringUtils.isEmpty(jsonArray)) {
                return m;
            }
            for(int i=0; i<jsonArray.size(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                // Each matching entry overwrites the same keys, so with several matches the map
                // reflects the last one.
                if(jb.get("type").toString().equals("0")) {//定时录像
                    m.put("planLastTime", jb.get("planLastTime"));
                    m.put("status", jb.get("status"));
                    m.put("streamType", jb.get("streamType"));
                    m.put("templateId", jb.get("templateId"));
                    ParamBuilder tPber = ParamBuilder.create().putMust("templateId", jb.get("templateId"));
                    String schduleName = "";
                    // If the template lookup fails, templateName stays "" and no parseInt is
                    // attempted on the id.
                    RetBean tRb = sacHttpClient.exeForBean(API.ONE_PLAN_TEMPLATE, tPber.getData());
                    if(null != tRb && tRb.isOK()) {
                        schduleName = getDefaultPlanName(Integer.parseInt(jb.get("templateId").toString()), tRb.get("name").toString());
                    }
                    m.put("templateName", schduleName);
                    m.put("transitstreamStr", jb.get("transitstreamStr"));
                    m.put("poolID", jb.get("poolID"));
                    m.put("poolName", jb.get("poolName"));
                    m.put("speed", jb.get("speed"));
                    // The executing template is resolved in a second, separate request, so each
                    // matching history entry costs two template lookups.
                    ParamBuilder exePber = ParamBuilder.create().putMust("templateId", jb.get("execTemplateId"));
                    String exeSchduleName = "";
                    RetBean exetRb = sacHttpClient.exeForBean(API.ONE_PLAN_TEMPLATE, exePber.getData());
                    if(null != exetRb && exetRb.isOK()) {
                        exeSchduleName = getDefaultPlanName(Integer.parseInt(jb.get("execTemplateId").toString()), exetRb.get("name").toString());
                    }
                    m.put("execTemplateName", exeSchduleName);
                }
            }
        } else {
            // Live plans carry "enable", recordDuration and recordAudio, which the history branch
            // does not copy.
            RetBean rb = sacHttpClient.exeForBean(API.SIMPLE_PLATFORM_PLAN, pber.getData());
            JSONArray jsonArray = rb.getJSONArray("storageVOList");
            if(StringUtils.isEmpty(jsonArray)) {
                return m;
            }
            for(int i=0; i<jsonArray.size(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                // Compares the requested type with each entry's type as strings, for example "1"
                // matches a timed-recording entry.
                if(type.equals(jb.get("type").toString())) {
                    m.put("planLastTime", jb.get("planLastTime"));
                    m.put("status", jb.get("status"));
                    m.put("enable", jb.get("enable"));
                    m.put("streamType", jb.get("streamType"));
                    m.put("templateId", jb.get("templateId"));
                    ParamBuilder tPber = ParamBuilder.create().putMust("templateId", jb.get("templateId"));
                    String schduleName = "";
                    RetBean tRb = sacHttpClient.exeForBean(API.ONE_PLAN_TEMPLATE, tPber.getData());
                    if(null != tRb && tRb.isOK()) {
                        schduleName = getDefaultPlanName(Integer.parseInt(jb.get("templateId").toString()), tRb.get("name").toString());
                    }
                    m.put("templateName", schduleName);
                    m.put("transitstreamStr", jb.get("transitstreamStr"));
                    // Event-upload plans store a storage pool, while timed plans carry a name
                    // instead.
                    if(type.equals("0")) {//事件回传
                        m.put("poolID", jb.get("poolID"));
                        m.put("poolName", jb.get("poolName"));
                    } else {//定时录像
                        m.put("name", jb.get("name"));
                    }
                    m.put("recordDuration", jb.get("recordDuration"));
                    m.put("recordAudio", jb.get("recordAudio"));
                }
            }
        }
        return m;
    }

    /**
     * Returns one single-entry map per configured plan, keyed 0 (event upload), 1 (timed) or 2
     * (history), with a localized label as the value, for example [{0:label0},{2:label2}].
     */
    public List getCameraStoragelist(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        RetBean rb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, pber.getData());
        // Both detail calls reuse the same parameters and are issued before either response is
        // checked.
        RetBean hisRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, pber.getData());
        List<Map<Integer, String>> list = new ArrayList<>();
        if(rb.isOK()) {
            JSONArray storageVOList = rb.getJSONArray("storageVOList");
            for(int i=0; i<storageVOList.size(); i++) {
                Map<Integer, String> m = new HashMap<>();
                JSONObject vo = storageVOList.getJSONObject(i);
                // Only entries whose status differs from "0" are listed; any live type other than
                // "0" is reported under key 1.
                if(!vo.get("status").toString().equals("0")) {
                    if(vo.get("type").toString().equals("0")) {
                        m.put(0, i18n("store.plan4Platform.recordType0"));
                    } else {
                        m.put(1, i18n("store.plan4Platform.recordType1"));
                    }
                    list.add(m);
                }
            }
        }
        // History results are appended after the live ones, so the list order is event/timed first
        // and history last.
        if(hisRb.isOK()) {
            JSONArray storageVOList = hisRb.getJSONArray("hisStorageVOList");
            for(int i=0; i<storageVOList.size(); i++) {
                Map<Integer, String> m = new HashMap<>();
                JSONObject vo = storageVOList.getJSONObject(i);
                // A history entry is added to the list whenever its status is not "0", but it gets
                // a key only when its type is "0".
                if(!vo.get("status").toString().equals("0")) {
                    if(vo.get("type").toString().equals("0")) {
                        m.put(2, i18n("store.plan4Platform.recordType2"));
                    }
                    list.add(m);
                }
            }
        }
        return list;
    }

    /**
     * Optional poolID and dataFrom are forwarded only as optional parameters; the camera code is
     * mandatory.
     */
    public RetBean getCameraPathAndType(Map<String, Object> map) {
        ParamBuilder pber = ParamBuilder.create();
        pber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        pber.putOptional("poolID", map.get("poolID"));
        pber.putOptional("dataFrom", map.get("dataFrom"));
        return sacHttpClient.exeForBean(API.CAMERABILITY, pber.getData());
    }

    /** 校验实时录像是否有配置，true-有配置，false-没有配置 */
    public boolean isPlanScheduleConfigured(ParamBuilder pber) {
        // The response must be OK and its hasUsed value must read "1"; any other value, or a
        // failed call, yields false.
        RetBean rb = sacHttpClient.exeForBean(API.GET_TEMPLATE_USAGE, pber.getData());
        if(rb.isOK()) {
            Object hasUsed = rb.get("hasUsed");
            // hasUsed is read with toString, so an OK response is expected to contain this key.
            if(hasUsed.toString().equals("1")) {
                return true;
            }
        }
        return false;
    }

    /** 录像计划配置 */
    public boolean configRecordSchedule(final String language, Map<String, Object> map) {
        // Applies the plan entries submitted for one camera: enabled entries are sent one by one,
        // and disabled entries trigger a clear only when the platform currently reports that type
        // as configured. Returns true when every counted operation succeeded; an empty list gives
        // 0 == 0 and returns true.
        List<Object> storageVOs = (List)map.get("storageVOList");
        ParamBuilder oPber = ParamBuilder.create();
        oPber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        // The current state is read first so a disabled entry can be told apart as "was
        // configured, now clear it" or "nothing to do".
        RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, oPber.getData());//获取当前各录像计划的状态
        Map<String, Boolean> configedMap = new HashMap<>();//表示是否配置,true-已配置
        int sucCount = 0;//配置成功个数
        int total = 0;//需要配置的个数
        // configedMap ends up with key "0" for the event-upload entry and key "1" for any other
        // type; a missing key means the platform returned no entry of that kind.
        if(oRb.isOK()) {
            JSONArray storageVOList = oRb.getJSONArray("storageVOList");
            for(int i=0; i<storageVOList.size(); i++) {
                JSONObject vo = storageVOList.getJSONObject(i);
                // For example, a response with {type 0, status 0} and {type 1, status 2} gives
                // {"0":false, "1":true}.
                if(vo.get("type").toString().equals("0")) {
                    if(vo.get("status").toString().equals("0")) {
                        configedMap.put("0", false);
                    } else {
                        configedMap.put("0", true);
                    }
                } else {
                    if(vo.get("status").toString().equals("0")) {
                        configedMap.put("1", false);
                    } else {
                        configedMap.put("1", true);
                    }
                }
            }
        }
        List<Map<String, String>> resultList = new ArrayList<>();
        // Each submitted entry is wrapped in its own one-element JSONArray, because
        // configRecordScheduleByTypetoDev reads only element 0.
        for(int i=0; i<storageVOs.size(); i++) {
            Map<String, Object> storageVOMap = (Map)storageVOs.get(i);
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(storageVOMap);
            // The "type" and "enable" values must be present; "enable" is compared as the text
            // "true".
            if(storageVOMap.get("type").toString().equals("1")) {//定时录像
                if(storageVOMap.get("enable").toString().equals("true")) {//启用状态
                    Map<String, Object> param = new HashMap<>();
                    param.put("cameraIndexCode", map.get("cameraIndexCode"));
                    param.put("storageVOList", jsonArray);
                    RetBean rb = configRecordScheduleByTypetoDev(param);
                    if(rb.isOK()) {
                        // A send counts as a success only when the result reads "0"; a missing or
                        // other result is recorded in resultList with the camera's code and name.
                        // If isOK is false, total still grows but neither counter changes.
                        if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                            resultList.add(prasePlanResult(map.get("cameraIndexCode").toString(), map.get("cameraIndexName").toString(), "1", rb.getString("result"), language));
                        }else {
                            sucCount++;
                        }
                    }
                    total++;
                } else if(Boolean.TRUE.equals(configedMap.get("1"))) {//清空
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode")).putOptional("type", "1");
                    clearRecordSchedule(pber);
                    // A clear is counted as a success whatever the clear response says.
                    sucCount++;
                    total++;
                }
            } else {//事件回传
                if(storageVOMap.get("enable").toString().equals("true")) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("cameraIndexCode", map.get("cameraIndexCode"));
                    param.put("storageVOList", jsonArray);
                    RetBean rb = configRecordScheduleByTypetoDev(param);
                    if(rb.isOK()) {
                        if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                            resultList.add(prasePlanResult(map.get("cameraIndexCode").toString(), map.get("cameraIndexName").toString(), "0", rb.getString("result"), language));
                        }else {
                            sucCount++;
                        }
                    }
                    total++;
                } else if(Boolean.TRUE.equals(configedMap.get("0"))) {
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode")).putOptional("type", "0");
                    clearRecordSchedule(pber);
                    sucCount++;
                    total++;
                }
            }
        }
        // This method is not @Async, so the outcome is written with state 0 as soon as it ends,
        // unless a batch is running and owns the progress map.
        if(!Integer.valueOf(1).equals(sendState.get("state"))) {
            sendState.clear();
            sendState.put("state", 0);
            sendState.put("total", total);
            sendState.put("sucCount", sucCount);
            sendState.put("failList", resultList);
        }
        // Example: two enabled entries, one returning result "0" and one returning "7", give
        // sucCount 1 and total 2, so the method returns false.
        if(sucCount == total) {
            return true;
        }
        return false;
    }

    /** 录像计划按类型配置设备 */
    public RetBean configRecordScheduleByTypetoDev(Map<String, Object> map) {
        // Copies every key of the first plan entry into the request as a mandatory parameter, next
        // to the camera code, and sends it with SEND_PLATFORM_PLAN.
        ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode"));
        JSONArray jsonArray = (JSONArray)map.get("storageVOList");
        // Only element 0 is used; callers pass a one-element array, and an empty array would fail
        // at this call.
        JSONObject jo = jsonArray.getJSONObject(0);
        // Field order follows the JSONObject's key set, and a key named "cameraIndexCode" inside
        // the entry would be put again after the one set above.
        Set<String> keySet = jo.keySet();
        for (String key : keySet) {
            Object value = jo.get(key);
            pber.putMust(key, value);
        }
        return sacHttpClient.exeForBean(API.SEND_PLATFORM_PLAN, pber.getData());
    }

    /** 历史录像计划配置 */
    public boolean configHisRecordSchedule(final String language, Map<String, Object> map) {
        // History counterpart of configRecordSchedule: same counting and return rule, but only
        // entries of type "0" in hisStorageVOList are handled.
        List<Object> hisStorageVOs = (List)map.get("hisStorageVOList");
        ParamBuilder oPber = ParamBuilder.create();
        oPber.putMust("cameraIndexCode", map.get("cameraIndexCode"));
        // Existing history state decides whether a disabled entry must be cleared.
        RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, oPber.getData());//获取当前各录像计划的状态
        Map<String, Boolean> configedMap = new HashMap<>();//表示是否配置,true-已配置
        int sucCount = 0;//配置成功个数
        int total = 0;//需要配置的个数
        // Only the type "0" history entry sets configedMap, under key "0".
        if(oRb.isOK()) {
            JSONArray storageVOList = oRb.getJSONArray("hisStorageVOList");
            for(int i=0; i<storageVOList.size(); i++) {
                JSONObject vo = storageVOList.getJSONObject(i);
                if(vo.get("type").toString().equals("0")) {
                    if(vo.get("status").toString().equals("0")) {
                        configedMap.put("0", false);
                    } else {
                        configedMap.put("0", true);
                    }
                }
            }
        }
        List<Map<String, String>> resultList = new ArrayList<>();
        for(int i=0; i<hisStorageVOs.size(); i++) {
            Map storageVOMap = (Map)hisStorageVOs.get(i);
            JSONArray jsonArray = new JSONArray();
            jsonArray.add(storageVOMap);
            // Entries of any other type are skipped and do not change total or sucCount.
            if(storageVOMap.get("type").toString().equals("0")) {//历史录像
                if(storageVOMap.get("enable").toString().equals("true")) {
                    Map<String, Object> param = new HashMap<>();
                    param.put("cameraIndexCode", map.get("cameraIndexCode"));
                    param.put("hisStorageVOList", jsonArray);
                    RetBean rb = configHisRecordScheduletoDev(param);
                    if(rb.isOK()) {
                        if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                            resultList.add(prasePlanResult(map.get("cameraIndexCode").toString(), map.get("cameraIndexName").toString(), "2", rb.getString("result"), language));
                        }else {
                            sucCount++;
                        }
                    }
                    total++;
                } else if(Boolean.TRUE.equals(configedMap.get("0"))) {//清空
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode")).putOptional("type", "0");
                    clearHisRecordSchedule(pber);
                    sucCount++;
                    total++;
                }
            }
        }
        // Writes the outcome only when no batch currently marks the map with state 1, so a running
        // batch's counters are not overwritten.
        if(!Integer.valueOf(1).equals(sendState.get("state"))) {
            sendState.clear();
            sendState.put("state", 0);
            sendState.put("total", total);
            sendState.put("sucCount", sucCount);
            sendState.put("failList", resultList);
        }
        // True when all counted operations succeeded, including the case where nothing was
        // counted.
        if(sucCount == total) {
            return true;
        }
        return false;
    }

    public RetBean configHisRecordScheduletoDev(Map<String, Object> map) {
        // Same mapping as configRecordScheduleByTypetoDev, but it reads hisStorageVOList and posts
        // to SEND_PLATFORM_HISPLAN.
        ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode"));
        JSONArray jsonArray = (JSONArray)map.get("hisStorageVOList");
        JSONObject jo = jsonArray.getJSONObject(0);
        Set<String> keySet = jo.keySet();
        for (String key : keySet) {
            Object value = jo.get(key);
            pber.putMust(key, value);
        }
        return sacHttpClient.exeForBean(API.SEND_PLATFORM_HISPLAN, pber.getData());
    }

    /**
     * 重新配置录像计划
     * 多线程执行
     */
    @Async
    synchronized public void reConfigRecordSchedule(final String language, Map<String, Object> map) {
        // Returns immediately if the progress map shows a batch in state 1; StringUtils.isEmpty
        // guards against a missing key.
        if(!StringUtils.isEmpty(sendState.get("state")) && sendState.get("state").equals(1)) {
            return;
        }
        try {
            String status = null;
            if(!StringUtils.isEmpty(map.get("status"))) {
                status = map.get("status").toString();
            }
            // cameraIndexCodes is a comma-separated list and must be present; toString on a
            // missing value throws before the try can record anything but state 0.
            String cameraIndexCodes = map.get("cameraIndexCodes").toString();//选中录像计划的设备
            String[] cameraIndexCode = cameraIndexCodes.split(",");
            // Names fall back to the codes when absent, so the failure list then shows codes as
            // names; a names list shorter than the codes list throws inside the try, which leaves
            // only state 0.
            String[] cameraIndexNames = (StringUtils.isEmpty(map.get("cameraIndexNames")) ? cameraIndexCodes : map.get("cameraIndexNames").toString()).split(",");
            // Maps each code to the name at the same position, for example "c1,c2" with "A,B"
            // gives {c1:A, c2:B}.
            Map<String, String> cameraMap = new HashMap<>();
            int index = 0;
            for(String cameraIndex : cameraIndexCode) {
                cameraMap.put(cameraIndex, cameraIndexNames[index]);
                index++;
            }
            // The first two passes only count how many plans will be resent, so "total" is known
            // before any progress is published.
            int copyNum = 0;
            for(int i=0; i<cameraIndexCode.length; i++) {
                ParamBuilder oPber = ParamBuilder.create();//获取当前各录像计划的状态
                oPber.putMust("cameraIndexCode", cameraIndexCode[i]);
                RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, oPber.getData());
                if(oRb.isOK()) {
                    JSONArray storageVOList = oRb.getJSONArray("storageVOList");
                    for(int j=0; j<storageVOList.size(); j++) {
                        JSONObject vo = storageVOList.getJSONObject(j);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.add(vo);
                        // Status "2" in the request limits the count to plans whose status is "2";
                        // otherwise every plan whose status is not "0" is counted.
                        if(!StringUtils.isEmpty(status) && status.equals("2")) {//录像计划下发异常，重新配置
                            if(vo.get("status").toString().equals("2")) {
                                copyNum++;
                            }
                        } else {//重新下发录像计划
                            if(!vo.get("status").toString().equals("0")) {
                                copyNum++;
                            }
                        }
                    }
                }
            }
            // History plans are counted by the same rule and added to the same total.
            for(int i=0; i<cameraIndexCode.length; i++) {
                ParamBuilder oPber = ParamBuilder.create();//获取当前各录像计划的状态
                oPber.putMust("cameraIndexCode", cameraIndexCode[i]);
                RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, oPber.getData());
                if(oRb.isOK()) {
                    JSONArray storageVOList = oRb.getJSONArray("hisStorageVOList");
                    for(int j=0; j<storageVOList.size(); j++) {
                        JSONObject vo = storageVOList.getJSONObject(j);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.add(vo);
                        if(!StringUtils.isEmpty(status) && status.equals("2")) {
                            if(vo.get("status").toString().equals("2")) {
                                copyNum++;
                            }
                        } else {
                            if(!vo.get("status").toString().equals("0")) {
                                copyNum++;
                            }
                        }
                    }
                }
            }

            // The counting passes are done, so the map is reset here and state 1 marks the job as
            // running.
            int sucCount = 0;
            // Clearing removes any previous job's failList and exeTime before the new counters are
            // published.
            sendState.clear();
            sendState.put("state", 1);
            sendState.put("sucCount", sucCount);
            sendState.put("total", copyNum);
            List<Map<String, String>> resultList = new ArrayList<>();
            // The details are fetched again for the sending passes, so a plan whose status changed
            // between passes can make sucCount plus failures differ from total.
            for(int i=0; i<cameraIndexCode.length; i++) {
                ParamBuilder oPber = ParamBuilder.create();//获取当前各录像计划的状态
                oPber.putMust("cameraIndexCode", cameraIndexCode[i]);
                RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, oPber.getData());
                if(oRb.isOK()) {
                    JSONArray storageVOList = oRb.getJSONArray("storageVOList");
                    for(int j=0; j<storageVOList.size(); j++) {
                        JSONObject vo = storageVOList.getJSONObject(j);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.add(vo);
                        Map<String, Object> param = new HashMap<>();
                        // The selection rule must match the counting pass above, otherwise
                        // progress and total would not line up.
                        if(!StringUtils.isEmpty(status) && status.equals("2")) {//录像计划下发异常，重新配置
                            if(vo.get("status").toString().equals("2")) {
                                //下发
                                param.put("storageVOList", jsonArray);
                                param.put("cameraIndexCode", oRb.get("cameraIndexCode"));
                                RetBean rb = configRecordScheduleByTypetoDev(param);
                                if(rb.isOK()) {
                                    if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                        // In this branch the camera code is taken from the
                                        // response, which is the code used as a key in cameraMap.
                                        resultList.add(prasePlanResult(cameraIndexCode[i], cameraMap.get(oRb.get("cameraIndexCode").toString()), vo.get("type").toString(), rb.getString("result"), language));
                                        sendState.put("failList", resultList);
                                    } else {
                                        sucCount++;
                                        sendState.put("sucCount", sucCount);
                                    }
                                }
                            }
                        } else {//重新下发录像计划
                            // Any plan whose status is not "0" is resent with its current content,
                            // whether its last send succeeded or failed.
                            if(!vo.get("status").toString().equals("0")) {
                                //下发
                                param.put("storageVOList", jsonArray);
                                param.put("cameraIndexCode", oRb.get("cameraIndexCode"));
                                RetBean rb = configRecordScheduleByTypetoDev(param);
                                if(rb.isOK()) {
                                    if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                        resultList.add(prasePlanResult(cameraIndexCode[i], cameraMap.get(cameraIndexCode[i]), vo.get("type").toString(), rb.getString("result"), language));
                                        sendState.put("failList", resultList);
                                    } else {
                                        sucCount++;
                                        sendState.put("sucCount", sucCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // History plans are resent with configHisRecordScheduletoDev and reported with type
            // "2" in the failure list.
            for(int i=0; i<cameraIndexCode.length; i++) {
                ParamBuilder oPber = ParamBuilder.create();//获取当前各录像计划的状态
                oPber.putMust("cameraIndexCode", cameraIndexCode[i]);
                RetBean oRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, oPber.getData());
                if(oRb.isOK()) {
                    JSONArray storageVOList = oRb.getJSONArray("hisStorageVOList");
                    for(int j=0; j<storageVOList.size(); j++) {
                        JSONObject vo = storageVOList.getJSONObject(j);
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.add(vo);
                        Map param = new HashMap<>();
                        if(!StringUtils.isEmpty(status) && status.equals("2")) {
                            if(vo.get("status").toString().equals("2")) {
                                //下发
                                param.put("hisStorageVOList", jsonArray);
                                param.put("cameraIndexCode", oRb.get("cameraIndexCode"));
                                RetBean rb = configHisRecordScheduletoDev(param);
                                if(rb.isOK()) {
                                    if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                        // The failure list labels history plans "2", while the
                                        // history entries themselves carry type "0".
                                        resultList.add(prasePlanResult(cameraIndexCode[i], cameraMap.get(cameraIndexCode[i]), "2", rb.getString("result"), language));
                                        sendState.put("failList", resultList);
                                    } else {
                                        sucCount++;
                                        sendState.put("sucCount", sucCount);
                                    }
                                }
                            }
                        } else {
                            if(!vo.get("status").toString().equals("0")) {
                                //下发
                                param.put("hisStorageVOList", jsonArray);
                                param.put("cameraIndexCode", oRb.get("cameraIndexCode"));
                                RetBean rb = configHisRecordScheduletoDev(param);
                                if(rb.isOK()) {
                                    if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                        resultList.add(prasePlanResult(cameraIndexCode[i], cameraMap.get(cameraIndexCode[i]), "2", rb.getString("result"), language));
                                        sendState.put("failList", resultList);
                                    } else {
                                        sucCount++;
                                        sendState.put("sucCount", sucCount);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Marks the end and writes the final counters; the failList object is the same list
            // that was updated during the run.
            sendState.put("state", 0);
            sendState.put("sucCount", sucCount);
            sendState.put("failList", resultList);
        } catch (Exception ex) {
            // On any exception only state is reset, so the counters keep whatever they held when
            // the error occurred.
            sendState.put("state", 0);//执行结束
            ex.printStackTrace();
        }
    }

    /**
     * 清除录像计划
     * 多线程执行
     */
    @Async
    synchronized public void clearRecordSchedule(final String language, Map<String, Object> map) {
        // Same single-job check as the other batch methods.
        if(!StringUtils.isEmpty(sendState.get("state")) && sendState.get("state").equals(1)) {
            return;
        }
        try {
            // Unlike reConfigRecordSchedule, state 1 is set before the plans are examined, and
            // "total" is added later, once the clear targets are known.
            sendState.clear();
            sendState.put("state", 1);//执行中
            sendState.put("sucCount", 0);
            String[] cameraIndexCodes = map.get("cameraIndexCodes").toString().split(",");
            // Missing names fall back to the codes; the names must split to at least as many items
            // as the codes.
            String[] cameraIndexNames = StringUtils.isEmpty(map.get("cameraIndexNames")) ? cameraIndexCodes : map.get("cameraIndexNames").toString().split(",");
            // clearType "0" clears everything, "1" only live plans (event upload and timed), and
            // "2" only history plans; a missing value means "0".
            String clearType = StringUtils.isEmpty(map.get("clearType"))?"0" : map.get("clearType").toString();
            Map<String, String> cameraMap = new HashMap<>();
            int index = 0;
            for(String cameraIndex : cameraIndexCodes) {
                cameraMap.put(cameraIndex, cameraIndexNames[index]);
                index++;
            }

            //根据选中录像计划的设备，筛选出已下发和下发失败的录像计划
            List<String> list01 = new ArrayList<>();
            // The lists are named by type then status: list01 holds event-upload plans with status
            // 1, list02 event-upload plans with status 2, list11 and list12 the same for timed
            // plans.
            List<String> list02 = new ArrayList<>();
            List<String> list11 = new ArrayList<>();
            List<String> list12 = new ArrayList<>();
            // getCameraDetail is used for the lookup, so each response also gets a devTimeRange
            // string, which this method ignores.
            for(String cameraIndexCode : cameraIndexCodes) {
                Map<String, Object> param = new HashMap<>();
                param.put("cameraIndexCode", cameraIndexCode);
                RetBean rb = getCameraDetail(param);
                if(rb.isOK()) {
                    JSONArray storageVOList = rb.getJSONArray("storageVOList");
                    for(int i=0; i<storageVOList.size(); i++) {
                        JSONObject vo = storageVOList.getJSONObject(i);
                        if(vo.get("type").toString().equals("0")) {
                            if(vo.get("status").toString().equals("1")) {
                                list01.add(cameraIndexCode);
                            } else if(vo.get("status").toString().equals("2")) {
                                list02.add(cameraIndexCode);
                            }
                        } else {
                            if(vo.get("status").toString().equals("1")) {
                                list11.add(cameraIndexCode);
                            } else if(vo.get("status").toString().equals("2")) {
                                list12.add(cameraIndexCode);
                            }
                        }
                    }
                }
            }
            //筛选出成功和失败的历史录像计划
            List<String> list21 = new ArrayList<>();
            // list21 and list22 hold cameras whose history plan has status 1 and status 2.
            List<String> list22 = new ArrayList<>();
            for(String cameraIndexCode : cameraIndexCodes) {
                Map<String, Object> param = new HashMap<>();
                param.put("cameraIndexCode", cameraIndexCode);
                RetBean rb = getCameraHisDetail(param);
                if(rb.isOK()) {
                    JSONArray storageVOList = rb.getJSONArray("hisStorageVOList");
                    for(int i=0; i<storageVOList.size(); i++) {
                        JSONObject vo = storageVOList.getJSONObject(i);
                        if(vo.get("type").toString().equals("0")) {
                            if(vo.get("status").toString().equals("1")) {
                                list21.add(cameraIndexCode);
                            } else if(vo.get("status").toString().equals("2")) {
                                list22.add(cameraIndexCode);
                            }
                        }
                    }
                }
            }
            List<String> cameraIndexCodes0 = new ArrayList<>();
            List<String> cameraIndexCodes1 = new ArrayList<>();
            List<String> cameraIndexCodes2 = new ArrayList<>();
            // Request status "2" clears only plans in status 2; otherwise plans in status 1 and 2
            // are both cleared, status 1 first.
            if(!StringUtils.isEmpty(map.get("status")) && map.get("status").toString().equals("2")) {
                cameraIndexCodes0.addAll(list02);//事件回传
                cameraIndexCodes1.addAll(list12);//定时录像
                cameraIndexCodes2.addAll(list22);//历史录像
            } else {
                cameraIndexCodes0.addAll(list01);//事件回传
                cameraIndexCodes1.addAll(list11);//定时录像
                cameraIndexCodes2.addAll(list21);//历史录像
                cameraIndexCodes0.addAll(list02);//事件回传
                cameraIndexCodes1.addAll(list12);//定时录像
                cameraIndexCodes2.addAll(list22);//历史录像
            }
            // Example: clearType "1" with 2 event-upload and 3 timed targets gives total 5, and
            // history targets are ignored; clearType "0" adds the history count as well.
            int clearNum = (clearType.equals("0") || clearType.equals("1") ? cameraIndexCodes0.size() + cameraIndexCodes1.size() : 0)
                    + (clearType.equals("0") || clearType.equals("2") ? cameraIndexCodes2.size() : 0);
            sendState.put("total", clearNum);
            int sucCount = 0;
            List<Map<String, String>> resultList = new ArrayList<>();

            // The loops run only for the types selected by clearType, so "total" and the loops
            // agree.
            if(clearType.equals("0") || clearType.equals("1")) {
                for(String cameraIndexCode : cameraIndexCodes0) {//事件回传
                    if(StringUtils.isEmpty(cameraIndexCode)) {
                        continue;
                    }
                    // The synchronous clearRecordSchedule(ParamBuilder) overload does the request;
                    // the type parameter selects which live plan is cleared.
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", cameraIndexCode).putOptional("type", "0");
                    RetBean rb = clearRecordSchedule(pber);
                    if(rb.isOK()) {
                        // praseClearPlanResult returns null when the first result in the response
                        // is 0, and isEmpty(null) is true, so that case counts as a success.
                        Map m = praseClearPlanResult(cameraIndexCode, cameraMap.get(cameraIndexCode), "0", rb, language);
                        // A response whose isOK is false is neither counted nor listed, so
                        // sucCount plus failures can be lower than total.
                        if(StringUtils.isEmpty(m)) {
                            sucCount++;
                            sendState.put("sucCount", sucCount);
                        } else {
                            resultList.add(m);
                            sendState.put("failList", resultList);
                        }
                    }
                }

                for(String cameraIndexCode : cameraIndexCodes1) {//定时录像
                    if(StringUtils.isEmpty(cameraIndexCode)) {
                        continue;
                    }
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", cameraIndexCode).putOptional("type", "1");
                    RetBean rb = clearRecordSchedule(pber);
                    if(rb.isOK()) {
                        Map m = praseClearPlanResult(cameraIndexCode, cameraMap.get(cameraIndexCode), "1", rb, language);
                        if(StringUtils.isEmpty(m)) {
                            sucCount++;
                            sendState.put("sucCount", sucCount);
                        } else {
                            resultList.add(m);
                            sendState.put("failList", resultList);
                        }
                    }
                }
            }

            if(clearType.equals("0") || clearType.equals("2")) {
                for(String cameraIndexCode : cameraIndexCodes2) {//历史录像
                    if(StringUtils.isEmpty(cameraIndexCode)) {
                        continue;
                    }
                    // History plans are cleared under type "0", their own type code, and reported
                    // as "2".
                    ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", cameraIndexCode).putOptional("type", "0");
                    RetBean rb = clearHisRecordSchedule(pber);
                    if(rb.isOK()) {
                        Map m = praseClearPlanResult(cameraIndexCode, cameraMap.get(cameraIndexCode), "2", rb, language);
                        if(StringUtils.isEmpty(m)) {
                            sucCount++;
                            sendState.put("sucCount", sucCount);
                        } else {
                            resultList.add(m);
                            sendState.put("failList", resultList);
                        }
                    }
                }
            }

            // The final counters overwrite those written during the loops with the same values.
            sendState.put("state", 0);
            sendState.put("sucCount", sucCount);
            sendState.put("failList", resultList);
        } catch (Exception ex) {
            sendState.put("state", 0);//执行结束
            ex.printStackTrace();
        }
    }

    /**
     * Appends a code to a comma-separated list, adding the comma only after the first item: ""
     * then "a" then "a,b".
     */
    private StringBuilder appendStr(StringBuilder sb, String cameraIndexCode) {
        if(StringUtils.isEmpty(sb.toString())) {
            sb.append(cameraIndexCode);
        } else {
            sb.append(",").append(cameraIndexCode);
        }
        return sb;
    }

    /** 清除录像计划 */
    public RetBean clearRecordSchedule(ParamBuilder pber) {
        // Synchronous single clear, used by the batch jobs and by configRecordSchedule; the caller
        // decides the type through the builder.
        return sacHttpClient.exeForBean(API.CLEAR_PLATFORM_PLAN, pber.getData());
    }

    /**
     * History counterpart of the synchronous clear, posting to CLEAR_PLATFORM_HISPLAN.
     */
    public RetBean clearHisRecordSchedule(ParamBuilder pber) {
        return sacHttpClient.exeForBean(API.CLEAR_PLATFORM_HISPLAN, pber.getData());
    }

    /** 复制录像计划 多线程执行 */
    @Async
    synchronized public void copyRecordSchedule(final String language, Map<String, Object> map) {
        // Copies the source camera's plans of the selected types onto every target camera,
        // clearing each target's plan of that type before sending.
        if(!StringUtils.isEmpty(sendState.get("state")) && sendState.get("state").equals(1)) {
            return;
        }
        try {
            // All four keys are required, and target names are matched to target codes by
            // position.
            String types = map.get("types").toString();
            String fromCameraIndexCode = map.get("fromCameraIndexCode").toString();
            String toCameraIndexCodes = map.get("toCameraIndexCodes").toString();
            String toCameraIndexNames = map.get("toCameraIndexNames").toString();
            String[] toCameraIndexName = toCameraIndexNames.split(",");
            String[] toCameraIndexCode = toCameraIndexCodes.split(",");
            String[] type = types.split(",");
            List<Map<String, String>> resultList = new ArrayList<>();
            long t1 = System.currentTimeMillis();
            int sucCount = 0;
            // Counts one operation for each target and type, for example 3 targets and types "0,2"
            // give total 6.
            int total = toCameraIndexCode.length * type.length;
            sendState.clear();
            sendState.put("state", 1);//执行中
            sendState.put("sucCount", 0);
            sendState.put("total", total);
            // types is checked as raw text, so "0", "1" and "0,1" all enter the live-plan branch.
            if(types.contains("1") || types.contains("0")) {//复制 定时录像/事件回传
                ParamBuilder fromPber = ParamBuilder.create();
                fromPber.putMust("cameraIndexCode", fromCameraIndexCode);
                RetBean fromRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, fromPber.getData());
                JSONArray storageVOList = fromRb.getJSONArray("storageVOList");
                // With a single type, the source entries are filtered to that type by comparing
                // with the whole types string.
                if(type.length == 1) {
                    JSONArray jsonArray= new JSONArray();
                    for(int i=0; i<storageVOList.size(); i++) {
                        JSONObject vo = storageVOList.getJSONObject(i);
                        if(vo.get("type").toString().equals(types)) {
                            jsonArray.add(vo);
                        }
                    }
                    storageVOList = jsonArray;
                }
                sendState.put("total", total);
                sendState.put("sucCount", sucCount);
                sendState.put("failList", resultList);
                for(int i=0; i<toCameraIndexCode.length; i++) {
                    log.info(Thread.currentThread().getName() + "----------异步下发实时流录像计划：>" +i);
                    for(String pType : type) {
                        // For each requested type, every source entry of that type is sent, so a
                        // source with no such entry produces neither success nor failure for that
                        // target.
                        for(int j=0; j<storageVOList.size(); j++) {
                            JSONArray jsonArray = new JSONArray();
                            JSONObject vo = storageVOList.getJSONObject(j);
                            if(vo.get("type").toString().equals(pType)) {
                                jsonArray.add(vo);
                                Map param = new HashMap<>();
                                param.put("storageVOList", jsonArray);
                                param.put("cameraIndexCode", toCameraIndexCode[i]);
                                // The target's existing plan of this type is cleared first, and
                                // the result of that clear is not checked.
                                ParamBuilder clearPber = ParamBuilder.create().putMust("cameraIndexCode", toCameraIndexCode[i]).putOptional("type", pType);
                                clearRecordSchedule(clearPber);
                                // Sends the source entry as it is, only with the target camera's
                                // code.
                                RetBean rb = configRecordScheduleByTypetoDev(param);//数据下发
                                if(rb.isOK()) {
                                    if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                        resultList.add(prasePlanResult(toCameraIndexCode[i], toCameraIndexName[i], pType, rb.getString("result"), language));
                                        sendState.put("failList", resultList);
                                    } else {
                                        sucCount++;
                                        sendState.put("sucCount", sucCount);
                                    }
                                } else {
                                    // A failed call is recorded with an empty error code, so the
                                    // failure reason comes from i18n with that code.
                                    resultList.add(prasePlanResult(toCameraIndexCode[i], toCameraIndexName[i], pType, "", language));
                                    sendState.put("failList", resultList);
                                }
                            }
                        }
                    }
                }
            }
            // Request type "2" maps to history entries of type "0" on the source camera.
            if(types.contains("2")) {//复制 历史录像
                ParamBuilder fromHisPber = ParamBuilder.create();
                fromHisPber.putMust("cameraIndexCode", fromCameraIndexCode);
                RetBean fromHisRb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_HISPLAN, fromHisPber.getData());
                JSONArray storageVOList = fromHisRb.getJSONArray("hisStorageVOList");
                // With a single type, only the source's type "0" history entries are kept; with
                // several types the list is not filtered, but the loop below still picks type "0".
                if(type.length == 1) {
                    JSONArray jsonArray= new JSONArray();
                    for(int i=0; i<storageVOList.size(); i++) {
                        JSONObject vo = storageVOList.getJSONObject(i);
                        if(vo.get("type").toString().equals("0")) {
                            jsonArray.add(vo);
                        }
                    }
                    storageVOList = jsonArray;
                }
                sendState.put("total", total);
                sendState.put("sucCount", sucCount);
                sendState.put("failList", resultList);
                for(int i=0; i<toCameraIndexCode.length; i++) {
                    log.info(Thread.currentThread().getName() + "----------异步下发历史流录像计划：>" +i);
                    for(String pType : type) {
                        // Only the "2" item among the requested types triggers a history copy; "0"
                        // and "1" were handled in the branch above.
                        if(pType.equals("2")) {
                            for(int j=0; j<storageVOList.size(); j++) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject vo = storageVOList.getJSONObject(j);
                                if(vo.get("type").toString().equals("0")) {
                                    jsonArray.add(vo);
                                    Map param = new HashMap<>();
                                    param.put("hisStorageVOList", jsonArray);
                                    param.put("cameraIndexCode", toCameraIndexCode[i]);
                                    // The target's history plan is cleared before the new one is
                                    // sent, as in the live branch.
                                    ParamBuilder clearHisPber = ParamBuilder.create().putMust("cameraIndexCode", toCameraIndexCode[i]).putOptional("type", "0");
                                    clearHisRecordSchedule(clearHisPber);
                                    // Success again means a result of "0" in the send response.
                                    RetBean rb = configHisRecordScheduletoDev(param);//通过状态是否0判断录像计划是否下发成功
                                    if(rb.isOK()) {
                                        if(StringUtils.isEmpty(rb.get("result")) || !rb.get("result").toString().equals("0")) {
                                            resultList.add(prasePlanResult(toCameraIndexCode[i], toCameraIndexName[i], "2", rb.getString("result"), language));
                                            sendState.put("failList", resultList);
                                        } else {
                                            sucCount++;
                                            sendState.put("sucCount", sucCount);
                                        }
                                    } else {
                                        // Failed history calls are reported under type "2" with an
                                        // empty error code.
                                        resultList.add(prasePlanResult(toCameraIndexCode[i], toCameraIndexName[i], "2", "", language));
                                        sendState.put("failList", resultList);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // exeTime is the elapsed time in milliseconds from before the clear of the map to the
            // end of both branches.
            long t2 = System.currentTimeMillis();
            sendState.put("state", 0);
            sendState.put("exeTime", (t2 - t1));
        } catch (Exception ex) {
            sendState.put("state", 0);//执行结束
            ex.printStackTrace();
        }
    }

    /** 新增录像模板 */
    public RetBean addTemplate(Map<String, Object> map) {
        // Rewrites end times of 23:59:59 to 24:00:00 before saving, so a full-day range is stored
        // as ending at midnight.
        Object timeRange = filter2359to2400(map.get("timeRange"));
        ParamBuilder pber = ParamBuilder.create().putMust("name", map.get("name")).putMust("timeRange", timeRange);
        return sacHttpClient.exeForBean(API.SAVE_PLAN_TEMPLATE, pber.getData());
    }

    public RetBean updateTemplate(Map<String, Object> map) {
        Object timeRange = filter2359to2400(map.get("timeRange"));
        // Same conversion as addTemplate, with templateId required so the existing template is
        // updated.
        ParamBuilder pber = ParamBuilder.create().putMust("name", map.get("name"))
                .putMust("timeRange", timeRange).putMust("templateId", map.get("templateId"));
        return sacHttpClient.exeForBean(API.UPDATE_PLAN_TEMPLATE, pber.getData());
    }

    /** 结束时间23:59:59转换成24:00:00保存 */
    private Object filter2359to2400(Object timeRange) {
        // The caller's list is modified in place and returned, so the entries in the request map
        // are also changed.
        List<Map> list = (List)timeRange;
        for(int i=0; i<list.size(); i++) {
            Map jo = list.get(i);
            // Entries without an endTime are left unchanged; only the exact text "23:59:59" is
            // replaced.
            if(!StringUtils.isEmpty(jo.get("endTime"))) {
                String endTime = jo.get("endTime").toString();
                if(endTime.equals("23:59:59")) {
                    jo.put("endTime", "24:00:00");
                }
            }
        }
        return list;
    }

    /** 多线程修改录像模板 */
    @Async
    public void updateTemplateAsync(Map<String, Object> map) {
        // The parameters, including the time conversion, are built before the lock is taken.
        ParamBuilder pber = ParamBuilder.create().putMust("name", map.get("name"))
                .putMust("timeRange", filter2359to2400(map.get("timeRange"))).putOptional("templateId", map.get("templateId"));
        // Holds the same instance lock as the batch methods, so the update waits for a running
        // batch and state 1 covers just this call; the other progress keys are left as they were.
        synchronized (this) {
            try {
                sendState.put("state", 1);
                sacHttpClient.exeForBean(API.UPDATE_PLAN_TEMPLATE, pber.getData());
                sendState.put("state", 0);
            } catch (Exception ex) {
                sendState.put("state", 0);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Empties the progress map, so a later read shows no state, total or failList.
     */
    synchronized public void resetPlanOptionState() {
        sendState.clear();
    }

    /** 下发状态获取 */
    public Map<String, Object> getPlanOptionState() {
        // Returns the shared map itself, not a copy, so a caller keeps seeing later updates.
        return sendState;
    }

    /** 是否已存在同名模板,排除本身 */
    public boolean isTemplateNameExists(int templateId, String templateName) {
        // Only the first page of templates (position 0, up to 100) is examined, so a duplicate
        // beyond it is not found.
        ParamBuilder pber = ParamBuilder.create().putOptional("position", 0).putOptional("maxKeys", 100);
        RetBean rb = sacHttpClient.exeForBean(API.LIST_PLAN_TEMPLATE, pber.getData());
        if(rb.isOK()) {
            JSONArray jsonArray = rb.getJSONArray("list");
            for(int i=0; i<jsonArray.size(); i++) {
                JSONObject jb = jsonArray.getJSONObject(i);
                int id = Integer.parseInt(jb.get("id").toString());
                String name = jb.get("name").toString();
                if(id == templateId) {
                    continue;
                }
                // The template with the given id is skipped, so renaming a template to its current
                // name is not reported as a duplicate.
                if(templateName.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 删除录像模板 多线程执行 */
    @Async
    public void deletePlanTemplateAsync(ParamBuilder pber) {
        // Same locking and state handling as updateTemplateAsync; the delete response is not
        // checked.
        synchronized (this) {
            try {
                sendState.put("state", 1);
                sacHttpClient.exeForBean(API.DEL_PLAN_TEMPLATE, pber.getData());
                sendState.put("state", 0);
            } catch (Exception ex) {
                sendState.put("state", 0);
                ex.printStackTrace();
            }
        }
    }

    /** 删除录像模板 */
    public RetBean deletePlanTemplate(ParamBuilder pber) {
        // Synchronous delete whose response is returned to the caller.
        return sacHttpClient.exeForBean(API.DEL_PLAN_TEMPLATE, pber.getData());
    }

    /** 获取录像模板列表 */
    public RetBean planScheduleList() {
        // Requests the first 100 templates.
        ParamBuilder pber = ParamBuilder.create().putOptional("position", 0).putOptional("maxKeys", 100);
        return sacHttpClient.exeForBean(API.LIST_PLAN_TEMPLATE, pber.getData());
    }

    /** 获取录像模板 */
    public PlanSchedule4Platform getPlanSchedule(Map<String, Object> map) {
        // A failed lookup returns an empty object with no id, name or schedule set.
        PlanSchedule4Platform planSchedule4Platform = new PlanSchedule4Platform();
        ParamBuilder pber = ParamBuilder.create().putMust("templateId", map.get("templateId"));
        RetBean rb = sacHttpClient.exeForBean(API.ONE_PLAN_TEMPLATE, pber.getData());
        // The id must parse as an int, and the name is localized for built-in templates through
        // getDefaultPlanName.
        if(rb.isOK()) {
            planSchedule4Platform.setId(Integer.parseInt(rb.get("id").toString()));
            String planName = getDefaultPlanName(Integer.parseInt(rb.get("id").toString()), rb.get("name").toString());
            planSchedule4Platform.setName(planName);
            JSONArray scheArray = rb.getJSONArray("timeRange");
            planSchedule4Platform.setSchedule(parsePlanScheduleArray(scheArray));
        }
        return planSchedule4Platform;
    }

    /** 获取设备模板 */
    public RetBean devScheduleTemplate(Map<String, Object> map) {
        // Looks up the template used by one device.
        ParamBuilder pber = ParamBuilder.create().putMust("cameraIndexCode", map.get("cameraIndexCode"));
        return sacHttpClient.exeForBean(API.GET_TEMPLATE_DEVICE, pber.getData());
    }

    /** 时间段数组转字符串 "X1T07_00_08_00_1T08_30_12_00_1T13_30_14_00_1
     * X1-X7代表第1到第7天
     * T07_00_08_00_1代表从7点到8点0分，录像类型为1，每天不足8段时补T00_00_00_00_0
     */
    public String parsePlanScheduleArray(JSONArray scheArray) {
        // Builds the day-by-day string described above from entries that each carry day,
        // startTime, endTime and recordType.
        StringBuilder sb = new StringBuilder();
        // Days 1 to 7 are written in order, whatever order the entries arrive in.
        for (int d = 1; d < 8; d++) {
            int dayCount = 0;
            StringBuilder sgSb = new StringBuilder();
            for (int h = 0; h < scheArray.size(); h++) {
                JSONObject jb = scheArray.getJSONObject(h);
                // Each day scans the whole array again, so the work grows with 7 × the number of
                // entries.
                if (jb.get("day").toString().equals(d + "")) {
                    // Only hours and minutes are kept: "07:00:00" becomes "07:00", which is
                    // written as "07_00".
                    String startTime = jb.get("startTime").toString().substring(0, 5);
                    String recordType = jb.get("recordType").toString();
                    String endTime = jb.get("endTime").toString().substring(0, 5);
                    // Reverses the 24:00 form written by filter2359to2400, so a range ending at
                    // "24:00:00" appears as "T.._23_59_..".
                    endTime = endTime.equals("24:00") ? "23:59" : endTime;
                    sgSb.append("T").append(startTime.replace(":", "_")).append("_")
                            .append(endTime.replace(":", "_")).append("_")
                            .append(recordType);
                    dayCount++;
                }
            }
            // Example: one entry on day 1 from 07:00:00 to 08:00:00 with recordType 1 gives
            // "X1T07_00_08_00_1" followed by 7 padding segments; a day without entries gets 8. A
            // day with 8 or more entries is written without padding.
            if (dayCount < 8) {
                int count = 8 - dayCount;
                for (int i = 0; i < count; i++) {
                    sgSb.append("T00_00_00_00_0");
                }
            }
            // The day prefix precedes that day's segments, for example "X2T00_00_00_00_0…".
            sb.append("X").append(d).append(sgSb);
        }
        return sb.toString();
    }

    /**
     * Builds one failure record for the progress failList.
     */
    private Map<String, String> prasePlanResult(String cameraIndexCode, String cameraIndexName, String pType, String errorCode, final String language) {
        Map<String, String> rMap = new HashMap<>();
        rMap.put("cameraIndexCode", cameraIndexCode);
        rMap.put("cameraName", cameraIndexName);
        rMap.put("type", pType);
        // The error code itself is used as the i18n key, and a null code falls back to the generic
        // error key.
        rMap.put("failReason", i18n(language, errorCode == null ? "store.plan4Platform.RecordSchedule.result_error" : errorCode));
        return rMap;
    }

    /**
     * Reads the first element of the response's "list" and returns null when its result is 0, so
     * callers can test for success with isEmpty.
     */
    private Map<String, String> praseClearPlanResult(String cameraIndexCode, String cameraIndexName, String pType, RetBean rb, final String language) {
        Map<String, String> rMap = new HashMap<>();
        rMap.put("cameraIndexCode", cameraIndexCode);
        rMap.put("cameraName", cameraIndexName);
        rMap.put("type", pType);
        // When the response has no list, the record is returned without a failReason, and callers
        // count that as a failure.
        if(!StringUtils.isEmpty(rb.get("list"))) {
            JSONArray jsonArray = (JSONArray)rb.get("list");
            // Only the first element is inspected, because each request clears one camera.
            if(!StringUtils.isEmpty(jsonArray.get(0))) {
                Map m = (Map)jsonArray.get(0);
                // The result is parsed as an int, so "0" and 0 both mean success; a non-numeric
                // result would throw.
                if(!StringUtils.isEmpty(m.get("result")) && Integer.parseInt(m.get("result") + "") == 0) {
                    return null;
                } else if(!StringUtils.isEmpty(m.get("result"))){
                    rMap.put("failReason", i18n(language, m.get("result").toString()));
                } else {
                    rMap.put("failReason", i18n(language, "store.plan4Platform.RecordSchedule.result_error"));
                }
            }
        }
        return rMap;
    }

    /** 是否可以导出 */
    public RetBean isExportAble() {
        // Requests the first 100 detailed plan records and returns the response unchanged.
        ParamBuilder pber = ParamBuilder.create().putMust("maxKeys", 100);
        pber.putOptional("position", 0);
        return sacHttpClient.exeForBean(API.RECORDPLANDETAILLIST, pber.getData());
    }

    /**
     * Turns stored template names into display names: ids up to 4 always use a localized key, and
     * ids 11 to 18 do so only when the stored name holds the marker text.
     */
    public String getDefaultPlanName(int id, String oName) {
        String schduleName = oName;
        // Example: id 2 gives the text for key "store.plan.schedule2", whatever name was stored.
        if(id <= 4) {
            schduleName = i18n("store.plan.schedule" + id);
        } else if(id >= 11 && id <= 18 && oName.contains("rms.scheduleTemplate.init")) {
            schduleName = i18n("rms.scheduleTemplate.init" + (id - 10));
        }
        // Device-generated names keep their suffix and have only the prefix replaced with a
        // localized label.
        if(schduleName.startsWith("remote_camera_templet")) {
            schduleName = schduleName.replace("remote_camera_templet", i18n("store.plan4Platform.deviceScheduleTemplate"));
        }
        return schduleName;
    }

    /** 批量启用录像计划 */
    @Async
    synchronized public void enableRecordSchedule(final String language, List<Map> cameras) {
        // Unlike the other batch methods it does not return early when a batch is running; it
        // clears and takes over the progress map. Total is one per camera.
        try {
            sendState.clear();
            sendState.put("state", 1);//执行中
            // Total counts cameras, while successes are counted per result entry, so a response
            // with several entries for one camera can push sucCount above the camera count.
            sendState.put("total", cameras.size());
            sendState.put("sucCount", 0);
            int sucCount = 0;
            List<Map<String, String>> resultList = new ArrayList<>();
            for(Map camera : cameras) {
                List<Map> cameraList = new ArrayList<>();
                cameraList.add(camera);
                // Each camera is sent alone in a one-element "list", so a failure affects only
                // that camera's result.
                ParamBuilder pber = ParamBuilder.create().putMust("list", cameraList);
                RetBean rb = sacHttpClient.exeForBean(API.PLAN_ENABLE, pber.getData());
                // A response without a list marks every camera in this request as failed, using
                // the response's error code as the message key.
                if(!StringUtils.isEmpty(rb.get("list"))) {
                    JSONArray jsonArray = (JSONArray)rb.get("list");
                    for(int i=0; i<jsonArray.size(); i++) {
                        if(!StringUtils.isEmpty(jsonArray.get(i))) {
                            Map m = (Map)jsonArray.get(i);
                            Map<String, String> rMap = new HashMap<>();
                            rMap.put("cameraIndexCode", m.get("cameraIndexCode").toString());
                            rMap.put("type", m.get("type").toString());
                            // Result 0, as a number or as text, counts as enabled.
                            if(!StringUtils.isEmpty(m.get("result")) && Integer.parseInt(m.get("result") + "") == 0) {
                                sucCount++;
                                sendState.put("sucCount", sucCount);
                            } else if(!StringUtils.isEmpty(m.get("result"))){
                                // The camera name is looked up with the same builder, which also
                                // still carries "list"; a response without cameraName would throw
                                // and end the job through the catch.
                                pber.putOptional("cameraIndexCode", m.get("cameraIndexCode"));
                                RetBean crb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, pber.getData());
                                rMap.put("cameraName", crb.get("cameraName").toString());
                                rMap.put("failReason", i18n(language, m.get("result").toString()));
                                resultList.add(rMap);
                            } else {
                                pber.putOptional("cameraIndexCode", m.get("cameraIndexCode"));
                                RetBean crb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, pber.getData());
                                rMap.put("cameraName", crb.get("cameraName").toString());
                                rMap.put("failReason", i18n(language, "store.plan4Platform.RecordSchedule.result_error"));//未知错误
                                resultList.add(rMap);
                            }
                        }
                    }
                    sendState.put("sucCount", sucCount);
                    sendState.put("failList", resultList);
                } else {
                    // cameraList always holds only the current camera, so this records exactly one
                    // failure.
                    for(Map map : cameraList) {
                        pber.putOptional("cameraIndexCode", map.get("cameraIndexCode"));
                        RetBean crb = sacHttpClient.exeForBean(API.DETAIL_PLATFORM_PLAN, pber.getData());
                        Map<String, String> rMap = new HashMap<>();
                        rMap.put("cameraIndexCode", map.get("cameraIndexCode").toString());
                        rMap.put("type", map.get("type").toString());
                        rMap.put("cameraName", crb.get("cameraName").toString());
                        // The RetBean's error code becomes the i18n key for the failure reason.
                        rMap.put("failReason", i18n(language, rb.getErrorCode()));
                        resultList.add(rMap);
                    }
                }
            }
            // Final write of the outcome; failList is the same list that was filled during the
            // loop.
            sendState.put("state", 0);//执行结束
            sendState.put("sucCount", sucCount);
            sendState.put("failList", resultList);
        } catch (Exception ex) {
            sendState.put("state", 0);//执行结束
            ex.printStackTrace();
        }
    }
}

/*
 * Turns status events received as JSON into alarm rows, opening, refreshing or closing them
 * through AlarmMapper. dispose builds a row map with a random id, the event's latestTime and type,
 * and the whole event as description. It then fills key, status and zh_CN/en_US names for a
 * deviceStatus or poolStatus event, and drops any other type. Names come from render, which fills
 * i18n templates with Beetl. deviceStatus and poolStatus look for open rows (status 0) with the
 * same key: a status 0 event inserts a row or moves latestTime, and a status 1 event closes the
 * open row.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.dao.AlarmMapper;
import com.belsatia.collection.model.Alarm;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.platform.service.BaseService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.beetl.core.BeetlKit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class AlarmService extends BaseService {
	
	private static final Logger log = LoggerFactory.getLogger(AlarmService.class);
	
	@Autowired
	public AlarmService alarmService;

	@Autowired
	public AlarmMapper alarmMapper ;
	/**
	 * An event without type throws NullPointerException at the equals check. When no open alarm
	 * exists, the map built here is exactly what insert receives.
	 */
	public void dispose(JSONObject json) {
		Map<String, Object> alarm = new HashMap<String, Object>();
		alarm.put("id",UUID.randomUUID().toString());
		alarm.put("latestTime", json.get("latestTime"));
		alarm.put("type", json.get("type"));
		alarm.put("description",json.toJSONString());
		//设备掉线
		if(json.get("type").equals("deviceStatus")) {
			// The device id is the alarm key, and onlineState is used unchanged as status.
			// deviceStatus acts only on 0, which opens an alarm, and 1, which closes it; any other
			// value stores nothing.
			alarm.put("key",json.get("deviceID"));
			alarm.put("entity_status",json.get("onlineState"));
			alarm.put("status",json.get("onlineState"));
			alarm.put("level",1);
			String cn_name="";
			String en_name="";
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("ip", json.get("ip"));
            alarm.put("langKey", "store.alarm.deviceIP.offLine");
            if(!StringUtils.isEmpty(alarm.get("langKey"))) {
        		cn_name =render("zh_CN",  "store.alarm.deviceIP.offLine",map);
        		en_name =render("en_US",  "store.alarm.deviceIP.offLine",map);
        		alarm.put("en_name", en_name);
        		alarm.put("cn_name", cn_name);
            }
            Map<String,Object> param = new HashMap<String,Object>();
            param.put("ip", json.get("ip"));
            alarm.put("langParam",JSON.toJSONString(param));
			deviceStatus(alarm);
		}else if(json.get("type").equals("poolStatus")) {
			/**
			 * status 1 正常
			 * status 2 磁盘丢盘
			 * status 3 容量不足
			 * status 4 提前覆盖
			 */
			int status = ToolNumber.toInteger(json.get("status"));
			String cn_name="";
			String en_name="";
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("poolName", json.getString("poolName"));
			param.put("poolID", json.get("poolID"));
            alarm.put("langParam",JSON.toJSONString(param));
			// Only statuses 2, 3 and 4 get a langKey. For 1 or any other value none is set, so
			// rendering below is skipped and no cn_name or en_name is stored.
			if(status == 2) {
				alarm.put("langKey", "store.alarm.poolName.trash");
			}else if(status == 3) {
				alarm.put("langKey", "store.alarm.poolName.CapLack");
			}else if(status == 4)  {
				alarm.put("langKey", "store.alarm.poolName.earlyCover");
			}
			alarm.put("key",json.get("poolID"));
			alarm.put("entity_status",json.get("status"));
			// Every status other than 1 counts as an open fault. For example, status 3 stores
			// status 0 with entity_status 3.
			alarm.put("status",status == 1 ? 1: 0);
			alarm.put("level",1);
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("poolName", json.getString("poolName"));
			map.put("poolID", json.getString("poolID"));
            if(!StringUtils.isEmpty(alarm.get("langKey"))) {
        		cn_name =render("zh_CN",  alarm.get("langKey").toString(),map);
        		en_name =render("en_US", alarm.get("langKey").toString(),map);
        		alarm.put("en_name", en_name);
        		alarm.put("cn_name", cn_name);
            }
			poolStatus(alarm);
		}
	}
	/**
	 * When several open rows share the key, only the first one returned is refreshed or closed.
	 */
	public void deviceStatus(Map alarm) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("key", alarm.get("key"));
		map.put("status",0);
		List<Alarm> list = alarmMapper.findByMap(map);
		if(ToolNumber.toInteger(alarm.get("status"))==0) {
			if(list.isEmpty()) {
				// A new alarm starts with firstTime equal to latestTime. Repeats of the same event
				// only move latestTime on the existing row.
				alarm.put("firstTime", alarm.get("latestTime"));
				alarmMapper.insert(alarm);
			}else {
				Map<String,Object> mapexist = new HashMap<String,Object>();
				mapexist.put("latestTime", alarm.get("latestTime"));
				mapexist.put("id", list.get(0).getId());
				alarmMapper.update(mapexist);
			}
		}else if(ToolNumber.toInteger(alarm.get("status"))==1) {
			// A recovery with no open row is ignored. Otherwise the row is closed by id, with the
			// current time as procTime.
			if(!list.isEmpty()) {
				Map<String,Object> mapexist = new HashMap<String,Object>();
				mapexist.put("procTime", new Date());
				mapexist.put("status", 1);
				mapexist.put("id", list.get(0).getId());
				alarmMapper.update(mapexist);
			}
		}
	}
	public void poolStatus(Map alarm) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("key", alarm.get("key"));
		map.put("status",0);
		// While a pool is faulty, the lookup also matches entity_status. A different code on the
		// same pool, for example 3 after 2, therefore opens its own row.
		if(ToolNumber.toInteger(alarm.get("status"))==0) {
			map.put("entity_status", alarm.get("entity_status"));
		}
		List<Alarm> list = alarmMapper.findByMap(map);
		if(ToolNumber.toInteger(alarm.get("status"))==0) {
			if(list.isEmpty()) {
				alarm.put("firstTime", alarm.get("latestTime"));
				alarmMapper.insert(alarm);
			}else {
				Map<String,Object> mapexist = new HashMap<String,Object>();
				mapexist.put("latestTime", alarm.get("latestTime"));
				mapexist.put("id", list.get(0).getId());
				alarmMapper.update(mapexist);
			}
		}else if(ToolNumber.toInteger(alarm.get("status"))==1) {
			// Recovery finds open rows by key alone, whatever their fault code. It closes them
			// through updateBykey with the pool key rather than one id, and stores the
			// auto-recovery text as procDescription.
			if(!list.isEmpty()) {
				Map<String,Object> mapexist = new HashMap<String,Object>();
				mapexist.put("procTime", new Date());
				mapexist.put("status", 1);
				mapexist.put("key", alarm.get("key"));
				mapexist.put("procDescription", i18n("store.alarm.autoRecovery"));
				alarmMapper.updateBykey(mapexist);
			}
		}
	}
    /**
     * Renders the language's template with param. If param holds a non-empty errorCode, it then
     * appends stop, the error label, a semicolon, the rendered error text and stop again.
     */
    private String render(String language,String templateKey,Map<String,Object> param) {
    	//根据语言标识获取对应模板
    	String template = i18n(language, templateKey);
    	//根据参数渲染
    	String data = BeetlKit.render(template, param);
    	//获取错误码对应的 异常信息
        if (null != param && param.containsKey("errorCode")) {
            String errorCode = (String) param.get("errorCode");
            if (!StringUtils.isEmpty(errorCode)) {
                //error: {error msg}
                String codeTpl = i18n(language, errorCode);
                String codeResult = BeetlKit.render(codeTpl, param);
                String error = i18n(language, "platform.error");
                String semicolon = i18n(language, "platform.symbol.semicolon");
                String stop = i18n(language, "platform.symbol.stop");
                StringBuilder sb = new StringBuilder();
                sb.append(data).append(stop).append(error).append(semicolon).append(codeResult).append(stop);
                data = sb.toString();
            }
        }
        return data;
    }
}

/*
 * Manages collection plan schedules through planScheduleMapper, mostly as direct passthroughs.
 * save and update first encode the map's daySchedules list into one schedule string and store it
 * under "schedule", and save also assigns a new UUID id that it returns.
 */
package com.belsatia.collection.service;

import com.belsatia.collection.dao.PlanScheduleMapper;
import com.belsatia.collection.model.PlanSchedule;
import com.belsatia.collection.ro.PlanScheduleRo;
import com.belsatia.common.tool.ToolRandoms;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.service.BaseService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: 采集模块   BEAN 采集计划管理接口 </p>
 *
 */
@Service
public class PlanScheduleService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(PlanScheduleService.class);
    @Autowired
    private PlanScheduleMapper planScheduleMapper;

    public List<PlanSchedule> findByNameFuzzy(Map map) {
            return planScheduleMapper.findByNameFuzzy(map);
    }

    public List<Map<?, ?>> findByName(Map map) {
            return planScheduleMapper.findByName(map);
    }

    public List<Map<?, ?>> findById(Map map) {
            return planScheduleMapper.findById(map);
    }

    public String save(Map map) {
            // The caller's map is changed to carry the new id and the encoded schedule before
            // insert.
            String id = ToolRandoms.getUUID();
            map.put("id",id);
            map.put("schedule",parsePlanScheduleMap(map));
            planScheduleMapper.insert(map);
            return id;
    }

    public RetVal update(Map map) {
            // Update re-encodes the schedule as well, so daySchedules must be present just as on
            // save.
            map.put("schedule",parsePlanScheduleMap(map));
            planScheduleMapper.update(map);
            return  RetVal.create("status", true);
    }

    public RetVal deleteById(String id) {
            planScheduleMapper.deleteById(id);
            return  RetVal.create("status", true);
    }

    private String parsePlanScheduleMap(Map map) {
        // Entries are read as maps with day, startTime, endTime and recordType keys, and day is
        // compared as text against 1 to 7.
        List<PlanScheduleRo> dayList = (List)map.get("daySchedules");
        StringBuilder sb  = new StringBuilder();
        // Each day 1 to 7 gives an "X<d>" block followed by its segments, in list order.
        for (int d = 1 ; d < 8 ; d ++) {
            StringBuilder sgSb = new StringBuilder();
            int dayCount = 0;
            for (int i = 0 ; i < dayList.size() ; i++) {
                Map m = (Map)dayList.get(i);
                if (m.get("day").toString().equals(d+"")) {
                    dayCount += 1;
                    String startTime = m.get("startTime").toString();
                    String recordType = m.get("recordType").toString();
                    String endTime = m.get("endTime").toString();
                    // A day-2 entry from 08:00:00 to 12:30:00 with recordType 0 becomes
                    // "T08_00_00_12_30_00_0".
                    sgSb.append("T").append(startTime.replace(":","_")).append("_").append(endTime.replace(":","_")).append("_").append(recordType);
                }
            }
            // Fewer than eight segments are padded with filler segments, so one real segment gets
            // seven fillers; a day with eight or more entries keeps them all and gets no padding.
            if (dayCount < 8) {
                int count = 8 - dayCount;
                for (int i = 0 ;i < count; i ++) {
                    sgSb.append("T00_00_00_00_0");
                }
            }
            sb.append("X").append(d).append(sgSb);
        }
        return sb.toString();
    }

}

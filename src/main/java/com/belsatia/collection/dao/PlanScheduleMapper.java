/*
 * MyBatis mapper for plan schedules taking raw Maps; exact-name and id lookups return row maps,
 * while the fuzzy name search returns PlanSchedule entities.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.PlanSchedule;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PlanScheduleMapper {

	List<Map<?, ?>> findByName(Map map);
	
	List<PlanSchedule> findByNameFuzzy(Map map);
	
	List<Map<?, ?>> findById(Map map);
	
	int insert(Map map);
	
	int update(Map map);
	
	int deleteById(String id);
	
}

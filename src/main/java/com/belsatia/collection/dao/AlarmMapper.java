/*
 * MyBatis mapper that lists Alarm rows by map criteria and updates alarms by key or all together.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Alarm;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface AlarmMapper extends IMapper {
    List<Alarm> findList(Map<String, Object> map);

    int updateBykey(Map<String, Object> map);

    int updateAll(Map<String, Object> map);
}

/*
 * MyBatis mapper for Disk entities; diskCount returns a plain Object, so callers must cast its
 * result.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Disk;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DiskMapper extends IMapper<Disk> {
    
    Object diskCount(Map<String, Object> map);

    List<Disk> findList(Map<String, Object> map);
}

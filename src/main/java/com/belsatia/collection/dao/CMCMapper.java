/*
 * MyBatis mapper for CMC records; it does not extend IMapper, and all its parameters are raw Maps.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.CMC;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CMCMapper {
	List<CMC> find(Map map);
	
	List<Map<?, ?>>  findById(Map map);
	
	int insert(Map map);
	
	int update(Map map);
	
	int deleteById(String id);
}

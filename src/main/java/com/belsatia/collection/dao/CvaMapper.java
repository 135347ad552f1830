/*
 * MyBatis mapper offering only the generic IMapper operations, used raw-typed.
 */
package com.belsatia.collection.dao;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CvaMapper extends IMapper {
	
}

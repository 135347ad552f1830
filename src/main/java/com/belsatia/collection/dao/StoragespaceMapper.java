/*
 * MyBatis mapper offering only the generic IMapper operations, typed on Sysinfo.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Sysinfo;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface StoragespaceMapper extends IMapper<Sysinfo> {

}

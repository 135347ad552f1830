/*
 * MyBatis mapper offering only the generic IMapper operations, typed on Volume1.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Volume1;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface Volume1Mapper extends IMapper<Volume1> {
    

}

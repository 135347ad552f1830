/*
 * MyBatis mapper offering only the generic IMapper operations, typed on Partition.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Partition;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PartitionMapper extends IMapper<Partition> {
    
}

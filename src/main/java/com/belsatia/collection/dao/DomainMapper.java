/*
 * MyBatis mapper typed on Partition that adds map-based insert and update overloads beside the
 * entity ones.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Partition;

import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DomainMapper extends IMapper<Partition>{

    /*通用新增*/
    int insert(Map<String, Object> map);

    /*通用更新*/
    int update(Map<String, Object> map);

}

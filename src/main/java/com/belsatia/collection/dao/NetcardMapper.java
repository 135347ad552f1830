/*
 * MyBatis mapper for network cards, extending raw IMapper with map-based batch inserts and updates
 * for cards and bond sub-cards, plus two list queries.
 */
package com.belsatia.collection.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface NetcardMapper extends IMapper{

    /*新增一批网卡的基本信息*/
    int insertBatch1(Map<String, Object> record);

    /*新增一批BOND网卡（子卡）的基本信息*/
    int insertBondBatch1(Map<String, Object> record);

    /*修改一批网卡的基本信息*/
    int updateBatch(Map<String, Object> map);

    List<Object> findNetcard1(Map<String, Object> map);

    List<Object> findBondNetcard1(Map<String, Object> map);
}

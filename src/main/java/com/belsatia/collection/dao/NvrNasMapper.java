/*
 * MyBatis mapper for NvrNas entries, deleted and listed per device ID and fetched singly by ID.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.NvrNas;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface NvrNasMapper {

    int deleteByDeviceID(String deviceID);

    int insert(NvrNas nvrNas);

    List<NvrNas> listByDeviceID(String deviceID);

    NvrNas getById(String id);
}

/*
 * MyBatis mapper for NVR disks keyed by device ID; a device's disks come back either as raw row
 * maps or as NvrHdd entities.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.NvrHdd;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface NvrHddMapper {

    List<Map<String, Object>> listStorageByDeviceID(String deviceID);

    int deleteByDeviceID(String deviceID);

    int insert(NvrHdd nvrHdd);

    List<NvrHdd> listByDeviceID(String deviceID);

    NvrHdd getById(String id);
}

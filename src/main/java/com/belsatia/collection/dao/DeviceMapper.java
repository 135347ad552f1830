/*
 * MyBatis mapper for device records that declares its own map-based CRUD, batch and detail queries
 * instead of extending IMapper, plus HCS and VM lookups.
 */
package com.belsatia.collection.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DeviceMapper {
    
    int updateBath(Map<String, Object> map);

    List<Object> findByMap(Map<String, Object> map);

    List<Object> findByMap_all(Map<String, Object> map);

    List<Object> findList(Map<String, Object> map);

    List<Object> findMNodeList(Map<String, Object> map);

    /**
     * Takes no parameters and returns each row as a single String.
     */
    List<String> findip_port();

    List<Object> findHcs(Map<String, Object> map);

    Map getById(String id);

    Map getByIdExt(String id);

    int insert(Map<String, Object> map);

    int insertBatch(Map<String, Object> map);

    int update(Map<String, Object> map);

    int deleteById(String id);

    /**
     * 批量删除
     */
    int deleteByMap(Map<String, Object> map);

    Map<String, Object> getDetail(Map<String, Object> map);

    Map<String, Object> getPStorDetail(Map<String, Object> map);

    List<Object> findItem(Map<String, Object> map);

    /**
     * Both this method and the next return nothing, so callers cannot learn how many rows were
     * affected.
     */
    void clearHcsById(String id);

    void offlineHcsById(String id);

    Map<String, Object> capacity(Map<String, Object> map);

    List<Object> vm_capacity(Map<String, Object> map);

    List<Object> vm_devicenum(Map<String, Object> map);

    List<Object> vm_disk(Map<String, Object> map);

    Map<String, Object> getVmById(Map<String, Object> map);
}

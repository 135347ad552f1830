/*
 * Generic base for the MyBatis mappers, where T types insert and update while lookups and deletes
 * take ids or maps; raw subtypes leave T as Object.
 */
package com.belsatia.collection.dao;

import java.util.List;
import java.util.Map;

public interface IMapper<T>{

    Map getById(String id);

    List<Object> findByMap(Map<String, Object> map);

    int insert(T entity);

    int insertBatch(Map<String, Object> map);

    int update(T entity);

    /*删除指定ID的一条记录*/
    int deleteById(String id);

    /**
     * 批量删除
     */
    int deleteByMap(Map<String, Object> map);

}

/*
 * MyBatis mapper offering only the generic IMapper operations, typed on Temperature.
 */
package com.belsatia.collection.dao;

import com.belsatia.collection.model.Temperature;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TemperatureMapper extends IMapper<Temperature>{

}

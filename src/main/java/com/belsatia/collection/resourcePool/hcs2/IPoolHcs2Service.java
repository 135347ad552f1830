/*
 * Declares create, update, list and info operations for pools, taking the hcs1 parameter types and
 * returning RetVal.
 */
package com.belsatia.collection.resourcePool.hcs2;

import com.belsatia.collection.resourcePool.hcs1.model.Hcs1CreateParam;
import com.belsatia.collection.resourcePool.hcs1.model.Hcs1UpdateParam;
import com.belsatia.platform.dto.RetVal;

public interface IPoolHcs2Service {

	RetVal createPool(Hcs1CreateParam createPoolParam);
	
	RetVal updatePool(Hcs1UpdateParam updatePoolParam);
	
	RetVal getPoolList();
	
	RetVal getPoolInfo();
	
}

/*
 * Declares the resource-pool operations: create and update take a parameter object, the two reads
 * take none, and every call answers with a RetVal.
 */
package com.belsatia.collection.resourcePool.hcs1;

import com.belsatia.collection.resourcePool.hcs1.model.Hcs1CreateParam;
import com.belsatia.collection.resourcePool.hcs1.model.Hcs1UpdateParam;
import com.belsatia.platform.dto.RetVal;

public interface IPoolHcs1Service {

    RetVal createPool(Hcs1CreateParam hcs1CreateParam);

    RetVal updatePool(Hcs1UpdateParam hcs1UpdateParam);

    RetVal getPoolList();

    RetVal getPoolInfo();


}

/*
 * Declares operations against a Pstor service: create, modify and delete for pools and buckets,
 * plus queries for capacity, domains, the largest pool size in a domain and pool details. Every
 * method takes an AKSK credential, and the bucket methods also take objPort. Deletes return
 * RetBean, create, modify and the capacity query return RetVal, and the remaining queries return
 * RetList.
 */
package com.belsatia.collection.resourcePool.pstor;

import com.belsatia.collection.resourcePool.pstor.model.CreateBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.CreatePstorParam;
import com.belsatia.collection.resourcePool.pstor.model.EditBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.EditPstorParam;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.pStor.AKSK;

/** Pstor 接口服务
 ***/

public interface IPoolPstorService {

	/**
	 * Removes the pool poolId on serviceIp and reports through RetBean, unlike the create and
	 * modify methods, which return RetVal.
	 */
	RetBean delPstorPool(String serviceIp, String poolId, AKSK aksk);
	
	/**
	 * The bucket is named by bucketName and reached on the device's object port objPort.
	 */
	RetBean delBucket(String serviceIp, String bucketName, AKSK aksk, String objPort);
	/** 更新存储**/
	RetVal pstorPoolModify(EditPstorParam editParam, AKSK aksk);
	
	/** 更新bucket**/
	RetVal pstorBucketModify(EditBucketParam editParam, AKSK aksk, String objPort);
	
	/** 创建存储**/
	RetVal pstorPoolCreate(CreatePstorParam createParam, AKSK aksk);

	/** 创建bucket**/
	RetVal pstorBucketCreate(CreateBucketParam createParam, AKSK aksk,String objPort);
	
	/** 获取存储信息**/
	RetVal pstorCloudAbility(String ip, String poolId, AKSK aksk);
	
	/** 获取domain信息列表**/
	RetList getDomainList(String serviceIp, AKSK aksk);
	
	/** 获取domain范围内最大可用存储空间**/
	RetList getMaxPoolSizeInDomain(String ip, String domainId,AKSK aksk);

	/** 获取存储池详情**/
	RetList getPoolInfo(String serviceIp, String poolId, AKSK aksk);

	

}

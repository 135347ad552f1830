/*
 * Sends storage pool and bucket management requests to a PStor device through ASWHttp, signing
 * each request with the caller's AKSK. Each method builds a parameter map with ParamBuilder and
 * posts it to a PStor endpoint constant. Delete and query methods hand the device reply straight
 * back. Create, modify and capability methods turn the reply into a RetVal holding a boolean
 * "status" plus either a localized "msg" or a "data" payload. Pool requests address the device IP
 * alone, while bucket requests also take the object-service port. The class keeps no fields of its
 * own, so each call stands alone.
 */
package com.belsatia.collection.resourcePool.pstor.impl;

import com.belsatia.collection.resourcePool.pstor.IPoolPstorService;
import com.belsatia.collection.resourcePool.pstor.model.CreateBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.CreatePstorParam;
import com.belsatia.collection.resourcePool.pstor.model.EditBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.EditPstorParam;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.pStor.AKSK;
import com.belsatia.platform.pStor.ASWHttp;
import com.belsatia.platform.pStor.PStor;
import com.belsatia.platform.service.BaseService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 存储池 PStor接口<br>
 * 
 */
@Service
public class PoolPstorServiceImpl extends BaseService implements IPoolPstorService {

    /**
     * Sends only the poolID to the PStor.POOL endpoint and returns the raw RetBean, so the caller
     * must check isOK itself.
     */
    @Override
    public RetBean delPstorPool(String deviceIP, String poolID, AKSK pstorAksk) {
        ParamBuilder delPoolParam = ParamBuilder.create().putMust("poolID", poolID);
        return ASWHttp.me().exeForBean(deviceIP, PStor.POOL, delPoolParam.getData(), pstorAksk, 3000, 3000);
    }

    /**
     * Identifies the bucket by name rather than id and sends the request to the object-service
     * port instead of the device's default port; the raw reply is returned unchecked.
     */
    @Override
    public RetBean delBucket(String deviceIP, String bucketName, AKSK pstorAksk, String objPort) {
        ParamBuilder delBucketParam = ParamBuilder.create().putMust("bucketName", bucketName);
        return ASWHttp.me()
                .exeForBean(deviceIP, objPort, PStor.DELETEBUCKET, delBucketParam.getData(), pstorAksk, 3000, 3000);
    }

    /**
     * A needCreatePoolSize of 0 sends no request: retList stays null, so the method takes the
     * failure branch and returns the plain update-failure text with no device code appended.
     */
    @Override
    public RetVal pstorPoolModify(EditPstorParam editParam, AKSK pstorAksk) {
        String deviceIP = editParam.getDeviceIp();
        RetBean retList;
        if (editParam.getNeedCreatePoolSize() == 0l) {
            retList = null;
        } else {
            ParamBuilder rbParam = ParamBuilder.create().putMust("poolName", editParam.getPoolName())
                    .putMust("poolCycle", editParam.getPoolCycle()).putMust("disperseType", editParam.getDisperseType())
                    .putMust("coverType", editParam.getCoverType()).putMust("lockLimit", editParam.getLockLimit())
                    .putMust("size", editParam.getNeedCreatePoolSize())
                    .putMust("transcodingType", editParam.getTranscodingType())
                    .putMust("transcodingCycle", editParam.getTranscodingCycle())
                    .putMust("poolID", editParam.getPoolID());
            // Only transcodingType 10 reaches the else branch, which adds transcodingTypeList and
            // puts transcodingCycle again; any other value sends just the fields above.
            if (StringUtils.isEmpty(editParam.getTranscodingType()) || editParam.getTranscodingType() != 10) {    //转码类型非转码
            } else {
                rbParam.putMust("transcodingCycle", editParam.getTranscodingCycle())
                        .putMust("transcodingTypeList", editParam.getTranscodingTypeList());
            }
            retList = ASWHttp.me().exeForBean(deviceIP, PStor.POOLMODIFY, rbParam.getData(), pstorAksk, 3000, 3000);
        }
        // Builds the message by concatenation with no separator: a reply whose code is "5" yields
        // i18n("store.pool.updatePoolFail") followed by i18n("PSTOR_5"); a null reply or a missing
        // code adds nothing.
        if (retList == null || !retList.isOK()) {

            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + (retList != null
                    && retList.getString("code") != null ? i18n("PSTOR_" + retList.getString("code")) : ""));
        }
        // The modify reply is not read for an id, so devPoolID echoes the poolID from the request.
        Map devPool = new HashMap();
        devPool.put("devPoolID", editParam.getPoolID());
        devPool.put("deviceID", editParam.getDeviceID());
        return RetVal.create().put("status", true).put("data", devPool);
    }

    /**
     * Sends fixed values acl 0, copyCount 1 and userName "admin". bucketSize is needCreatePoolSize
     * divided by 1024 using integer division, so 10240 gives 10 and 500 gives 0. A size of 0 skips
     * the request and returns failure, as in pool modify.
     */
    @Override
    public RetVal pstorBucketModify(EditBucketParam editParam, AKSK pstorAksk, String objPort) {
        String deviceIP = editParam.getDeviceIp();
        RetBean retList;
        if (editParam.getNeedCreatePoolSize() == 0l) {
            retList = null;
        } else {
            ParamBuilder editBucketParam = ParamBuilder.create().putMust("bucketName", editParam.getPoolName())
                    .putMust("acl", 0).putMust("copyCount", 1).putMust("userName", "admin")
                    .putMust("bucketSize", editParam.getNeedCreatePoolSize() / 1024)
                    .putMust("bucketCycle", editParam.getBucketCycle());
            retList = ASWHttp.me()
                    .exeForBean(deviceIP, objPort, PStor.BUCKETMODIFY, editBucketParam.getData(), pstorAksk, 3000, 3000);
        }
        if (retList == null || !retList.isOK()) {

            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + (retList != null
                    && retList.getString("code") != null ? i18n("PSTOR_" + retList.getString("code")) : ""));
        }
        Map devPool = new HashMap();
        devPool.put("devPoolID", editParam.getPoolID());
        devPool.put("deviceID", editParam.getDeviceID());
        return RetVal.create().put("status", true).put("data", devPool);
    }

    /**
     * Uses the ASWHttp overload that takes the endpoint first and returns a RetList. The error key
     * read from the reply is "errorCode", not the "code" used by the modify methods.
     */
    @Override
    public RetVal pstorPoolCreate(CreatePstorParam pstorParam, AKSK pstorAksk) {

        long needCreatePoolSize = pstorParam.getNeedCreatePoolSize();
        String ip = pstorParam.getDeviceIp();

        //创建存储池
        ParamBuilder createPoolParam = ParamBuilder.create().putMust("poolName", pstorParam.getPoolName())
                .putMust("poolType", pstorParam.getPoolType()).putMust("poolCycle", pstorParam.getPoolCycle())
                .putMust("disperseType", pstorParam.getDisperseType()).putMust("coverType", pstorParam.getCoverType())
                .putMust("lockLimit", pstorParam.getLockLimit()).putMust("size", needCreatePoolSize)
                .putMust("transcodingType", pstorParam.getTranscodingType())
                .putMust("transcodingCycle", pstorParam.getTranscodingCycle() + "")
                .putMust("domainID", pstorParam.getPsotrDomainID());
        // When transcodingType is 10, transcodingCycle is put a second time as an int, after the
        // string form ("30" for 30) set above, and transcodingTypeList is added.
        if (StringUtils.isEmpty(pstorParam.getTranscodingType()) || pstorParam.getTranscodingType() != 10) {    //转码类型非转码
        } else {
            createPoolParam.putMust("transcodingCycle", pstorParam.getTranscodingCycle())
                    .putMust("transcodingTypeList", pstorParam.getTranscodingTypeList());
        }

        RetList retList = ASWHttp.me().exeForBean(PStor.CREATEPOOL, createPoolParam.getData(), pstorAksk, ip, "");

        if (retList == null || !retList.isOK()) {

            return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail") + (retList != null
                    && retList.getString("errorCode") != null ?
                    i18n("PSTOR_" + retList.getString("errorCode")) :
                    ""));
        }

        // The new pool's id comes from the device reply's poolID, unlike modify, which echoes the
        // id from the request.
        Map devPool = new HashMap();
        devPool.put("devPoolID", retList.get("poolID"));
        devPool.put("deviceID", pstorParam.getDeviceID());
        return RetVal.create().put("status", true).put("data", devPool);
    }
    
    /**
     * Integer.parseInt on psotrDomainID runs before any request is sent, so a null or non-numeric
     * domain id throws NumberFormatException. The failure message puts a comma between the generic
     * text and the device's error text.
     */
    @Override
    public RetVal pstorBucketCreate(CreateBucketParam pstorParam, AKSK pstorAksk, String objPort){
    	long needCreatePoolSize = pstorParam.getNeedCreatePoolSize();
        String ip = pstorParam.getDeviceIp();
        int bucketCycle = pstorParam.getBucketCycle();

        //创建存储桶
        ParamBuilder createBucketParam = ParamBuilder.create().putMust("bucketName", pstorParam.getPoolName())
                .putMust("acl", 0).putMust("copyCount", 1)
                .putMust("bucketSize", needCreatePoolSize / 1024).putMust("bucketCycle", bucketCycle)
                .putMust("domainId", Integer.parseInt(pstorParam.getPsotrDomainID()));

        RetBean retList = ASWHttp.me()
                .exeForBean(ip, objPort, PStor.CREATEBBUCKET, createBucketParam.getData(), pstorAksk, 3000, 3000);

        if (retList == null || !retList.isOK()) {

            return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail") + "," + (retList != null
                    && retList.getString("errorCode") != null ?
                    i18n("PSTOR_" + retList.getString("errorCode")) :
                    ""));
        }

        Map devPool = new HashMap();
        devPool.put("devPoolID", retList.get("poolID"));
        devPool.put("deviceID", pstorParam.getDeviceID());
        return RetVal.create().put("status", true).put("data", devPool);
    }

    /**
     * On success the whole device reply is placed under "data"; a failure returns only status
     * false, with no message.
     */
    @Override
    public RetVal pstorCloudAbility(String ip, String port, AKSK pstorAksk) {

        RetBean retList = ASWHttp.me().
                exeForBean4PstorCloudAbility(PStor.CLOUD_ABILITY, ip, pstorAksk, 10000);

        if(retList !=null &&retList.isOK()) {
            return RetVal.create().put("status", true).put("data", retList);

        }else{

            return RetVal.create().put("status", false);
        }
    }

    /**
     * Returns the device's domain list reply unchanged.
     */
    @Override
    public RetList getDomainList(String ip, AKSK pstorAksk) {
          return ASWHttp.me().exeForBean(PStor.DOMAINLIST,ip,pstorAksk,10000);

    }

    /**
     * Queries by domain id and returns the device reply unchanged; its domain id stays a string,
     * unlike bucket creation.
     */
    @Override
    public RetList getMaxPoolSizeInDomain(String ip, String psotrDomainID, AKSK pstorAksk) {

        return ASWHttp.me().exeForBean(PStor.MAXPOOLSIZEINDOMAIN,ip,ParamBuilder.create().putMust
                ("domainID", psotrDomainID).getData(),pstorAksk,10000);

    }

    /**
     * Queries one pool by id and returns the device reply unchanged.
     */
    @Override
    public RetList getPoolInfo(String ip, String poolID, AKSK pstorAksk) {

        return ASWHttp.me().exeForBean(PStor.POOLINFO,ip,ParamBuilder.create().putMust
                ("poolID", poolID).getData(),pstorAksk,10000);

    }

}

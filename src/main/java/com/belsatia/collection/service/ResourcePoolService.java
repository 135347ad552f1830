/*
 * Creates, resizes and describes storage resource pools on two kinds of device: cloud storage
 * devices of three API generations, reached on port 5120 through CliHttp, and pStor devices,
 * reached through IPoolPstorService and ASWHttp. A central platform, reached through
 * SacHttpClient, supplies device details, domain device lists and pool details, and is told about
 * each new pool through POOL_FROMNEWHCSPOOL. A create call checks the request map, fetches the
 * device's detail for its ip and keys, maps the UI pool type onto the device's code, creates the
 * pool or bucket, reads it back, and then registers it with the platform. For pStor,
 * getPstorPoolConfigInfo splits the total size across a domain's online devices into per-device
 * needCreatePoolSize values, which fromNewHcsPool_pstor, checkUpdatePoolPstor and updatePoolPstor
 * then read from needCreatePoolSizeList. Cloud calls of generations 2 and 3 go through two helpers
 * that try the protocol cached per device before falling back to others.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.api.CliHttp;
import com.belsatia.collection.api.Hcs;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.resourcePool.pstor.IPoolPstorService;
import com.belsatia.collection.resourcePool.pstor.model.CreateBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.CreatePstorParam;
import com.belsatia.collection.resourcePool.pstor.model.EditBucketParam;
import com.belsatia.collection.resourcePool.pstor.model.EditPstorParam;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolString;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.pStor.AKSK;
import com.belsatia.platform.pStor.ASWHttp;
import com.belsatia.platform.pStor.PStor;
import com.belsatia.platform.service.BaseService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Spring service whose injected collaborators hold no per-request state. Several methods still
 * write into the caller's map (cycle, disperseType, hcsPoolID, imgModelingType, needCreatePoolSize
 * and others), so a map passed to one of them comes back changed. User-facing messages are built
 * by passing message keys to i18n, which this class inherits from BaseService.
 */
@Service
public class ResourcePoolService extends BaseService {

    private final static Logger log = LoggerFactory.getLogger(ResourcePoolService.class);

    /**
     * Platform client. It serves device detail, pool detail, domain device lists and pool
     * registration. Its getAKSKOrNull supplies the platform SK that decrypts each device's stored
     * secret key before any pStor call.
     */
    @Autowired
    private SacHttpClient sacHttpClient;

    /**
     * Performs the pStor-side operations: domain list, maximum pool size in a domain, pool info,
     * and pool or bucket create and modify.
     */
    @Autowired
    private IPoolPstorService poolPstorService;

    /**
     * Reports through isPstorNew whether a pStor device is the new kind. Its static pstorDevMap is
     * read directly in isPstorTranscodingByRateSupport.
     */
    @Autowired
    private DeviceService deviceService;

    /**
     * Port passed as a string to every call made to a cloud storage device. The field is static
     * and not final, so every instance shares one value that can be reassigned.
     */
    static String p5120 = "5120";

    /**
     * Holds, per device ID, the HcsHp protocol used first by exeForListCloud2 and
     * exeForListCloud3. Nothing in this class writes to it.
     */
    @Autowired
    private DeviceCacheService deviceCacheService;

    /**
     * 获取云存储域的信息
     *
     * @param deviceRb
     * @return
     */
    public RetList cloudDomainCapacity_cloud2(RetBean deviceRb) {
        // The device's stored access key goes out as AK. The result comes back untouched, and it
        // is null when no protocol returned a response with a ret key.
        return exeForListCloud2(deviceRb.getString("deviceID"), deviceRb.getString("ip"), Hcs.get_domain_list_2, p5120, ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .getData());
    }

    /**
     * Lists the domains of a generation-3 device, then asks the device, one domain at a time, how
     * large a bucket it could create there. The answer is written into each domain entry together
     * with an isSafe flag.
     */
    public RetList cloudDomainCapacity_cloud3(RetBean deviceRb) {
        RetList retList = exeForListCloud3(deviceRb.getString("deviceID"), deviceRb.getString("ip"), Hcs.get_domain_list_3, p5120, ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .getData());
        if (retList != null && retList.getRet()) {
            // The entries are changed in place, so the added keys travel back inside retList. The
            // cast assumes the list holds fastjson JSONObject elements.
            List<JSONObject> jobList = (List<JSONObject>) retList.get("list");
            RetList bucketSizeRet = null;
            for (JSONObject job : jobList) {
                // This makes one extra device call per domain, each with the same AK and that
                // domain's domain_id. A bucketSizeRet of null does not stop the loop.
                bucketSizeRet = exeForListCloud3(deviceRb.getString("deviceID"), deviceRb.getString("ip"), Hcs.get_domain_size_create_bucket_3, p5120, ParamBuilder.create()
                        .putMust("AK", deviceRb.getString("accessKey"))
                        .putMust("domainID", job.get("domain_id"))
                        .getData());
                // A domain gets isSafe true only when the reply carries max_size_to_create_bucket.
                // A missing reply or a missing key gives false, and the method still succeeds.
                if (bucketSizeRet != null && bucketSizeRet.get("max_size_to_create_bucket") != null) {
                    job.put("max_size_to_create_bucket", bucketSizeRet.get("max_size_to_create_bucket"));
                    job.put("isSafe", true);
                } else {
                    job.put("isSafe", false);
                }
            }
        }
        return retList;
    }

    /**
     * 获取pstor中域的信息
     *
     * @param deviceRbList
     * @return
     */
    public RetList cloudDomainCapacity_pStor(List<RetBean> deviceRbList, Object poolID) {
        // Both values are in G and stay 0 when poolID is empty, as for a new pool. poolSize is the
        // pool's current total size. minPoolSize is the least size the pool may be set to.
        int poolSize = 0;
        int minPoolSize = 0;
        if (!StringUtils.isEmpty(poolID)) {
            ParamBuilder pber = ParamBuilder.create().putMust("poolID", poolID);
            RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
            if (null != rb && rb.isOK()) {
                // The cast requires poolSize to arrive as an Integer. The integer division
                // truncates: 2500 M becomes 2 G.
                poolSize = (Integer) rb.get("poolSize") / 1024; // M->G
                List<Map> devInfos = (List<Map>) rb.get("DevInfo");
                int onlineNum = 0;
                // A pool device counts as online here when its deviceIP matches the ip of any
                // entry in deviceRbList. The entry's onlineState is not checked in this loop. Each
                // pool device is counted at most once because of the break.
                for (Map map : devInfos) {
                    boolean isOnline = false;
                    for (RetBean deviceRb : deviceRbList) {
                        if (map.get("deviceIP").equals(deviceRb.getString("ip"))) {
                            isOnline = true;
                            onlineNum++;
                            break;
                        }
                    }
                    if (!isOnline) {
                        minPoolSize += (Integer) map.get("totalSize") / 1024; // M->G
                    }
                }
                // Worked example: a pool on three devices, one of them not in the list and holding
                // 4096 M there. minPoolSize = 4 + 2 = 6.
                minPoolSize += onlineNum; //最小容量为不在线设备上已创建的资源池容量，每台在线设备再加1
            }
        }
        int totalMaxPoolSize = 0;
        String pStorDomainIDs = "";
        // Each entry must have onlineState; only "1" is processed. Offline devices add nothing to
        // either total and contribute no domain ID.
        for (RetBean deviceRb : deviceRbList) {
            if (!deviceRb.get("onlineState").toString().equals("1")) {
                continue;
            }
            // The platform SK decrypts the device's stored secretKey, which is Base64. The
            // plaintext secret is paired with the device's accessKey for every pStor call on that
            // device.
            AKSK sacAksk = sacHttpClient.getAKSKOrNull();
            String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
            RetList domainList = poolPstorService.getDomainList(deviceRb.getString("ip"),
                    new AKSK(deviceRb.getString("accessKey"), skSrc));
            String psotrDomainID = null;
            if (domainList != null && domainList.isOK()) {
                List<JSONObject> domainInfo = (List<JSONObject>) domainList.get("DomainInfo");
                // Only the first entry of DomainInfo is used, so a device must report at least one
                // domain.
                psotrDomainID = domainInfo.get(0).getString("domainID");
                RetList domainSizeList = poolPstorService.getMaxPoolSizeInDomain(
                        deviceRb.getString("ip"), psotrDomainID,
                        new AKSK(deviceRb.getString("accessKey"), skSrc));
                if (domainSizeList != null && domainSizeList.containsKey("maxPoolSize")) {
                    int maxPoolSize = domainSizeList.getInteger("maxPoolSize");
                    totalMaxPoolSize += maxPoolSize;
                    // IDs are joined with a trailing comma. Devices whose domains are 3 and 5 give
                    // "3,5,".
                    pStorDomainIDs = pStorDomainIDs + psotrDomainID + ",";
                } else {
                    log.warn("\u83b7\u53d6\u57df\u5bb9\u91cf\u4fe1\u606f\u9519\u8bef,errorCode={}", domainSizeList == null ? null : domainSizeList.getString("errorCode"));
                    // A missing size on any device makes the whole result null. A failed domain
                    // lookup only skips that device.
                    return null;
                }
            } else {
                log.warn("\u83b7\u53d6pStor\u57df\u4fe1\u606f\u9519\u8bef,errorCode={}", domainList == null ? null : domainList.getString("errorCode"));
            }
        }
        // maxPoolSize adds the pool's current size to the sum of the devices' maxima. With maxima
        // 100 and 200 and an existing pool of 50 G, it is 350. The text uses unquoted keys and
        // goes straight to the RetList string constructor.
        String jsonData = "{ret:\"true\",list:[{domain_id:\"" + pStorDomainIDs + "\",maxPoolSize:" + (totalMaxPoolSize + poolSize) + ",minPoolSize:" + minPoolSize + "}]}";
        return new RetList(jsonData, true);
    }

    /**
     * 从新云存储资源池创建资源池(1),5120
     *
     * @param map
     * @return
     */
    public RetVal fromNewHcsPool_cloud1(Map<String, Object> map, String deviceID) {
        // Only poolType is checked. coverStrategy, poolSize and poolName are read later without a
        // null check.
        if (map.get("poolType") == null) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        // UI type codes map onto device codes: 1 stays 1, 2 becomes 3 and also forces disperseType
        // "1", 3 becomes 0. Any other value is sent unchanged.
        String poolType_5120 = map.get("poolType").toString();
        if ("1".equals(poolType_5120)) {
            poolType_5120 = "1";
        } else if ("2".equals(poolType_5120)) {
            poolType_5120 = "3";
            map.put("disperseType", "1");
        } else if ("3".equals(poolType_5120)) {
            poolType_5120 = "0";
        }

        // Cover strategies 0 and 1 force a cycle of 9999. Any other strategy keeps the caller's
        // cycle, which defaults to "0" when empty.
        String coverType_5120 = map.get("coverStrategy").toString();
        if ("0".equals(coverType_5120) || "1".equals(coverType_5120)) {
            map.put("cycle", "9999");
        }
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        // Only the device's ip is used from this reply. The reply must be non-null for isOK to be
        // called.
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        //创建资源池
        long poolSize = Long.parseLong(map.get("poolSize").toString());
        // imgModelingType is "1" only for device codes 3 and 1, that is UI types 2 and 1. Device
        // code 0 gets "0". poolRate is fixed at "1".
        ParamBuilder createPoolParam = ParamBuilder.create()
                .putMust("poolName", map.get("poolName"))
                .putMust("poolType", poolType_5120)
                .putMust("poolCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("poolRate", "1")
                .putMust("disperseType", ToolString.ifEmpty(map.get("disperseType"), "0"))
                .putMust("coverType", coverType_5120)
                .putMust("lockLimit", ToolString.ifEmpty(map.get("lock_limit"), "0"))
                .putMust("poolSize", poolSize / 1024)
                .putMust("transcodingType", ToolString.ifEmpty(map.get("transcodingType"), "0"))
                .putMust("transcodingCycle", ToolString.ifEmpty(map.get("transcodingCycle"), "0"))
                .putMust("imgModelingType", (!(("3").equals(poolType_5120)) && !(("1").equals(poolType_5120)) ? "0" : "1"));
        // Generation 1 always uses plain HcsHp.http here, with no cached-protocol fallback.
        // Success means getRet is true.
        RetList retList = CliHttp.me().exeForList(deviceRb.getString("ip"), HcsHp.http, Hcs.create_pool_1, p5120, createPoolParam.getData());
        if (retList != null && retList.getRet()) {
            //获取新增资源池id
            String newPoolID = retList.getString("pool_id");
            // A successful create that returns no pool_id is still reported as a failure, because
            // the new pool cannot be found without it.
            if (newPoolID == null || newPoolID.length() == 0) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryPoolFail"));
            }
            //获取资源池信息
            RetList poolListRet = CliHttp.me().exeForList(deviceRb.getString("ip"), HcsHp.http, Hcs.pool_list_1, p5120);
            if (poolListRet == null || !poolListRet.getRet()) {
                log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(1),\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,\u83b7\u53d6\u8d44\u6e90\u6c60\u4fe1\u606f\u5931\u8d25,cloudIP={}", deviceRb.getString("ip"));
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail"));
            }
            // The new pool is matched by the ID the create call returned. If it is not listed,
            // control falls through to the generic failure at the end.
            List<JSONObject> jobList = (List<JSONObject>) poolListRet.get("list");
            // The first list entry whose pool_id matches ends the method, either with a
            // registration success or with the platform's error.
            for (JSONObject job : jobList) {
                // Sizes, cover strategy and security strategy come from the request map. freeSize,
                // cycle, lockLimit, status and the two times come from the device's listing entry,
                // and the times are formatted as date-time text. securityParam is fixed at
                // "raid5".
                if (newPoolID.equals(job.getString("pool_id"))) {
                    //将新建资源池信息通知sam
                    ParamBuilder newDevParam = ParamBuilder.create()
                            .putMust("devID", deviceID)
                            .putMust("hcsPoolID", job.getString("pool_id"))
                            .putMust("poolSize", ToolNumber.toInteger(map.get("poolSize")))
                            .putMust("freeSize", job.getLong("free_size") == null ? null : job.getLong("free_size"))
                            .putMust("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy")))
                            .putMust("cycle", job.getInteger("pool_cycle"))
                            .putMust("securityStrategy", ToolNumber.toInteger(map.get("securityStrategy")))
                            .putMust("securityParam", "raid5")
                            .putMust("lockLimit", job.getInteger("lock_limit"))
                            .putMust("coverTime", ToolDateTime.formatByResourcePool(job.getLongValue("cover_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("beginTime", ToolDateTime.formatByResourcePool(job.getLongValue("begin_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("status", job.getInteger("pool_status"));

                    // The registration carries exactly one device entry, the device this pool was
                    // created on.
                    List<Map> devInfoList = new ArrayList<Map>();
                    devInfoList.add(newDevParam.getData());

                    // domainID here is the platform domain from the request, not a device domain.
                    // speed is fixed at 2 and owner at admin, and private comes from the request.
                    ParamBuilder newHcsPoolParam = ParamBuilder.create()
                            .putMust("domainID", map.get("domainID"))
                            .putMust("poolName", map.get("poolName"))
                            .putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications")))
                            .putMust("poolType", ToolNumber.toInteger(map.get("poolType")))
                            .putMust("speed", 2)
                            .putMust("owner", "admin")
                            .putMust("private", ToolNumber.toInteger(map.get("private")))
                            .putMust("devPoolInfo", devInfoList);
                    // On success the reply bean gets a msg and becomes the data of the result. On
                    // failure its errorCode, which must be present, is used directly as the
                    // message key.
                    RetBean newHcsPoolRb = sacHttpClient.exeForBean(API.POOL_FROMNEWHCSPOOL, newHcsPoolParam.getData());
                    if (newHcsPoolRb.isOK()) {
                        log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(1),\u5c06\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u6210\u529f,poolName={}", job.getString("pool_name"));
                        newHcsPoolRb.put("msg", i18n("store.pool.createPoolOk"));
                        return RetVal.create().put("status", true).put("data", newHcsPoolRb);
                    }
                    log.info("\u5c06\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(1),\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u5931\u8d25,poolName={}", job.getString("pool_name"));
                    return RetVal.create().put("status", false).put("msg", i18n(newHcsPoolRb.get("errorCode").toString()));
                }
            }
        } else {
            // The code is logged only when the device replied. A null reply logs null.
            log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(1),\u8c03\u75285120\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,cloudIP={},code={}", deviceRb.getString("ip"), retList == null ? null : retList.getString("code"));
        }
        // Also reached when the create worked but the new pool was missing from the list. In that
        // case retList succeeded and usually carries no code. With a code, for example 12, the key
        // CS1_12 is added to the message.
        return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS1_" + retList.getString("code")) : ""));
    }

    /**
     * 从新云存储资源池创建资源池(2),5120
     *
     * @param map
     * @return
     */
    public RetVal fromNewHcsPool_cloud2(Map<String, Object> map, String deviceID) {
        // Generation 2 requires bucketDomainID, lock_limit and poolType. poolSize and poolName are
        // read without a check.
        if (map.get("bucketDomainID") == null
                || map.get("lock_limit") == null
                || map.get("poolType") == null) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        // Same type mapping as generation 1. UI type 2 becomes 3 and also forces disperseType "1".
        String poolType_5120 = map.get("poolType").toString();
        if ("1".equals(poolType_5120)) {
            poolType_5120 = "1";
        } else if ("2".equals(poolType_5120)) {
            poolType_5120 = "3";
            map.put("disperseType", "1");
        } else if ("3".equals(poolType_5120)) {
            poolType_5120 = "0";
        }
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        //创建资源池
        Double poolSize = Double.parseDouble(map.get("poolSize").toString());
        String name = map.get("poolName").toString();
        String poolName = "";
        try {
            // Encodes the name to GBK and decodes it back. Characters GBK cannot encode come back
            // as replacement characters. If the charset were unsupported, poolName would stay
            // empty.
            poolName = new String(name.getBytes("GBK"), "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // coverType and lockLimit are passed through as given. domainId takes the request's
        // bucketDomainID. user_name is fixed at admin, and user_level defaults to "0".
        ParamBuilder createPoolParam = ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .putMust("poolName", poolName)
                .putMust("poolType", poolType_5120)
                .putMust("poolCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("disperseType", ToolString.ifEmpty(map.get("disperseType"), "0"))
                .putMust("coverType", map.get("coverStrategy"))
                .putMust("lockLimit", map.get("lock_limit"))
                .putMust("size", poolSize.longValue())
                .putMust("transcodingType", ToolString.ifEmpty(map.get("transcodingType"), "0"))
                .putMust("transcodingCycle", ToolString.ifEmpty(map.get("transcodingCycle"), "0"))
                .putMust("domainId", map.get("bucketDomainID"))
                .putMust("user_name", "admin")
                .putMust("user_level", ToolString.ifEmpty(map.get("user_level"), "0"));
        // deviceID is the key for the cached protocol. A null result means no protocol produced a
        // response with a ret key.
        RetList retList = exeForListCloud2(deviceID, deviceRb.getString("ip"), Hcs.create_pool_2, p5120, createPoolParam.getData());
        if (retList != null && retList.getRet()) {
            log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(2),\u8c03\u75285120\u521b\u5efa\u8d44\u6e90\u6c60\u6210\u529f,cloudIP={}", deviceRb.getString("ip"));
            //获取新增资源池id
            String newPoolID = retList.getString("pool_id");
            if (newPoolID == null || newPoolID.length() == 0) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryPoolFail"));
            }
            //等待1秒后再查询资源池列表
            try {
                // Pauses one second before listing pools. An interruption only prints its stack
                // trace, and the listing then goes ahead.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //获取资源池信息
            RetList poolListRet = exeForListCloud2(deviceID, deviceRb.getString("ip"), Hcs.pool_list_2, p5120, ParamBuilder.create().putMust("AK", deviceRb.getString("accessKey")).getData());
            if (poolListRet == null || !poolListRet.getRet()) {
                log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(2),\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,\u83b7\u53d6\u8d44\u6e90\u6c60\u4fe1\u606f\u5931\u8d25,cloudIP={}", deviceRb.getString("ip"));
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryPoolFail"));
            }
            List<JSONObject> jobList = (List<JSONObject>) poolListRet.get("list");
            for (JSONObject job : jobList) {
                // Differs from generation 1: the device entry also carries poolName,
                // poolClassifications and poolType, poolSize is a long, and lockLimit comes from
                // the request's lock_limit instead of the device listing.
                if (newPoolID.equals(job.getString("pool_id"))) {
                    //将新建资源池信息通知sam
                    ParamBuilder newDevParam = ParamBuilder.create()
                            .putMust("devID", deviceID)
                            .putMust("hcsPoolID", job.getString("pool_id"))
                            .putMust("poolName", map.get("poolName"))
                            .putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications")))
                            .putMust("poolType", ToolNumber.toInteger(map.get("poolType")))
                            .putMust("poolSize", ToolNumber.toLong(map.get("poolSize")))
                            .putMust("freeSize", job.getLong("free_size") == null ? null : job.getLong("free_size"))
                            .putMust("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy")))
                            .putMust("cycle", job.getInteger("pool_cycle"))
                            .putMust("securityStrategy", ToolNumber.toInteger(map.get("securityStrategy")))
                            .putMust("securityParam", "raid5")
                            .putMust("lockLimit", ToolNumber.toInteger(map.get("lock_limit")))
                            .putMust("coverTime", ToolDateTime.formatByResourcePool(job.getLongValue("cover_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("beginTime", ToolDateTime.formatByResourcePool(job.getLongValue("begin_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("status", job.getInteger("pool_status"));

                    List<Map> devInfoList = new ArrayList<Map>();
                    devInfoList.add(newDevParam.getData());

                    ParamBuilder newHcsPoolParam = ParamBuilder.create()
                            .putMust("domainID", map.get("domainID"))
                            .putMust("poolName", map.get("poolName"))
                            .putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications")))
                            .putMust("poolType", ToolNumber.toInteger(map.get("poolType")))
                            .putMust("speed", 2)
                            .putMust("owner", "admin")
                            .putMust("private", ToolNumber.toInteger(map.get("private")))
                            .putMust("devPoolInfo", devInfoList);
                    RetBean newHcsPoolRb = sacHttpClient.exeForBean(API.POOL_FROMNEWHCSPOOL, newHcsPoolParam.getData());
                    if (newHcsPoolRb.isOK()) {
                        log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(2),\u5c06\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u6210\u529f,poolName={}", job.getString("pool_name"));
                        newHcsPoolRb.put("msg", i18n("store.pool.createPoolOk"));
                        return RetVal.create().put("status", true).put("data", newHcsPoolRb);
                    }
                    log.info("\u5c06\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(2),\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u5931\u8d25,poolName={}", job.getString("pool_name"));
                    return RetVal.create().put("status", false).put("msg", i18n(newHcsPoolRb.get("errorCode").toString()));
                }
            }

        } else {
            log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(2),\u8c03\u75285120\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,cloudIP={},code={}", deviceRb.getString("ip"), retList == null ? null : retList.getString("code"));
        }
        // Failure messages for this generation use the CS2_ key prefix on the device code.
        return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS2_" + retList.getString("code")) : ""));
    }

    /**
     * 从新云存储资源池创建资源池(3),5120
     *
     * @param map
     * @return
     */
    public RetVal fromNewHcsPool_cloud3(Map<String, Object> map, String deviceID) {
        // Generation 3 does not require poolType. Registration falls back to type 3 when it is
        // absent.
        if (map.get("bucketDomainID") == null
                || map.get("lock_limit") == null) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        // coverStrategy must be present. Every value except "2" sets the bucket cycle to "-1".
        String coverType_5120 = map.get("coverStrategy").toString();
        if (!"2".equals(coverType_5120)) {
            map.put("cycle", "-1");
        }
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        // securityParam must look like N+M:K, with '+' before ':'. For example "4+1:2" gives N
        // "4", M "1" and K "2". A value without both separators makes the substring calls throw.
        String securityParam = String.valueOf(map.get("securityParam"));
        //创建资源池
        long bucketSize = Long.parseLong(map.get("poolSize").toString());
        ParamBuilder createBucketParam = ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .putMust("domainID", map.get("bucketDomainID"))
                .putMust("bucketName", map.get("poolName"))
                .putMust("N", securityParam.substring(0, securityParam.indexOf("+")))
                .putMust("M", securityParam.substring(securityParam.indexOf("+") + 1, securityParam.indexOf(":")))
                .putMust("K", securityParam.substring(securityParam.indexOf(":") + 1))
                .putMust("location", "LOCAL-1")
                .putMust("bucketSize", bucketSize / 1024)
                .putMust("bucketCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("cover_type", map.get("coverStrategy"))
                .putMust("lock_limit", map.get("lock_limit"))
                .putMust("description", (!StringUtils.isEmpty(map.get("description")) ? map.get("description") : "''"));
        // The version probe goes to Hcs.cloudid3 with the full create parameters. Only a
        // successful reply whose cloud_version is "3.0.1" selects create_pool_301. Every other
        // outcome, a failed probe included, uses create_pool_3.
        RetList cloudVersionList = exeForListCloud3(deviceID, deviceRb.getString("ip"), Hcs.cloudid3, p5120, createBucketParam.getData());
        Hcs api5120ForCreatePool;
        if (cloudVersionList != null && cloudVersionList.getRet() && "3.0.1".equals(cloudVersionList.get("cloud_version"))) {
            api5120ForCreatePool = Hcs.create_pool_301;
        } else {
            api5120ForCreatePool = Hcs.create_pool_3;
        }
        RetList retList = exeForListCloud3(deviceID, deviceRb.getString("ip"), api5120ForCreatePool, p5120, createBucketParam.getData());
        if (retList != null && retList.getRet()) {
            log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(3),\u8c03\u75285120\u521b\u5efa\u8d44\u6e90\u6c60\u6210\u529f,cloudIP={}", deviceRb.getString("ip"));
            //获取资源池信息
            RetList bktListRet = exeForListCloud3(deviceID, deviceRb.getString("ip"), Hcs.cluster_bucket_list, p5120, ParamBuilder.create()
                    .putMust("AK", deviceRb.getString("accessKey"))
                    .getData());
            if (bktListRet == null || !bktListRet.getRet()) {
                log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(3),\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,\u83b7\u53d6bucket\u4fe1\u606f\u5931\u8d25,cloudIP={}", deviceRb.getString("ip"));
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryBucketFail"));
            }
            List<JSONObject> jobList = (List<JSONObject>) bktListRet.get("list");
            for (JSONObject job : jobList) {
                // poolName must be non-null. The bucket name itself becomes hcsPoolID. freeSize is
                // read as a double and truncated to int. The times come from override_start_time
                // and create_time, and securityParam is passed through as the N+M:K text.
                if (map.get("poolName").equals(job.getString("bucket_name"))) {
                    //将新建资源池信息通知sam
                    ParamBuilder newDevParam = ParamBuilder.create()
                            .putMust("devID", deviceID)
                            .putMust("hcsPoolID", map.get("poolName"))
                            .putMust("poolSize", ToolNumber.toInteger(map.get("poolSize")))
                            .putMust("freeSize", job.getDouble("free_size") == null ? null : job.getDouble("free_size").intValue())
                            .putMust("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy")))
                            .putMust("cycle", job.getInteger("bucket_cycle"))
                            .putMust("securityStrategy", ToolNumber.toInteger(map.get("securityStrategy")))
                            .putMust("securityParam", map.get("securityParam"))
                            .putMust("lockLimit", ToolNumber.toInteger(map.get("lock_limit")))
                            .putMust("coverTime", ToolDateTime.formatByResourcePool(job.getLongValue("override_start_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("beginTime", ToolDateTime.formatByResourcePool(job.getLongValue("create_time"), "yyyy-MM-dd HH:mm:ss"))
                            .putMust("status", job.getInteger("bucket_status"));

                    List<Map> devInfoList = new ArrayList<Map>();
                    devInfoList.add(newDevParam.getData());

                    // owner is the bucket's user_name as the device reports it. description is
                    // added only when present.
                    ParamBuilder newHcsPoolParam = ParamBuilder.create()
                            .putMust("domainID", map.get("domainID"))
                            .putMust("poolName", map.get("poolName"))
                            .putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications")))
                            .putMust("poolType", ToolNumber.toInteger(map.get("poolType"), 3))
                            .putMust("speed", 2)
                            .putMust("owner", job.getString("user_name"))
                            .putMust("private", ToolNumber.toInteger(map.get("private")))
                            .putMust("devPoolInfo", devInfoList)
                            .putOptional("description", map.get("description"));
                    RetBean newHcsPoolRb = sacHttpClient.exeForBean(API.POOL_FROMNEWHCSPOOL, newHcsPoolParam.getData());
                    if (newHcsPoolRb.isOK()) {
                        log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(3),\u5c06\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u6210\u529f,poolName={}", job.getString("bucket_name"));
                        newHcsPoolRb.put("msg", i18n("store.pool.createPoolOk"));
                        return RetVal.create().put("status", true).put("data", newHcsPoolRb);
                    }
                    log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(3),\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u5931\u8d25,poolName={}", job.getString("bucket_name"));
                    return RetVal.create().put("status", false).put("msg", i18n(newHcsPoolRb.get("errorCode").toString()));
                }
            }

        } else {
            log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(3),\u8c03\u75285120\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,cloudIP={},code={}", deviceRb.getString("ip"), retList == null ? null : retList.getString("code"));
        }
        // Failure messages for this generation use the CS3_ key prefix.
        return RetVal.create().put("status", false).put("msg", i18n("store.pool.createPoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS3_" + retList.getString("code")) : ""));
    }

    /**
     * 获取pstor资源池总配置空间和资源,用于资源池配置
     *
     * @param map
     * @return
     */
    public RetVal getPstorPoolConfigInfo(Map<String, Object> map) {
        // Plans how a pStor pool's total size is split across a platform domain's online devices.
        // Growth or a new pool is shared out by each device's free space. A shrink is shared out
        // by each device's current part of the pool. The returned list of per-device maps carries
        // needCreatePoolSize, the size each device should end up with.
        if (StringUtils.isEmpty(map.get("domainID")) || StringUtils.isEmpty(map.get("poolSize"))) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        // oPoolSize is the pool's previous total. It is 0 for a new pool, so the whole size counts
        // as growth.
        long oPoolSize = 0;
        if (!StringUtils.isEmpty(map.get("oPoolSize"))) {
            oPoolSize = Long.parseLong(map.get("oPoolSize").toString()) / 1024; //转换为G
        }
        long poolSize = Long.parseLong(map.get("poolSize").toString()) / 1024;   //转换为G
        // Sizes are whole G after truncation. With a new size of 10240 M and an old size of 5120
        // M, the change is 5 G and isAdd is true. An unchanged size also counts as growth.
        long poolSizeChanged = poolSize - oPoolSize;
        boolean isAdd = poolSizeChanged >= 0;
        ParamBuilder domainParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("inDomain", 1)
                .putOptional("marker", 0)
                .putMust("maxKeys", 100);
        // Only one page is read: at most 100 devices, starting at marker 0.
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
        String domainDeviceInfo = rb.getString("Device");
        long freeSpace = 0;
        List<Map> devInfoList = new ArrayList<>();
        // A domain with no devices returns success with an empty plan, not a failure.
        if (domainDeviceInfo == null || domainDeviceInfo.length() == 0) {
            return RetVal.create().put("status", true).put("data", devInfoList);
        }
        JSONArray domainDeviceJsonArr = JSON.parseArray(domainDeviceInfo);
        //获取各在线设备的剩余空间
        for (int i = 0; i < domainDeviceJsonArr.size(); i++) {
            JSONObject domainDeviceJsonObj = domainDeviceJsonArr.getJSONObject(i);
            String devID = domainDeviceJsonObj.getString("deviceID");
            // Offline devices get no psotrDomainID or freeSpace. In the ascending sort below they
            // read as 0 free space.
            if (!domainDeviceJsonObj.get("onlineState").toString().equals("1")) {
                continue;
            }
            //获取psotr中的domainID
            ParamBuilder deviceParam = ParamBuilder.create()
                    .putMust("deviceID", devID);
            // The reply is not checked with isOK before its secretKey and ip are used.
            RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());

            AKSK sacAksk = sacHttpClient.getAKSKOrNull();
            String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
            String psotrDomainID = null;
            RetList domainList = poolPstorService.getDomainList(deviceRb.getString("ip"),
                    new AKSK(deviceRb.getString("accessKey"), skSrc));
            if (domainList != null && domainList.isOK()) {
                List<JSONObject> domainInfo = (List<JSONObject>) domainList.get("DomainInfo");
                psotrDomainID = domainInfo.get(0).getString("domainID");
            } else {
                log.warn("\u83b7\u53d6pStor\u57df\u4fe1\u606f\u9519\u8bef,errorCode={}", domainList == null ? null : domainList.getString("errorCode"));
                // A failed domain lookup on any online device makes the whole method return null,
                // not a RetVal. So does a failed size lookup below.
                return null;
            }
            RetList domainSizeList = poolPstorService.getMaxPoolSizeInDomain(deviceRb.getString("ip"), psotrDomainID,
                    new AKSK(deviceRb.getString("accessKey"), skSrc));
            long pstorMaxPoolSize = 0;
            if (domainSizeList != null && domainSizeList.containsKey("maxPoolSize")) {
                pstorMaxPoolSize = domainSizeList.getInteger("maxPoolSize");
            } else {
                log.warn("\u83b7\u53d6\u57df\u5bb9\u91cf\u4fe1\u606f\u9519\u8bef,errorCode={}", domainSizeList == null ? null : domainSizeList.getString("errorCode"));
                return null;
            }
            // freeSpace on the domain entry is overwritten with pStor's maximum new pool size for
            // the device. The running total adds the same figure, so free spaces of 100 and 200
            // give 300.
            domainDeviceJsonObj.put("psotrDomainID", psotrDomainID);
            domainDeviceJsonObj.put("freeSpace", pstorMaxPoolSize);
            freeSpace += Float.parseFloat(domainDeviceJsonObj.get("freeSpace").toString());
        }
        // The devices are sorted by ascending free space, so the device with the most free space
        // comes last in the grow loop and takes the remainder.
        domainDeviceJsonArr = sortJSONArrayByKey(domainDeviceJsonArr, "freeSpace");   //按空闲空间升序排序
        // Only an existing pool, one with a poolID, is checked for free space. Growing by 50 G
        // when 40 G is free returns devSizeLack. A new pool is not checked here.
        if (!StringUtils.isEmpty(map.get("poolID"))) {
            if (isAdd && freeSpace < poolSizeChanged) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.devSizeLack"));
            }
        }
        //获取设备所有资源池容量
        JSONArray poolDeviceJsonArr = new JSONArray();
        long devicePoolTotal = 0;
        if (!StringUtils.isEmpty(map.get("poolID"))) {
            // For each domain device, its current part of the pool is looked up from the pool
            // detail. That detail is fetched again on every iteration.
            for (int j = 0; j < domainDeviceJsonArr.size(); j++) {
                JSONObject jsonObj = domainDeviceJsonArr.getJSONObject(j);
                String deviceID = jsonObj.getString("deviceID");
                String deviceName = jsonObj.getString("deviceName");
                ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
                RetBean poolRb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
                if (poolRb.isOK()) {
                    //获取资源池中介质的id
                    List<Map> devInfos = (List<Map>) poolRb.get("DevInfo");
                    for (Map poolMap : devInfos) {
                        if (poolMap.get("deviceID").toString().equals(deviceID)) {
                            JSONObject poolDeviceJsonObject = new JSONObject();
                            poolDeviceJsonObject.put("deviceID", deviceID);
                            poolDeviceJsonObject.put("deviceName", deviceName);
                            // The conversion from M to G truncates: 1536 M gives 1 G.
                            long devicePoolSize = (long) (Long.parseLong(poolMap.get("totalSize").toString()) / 1024f);
                            poolDeviceJsonObject.put("devicePoolSize", devicePoolSize);
                            // Only online devices count toward devicePoolTotal, which is the
                            // divisor of the shrink shares below. Offline devices go out unchanged, with their current
                            // size as the size to create.
                            if (jsonObj.get("onlineState").toString().equals("1")) {
                                poolDeviceJsonArr.add(poolDeviceJsonObject);
                                devicePoolTotal += (long) (Long.parseLong(poolMap.get("totalSize").toString()) / 1024f);
                            } else {
                                //对于离线设备，需要配置容量为，资源池中配置的容量
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("psotrDomainID", jsonObj.get("psotrDomainID"));
                                resultMap.put("deviceIp", jsonObj.get("ip"));
                                resultMap.put("deviceID", deviceID);
                                resultMap.put("isNew", deviceService.isPstorNew(deviceID) ? 1 : 0);
                                resultMap.put("onlineState", "0");
                                resultMap.put("deviceName", deviceName);
                                resultMap.put("devicePoolSize", devicePoolSize);
                                resultMap.put("deviceRemainPoolSize", 0);
                                resultMap.put("deviceFreeSpace", 0 + devicePoolSize);
                                resultMap.put("needCreatePoolSize", devicePoolSize);
                                resultMap.put("defaultNeedCreatePoolSize", devicePoolSize);
                                devInfoList.add(resultMap);
                            }
                        }
                    }
                }
            }
            //按设备所配资源池容量升序排序
            poolDeviceJsonArr = sortJSONArrayByKey(poolDeviceJsonArr, "devicePoolSize");
        }
        // Running sum of the per-device changes planned so far. The last device uses it to take
        // whatever remains of poolSizeChanged.
        long configedSpace4Changed = 0;
        long totalConfigedSpace = 0; //总共已配置好的空间，包含之前配置的空间和本次需要配置的空间
        // Walks all domain devices in ascending free-space order. Only online devices produce plan
        // entries.
        if (isAdd) {
            for (int j = 0; j < domainDeviceJsonArr.size(); j++) {
                JSONObject jsonObj = domainDeviceJsonArr.getJSONObject(j);
                if (jsonObj.get("onlineState").toString().equals("1")) {
                    String deviceID = jsonObj.getString("deviceID");
                    String deviceName = jsonObj.getString("deviceName");
                    long devicePoolSize = 0;
                    // A device's current part stays 0 for a new pool or for a device that does not
                    // yet hold this pool.
                    if (!StringUtils.isEmpty(map.get("poolID"))) {
                        for (int m = 0; m < poolDeviceJsonArr.size(); m++) {
                            JSONObject poolDevice = poolDeviceJsonArr.getJSONObject(m);
                            if (poolDevice.get("deviceID").toString().equals(deviceID)) {
                                devicePoolSize = Long.parseLong(poolDevice.get("devicePoolSize").toString());
                            }
                        }
                    }
                    long deviceFreeSpace = jsonObj.getLongValue("freeSpace");  //设备的可用空间
                    long deviceNeedConfigSpace = 0;
                    if (isAdd) {
                        // Once the running total reaches poolSize, later devices give back all
                        // their capacity. The last device is still recomputed below.
                        if (totalConfigedSpace < poolSize) {
                            //设备的可用空间占所有资源池可用空间的比例
                            deviceNeedConfigSpace = (long) (poolSizeChanged * (((double) deviceFreeSpace) / freeSpace));
                            // Each share is the change times the device's fraction of total free
                            // space: adding 10 G with 30 of 100 G free gives 3. The cap keeps a
                            // device's target at or below the whole pool size. With poolSize 10, a
                            // current part of 8 and a share of 5, the share drops to 2.
                            if ((deviceNeedConfigSpace + devicePoolSize) >= poolSize) {//如果配置超出要配置的总容量，则再减出
                                deviceNeedConfigSpace = poolSize - devicePoolSize;
                            }
                        } else {
                            deviceNeedConfigSpace = -devicePoolSize; //如果本次修改容量后无容量，则释放所有
                        }
                    }
                    // The last online device absorbs the remainder, so the per-device changes
                    // always add up to poolSizeChanged despite the rounding down of each share. For
                    // example, adding 10 G over free spaces 1, 1 and 1 G gives 3 and 3 to the
                    // first two devices and 10 - 6 = 4 to the last.
                    if (j == (domainDeviceJsonArr.size() - 1)) {    //最后一台需要调整容量
                        deviceNeedConfigSpace = poolSizeChanged - configedSpace4Changed;
                        // Keeps the last device's target from going below zero when the earlier
                        // devices already took more than the total change.
                        if ((deviceNeedConfigSpace + devicePoolSize) < 0) {
                            deviceNeedConfigSpace = -devicePoolSize;
                        }
                    }
                    // needCreatePoolSize and defaultNeedCreatePoolSize are both set to the same
                    // target, the current part plus the planned change.
                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put("psotrDomainID", jsonObj.get("psotrDomainID"));
                    resultMap.put("deviceIp", jsonObj.get("ip"));
                    resultMap.put("deviceID", deviceID);
                    resultMap.put("isNew", deviceService.isPstorNew(deviceID) ? 1 : 0);   //是否为新云存储,1-是，0-不是
                    resultMap.put("onlineState", "1");    //设备是否在线，0-不在线，1-在线
                    resultMap.put("deviceName", deviceName);
                    resultMap.put("devicePoolSize", devicePoolSize);    //设备配置给当前资源池的容量
                    resultMap.put("deviceRemainPoolSize", deviceFreeSpace);    //设备获取总资源池容量-当前资源池容量
                    resultMap.put("deviceFreeSpace", deviceFreeSpace + devicePoolSize);    //设备可用资源池容量
                    resultMap.put("needCreatePoolSize", deviceNeedConfigSpace + devicePoolSize);    //对于本次要扩容的资源池，本次需要配置给host的容量
                    resultMap.put("defaultNeedCreatePoolSize", deviceNeedConfigSpace + devicePoolSize);
                    // Both running totals advance only for devices that produced an entry.
                    configedSpace4Changed += deviceNeedConfigSpace;
                    totalConfigedSpace += (deviceNeedConfigSpace + devicePoolSize);
                    devInfoList.add(resultMap);
                }
            }
        } else {
            // Reached only when the size drops. poolDeviceJsonArr holds only online devices
            // already in the pool, so without a poolID the shrink plan is empty.
            JSONArray poolDeviceJsonArrDown = new JSONArray();
            for (int j = 0; j < poolDeviceJsonArr.size(); j++) {
                JSONObject jsonObj = poolDeviceJsonArr.getJSONObject(j);
                String deviceID = jsonObj.getString("deviceID");
                for (int m = 0; m < domainDeviceJsonArr.size(); m++) {
                    JSONObject jsonObjAll = domainDeviceJsonArr.getJSONObject(m);
                    if (deviceID.equals(jsonObjAll.get("deviceID"))) {
                        jsonObj.put("psotrDomainID", jsonObjAll.get("psotrDomainID"));
                        jsonObj.put("deviceIp", jsonObjAll.get("ip"));
                        jsonObj.put("freeSpace", jsonObjAll.get("freeSpace"));
                        poolDeviceJsonArrDown.add(jsonObj);
                    }
                }
            }
            // The devices are sorted by descending current allocation, so the device holding the
            // least of this pool comes last in the shrink loop and takes the remainder.
            poolDeviceJsonArrDown = sortJSONArrayByKey(poolDeviceJsonArrDown, "devicePoolSize", false);
            // Descending order of current part. The device holding the least comes last and
            // absorbs the rounding remainder.
            for (int j = 0; j < poolDeviceJsonArrDown.size(); j++) {
                JSONObject jsonObj = poolDeviceJsonArrDown.getJSONObject(j);
                String deviceID = jsonObj.getString("deviceID");
                String deviceName = jsonObj.getString("deviceName");
                long devicePoolSize = 0;
                if (!StringUtils.isEmpty(map.get("poolID"))) {
                    for (int m = 0; m < poolDeviceJsonArr.size(); m++) {
                        JSONObject poolDevice = poolDeviceJsonArr.getJSONObject(m);
                        if (poolDevice.get("deviceID").toString().equals(deviceID)) {
                            devicePoolSize = Long.parseLong(poolDevice.get("devicePoolSize").toString());
                        }
                    }
                }
                long deviceFreeSpace = jsonObj.getLongValue("freeSpace");  //设备的可用空间
                long deviceNeedConfigSpace = 0;
                // When the new size in G is not larger than the number of devices, every device is
                // set to exactly 1 G. Shrinking to 2 G across three devices gives 1, 1 and 1, a
                // total of 3.
                if (poolSize > poolDeviceJsonArrDown.size()) {
                    if (totalConfigedSpace < poolSize) {
                        //设备已配容量占所有设备已配容量的比例
                        deviceNeedConfigSpace = (long) (poolSizeChanged * (((double) devicePoolSize) / devicePoolTotal));
                        // The share is the negative change times the device's fraction of the
                        // pool's online total. With a change of -6 and 4 of 12 G held, the share
                        // is -2 and 2 G remain. A device is never planned below 1 G unless it
                        // holds nothing.
                        if ((deviceNeedConfigSpace + devicePoolSize) <= 0) {//缩减后容量不足时，至少保留1
                            if (devicePoolSize > 0) {
                                deviceNeedConfigSpace = 1 - devicePoolSize;
                            } else {
                                deviceNeedConfigSpace = 0;
                            }
                        }
                    } else {
                        deviceNeedConfigSpace = -devicePoolSize; //如果本次修改容量后无容量，则释放所有
                    }
                    if (j == (poolDeviceJsonArrDown.size() - 1)) {    //最后一台需要调整容量
                        // Worked example: a pool shrinking from 12 to 6 G over parts 6, 4 and 2.
                        // The first two get -3 and -2, and the last gets -6 - (-5) = -1, so the
                        // targets are 3, 2 and 1, which add up to 6.
                        deviceNeedConfigSpace = poolSizeChanged - configedSpace4Changed;
                        if ((deviceNeedConfigSpace + devicePoolSize) < 0) {
                            deviceNeedConfigSpace = -devicePoolSize;
                        }
                    }
                    // Applied after the remainder step as well, so every device in the pool keeps
                    // at least 1 G.
                    if ((deviceNeedConfigSpace + devicePoolSize) <= 0) {
                        deviceNeedConfigSpace = 1 - devicePoolSize;
                    }
                } else {
                    deviceNeedConfigSpace = 1 - devicePoolSize;
                }
                // Shrink entries are marked online unconditionally, because only online pool
                // devices reach this loop. Offline ones were already added above with their
                // current part.
                Map<String, Object> resultMap = new HashMap<>();
                resultMap.put("psotrDomainID", jsonObj.get("psotrDomainID"));
                resultMap.put("deviceIp", jsonObj.get("deviceIp"));
                resultMap.put("deviceID", deviceID);
                resultMap.put("isNew", deviceService.isPstorNew(deviceID) ? 1 : 0);   //是否为新云存储,1-是，0-不是
                resultMap.put("onlineState", "1");    //设备是否在线，0-不在线，1-在线
                resultMap.put("deviceName", deviceName);
                resultMap.put("devicePoolSize", devicePoolSize);    //设备配置给当前资源池的容量
                resultMap.put("deviceRemainPoolSize", deviceFreeSpace);    //设备获取总资源池容量-当前资源池容量
                resultMap.put("deviceFreeSpace", deviceFreeSpace + devicePoolSize);    //设备可用资源池容量
                resultMap.put("needCreatePoolSize", deviceNeedConfigSpace + devicePoolSize);    //本次需要配置给host的容量
                resultMap.put("defaultNeedCreatePoolSize", deviceNeedConfigSpace + devicePoolSize);
                configedSpace4Changed += deviceNeedConfigSpace;
                totalConfigedSpace += (deviceNeedConfigSpace + devicePoolSize);
                devInfoList.add(resultMap);
            }
        }
        // The list mixes offline entries, added first, with the grow or shrink entries in their
        // loop's order.
        return RetVal.create().put("status", true).put("data", devInfoList);
    }

    /**
     * 根据key进行排序，升序
     *
     * @param array
     * @param key
     * @return
     */
    private JSONArray sortJSONArrayByKey(JSONArray array, final String key) {
        return sortJSONArrayByKey(array, key, true);
    }

    /**
     * 根据key进行排序
     *
     * @param array
     * @param key
     * @param isUp true-升序，false-降序
     * @return
     */
    private JSONArray sortJSONArrayByKey(JSONArray array, final String key, final boolean isUp) {
        // A null array is returned as null. Every other input returns a new array, so callers must
        // use the return value.
        if (null == array) {
            return array;
        }
        // Works on a copy made by serialising to JSON text and parsing it back. The returned
        // objects are not the ones passed in, though every key they held is carried over.
        List<JSONObject> list = JSONArray.parseArray(array.toJSONString(), JSONObject.class);
        if (null != list) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    // Values are compared as ints through getIntValue, so fractional values are
                    // truncated before comparing. Ascending puts smaller values first; descending
                    // puts larger values first.
                    int a, b;
                    // A value under key must convert to an integer; a missing one (an offline
                    // device has no free space) counts as 0.
                    a = o1.getIntValue(key);
                    b = o2.getIntValue(key);
                    if (isUp) {
                        if (a > b) {
                            return 1;
                        }
                    } else {
                        if (a < b) {
                            return 1;
                        }
                    }
                    if (a == b) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            // fastjson's JSONObject prints as JSON text, so list.toString() can be parsed straight
            // back into an array.
            array = JSONArray.parseArray(list.toString());
        }
        return array;
    }

    /**
     * 从新云存储资源池创建资源池(4),pStor
     *
     * @param map
     * @return
     */
    public RetVal fromNewHcsPool_pstor(Map<String, Object> map) {
        // needCreatePoolSizeList must hold entries with deviceID and needCreatePoolSize, such as
        // those getPstorPoolConfigInfo returns. poolType, poolClassifications, poolName and
        // coverStrategy are read without a check.
        if (StringUtils.isEmpty(map.get("domainID")) || StringUtils.isEmpty(map.get("lock_limit"))
                || StringUtils.isEmpty(map.get("needCreatePoolSizeList"))) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        // The type is computed once for every device, because it depends only on the request.
        String poolType_pstor = getPstorType(map.get("poolType").toString(), map.get("poolClassifications").toString());

        //获取域设备列表
        ParamBuilder domainParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("inDomain", 1)
                .putOptional("marker", 0)
                .putMust("maxKeys", 100);
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
        String domainDeviceInfo = rb.getString("Device");
        if (domainDeviceInfo == null || domainDeviceInfo.length() == 0) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        JSONArray jsonArr = JSON.parseArray(domainDeviceInfo);
        List<Map> devInfoList = new ArrayList<>();
        List<Map> failDevIP = new ArrayList<Map>();
        // Only online domain devices are visited, and each gets its own pool or bucket of its
        // planned size.
        for (int i = 0, j = jsonArr.size(); i < j; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            if (!jsonObj.get("onlineState").toString().equals("1")) {
                continue;
            }
            String devID = jsonObj.getString("deviceID");
            //主机列表标识，获取主机信息
            ParamBuilder deviceParam = ParamBuilder.create()
                    .putMust("deviceID", devID);
            RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
            // A failed device lookup returns at once with a failure, whatever has already been
            // created on earlier devices.
            if (!deviceRb.isOK()) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
            }
            AKSK sacAksk = sacHttpClient.getAKSKOrNull();
            String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());

            //获取域信息
            RetList domainList = poolPstorService.getDomainList(deviceRb.getString("ip"),
                    new AKSK(deviceRb.getString("accessKey"), skSrc));
            String psotrDomainID = null;
            if (domainList != null && domainList.isOK()) {
                List<JSONObject> domainInfo = (List<JSONObject>) domainList.get("DomainInfo");
                psotrDomainID = domainInfo.get(0).getString("domainID");

            }
            // Without a pStor domain ID for the device, the whole call fails, rather than
            // recording that device as failed.
            if (psotrDomainID == null || psotrDomainID.length() == 0) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryPstorFail"));
            }
            // If several entries name the same device, the last one wins. A device with no entry,
            // or with a size of 0, is skipped without being reported.
            long needCreatePoolSize = 0;
            List<Map> needCreatePoolSizeList = (List<Map>) map.get("needCreatePoolSizeList");
            for (Map needCreatePoolSizeMap : needCreatePoolSizeList) {
                if (devID.equals(needCreatePoolSizeMap.get("deviceID"))) {
                    needCreatePoolSize = Long.parseLong(needCreatePoolSizeMap.get("needCreatePoolSize").toString());
                }
            }
            if (needCreatePoolSize == 0) {
                continue;
            }
            RetList retList;
            // Classification "2" creates a bucket through the device's objPort. bucketSize is the
            // planned size divided by 1024 and truncated, so 2048 gives 2. The pStor domain ID
            // must be numeric for parseInt.
            if (map.get("poolClassifications").toString().equals("2")) {
                int bucketCycle = -1;
                // Cover strategy 0 gives a bucket cycle of -1. Any other value needs a numeric
                // cycle.
                if (!map.get("coverStrategy").toString().equals("0")) {
                    // cycle must then be present and numeric, or parseInt throws.
                    bucketCycle = Integer.parseInt(map.get("cycle").toString());
                }
                //创建Bucket
                ParamBuilder createBucketParam = ParamBuilder.create()
                        .putMust("bucketName", map.get("poolName"))
                        .putMust("acl", 0)
                        .putMust("copyCount", 1)
                        .putMust("bucketSize", needCreatePoolSize / 1024)
                        .putMust("bucketCycle", bucketCycle)
                        .putMust("domainId", Integer.parseInt(psotrDomainID));
                retList = ASWHttp.me().exeForBean(
                        PStor.CREATEBBUCKET, createBucketParam.getData(),
                        new AKSK(deviceRb.getString("accessKey"), skSrc), deviceRb.getString("ip"),
                        deviceRb.getString("objPort"));
            } else {
                //创建资源池
                ParamBuilder createPoolParam = ParamBuilder.create()
                        .putMust("poolName", map.get("poolName"))
                        .putMust("poolType", poolType_pstor)
                        .putMust("poolCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                        .putMust("disperseType", ToolString.ifEmpty(map.get("disperseType"), "0"))
                        .putMust("coverType", map.get("coverStrategy"))
                        .putMust("lockLimit", map.get("lock_limit"))
                        .putMust("size", needCreatePoolSize)
                        .putMust("transcodingType", ToolString.ifEmpty(map.get("transcodingType"), "0"))
                        .putMust("transcodingCycle", ToolString.ifEmpty(map.get("transcodingCycle"), "0"))
                        .putMust("domainID", psotrDomainID);
                // Transcoding type "10" also sends transcodingCycle as an int and the caller's
                // transcodingTypeList.
                if (!StringUtils.isEmpty(map.get("transcodingType")) && map.get("transcodingType").toString().equals("10")) {
                    createPoolParam.putMust("transcodingCycle", ToolString.toInt(map.get("transcodingCycle")))
                            .putMust("transcodingTypeList", map.get("transcodingTypeList"));
                }
                retList = ASWHttp.me().exeForBean(PStor.CREATEPOOL, createPoolParam.getData(), new AKSK(deviceRb.getString("accessKey"), skSrc), deviceRb.getString("ip"));
            }
            // A device that fails is recorded with its ip and a reason. When pStor returns an
            // errorCode, the reason adds the PSTOR_ key for it. Other devices are still tried.
            if (retList == null || !retList.isOK()) {
                Map failMap = new HashMap();
                failMap.put("ip", deviceRb.getString("ip"));
                failMap.put("reason", i18n("store.pool.createPoolFail") + ((retList != null && retList.getString("errorCode") != null) ? i18n("PSTOR_" + retList.getString("errorCode")) : ""));
                failDevIP.add(failMap);
                log.error("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(4),\u8c03\u7528pStor\u521b\u5efa\u8d44\u6e90\u6c60\u5931\u8d25,cloudIP={},errorCode={}", deviceRb.getString("ip"), retList == null ? null : retList.getString("errorCode"));
            } else {
                //获取资源池信息
                RetList retPoolInfo = poolPstorService.getPoolInfo(deviceRb.getString("ip"), retList.get("poolID").toString(),
                        new AKSK(deviceRb.getString("accessKey"), skSrc));
                //将新建资源池信息通知sam
                ParamBuilder newDevParam = ParamBuilder.create()
                        .putMust("devID", devID)
                        .putMust("hcsPoolID", retList.get("poolID"))
                        .putMust("poolSize", needCreatePoolSize)
                        .putMust("freeSize", retPoolInfo.getInteger("freeSize"))
                        .putMust("coverStrategy", ToolNumber.toInteger(map.get("coverStrategy")))
                        .putMust("cycle", retPoolInfo.getInteger("poolCycle"))
                        .putMust("securityStrategy", ToolNumber.toInteger(map.get("securityStrategy")))
                        .putMust("securityParam", map.get("securityParam"))
                        .putMust("lockLimit", ToolNumber.toInteger(map.get("lock_limit")))
                        .putMust("coverTime", ToolDateTime.formatByResourcePool(retPoolInfo.getLongValue("coverTime"), "yyyy-MM-dd HH:mm:ss"))
                        .putMust("beginTime", ToolDateTime.formatByResourcePool(retPoolInfo.getLongValue("beginTime"), "yyyy-MM-dd HH:mm:ss"))
                        .putMust("status", retPoolInfo.getInteger("poolStatus"));
                // Only devices that succeeded enter devInfoList. Their free size, cycle, times and
                // status come from reading the new pool back, so retPoolInfo must be non-null.
                devInfoList.add(newDevParam.getData());
            }
        }
        RetBean newHcsPoolRb = new RetBean();
        // When nothing was created, the call fails and lists the per-device reasons, if any.
        if (devInfoList.size() == 0) {
            if (failDevIP.size() > 0) {
                newHcsPoolRb.put("failDevIP", failDevIP);
            }
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updateOrCreatePoolFail")).put("data", newHcsPoolRb);
        }
        // private is fixed at 0 and owner at admin. poolType falls back to 0 when absent.
        ParamBuilder newHcsPoolParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("poolName", map.get("poolName"))
                .putMust("poolClassifications", ToolNumber.toInteger(map.get("poolClassifications")))
                .putMust("poolType", ToolNumber.toInteger(map.get("poolType"), 0))
                .putMust("speed", 2)
                .putMust("private", 0)
                .putMust("owner", "admin")
                .putMust("devPoolInfo", devInfoList);
        newHcsPoolRb = sacHttpClient.exeForBean(API.POOL_FROMNEWHCSPOOL, newHcsPoolParam.getData());
        if (newHcsPoolRb.isOK()) {
            log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(4),\u5c06\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u6210\u529f,");
            // A partial success still returns status true, but with failDevIP and a warning
            // message instead of the plain success message.
            if (failDevIP.size() > 0) {
                newHcsPoolRb.put("failDevIP", failDevIP);
                newHcsPoolRb.put("msg", i18n("store.pool.createPstorPoolError"));
            } else {
                newHcsPoolRb.put("msg", i18n("store.pool.createPoolOk"));
            }
            return RetVal.create().put("status", true).put("data", newHcsPoolRb);
        }
        log.info("\u4ece\u65b0\u4e91\u5b58\u50a8\u8d44\u6e90\u6c60\u521b\u5efa\u8d44\u6e90\u6c60(4),\u8d44\u6e90\u6c60\u4fe1\u606f\u4f20\u7ed9sam\u5931\u8d25");
        return RetVal.create().put("status", false).put("msg", i18n(newHcsPoolRb.get("errorCode").toString()));
    }

    /**
     * 5120资源池修改(1)
     *
     * @param map
     * @return
     */
    public RetVal updatePoolHcs1(Map<String, Object> map, String deviceID, String deviceIP) {
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        // Updates an existing generation-1 pool in two device calls, attributes first and then
        // size. The device-side pool ID comes from the platform's pool detail.
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
        RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
        // The first DevInfo entry's devPoolID becomes hcsPoolID. If the detail fails, hcsPoolID
        // keeps whatever the caller put in the map.
        if (rb.isOK()) {
            List devInfos = (List) rb.get("DevInfo");
            Map dev = (Map) devInfos.get(0);
            map.put("hcsPoolID", dev.get("devPoolID"));
        }
        String poolType_5120 = map.get("poolType").toString();
        // poolType is sent as given, with no UI-to-device mapping. Types 3 and 0 set
        // imgModelingType to 1.
        if (poolType_5120.equals("3") || poolType_5120.equals("0")) {
            map.put("imgModelingType", 1);
        }
        String coverType_5120 = map.get("coverStrategy").toString();
        if ("0".equals(coverType_5120) || "1".equals(coverType_5120)) {
            map.put("cycle", "9999");
        }
        // The size goes out in G as a double, so 1536 M gives 1.5.
        Double poolSize = Double.parseDouble(map.get("poolSize").toString());
        ParamBuilder updatePoolParam = ParamBuilder.create()
                .putMust("size", poolSize / 1024d)
                .putMust("poolName", map.get("poolName"))
                .putMust("poolIdOld", map.get("hcsPoolID"))
                .putMust("poolType", poolType_5120)
                .putMust("poolCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("disperseType", ToolString.ifEmpty(map.get("disperseType"), "0"))
                .putMust("coverType", map.get("coverStrategy"))
                .putMust("lockLimit", map.get("lockLimit"))
                .putMust("transCodingType", ToolString.ifEmpty(map.get("transcodingType"), "0"))
                .putMust("transCodingCycle", ToolString.ifEmpty(map.get("transcodingCycle"), "0"))
                .putMust("poolRate", ToolString.ifEmpty(map.get("poolRate"), "2"))
                .putMust("imgModelingType", ToolString.ifEmpty(map.get("imgModelingType"), "0"));
        // Both calls send the same parameters over plain http. The size call runs only after the
        // attribute call succeeds, so a size failure leaves the attributes already changed.
        RetList retList = CliHttp.me().exeForList(deviceIP, HcsHp.http, Hcs.update_poolAttr_1, p5120, updatePoolParam.getData());
        if (retList == null || !retList.getRet()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS1_" + retList.getString("code")) : ""));
        }
        RetList retSizeList = CliHttp.me().exeForList(deviceIP, HcsHp.http, Hcs.update_poolSize_1, p5120, updatePoolParam.getData());
        if (retSizeList != null && retSizeList.getRet()) {
            return RetVal.create().put("status", true);
        } else {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + ((retSizeList != null && retSizeList.getString("code") != null) ? i18n("CS1_" + retSizeList.getString("code")) : ""));
        }
    }

    /**
     * 5120资源池修改(2)
     *
     * @param map
     * @return
     */
    public RetVal updatePoolHcs2(Map<String, Object> map, String deviceID, String deviceIP) {
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        // Generation 2 updates everything in one call. As in generation 1, the device pool ID
        // comes from the platform's pool detail.
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
        RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
        if (rb.isOK()) {
            List devInfos = (List) rb.get("DevInfo");
            Map dev = (Map) devInfos.get(0);
            map.put("hcsPoolID", dev.get("devPoolID"));
        }
        String poolType_5120 = map.get("poolType").toString();
        // The size goes out in the units received, as a double, with no division by 1024.
        // lockLimit is read from the lockLimit key, not lock_limit.
        Double poolSize = Double.parseDouble(map.get("poolSize").toString());
        ParamBuilder updatePoolParam = ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .putMust("poolName", map.get("poolName"))
                .putMust("poolIdOld", map.get("hcsPoolID"))
                .putMust("poolType", poolType_5120)
                .putMust("poolCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("disperseType", ToolString.ifEmpty(map.get("disperseType"), "0"))
                .putMust("coverType", map.get("coverStrategy"))
                .putMust("lockLimit", map.get("lockLimit"))
                .putMust("size", poolSize.doubleValue())
                .putMust("transCodingType", ToolString.ifEmpty(map.get("transcodingType"), "0"))
                .putMust("transCodingCycle", ToolString.ifEmpty(map.get("transcodingCycle"), "0"));
        RetList retList = exeForListCloud2(deviceID, deviceIP, Hcs.update_pool_2, p5120, updatePoolParam.getData());
        if (retList == null || !retList.getRet()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS2_" + retList.getString("code")) : ""));
        } else {
            return RetVal.create().put("status", true);
        }
    }

    /**
     * 获取5120资源池信息
     *
     * @param poolID
     * @return
     */
    public RetList getHcsPoolInfo(String poolID, String deviceID, String deviceIP, Integer deviceType) {
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create()
                .putMust("deviceID", deviceID);
        // Returns null on any failure or when no match is found. Otherwise it returns the device's
        // list reply, trimmed down to the fields for that device generation.
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return null;
        }
        ParamBuilder pber = ParamBuilder.create().putMust("poolID", poolID);
        RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
        Hcs hcs = null;
        // deviceType is unboxed, so a null value throws. For type 1, the pool list is searched by
        // the first device's devPoolID, and the reply is cleared down to the two transcoding
        // fields.
        if (deviceType == 1) {
            if (rb.isOK()) {
                List devInfos = (List) rb.get("DevInfo");
                if (devInfos.size() > 0) {
                    Map dev = (Map) devInfos.get(0);
                    RetList poolListRet = CliHttp.me().exeForList(deviceRb.getString("ip"), HcsHp.http, Hcs.pool_list_1, p5120);
                    if (poolListRet != null && poolListRet.getRet()) {
                        List<JSONObject> jobList = (List<JSONObject>) poolListRet.get("list");
                        for (JSONObject job : jobList) {
                            if (dev.get("devPoolID").toString().equals(job.getString("pool_id"))) {
                                poolListRet.clear();
                                poolListRet.put("transcoding_cycle", job.get("transcoding_cycle"));
                                poolListRet.put("transcoding_type", job.get("transcoding_type"));
                                return poolListRet;
                            }
                        }
                    }
                }
            }
        } else if (deviceType == 2) {
            // For type 2, the pool's own info is returned as the device sends it, through the
            // cached-protocol fallback.
            hcs = Hcs.get_pool_info2;
            if (rb.isOK()) {
                List devInfos = (List) rb.get("DevInfo");
                if (devInfos.size() > 0) {
                    Map dev = (Map) devInfos.get(0);
                    ParamBuilder poolInfoParam = ParamBuilder.create()
                            .putMust("AK", deviceRb.getString("accessKey"))
                            .putMust("poolId", dev.get("devPoolID"));
                    return exeForListCloud2(deviceID, deviceIP, hcs, p5120, poolInfoParam.getData());
                }
            }
        } else if (deviceType == 3) {
            // For type 3, the bucket list is searched by bucket name through exeForListCloud2.
            // Only the matching bucket's domain_id is kept.
            hcs = Hcs.cluster_bucket_list;
            if (rb.isOK()) {
                List devInfos = (List) rb.get("DevInfo");
                if (devInfos.size() > 0) {
                    Map dev = (Map) devInfos.get(0);
                    ParamBuilder bucketListParam = ParamBuilder.create().putMust("AK", deviceRb.getString("accessKey"));
                    RetList bktListRet = exeForListCloud2(deviceID, deviceIP, hcs, p5120, bucketListParam.getData());
                    if (bktListRet != null && bktListRet.getRet()) {
                        List<JSONObject> jobList = (List<JSONObject>) bktListRet.get("list");
                        for (JSONObject job : jobList) {
                            if (dev.get("devPoolID").toString().equals(job.get("bucket_name"))) {
                                bktListRet.clear();
                                bktListRet.put("domain_id", job.get("domain_id"));
                                return bktListRet;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 根据资源池ID获取pstor资源池的信息，前提是资源池都是存在的
     *
     * @param poolID
     * @return
     */
    public RetList getPstorPoolInfo(String poolID) {
        // Visits every device of the pool. It counts new and old pStor devices and returns the
        // first pool info that reads back successfully, tagged with isNew. Any device lookup
        // failure returns null.
        ParamBuilder pber = ParamBuilder.create().putMust("poolID", poolID);
        RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
        RetList retList = null;
        if (rb.isOK()) {
            int newNum = 0;
            int oldNum = 0;
            List devInfos = (List) rb.get("DevInfo");
            if (devInfos.size() > 0) {
                for (int i = 0; i < devInfos.size(); i++) {
                    Map dev = (Map) devInfos.get(i);
                    String deviceID = dev.get("deviceID").toString();
                    // The counts include devices whose pool info later fails to read, so isNew
                    // describes all devices of the pool.
                    if (deviceService.isPstorNew(deviceID)) {
                        newNum++;
                    } else {
                        oldNum++;
                    }
                    ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID);
                    RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
                    if (!deviceRb.isOK()) {
                        return null;
                    }
                    AKSK sacAksk = sacHttpClient.getAKSKOrNull();
                    String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
                    RetList retPoolInfo = poolPstorService.getPoolInfo(deviceRb.getString("ip"), dev.get("devPoolID").toString(),
                            new AKSK(deviceRb.getString("accessKey"), skSrc));
                    // Later successful replies are read but dropped. Only the first becomes the
                    // result.
                    if (null != retPoolInfo && retPoolInfo.isOK()) {
                        if (retList == null) {
                            retList = retPoolInfo;
                        }
                    }
                }
            }
            if (retList != null) {
                // isNew is 1 when all devices are new, 0 when all are old, and 2 when the pool
                // mixes both kinds.
                if (newNum != 0 && oldNum == 0) {
                    retList.put("isNew", 1);
                } else if (newNum == 0 && oldNum != 0) {
                    retList.put("isNew", 0);
                } else {
                    retList.put("isNew", 2);
                }
            }
            return retList;
        }
        return null;
    }

    /**
     * 5120资源池修改(3),修改bucket信息，修改失败时若云存储版本为3.0.1，则使用3.0.1接口重新修改
     *
     * @param map
     * @return
     */
    public RetVal updatePoolHcs3(Map<String, Object> map, String deviceID, String deviceIP) {
        // The update needs the device's AK, the pool's device-side bucket name and the same N+M:K
        // security text as creation. coverStrategy must be present.
        if (map.get("bucketDomainID") == null
                || map.get("lock_limit") == null) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        String coverType_5120 = map.get("coverStrategy").toString();
        if (!"2".equals(coverType_5120)) {
            map.put("cycle", "-1");
        }
        //先查询设备信息
        ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID", deviceID);
        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
        if (!deviceRb.isOK()) {
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
        }
        ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
        RetBean rb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
        if (rb.isOK()) {
            List devInfos = (List) rb.get("DevInfo");
            Map dev = (Map) devInfos.get(0);
            map.put("hcsPoolID", dev.get("devPoolID"));
        }
        String securityParam = String.valueOf(map.get("securityParam"));
        //修改资源池
        long bucketSize = Long.parseLong(map.get("poolSize").toString());
        // The bucket is addressed by hcsPoolID, the devPoolID from the pool detail. The security
        // parts go out as ecN, ecM and ecK, and lockUpper comes from the lockLimit key.
        ParamBuilder updatePoolParam = ParamBuilder.create()
                .putMust("AK", deviceRb.getString("accessKey"))
                .putMust("domainID", map.get("bucketDomainID"))
                .putMust("bucketName", map.get("hcsPoolID"))
                .putMust("ecN", securityParam.substring(0, securityParam.indexOf("+")))
                .putMust("ecM", securityParam.substring(securityParam.indexOf("+") + 1, securityParam.indexOf(":")))
                .putMust("ecK", securityParam.substring(securityParam.indexOf(":") + 1))
                .putMust("location", "LOCAL-1")
                .putMust("bucketSize", bucketSize / 1024)
                .putMust("bucketCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                .putMust("coverType", map.get("coverStrategy"))
                .putMust("description", ToolString.ifEmpty(map.get("description"), "''"))
                .putMust("lockUpper", map.get("lockLimit"));
        // The first attempt always uses update_pool_3 through exeForListCloud2's fallback.
        RetList retList = exeForListCloud2(deviceID, deviceIP, Hcs.update_pool_3, p5120, updatePoolParam.getData());
        // The retry runs only when the device replied with a failure; a null reply skips it. The
        // version probe is built with create-style parameters. Only version "3.0.1" triggers a
        // second attempt through update_pool_301 with the original update parameters.
        if (retList != null && !retList.getRet()) {//如果修改失败
            //查询云存储版本
            ParamBuilder createBucketParam = ParamBuilder.create()
                    .putMust("AK", deviceRb.getString("accessKey"))
                    .putMust("domainID", map.get("bucketDomainID"))
                    .putMust("bucketName", map.get("poolName"))
                    .putMust("N", securityParam.substring(0, securityParam.indexOf("+")))
                    .putMust("M", securityParam.substring(securityParam.indexOf("+") + 1, securityParam.indexOf(":")))
                    .putMust("K", securityParam.substring(securityParam.indexOf(":") + 1))
                    .putMust("location", "LOCAL-1")
                    .putMust("bucketSize", bucketSize / 1024)
                    .putMust("bucketCycle", ToolString.ifEmpty(map.get("cycle"), "0"))
                    .putMust("cover_type", map.get("coverStrategy"))
                    .putMust("lock_limit", map.get("lock_limit"))
                    .putOptional("description", map.get("description"));
            RetList cloudVersionList = exeForListCloud3(deviceID, deviceRb.getString("ip"), Hcs.cloudid3, p5120, createBucketParam.getData());
            if (cloudVersionList != null && cloudVersionList.getRet() && "3.0.1".equals(cloudVersionList.get("cloud_version"))) {
                retList = exeForListCloud3(deviceID, deviceIP, Hcs.update_pool_301, p5120, updatePoolParam.getData());
            }
        }
        if (retList != null && retList.getRet()) {
            return RetVal.create().put("status", true);
        } else {
            // A null result, or a failed result when no retry applied, reports the CS3_ key of the
            // device's code.
            return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolFail") + ((retList != null && retList.getString("code") != null) ? i18n("CS3_" + retList.getString("code")) : ""));
        }
    }

    /**
     * 修改pStor资源池信息或创建pstor资源池,设备原先没有该资源池时则创建资源池
     *
     * @param map
     * @return
     */
    public RetVal updatePoolPstor(Map<String, Object> map) {
        // The first pass over the domain's devices keeps offline devices' existing pool IDs. It
        // modifies pools on online devices that already hold one, and queues creation for online
        // devices that do not but have a positive target. The second pass creates the queued
        // pools. The counters decide the final status.
        int updateFailNum = 0;
        int updateSucNum = 0;
        int createSucNum = 0;
        if (StringUtils.isEmpty(map.get("domainID"))
                || StringUtils.isEmpty(map.get("needCreatePoolSizeList"))) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        //获取域设备列表
        ParamBuilder domainParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("inDomain", 1)
                .putOptional("marker", 0)
                .putMust("maxKeys", 100);
        List<Map> failDevIP = new ArrayList<Map>();
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
        String domainDeviceInfo = rb.getString("Device");
        List<CreatePstorParam> needCreatePstorList = new ArrayList<>();
        List<Map> createList = new ArrayList<>();
        if (domainDeviceInfo != null && domainDeviceInfo.length() != 0) {
            JSONArray jsonArr = JSON.parseArray(domainDeviceInfo);
            for (int i = 0, j = jsonArr.size(); i < j; i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                long needCreatePoolSize = 0;
                String psotrDomainID = "";
                String devID = jsonObj.getString("deviceID");
                // For an offline device, only the ID of its existing pool part is carried into
                // createList. It is neither modified nor created.
                if (!jsonObj.get("onlineState").toString().equals("1")) {
                    //离线设备，保留其在资源池中已有的配置
                    ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
                    RetBean poolRb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
                    if (poolRb.isOK()) {
                        List<Map> devInfos = (List<Map>) poolRb.get("DevInfo");
                        for (Map poolMap : devInfos) {
                            if (poolMap.get("deviceID").toString().equals(devID)) {
                                Map devPool = new HashMap<>();
                                devPool.put("devPoolID", poolMap.get("devPoolID"));
                                devPool.put("deviceID", devID);
                                createList.add(devPool);
                                break;
                            }
                        }
                    }
                    continue;
                }
                String devIp = jsonObj.get("ip").toString();
                //获取需要新建的资源池容量,psotrDomainID
                List<Map> needCreatePoolSizeList = (List<Map>) map.get("needCreatePoolSizeList");
                for (Map needCreatePoolSizeMap : needCreatePoolSizeList) {
                    if (devID.equals(needCreatePoolSizeMap.get("deviceID"))) {
                        needCreatePoolSize = Long.parseLong(needCreatePoolSizeMap.get("needCreatePoolSize").toString());
                        psotrDomainID = needCreatePoolSizeMap.get("psotrDomainID").toString();
                    }
                }
                map.put("needCreatePoolSize", needCreatePoolSize);
                // Without a poolID, every online device is skipped, nothing is queued, and the
                // call ends in the success branch.
                if (StringUtils.isEmpty(map.get("poolID"))) {
                    continue;
                }
                //获取资源池信息
                ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
                RetBean poolRb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
                if (poolRb.isOK()) {
                    List<Map> devInfos = (List<Map>) poolRb.get("DevInfo");
                    boolean isDevOldPool = false;
                    for (Map poolMap : devInfos) {
                        if (!poolMap.get("deviceID").toString().equals(devID)) {
                            continue;
                        }
                        isDevOldPool = true;
                        // The pool detail is fetched again for each online device. Only this
                        // device's own entry in it is acted on.
                        map.put("pstorPoolID", poolMap.get("devPoolID"));
                        map.put("pstorPoolName", poolMap.get("devPoolName"));
                        //修改资源池
                        ParamBuilder deviceParam = ParamBuilder.create()
                                .putMust("deviceID", devID);
                        RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
                        if (!deviceRb.isOK()) {
                            return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
                        }
                        AKSK sacAksk = sacHttpClient.getAKSKOrNull();
                        String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
                        AKSK pstorAksk = new AKSK(deviceRb.getString("accessKey"), skSrc);
                        RetVal modifyRet = null;
                        if (map.get("poolClassifications").toString().equals("2")) {
                            EditBucketParam editParam = new EditBucketParam();
                            editParam.setDeviceIp(devIp);
                            editParam.setDeviceID(devID);
                            editParam.setPoolID(poolMap.get("devPoolID").toString());
                            editParam.setPoolName(poolMap.get("devPoolName").toString());
                            editParam.setNeedCreatePoolSize(needCreatePoolSize);
                            int bucketCycle = -1;
                            // Bucket cycle is -1 for cover strategy 0. Otherwise it is the
                            // request's cycle, defaulting to 0.
                            if (ToolString.toInt(map.get("coverStrategy")) != 0) {
                                bucketCycle = ToolString.toInt(ToolString.ifEmpty(map.get("cycle"), "0"));
                            }
                            editParam.setBucketCycle(bucketCycle);
                            modifyRet = poolPstorService.pstorBucketModify(editParam, pstorAksk, deviceRb.getString("objPort"));
                        } else {
                            EditPstorParam editParam = new EditPstorParam();
                            editParam.setDeviceIp(devIp);
                            editParam.setDeviceID(devID);
                            editParam.setPoolName(poolMap.get("devPoolName").toString());
                            editParam.setNeedCreatePoolSize(needCreatePoolSize);
                            editParam.setPoolID(poolMap.get("devPoolID").toString());
                            editParam.setPoolCycle(ToolString.toInt(ToolString.ifEmpty(map.get("cycle"), "0")));
                            editParam.setDisperseType(ToolString.toInt(ToolString.ifEmpty(map.get("disperseType"), "0")));
                            editParam.setCoverType(ToolString.toInt(map.get("coverStrategy")));
                            editParam.setLockLimit(ToolString.toInt(map.get("lockLimit")));
                            editParam.setTranscodingType(ToolString.toInt(map.get("transcodingType")));
                            editParam.setTranscodingCycle(ToolString.toInt(map.get("transcodingCycle")));
                            // Any cover strategy other than 2 zeroes poolCycle, transcodingType
                            // and transcodingCycle, whatever the request holds.
                            if (ToolString.toInt(map.get("coverStrategy")) != 2) {
                                editParam.setPoolCycle(0);
                                editParam.setTranscodingType(0);
                                editParam.setTranscodingCycle(0);
                            }
                            if (!StringUtils.isEmpty(map.get("transcodingTypeList"))) {
                                editParam.setTranscodingTypeList(map.get("transcodingTypeList").toString());
                            }
                            modifyRet = poolPstorService.pstorPoolModify(editParam, pstorAksk);
                        }
                        // A null result counts as neither success nor failure. A failed device is
                        // listed with its reason and adds nothing to createList.
                        if (modifyRet != null) {
                            if (!modifyRet.isTrue("status")) {
                                updateFailNum++;
                                Map failMap = new HashMap();
                                failMap.put("ip", deviceRb.getString("ip"));
                                failMap.put("reason", modifyRet.get("msg"));
                                failDevIP.add(failMap);
                                continue;
                            }
                            createList.add((Map) modifyRet.get("data"));
                            updateSucNum++;
                        }
                    }
                    // Creation is queued only for a positive target. A device that already holds
                    // the pool is modified even when its target is 0, which checkUpdatePoolPstor
                    // exists to catch beforehand.
                    if (!isDevOldPool && needCreatePoolSize > 0) { //之前不存在,且需要配置容量大于0
                        //创建资源池
                        CreatePstorParam createParam = new CreatePstorParam();
                        createParam.setDeviceIp(devIp);
                        createParam.setDeviceID(devID);
                        createParam.setPoolName(map.get("poolName").toString());
                        createParam.setNeedCreatePoolSize(needCreatePoolSize);
                        createParam.setPsotrDomainID(psotrDomainID);
                        needCreatePstorList.add(createParam);
                    }
                }
            }
            RetVal createRet = null;
            //获取pstor存储池配置
            String poolType_pstor = getPstorType(map.get("poolType").toString(), map.get("poolClassifications").toString());
            for (CreatePstorParam pstorParam : needCreatePstorList) {
                //获取设备信息
                ParamBuilder deviceParam = ParamBuilder.create()
                        .putMust("deviceID", pstorParam.getDeviceID());
                RetBean deviceRb = sacHttpClient.exeForBean(API.DEVICE_DETAIL, deviceParam.getData());
                if (!deviceRb.isOK()) {
                    return RetVal.create().put("status", false).put("msg", i18n("store.pool.queryDeviceFail"));
                }
                AKSK sacAksk = sacHttpClient.getAKSKOrNull();
                String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
                AKSK pstorAksk = new AKSK(deviceRb.getString("accessKey"), skSrc);

                if (!map.get("poolClassifications").toString().equals("2")) {
                    //创建资源池
                    pstorParam.setPoolType(poolType_pstor);
                    pstorParam.setPoolCycle(ToolString.ifEmpty(map.get("cycle"), "0"));
                    pstorParam.setDisperseType(ToolString.ifEmpty(map.get("disperseType"), "0"));
                    pstorParam.setCoverType(map.get("coverStrategy").toString());
                    // Creation reads lock_limit, while modification above reads lockLimit. Each
                    // path needs its own key present.
                    pstorParam.setLockLimit(Integer.parseInt(map.get("lock_limit").toString()));
                    pstorParam.setTranscodingType(Integer.parseInt(ToolString.ifEmpty(map.get("transcodingType"), "0")));
                    pstorParam.setTranscodingCycle(Integer.parseInt(ToolString.ifEmpty(map.get("transcodingCycle"), "0")));
                    if (!StringUtils.isEmpty(map.get("transcodingTypeList"))) {
                        pstorParam.setTranscodingTypeList(map.get("transcodingTypeList").toString());
                    }
                    createRet = poolPstorService.pstorPoolCreate(pstorParam, pstorAksk);
                } else {
                    int bucketCycle = -1;
                    // Any cover strategy except "0" needs a numeric cycle, or parseInt throws.
                    if (!map.get("coverStrategy").toString().equals("0")) {
                        bucketCycle = Integer.parseInt(map.get("cycle").toString());
                    }
                    CreateBucketParam param = new CreateBucketParam();
                    param.setDeviceIp(pstorParam.getDeviceIp());
                    param.setDeviceID(pstorParam.getDeviceID());
                    param.setPoolName(pstorParam.getPoolName());
                    param.setNeedCreatePoolSize(pstorParam.getNeedCreatePoolSize());
                    param.setPsotrDomainID(pstorParam.getPsotrDomainID());
                    param.setBucketCycle(bucketCycle);
                    createRet = poolPstorService.pstorBucketCreate(param, pstorAksk, deviceRb.getString("objPort"));
                }
                // A null createRet is neither counted nor listed, but it still leaves createSucNum
                // below the queue size, so the result cannot be the full success.
                if (createRet != null) {
                    if (createRet.isTrue("status")) {
                        createList.add((Map) createRet.get("data"));
                        createSucNum++;
                    } else {
                        Map failMap = new HashMap();
                        failMap.put("ip", deviceRb.getString("ip"));
                        failMap.put("reason", createRet.get("msg"));
                        failDevIP.add(failMap);
                    }
                }
            }
        }
        // Full success needs no modify failure and every queued creation to succeed. With two
        // modified and one of two created, the result is status true with the failure message and
        // failDevIP. With nothing modified or created, status is false.
        if (updateFailNum == 0 && createSucNum == needCreatePstorList.size()) {
            return RetVal.create().put("status", true).put("createList", createList).put("msg", i18n("store.pool.updateOrCreatePoolOK"));
        } else {
            RetBean failRb = new RetBean();
            failRb.put("failDevIP", failDevIP);
            if (updateSucNum == 0 && createSucNum == 0) {
                return RetVal.create().put("status", false).put("msg", i18n("store.pool.updateOrCreatePoolFail")).put("data", failRb);
            }
            return RetVal.create().put("status", true).put("createList", createList).put("msg", i18n("store.pool.updateOrCreatePoolFail")).put("data", failRb);
        }
    }

    /**
     * 根据资源池配置获取pstor中创建的资源池配置
     *
     * @param poolType
     * @param poolClassifications
     * @return
     */
    private String getPstorType(String poolType, String poolClassifications) {
        // UI type 1 gives 1 and 2 gives 3. Type 3 gives 4 for classification 2 and 0 otherwise.
        // Every other value gives 0.
        String poolType_pstor = poolType;
        if ("1".equals(poolType_pstor)) {
            poolType_pstor = "1";
        } else if ("2".equals(poolType_pstor)) {
            poolType_pstor = "3";
        } else if ("3".equals(poolType_pstor)) {
            if (ToolNumber.toInteger(poolClassifications) == 2) {
                poolType_pstor = "4";
            } else {
                poolType_pstor = "0";
            }
        } else {
            poolType_pstor = "0";
        }
        return poolType_pstor;
    }

    /**
     * 在修改资源池之前先检查，如果将原来有的资源池空间配置为0，则修改前给出提示，不进行预操作
     *
     * @param map
     * @return
     */
    public RetVal checkUpdatePoolPstor(Map<String, Object> map) {
        // Returns a failure as soon as any online device with a target of 0 already holds part of
        // the pool, so the caller can stop before updatePoolPstor shrinks that part to zero.
        if (StringUtils.isEmpty(map.get("domainID"))
                || StringUtils.isEmpty(map.get("needCreatePoolSizeList"))) {
            return RetVal.create().put("status", false).put("msg", i18n("store.valid.param_missing"));
        }
        //获取域设备列表
        ParamBuilder domainParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("inDomain", 1)
                .putOptional("marker", 0)
                .putMust("maxKeys", 100);
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
        String domainDeviceInfo = rb.getString("Device");
        if (domainDeviceInfo != null && domainDeviceInfo.length() != 0) {
            JSONArray jsonArr = JSON.parseArray(domainDeviceInfo);
            for (int i = 0, j = jsonArr.size(); i < j; i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                int needCreatePoolSize = 0;
                if (!jsonObj.get("onlineState").toString().equals("1")) {
                    continue;
                }
                String devID = jsonObj.getString("deviceID");
                //获取需要新建的资源池容量
                List<Map> needCreatePoolSizeList = (List<Map>) map.get("needCreatePoolSizeList");
                for (Map needCreatePoolSizeMap : needCreatePoolSizeList) {
                    if (devID.equals(needCreatePoolSizeMap.get("deviceID"))) {
                        // The cast requires needCreatePoolSize to be an Integer. updatePoolPstor
                        // instead parses the value's text, so it accepts other numeric types.
                        needCreatePoolSize = (Integer) needCreatePoolSizeMap.get("needCreatePoolSize");
                    }
                }
                // A device with no entry in the list counts as 0, so an online pool device missing
                // from the list also triggers the failure.
                if (needCreatePoolSize != 0) {
                    continue;
                }
                if (StringUtils.isEmpty(map.get("poolID"))) {
                    continue;
                }
                //获取资源池信息
                ParamBuilder pber = ParamBuilder.create().putMust("poolID", map.get("poolID"));
                RetBean poolRb = sacHttpClient.exeForBean(API.POOL_DETAIL, pber.getData());
                if (!poolRb.isOK()) {
                    continue;
                }
                List<Map> devInfos = (List<Map>) poolRb.get("DevInfo");
                for (Map poolMap : devInfos) {
                    if (poolMap.get("deviceID").toString().equals(devID)) {
                        return RetVal.create().put("status", false).put("msg", i18n("store.pool.updatePoolSize0Fail"));
                    }
                }
            }
        }
        return RetVal.create().put("status", true);
    }

    /**
     * 先用缓存的协议访问设备接口，失败后依次尝试所有协议
     *
     * @param hcs
     * @param ip
     * @param params
     * @return
     */
    private RetList exeForListCloud2(String deviceID, String ip, Hcs hcs, String port, Map<String, Object> params) {
        // The cached protocol is tried first. A reply counts as usable when it has a ret key at
        // all, so a device that reports failure still ends the search.
        HcsHp hcsHp = deviceCacheService.get(DeviceCacheService.CacheKey.build(deviceID));
        if (null != hcsHp) {
            RetList retList = CliHttp.me().exeForList(ip, hcsHp, hcs, port, params);
            if (retList != null && retList.get("ret") != null) {
                return retList;
            }
        }

        // Then every HcsHp value is tried in declaration order, the cached one included, until a
        // reply with a ret key appears. If none appears, the result is null.
        for (HcsHp unit : HcsHp.values()) {
            RetList retList = CliHttp.me().exeForList(ip, unit, hcs, port, params);
            if (retList != null && retList.get("ret") != null) {
                return retList;
            }
        }
        return null;
    }

    private RetList exeForListCloud3(String deviceID, String ip, Hcs hcs, String port, Map<String, Object> params) {
        HcsHp hcsHp = deviceCacheService.get(DeviceCacheService.CacheKey.build(deviceID));
        if (null != hcsHp) {
            RetList retList = CliHttp.me().exeForList(ip, hcsHp, hcs, port, params);
            if (retList != null && retList.get("ret") != null) {
                return retList;
            }
        }
        // Generation 3 tries only two fixed protocols after the cached one. The last reply is
        // returned whatever it holds, so it can be null or lack ret.
        RetList retList = CliHttp.me().exeForList(ip, HcsHp.https_a_en, hcs, port, params);
        if (retList != null && retList.get("ret") != null) {
            return retList;
        }
        return CliHttp.me().exeForList(ip, HcsHp.https, hcs, port, params);
    }

    /**
     * 判断设备是否支持分转码模式
     *
     * @param map
     */
    public RetVal isPstorTranscodingByRateSupport(Map<String, Object> map) {
        // Classifies a domain's devices, offline ones included, as all new pStor (1), all old (0)
        // or mixed (2). An empty device list returns status false with no data.
        ParamBuilder domainParam = ParamBuilder.create()
                .putMust("domainID", map.get("domainID"))
                .putMust("inDomain", 1)
                .putOptional("marker", 0)
                .putMust("maxKeys", 100);
        //获取域信息
        RetBean rb = sacHttpClient.exeForBean(API.DOMAIN_DEVICE_LIST, domainParam.getData());
        String domainDeviceInfo = rb.getString("Device");
        if (domainDeviceInfo == null || domainDeviceInfo.length() == 0) {
            return RetVal.create().put("status", false);
        }
        JSONArray jsonArr = JSON.parseArray(domainDeviceInfo);
        int newNum = 0;
        //根据域设备id,判断域下面是新版本pStor还是老版本pStor
        for (int i = 0, j = jsonArr.size(); i < j; i++) {
            JSONObject jsonObj = jsonArr.getJSONObject(i);
            String devID = jsonObj.getString("deviceID");
            // The static pstorDevMap is consulted first, where a value of 1 means new. Devices
            // missing from it are checked through isPstorNew.
            if (!StringUtils.isEmpty(DeviceService.pstorDevMap.get(devID))) {
                if (DeviceService.pstorDevMap.get(devID).intValue() == 1) {
                    newNum++;
                }
            } else {
                if (deviceService.isPstorNew(devID)) {
                    newNum++;
                }
            }
        }
        int result = 0;
        // Three of three new gives 1, none gives 0, and two of three gives 2.
        if (newNum == jsonArr.size() && newNum != 0) {
            result = 1;//全是新版本
        } else if (newNum == 0) {
            result = 0;//全是老版本
        } else {
            result = 2;//混合型，既有新版本,也有老版本
        }
        return RetVal.create().put("status", true).put("data", result);
    }

    /**
     * 合并分转码
     *
     * @param transcodingTypeList
     * @return
     */
    public String mergeTranscoding(String transcodingTypeList) {
        // Null or empty input is returned as is. Only two or three parts separated by '-' are
        // rewritten, and any other count is returned unchanged.
        if (transcodingTypeList != null && !"".equals(transcodingTypeList)) {
            String[] typeArray = transcodingTypeList.split("-");
            // Worked examples: "a-a" gives "a" and "a-b" gives "a;b".
            if (typeArray.length == 2) {
                if (typeArray[0] != null && typeArray[0].equals(typeArray[1])) {
                    //如果二者的分转码策略一致,则只保存其中一个
                    transcodingTypeList = typeArray[0];
                } else {
                    //如果二者策略不同,则替换保存
                    transcodingTypeList = transcodingTypeList.replace("-", ";");
                }
            } else if (typeArray.length == 3) {
                // Worked examples: "a-a-a" gives "a", "a-b-b" gives "a;b", and "a-a-b" or "a-b-c"
                // keep all parts joined by ';'.
                if (typeArray[1] != null && typeArray[1].equals(typeArray[2])) {
                    if (typeArray[0] != null && typeArray[0].equals(typeArray[1])) {
                        //如果三者策略都一致,则只保存其中一个
                        transcodingTypeList = typeArray[0];
                    } else if (typeArray[0] != null && !typeArray[0].equals(typeArray[1])) {
                        //如果后两者一致而第一个不同,则保存其中两个
                        transcodingTypeList = typeArray[0] + ";" + typeArray[1];
                    }
                } else {
                    transcodingTypeList = transcodingTypeList.replace("-", ";");
                }
            }
        }
        return transcodingTypeList;
    }

}

/*
 * Keeps a local database copy of the devices and domains registered on a central platform reached
 * through sacHttpClient, and gathers detailed state from each device into per-topic tables. Adding
 * a device forwards it to the platform with its credentials re-encrypted, while syncDevice and
 * syncDomain pull the platform's paged lists, upsert each row and then delete the rows the mappers
 * report for the collected id list. For cloud device types 1 to 3, syncHcs probes a series of
 * HcsHp access modes and records the first one that answers in the static hcsMap, which getCloud,
 * getCloudDetail and syncHcsDetailTask then read. syncHcsDetail hands node rows to a thread pool,
 * and each task fills disk, partition, netcard, volume, sys and device info through CliHttp or
 * SNMP, mostly by deleting a device's rows and inserting the fresh list. The static akMap carries
 * per-device access keys from setAK to the CliHttp calls in updateByCloud and updateDevice, so
 * setAK must run before syncHcs.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.csvreader.CsvReader;
import com.belsatia.collection.api.CliHttp;
import com.belsatia.collection.api.Hcs;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.dao.AmsMapper;
import com.belsatia.collection.dao.CvaMapper;
import com.belsatia.collection.dao.CvmMapper;
import com.belsatia.collection.dao.CvsMapper;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.DeviceinfoMapper;
import com.belsatia.collection.dao.DiskMapper;
import com.belsatia.collection.dao.DomainMapper;
import com.belsatia.collection.dao.IMapper;
import com.belsatia.collection.dao.NetcardMapper;
import com.belsatia.collection.dao.OsdMapper;
import com.belsatia.collection.dao.PartitionMapper;
import com.belsatia.collection.dao.SysinfoMapper;
import com.belsatia.collection.dao.VaMapper;
import com.belsatia.collection.dao.VmMapper;
import com.belsatia.collection.dao.Volume1Mapper;
import com.belsatia.collection.dao.Volume2Mapper;
import com.belsatia.collection.dao.Volume3Mapper;
import com.belsatia.collection.dao.VsMapper;
import com.belsatia.collection.resourcePool.pstor.IPoolPstorService;
import com.belsatia.collection.snmp.service.DeviceinfoSnmpService;
import com.belsatia.collection.snmp.service.DiskSnmpService;
import com.belsatia.collection.snmp.service.ISnmpService;
import com.belsatia.collection.snmp.service.PartitionSnmpService;
import com.belsatia.collection.snmp.service.SysinfoSnmpService;
import com.belsatia.collection.snmp.service.Volume1SnmpService;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.SacConfigTools;
import com.belsatia.common.tool.ToolHttpClient;
import com.belsatia.common.tool.ToolNumber;
import com.belsatia.common.tool.ToolRegex;
import com.belsatia.common.tool.ToolRsaUtils;
import com.belsatia.common.tool.ToolString;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.pStor.AKSK;
import com.belsatia.platform.pStor.ASWHttp;
import com.belsatia.platform.service.BaseService;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * A Spring singleton, so every caller shares the instance fields. The static maps hcsMap, akMap
 * and pstorDevMap are also reached from the thread doDevice starts and from the pool threads
 * syncHcsDetail creates.
 */
@Component
@EnableScheduling
public class DeviceService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(DeviceService.class);

    /**
     * Stores the HcsHp chosen for a device under CacheKey.build(deviceID). syncHcs tries the
     * cached mode first, before its fixed probe order, and puts or removes the entry at the end of
     * every call.
     */
    @Autowired
    private DeviceCacheService deviceCacheService;

    /**
     * Used only by isPstorNew, to ask a pStor device for its cloud ability flags.
     */
    @Autowired
    private IPoolPstorService poolPstorService;
    /**
     * Supplies the net zone list that impDeviceByCSV matches against column 19.
     */
    @Autowired
    private MultiLineService multiLineService;

    /**
     * The size of the pool each syncHcsDetail call builds. A new pool is made per call, so two
     * overlapping calls can run up to twice this many tasks.
     */
    public static final int THREAD_POOL_FIX_SIZE = 10;

    /**
     * The port string passed to CliHttp for every cloud-level request, and for node rows of types
     * 101, 201 and 301.
     */
    static String p5120 = "5120";
    /**
     * The port string used by syncHcsDetailTask for node rows of types 100, 200 and 300.
     */
    static String p5119 = "5119";

    /**
     * Maps a cloud deviceID to the HcsHp mode that last answered. syncHcs writes it, and node
     * tasks read it by the node's cloud_id. synchronizedMap serializes each single get, put or
     * remove, but not a sequence of them.
     */
    private static Map<String, HcsHp> hcsMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Maps deviceID to the access key that CliHttp receives in updateByCloud and updateDevice. A
     * lookup for a device that has no entry yields null. setAK and syncDetail are the writers.
     */
    public static Map<String, String> akMap = new HashMap<>();
    /**
     * Caches isPstorNew results per deviceID: 1 means rate-based transcoding is supported, 0 means
     * it is not. No code here removes entries.
     */
    public static Map<String, Integer> pstorDevMap = new HashMap<>();

    /**
     * 发送数据工具类
     */
    @Autowired
    private SacHttpClient sacHttpClient;
    /**
     * 设备变量
     */
    @Autowired
    private DeviceMapper deviceMapper;
    /**
     * 设备域
     */
    @Autowired
    private DomainMapper domainMapper;
    /**
     * ams变量
     */
    @Autowired
    private AmsMapper amsMapper;
    /**
     * cvmMapper变量
     */
    @Autowired
    private CvmMapper cvmMapper;
    /**
     * cvsMapper变量
     */
    @Autowired
    private CvsMapper cvsMapper;
    /**
     * osdMapper变量
     */
    @Autowired
    private OsdMapper osdMapper;
    /**
     * cvaMapper变量
     */
    @Autowired
    private CvaMapper cvaMapper;
    /**
     * vmMapper变量
     */
    @Autowired
    private VmMapper vmMapper;
    /**
     * vsMapper变量
     */
    @Autowired
    private VsMapper vsMapper;
    /**
     * vaMapper变量
     */
    @Autowired
    private VaMapper vaMapper;
    /**
     * volume1Mapper变量
     */
    @Autowired
    private Volume1Mapper volume1Mapper;
    /**
     * volume2Mapper变量
     */
    @Autowired
    private Volume2Mapper volume2Mapper;
    /**
     * volume3Mapper变量
     */
    @Autowired
    private Volume3Mapper volume3Mapper;
    /**
     * diskMapper变量
     */
    @Autowired
    private DiskMapper diskMapper;
    /**
     * sysinfoMapper变量
     */
    @Autowired
    private SysinfoMapper sysinfoMapper;
    /**
     * deviceinfoMapper变量
     */
    @Autowired
    private DeviceinfoMapper deviceinfoMapper;
    /**
     * partitionMapper变量
     */
    @Autowired
    private PartitionMapper partitionMapper;
    /**
     * netcardMapper变量
     */
    @Autowired
    private NetcardMapper netcardMapper;

    /**
     * These SNMP services feed the type 100 and 101 node branch of syncHcsDetailTask. Each getInfo
     * result goes through snmpdataToDB, which expects a list, or through snmpdataOneToDB, which
     * expects a single map.
     */
    @Autowired
    private DiskSnmpService diskSnmpService;

    @Autowired
    private PartitionSnmpService partitionSnmpService;

    @Autowired
    private SysinfoSnmpService sysinfoSnmpService;

    @Autowired
    private DeviceinfoSnmpService deviceinfoSnmpService;

    @Autowired
    private Volume1SnmpService volume1SnmpService;


    /**
     * Handles pStor detail sync for the thread started in doDevice, and builds the getCloud answer
     * for type 4.
     */
    @Autowired
    private PStorService pStorService;

    /**
     * Called by doDevice for nvr devices, on the caller's thread.
     */
    @Autowired
    private NvrService nvrService;

    /**
     * 查询列表
     *
     * @param map
     * @return
     */
    public List<Object> list(Map<String, Object> map) {
        // A non-empty query is passed through ToolString.str2sql before it reaches the mapper. A
        // null or empty string is left as it is. The caller's map is changed in place.
        Object query = map.get("query");//用户输入的查询条件
        if (query != null && !"".equals(query)) {
            map.put("query", ToolString.str2sql(query));
        }
        return deviceMapper.findList(map);
    }

    /**
     * Same query treatment as list, but against the mapper's M-node listing.
     */
    public List<Object> findMNodeList(Map<String, Object> map) {
        Object query = map.get("query");//用户输入的查询条件
        if (query != null && !"".equals(query)) {
            map.put("query", ToolString.str2sql(query));
        }
        return deviceMapper.findMNodeList(map);
    }

    /**
     * Passes the map straight through; the query is not escaped here, unlike list and
     * findMNodeList.
     */
    public List<Object> findByMap(Map<String, Object> map) {
        return deviceMapper.findByMap(map);
    }

    /**
     * 查询详细
     *
     * @param queryParam
     * @return
     */
    public Map detail(Map<String, Object> queryParam) {
        // When getDetail finds nothing, an empty map is used, so the response still carries
        // onemachine, item, disk, partition and netcard, with no device fields and no volume key.
        Map<String, Object> map = deviceMapper.getDetail(queryParam);

        if (map == null) {
            map = new HashMap<>();
        }
        //获取onemachine的值返回给前端
        map.put("onemachine", queryParam.get("onemachine"));

        //获取设备信息
        map.put("item", deviceMapper.findItem(queryParam));

        //获取设备类型
        String deviceType = (String) map.get("deviceType");

        // The volume table is picked by the type pair 100/101, 200/201 or 300/301. Any other
        // deviceType, including null, gets no "volume" entry.
        if ("100".equals(deviceType) || "101".equals(deviceType)) {//一体机
            map.put("volume", volume1Mapper.findByMap(queryParam));
        } else if ("200".equals(deviceType) || "201".equals(deviceType)) {//服务器
            map.put("volume", volume2Mapper.findByMap(queryParam));
        } else if ("300".equals(deviceType) || "301".equals(deviceType)) {//主机
            map.put("volume", volume3Mapper.findByMap(queryParam));
        }

        map.put("disk", diskMapper.findByMap(queryParam));

        map.put("partition", partitionMapper.findByMap(queryParam));


        // Type 101 uses findNetcard1 and has no bond expansion. Type 100 uses findBondNetcard1 and
        // reads each card's "bondinfo" field. Every other type uses findByMap and reads "bond".
        List<Object> netcard = null;
        if ("101".equals(deviceType)) {
            netcard = netcardMapper.findNetcard1(queryParam);
        } else {
            if ("100".equals(deviceType)) {
                netcard = netcardMapper.findBondNetcard1(queryParam);
            } else {
                netcard = netcardMapper.findByMap(queryParam);
            }
            List<Object> list = null;
            for (Object obj : netcard) {
                Map card = (Map) obj;
                String bond = "";
                if ("100".equals(deviceType)) {
                    bond = (String) card.get("bondinfo");
                } else {
                    bond = (String) card.get("bond");
                }
                // A bond is a name of at least four characters that starts with "bond". For
                // "bond0", queryParam gets bondinfo="bond0", and the member ports found by
                // findByMap are attached to that card under "list". Short names such as "bon" are
                // skipped without a substring error.
                if (bond != null && bond.length() >= 4 && "bond".equals(bond.substring(0, 4))) {//bond口
                    queryParam.put("bondinfo", bond);
                    list = netcardMapper.findByMap(queryParam);
                    card.put("list", list);
                }
            }
        }

        map.put("netcard", netcard);
        return map;
    }

    public Map getById(String deviceID) {
        return deviceMapper.getById(deviceID);
    }

    /**
     * Builds a DEVICE_ADD request for the platform; nothing is written to the local tables here.
     * With decrypt true, the incoming password and sk are RSA-decrypted first. Each credential is
     * then AES-encrypted with the platform SK and written back into the caller's map.
     */
    public RetBean deviceAdd(java.util.Map<String, Object> map, boolean decrypt) {
        log.info("Addition equipment operation,deviceName={},deviceType={},ip={},port={}", map.get("deviceName")
                , map.get("deviceType"), map.get("ip"), map.get("port"));
        ParamBuilder deviceParam = ParamBuilder.create();

        String pwdSrc = "";
        String skSrc = "";
        deviceParam.putMust("deviceName", map.get("deviceName")).putMust("deviceType", ToolNumber.toInteger(map.get("deviceType")))
                .putMust("ip", map.get("ip")).putMust("port", ToolNumber.toInteger(map.get("port")));
        pwdSrc = (String) map.get("password");

        // A null or empty password skips this block, so no password key is put at this point.
        if (!(pwdSrc == null || "".equals(pwdSrc))) {
            if (decrypt) {
                pwdSrc = ToolRsaUtils.decrypt(pwdSrc);
            }
            // A password equal to the twelve-asterisk string is neither encrypted nor sent, and
            // the map's password becomes null. Any other value is encrypted, sent and stored back.
            if (!"************".equals(pwdSrc)) {
                pwdSrc = AESSO.encryptBase64(pwdSrc, this.sacHttpClient.getAKSKOrNull().getSK());
                deviceParam.putOptional("password", pwdSrc);
                map.put("password", pwdSrc);
            } else {
                map.put("password", null);
            }
        }

        // The sk follows the same rules as the password: RSA-decrypt when asked, keep the
        // twelve-asterisk string out of the request and null it in the map, otherwise AES-encrypt
        // with the platform SK.
        skSrc = (String) map.get("sk");

        if (!(skSrc == null || "".equals(skSrc))) {
            if (decrypt) {
                skSrc = ToolRsaUtils.decrypt(skSrc);
            }
            if (!"************".equals(skSrc)) {
                skSrc = AESSO.encryptBase64(skSrc, this.sacHttpClient.getAKSKOrNull().getSK());
                deviceParam.putOptional("sk", skSrc);
                map.put("sk", skSrc);
            } else {
                map.put("sk", null);
            }
        }

        // centerPort is added only for hcs2, hcs3 and pstor, and only when it is non-empty.
        // Integer.parseInt throws NumberFormatException on non-numeric text, which ends the call
        // before any request is sent.
        if ((ToolNumber.toInteger(map.get("deviceType")) == DeviceType.hcs2.getType() || ToolNumber.toInteger(map.get("deviceType")) == DeviceType.hcs3.getType()
                || ToolNumber.toInteger(map.get("deviceType")) == DeviceType.pstor.getType())
                && !StringUtils.isEmpty(map.get("centerPort"))) {
            deviceParam.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
        }
        // sk is put again from the map, which now holds the encrypted value, or null after the
        // asterisk case. An empty netZoneID becomes "0" and an empty objPort becomes 0.
        deviceParam.putOptional("userName", map.get("userName")).putOptional("deviceManager", map.get("deviceManager"))
                .putOptional("manufacture", map.get("manufacture")).putOptional("location", map.get("location"))
                .putOptional("description", map.get("description")).putOptional("standby", ToolNumber.toInteger(map.get("standby")))
                .putOptional("ak", map.get("ak")).putOptional("sk", map.get("sk"))
                .putOptional("kmsPssPort", ToolNumber.toInteger(map.get("kmsPssPort")))
                .putOptional("picUploadPort", ToolNumber.toInteger(map.get("picUploadPort")))
                .putOptional("picDownloadPort", ToolNumber.toInteger(map.get("picDownloadPort")))
                .putOptional("picUploadPortHttps", ToolNumber.toInteger(map.get("picUploadPortHttps")))
                .putOptional("picDownloadPortHttps", ToolNumber.toInteger(map.get("picDownloadPortHttps")))
                .putOptional("netZoneID", StringUtils.isEmpty(map.get("netZoneID")) ? "0" : map.get("netZoneID").toString())
                .putOptional("objPort", StringUtils.isEmpty(map.get("objPort")) ? 0 : Integer.parseInt(map.get("objPort").toString()));

        //如果deviceType 是 CVR ，则centerPort可以为空，传0
        if (ToolNumber.toInteger(map.get("deviceType")) == DeviceType.cvr.getType()) {
            // For CVR, a missing or zero centerPort is sent as 0. Any other value is parsed and
            // replaces whatever was set earlier.
            if (StringUtils.isEmpty(map.get("centerPort")) || Integer.parseInt(map.get("centerPort").toString()) == 0) {
                deviceParam.putOptional("centerPort", 0);
            } else {
                deviceParam.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
            }
        }
        // The platform's RetBean is returned as is; the caller decides what success means.
        return this.sacHttpClient.exeForBean(API.DEVICE_ADD, deviceParam.getData());
    }

    /**
     * The row is inserted before doDevice, so the background detail thread and getDevice find the
     * device locally.
     */
    public void insert(Map<String, Object> map) {
        deviceMapper.insert(map);
        doDevice(map);
    }

    /**
     * A plain update does not re-sync; only update(map, true) calls doDevice.
     */
    public void update(Map<String, Object> map) {
        update(map, false);
    }

    public void update(Map<String, Object> map, boolean sync) {
        deviceMapper.update(map);
        if (sync) {
            doDevice(map);
        }
    }

    /**
     * Cloud probing and NVR disk sync run on the caller's thread. setAK must come before syncHcs,
     * because the probes read akMap. Node detail and pStor detail run on a new thread. getDevice
     * then refreshes the row from the platform on the caller's thread, possibly while that thread
     * is still working.
     */
    public void doDevice(final Map<String, Object> map) {
        // Returns without effect when the row, its deviceType or deviceID is missing.
        if (map == null || map.get("deviceType") == null || map.get("deviceID") == null) {
            return;
        }
        String deviceType = map.get("deviceType").toString();
        if (DeviceType.hcs1.getType().toString().equals(deviceType)
                || DeviceType.hcs2.getType().toString().equals(deviceType)
                || DeviceType.hcs3.getType().toString().equals(deviceType)) {

            //获得AK
            setAK(map);
            //获取协议
            syncHcs(map);
        } else if (DeviceType.nvr.getType().toString().equals(deviceType)) {
            nvrService.syncNvrDisk(map);
        }

        // An unpooled thread that nobody joins. An exception inside run ends only this thread, and
        // the caller never sees it.
        Thread thread = new Thread() {
            public void run() {
                List list = new ArrayList<>();
                list.add(map);
                if (DeviceType.hcs1.getType().toString().equals(deviceType)
                        || DeviceType.hcs2.getType().toString().equals(deviceType)
                        || DeviceType.hcs3.getType().toString().equals(deviceType)) {
                    // the detail task handles the cloud's node rows, not the cloud row
                    Map<String, Object> nodeParam = new HashMap<>();
                    nodeParam.put("deviceID", map.get("deviceID"));
                    // The node rows of this cloud are looked up by deviceID and passed to
                    // syncHcsDetail, which queues them on its own pool. By then syncHcs has placed
                    // the cloud's mode in hcsMap, if any mode answered.
                    syncHcsDetail(deviceMapper.findHcs(nodeParam));
                } else if (DeviceType.pstor.getType().toString().equals(deviceType)) {
                    pStorService.syncPStorDetail(list);
                }
            }
        };
        thread.start();

        getDevice(map.get("deviceID").toString());
    }

    public void setAK(Map<String, Object> map) {
        // Types 2 and 3 match, as text or number. A null or empty ak leaves any existing akMap
        // entry in place.
        if ("2".equals(String.valueOf(map.get("deviceType"))) || "3".equals(String.valueOf(map.get("deviceType")))) {

            String ak = (String) map.get("ak");
            if (!(ak == null || "".equals(ak))) {
                akMap.put((String) map.get("deviceID"), (String) map.get("ak"));
            }
        }
    }

    /**
     * 根据设备ID删除设备信息
     *
     * @param deviceID 设备ID
     * @return 返回改变的设备信息条数
     */
    public int deleteById(String deviceID) {
        // The returned count comes only from deviceMapper.deleteById. The hcsMap entry and the HCS
        // rows are cleared even when the count is 0.
        int count = 0;
        count = deviceMapper.deleteById(deviceID);
        hcsMap.remove(deviceID);

        deviceMapper.clearHcsById(deviceID);
        return count;
    }

    /**
     * Returns without any work when the platform has no AKSK. Domains are synced first. The
     * transaction is declared to roll back on SQLException only.
     */
    @Transactional(rollbackFor = SQLException.class)
    public void syncDevice() {
        AKSK aksk = this.sacHttpClient.getAKSKOrNull();
        if (aksk == null) {
            return;
        }
        syncDomain();
        List idsAr = new ArrayList();
        // Collects the platform's device list across all pages, keyed by deviceID.
        List<JSONObject> listTotal = this.sacHttpClient.getPageList(API.DEVICE_LIST, "Device", "deviceID");
        // An empty or null platform list returns before the delete step, so local rows are kept
        // rather than wiped.
        if (listTotal == null || listTotal.size() < 1) {

            return;
        }
        for (int i = 0; i < listTotal.size(); i++) {
            JSONObject job = listTotal.get(i);
            getSamDevice(job);

            Integer deviceType = (Integer) job.get("deviceType");
            // For types up to 4, the space fields are set to null and ak/sk are copied from the
            // platform's accessKey and secretKey fields before the row is written.
            if (deviceType <= 4) {
                job.put("totalSpace", null);
                job.put("freeSpace", null);
                job.put("ak", job.get("accessKey"));
                job.put("sk", job.get("secretKey"));
            }
            // Upsert: when update touches no row, the same job is inserted.
            if (this.deviceMapper.update(job) == 0) {
                this.deviceMapper.insert(job);
            }
            Integer onlineState = (Integer) job.get("onlineState");
            // Only an explicit onlineState of 0 marks the device's HCS rows offline; a null state
            // leaves them as they are.
            if ((onlineState != null) && (0 == onlineState)) {
                this.deviceMapper.offlineHcsById((String) job.get("deviceID"));
            }
            idsAr.add(job.get("deviceID"));
        }

        // The collected ids are turned into one string by toSql. Each device the mapper returns
        // for that string is removed through deleteById, which also drops its hcsMap entry and
        // clears its HCS rows.
        String codeIdStr = toSql(idsAr);

        Map<String, Object> objectMap = new HashMap();
        objectMap.put("code", codeIdStr);
        List<Object> list = this.deviceMapper.findByMap(objectMap);
        for (Object obj : list) {
            String deviceID = (String) ((Map) obj).get("deviceID");
            deleteById(deviceID);
        }
    }

    /**
     * Flattens the AccessInfo array onto the job. An entry of type 1 fills maxPlan and
     * currentPlan, and type 2 fills maxPlanHis and currentPlanHis. type is compared as text, so 1
     * and "1" both match. For two entries of the same type, the later one wins.
     */
    public void getSamDevice(JSONObject job) {
        Object accessInfo = job.get("AccessInfo");
        if ((accessInfo != null) && (!"".equals(accessInfo))) {
            JSONArray info = (JSONArray) accessInfo;
            if (info.size() >= 1) {
                for (Object obj : info) {
                    JSONObject jo = (JSONObject) obj;
                    Object type = jo.get("type");
                    if ("1".equals(String.valueOf(type))) {
                        job.put("maxPlan", jo.get("maxAccess"));
                        job.put("currentPlan", jo.get("currentAccess"));
                    } else if ("2".equals(String.valueOf(type))) {
                        job.put("maxPlanHis", jo.get("maxAccess"));
                        job.put("currentPlanHis", jo.get("currentAccess"));
                    }
                }
            }

        }
        // The descriptive fields are always nulled, AccessInfo or not, so values from the platform
        // do not overwrite them in the following update.
        job.put("manufacture", null);
        job.put("deviceManager", null);
        job.put("location", null);
        job.put("description", null);
    }

    /**
     * The same upsert pattern as syncDevice, over domains, with ids collected as strings. An empty
     * list returns before deleteByMap runs.
     */
    public void syncDomain() {
        List idsAr = new ArrayList();
        List<JSONObject> listTotal = this.sacHttpClient.getPageList(API.DOMAIN_LIST, "Domain", "domainID");
        if (listTotal == null || listTotal.size() < 1) {
            return;
        }
        for (int i = 0; i < listTotal.size(); i++) {
            JSONObject job = listTotal.get(i);
            if (this.domainMapper.update(job) == 0) {
                this.domainMapper.insert(job);
            }
            idsAr.add(String.valueOf(job.get("domainID")));
        }
        String codeIdStr = toSql(idsAr);
        // An empty id string is replaced by the literal "no" before deleteByMap is called.
        if ("".equals(codeIdStr))
            codeIdStr = "no";
        Map<String, Object> objectMap = new HashMap();
        objectMap.put("code", codeIdStr);
        this.domainMapper.deleteByMap(objectMap);
    }

    /**
     * Fetches one device from the platform and writes it through getSamDevice and update. There is
     * no insert fallback, so a device with no local row is not added here.
     */
    public void getDevice(String deviceID) {
        Map<String, Object> param = new HashMap<>();
        param.put("deviceID", deviceID);
        RetBean job = this.sacHttpClient.exeForBean(API.DEVICE_DETAIL, param);

        Integer onlineState = (Integer) job.get("onlineState");
        if ((onlineState != null) && (0 == onlineState)) {
            // An offline device only delays the write by three seconds; the data written is still
            // the detail fetched before the sleep. An interrupt is printed and the flow continues.
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        getSamDevice(job);
        this.deviceMapper.update(job);

        if ((onlineState != null) && (0 == onlineState)) {
            this.deviceMapper.offlineHcsById((String) job.get("deviceID"));
        }

    }

    /**
     * Walks the online cloud devices, restoring each one's ak into akMap before syncHcs so that
     * the probes send it. Afterwards every node row from findHcs(null) is queued in one
     * syncHcsDetail call.
     */
    @Transactional(rollbackFor = SQLException.class)
    public void syncDetail() {
        Map<String, Object> map = null;
        Map<String, Object> param = new HashMap();
        param.put("hcs", "hcs");
        param.put("onlineState", "1");
        param.put("exclude ", "FaKe");
        List<Object> list = this.deviceMapper.findByMap_all(param);
        log.info("syncDetail size:{}", list.size());
        for (Object obj : list) {
            map = (Map) obj;
            log.info("syncDetail ip:{}", map.get("ip"));

            Object ak = map.get("ak");
            // setAK stores only a non-empty ak, so for a row with an empty ak this leaves any
            // earlier akMap entry as it was.
            if ((ak == null) || ("".equals(ak))) {
                setAK(map);
            } else {
                akMap.put((String) map.get("deviceID"), (String) ak);
            }
            syncHcs(map);
        }

        list = this.deviceMapper.findHcs(null);

        syncHcsDetail(list);
    }

    /**
     * The one-argument form always syncs the detail tables after probing.
     */
    public void syncHcs(Map<String, Object> param) {
        syncHcs(param, true);
    }

    /**
     * Type 1 skips probing and always uses http. Types 2 and 3 try the cached mode, then a fixed
     * order, and keep the first mode whose probe gets any reply. When sync is false, only the
     * probe runs; the probe for types 2 and 3 still replaces that device's cvs or osd rows. For
     * any other type, hcsMap is never set, so the cache entry is removed.
     */
    public void syncHcs(Map<String, Object> param, boolean sync) {
        String deviceID = (String) param.get("deviceID");
        String deviceType = String.valueOf(param.get("deviceType"));
        // For type 1, hcsMap is set before any request, so getCloud and getCloudDetail always see
        // http for these devices.
        if ("1".equals(deviceType)) {
            hcsMap.put(deviceID, HcsHp.http);
            if (sync) {
                updateByCloud(param, HcsHp.http, Hcs.vs, p5120, this.vsMapper);
                updateByCloud(param, HcsHp.http, Hcs.vm, p5120, this.vmMapper);
                updateByCloud(param, HcsHp.http, Hcs.va, p5120, this.vaMapper);
                updateDevice(param, HcsHp.http, Hcs.cluster1, Hcs.plan1, p5120);
            }
        } else if ("2".equals(deviceType)) {
            // A cached mode that still answers is kept and its protocol is written to the device
            // row. When it fails, hcsHp becomes null and the full probe order below runs.
            HcsHp hcsHp = deviceCacheService.get(DeviceCacheService.CacheKey.build(deviceID));
            if (null != hcsHp) {
                boolean reachable = updateByCloud(param, hcsHp, Hcs.cvs2, p5120, this.cvsMapper);
                if (reachable) {
                    hcsMap.put(deviceID, hcsHp);
                    updateHcsProtocol(deviceID, hcsHp);
                } else {
                    hcsHp = null;
                }
            }
            if (hcsHp == null) {
                // The probe order is https_a_en, http_a_en, https_a, http_a, https_en, http_en,
                // https, http. Each probe is an updateByCloud on cvs2, so a reply also replaces
                // the cvs rows. When none answers, the device is removed from hcsMap.
                boolean reachable = updateByCloud(param, HcsHp.https_a_en, Hcs.cvs2, p5120, this.cvsMapper);
                if (reachable) {
                    hcsMap.put(deviceID, HcsHp.https_a_en);
                    updateHcsProtocol(deviceID, HcsHp.https_a_en);
                } else {
                    reachable = updateByCloud(param, HcsHp.http_a_en, Hcs.cvs2, p5120, this.cvsMapper);
                    if (reachable) {
                        hcsMap.put(deviceID, HcsHp.http_a_en);
                        updateHcsProtocol(deviceID, HcsHp.http_a_en);
                    } else {
                        reachable = updateByCloud(param, HcsHp.https_a, Hcs.cvs2, p5120, this.cvsMapper);
                        if (reachable) {
                            hcsMap.put(deviceID, HcsHp.https_a);
                            updateHcsProtocol(deviceID, HcsHp.https_a);
                        } else {
                            reachable = updateByCloud(param, HcsHp.http_a, Hcs.cvs2, p5120, this.cvsMapper);
                            if (reachable) {
                                hcsMap.put(deviceID, HcsHp.http_a);
                                updateHcsProtocol(deviceID, HcsHp.http_a);
                            } else {
                                reachable = updateByCloud(param, HcsHp.https_en, Hcs.cvs2, p5120, this.cvsMapper);
                                if (reachable) {
                                    hcsMap.put(deviceID, HcsHp.https_en);
                                    updateHcsProtocol(deviceID, HcsHp.https_en);
                                } else {
                                    reachable = updateByCloud(param, HcsHp.http_en, Hcs.cvs2, p5120, this.cvsMapper);
                                    if (reachable) {
                                        hcsMap.put(deviceID, HcsHp.http_en);
                                        updateHcsProtocol(deviceID, HcsHp.http_en);
                                    } else {
                                        reachable = updateByCloud(param, HcsHp.https, Hcs.cvs2, p5120, this.cvsMapper);
                                        if (reachable) {
                                            hcsMap.put(deviceID, HcsHp.https);
                                            updateHcsProtocol(deviceID, HcsHp.https);
                                        } else {
                                            reachable = updateByCloud(param, HcsHp.http, Hcs.cvs2, p5120, this.cvsMapper);
                                            if (reachable) {
                                                hcsMap.put(deviceID, HcsHp.http);
                                                updateHcsProtocol(deviceID, HcsHp.http);
                                            } else {
                                                hcsMap.remove(deviceID);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // When no mode answered, offlineHcsById runs and onlineState stays "0". Otherwise the
            // cvm, cluster space and cva data are refreshed with the mode found.
            if (sync) {
                String onlineState = "0";
                hcsHp = hcsMap.get(deviceID);
                if (hcsHp != null) {
                    onlineState = "1";
                    updateByCloud(param, hcsHp, Hcs.cvm2, p5120, this.cvmMapper);
                    updateDevice(param, hcsHp, Hcs.cluster2, Hcs.plan, p5120);

                    // Modes whose name contains "_a" use the cva_ak request and the others use
                    // cva. For example, https_a_en takes cva_ak and https_en takes cva.
                    if (hcsHp.name().contains("_a")) {//AK方式访问
                        updateByCloud(param, hcsHp, Hcs.cva_ak, p5120, this.cvaMapper);
                    } else {
                        updateByCloud(param, hcsHp, Hcs.cva, p5120, this.cvaMapper);
                    }
                } else {
                    this.deviceMapper.offlineHcsById(deviceID);
                }
                // For a deviceID that contains "En0Ne", the probe outcome is written straight into
                // the row's onlineState, "1" or "0".
                if (deviceID.indexOf("En0Ne") >= 0) {
                    //按检测结果直接修改在线状态
                    Map<String, Object> oneParam = new HashMap<>();
                    oneParam.put("deviceID", deviceID);
                    oneParam.put("onlineState", onlineState);
                    this.deviceMapper.update(oneParam);
                }
            }
        } else if ("3".equals(deviceType)) {
            // Type 3 probes with osd3, tries only https_a_en and then https after the cached mode,
            // and does not call updateHcsProtocol.
            HcsHp hcsHp = deviceCacheService.get(DeviceCacheService.CacheKey.build(deviceID));
            if (null != hcsHp) {
                boolean reachable = updateByCloud(param, hcsHp, Hcs.osd3, p5120, this.osdMapper);
                if (reachable) {
                    hcsMap.put(deviceID, hcsHp);
                } else {
                    hcsHp = null;
                }
            }
            if (hcsHp == null) {
                boolean reachable = updateByCloud(param, HcsHp.https_a_en, Hcs.osd3, p5120, this.osdMapper);
                if (reachable) {
                    hcsMap.put(deviceID, HcsHp.https_a_en);
                } else {
                    reachable = updateByCloud(param, HcsHp.https, Hcs.osd3, p5120, this.osdMapper);
                    if (reachable) {
                        hcsMap.put(deviceID, HcsHp.https);
                    } else {
                        hcsMap.remove(deviceID);
                    }
                }
            }
            if (sync) {
                hcsHp = hcsMap.get(deviceID);
                if (hcsHp != null) {
                    // Type 3 refreshes ams instead of cvm, and reads space from cluster3.
                    updateByCloud(param, hcsHp, Hcs.ams3, p5120, this.amsMapper);
                    updateDevice(param, hcsHp, Hcs.cluster3, Hcs.plan, p5120);

                    if (hcsHp.name().contains("_a")) {//AK方式访问
                        updateByCloud(param, hcsHp, Hcs.cva_ak, p5120, this.cvaMapper);
                    } else {
                        updateByCloud(param, hcsHp, Hcs.cva, p5120, this.cvaMapper);
                    }

                } else {
                    this.deviceMapper.offlineHcsById(deviceID);
                }
            }
        }
        // StringUtils.isEmpty treats a null mode as empty, so the cache ends up mirroring hcsMap:
        // the entry is stored when a mode is known and removed otherwise.
        if (!StringUtils.isEmpty(hcsMap.get(deviceID))) {
            deviceCacheService.put(DeviceCacheService.CacheKey.build(deviceID), hcsMap.get(deviceID));
        } else {
            deviceCacheService.remove(DeviceCacheService.CacheKey.build(deviceID));
        }
    }

    /**
     * @param map
     * @return: boolean
     * @description： 连通性检测接口
     */
    public boolean checkDeviceOnline(Map<String, Object> map) {
        // map.get("password").toString() runs unconditionally, so the caller must supply a
        // password value. ak and sk are sent only when centerPort is present.
        ParamBuilder pber = ParamBuilder.create().putMust("deviceIP", map.get("deviceIP")).putMust("port", Integer.parseInt(map.get("port").toString()))
                .putMust("deviceType", Integer.parseInt(map.get("deviceType").toString()))
                .putOptional("userName", map.get("userName")).putOptional("password", map.get("password").toString());
        if (!StringUtils.isEmpty(map.get("centerPort"))) {
            pber.putOptional("centerPort", Integer.parseInt(map.get("centerPort").toString()));
            if (!StringUtils.isEmpty(map.get("ak"))) {
                pber.putOptional("ak", map.get("ak"));
                pber.putOptional("sk", map.get("sk"));
            }
        }
        // The third argument sets a timeout of 15000 for this one request.
        RetBean rb = this.sacHttpClient.exeForBean(API.DEVICE_ONLINE_DETECTION, pber.getData(), 15000);
        if (rb.isOK() && (map.get("deviceType").toString().equals("2") ||
                map.get("deviceType").toString().equals("3") || map.get("deviceType").toString().equals("4"))) {
            int userState = Integer.parseInt(rb.get("userState").toString());
            if (userState != 3) {
                if (map.get("deviceType").toString().equals("4")) {
                    // For type 4, the AES-stored password is turned into RSA form, because
                    // checkAKSKValid RSA-decrypts the type 4 password. The caller's map is changed
                    // in place.
                    String pwd = AESSO.decryptBase64(map.get("password").toString(), this.sacHttpClient.getAKSKOrNull().getSK());
                    map.put("password", ToolRsaUtils.encrypt(pwd));
                }
                return checkAKSKValid(map);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * @param map
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     * @description： 获取云信息
     */
    public Map<String, Object> getCloud(Map<String, Object> map) {

        // deviceID and ip are both set to deviceIP, so the hcsMap, akMap and cache entries for
        // this lookup are keyed by the IP address.
        map.put("deviceID", map.get("deviceIP"));
        map.put("ip", map.get("deviceIP"));
        String deviceType = String.valueOf(map.get("type"));
        map.put("deviceType", deviceType);

        Map<String, Object> rsMap = new HashMap<String, Object>();

        // checkDeviceOnline and checkAKSKValid rewrite password and sk, so types 2 and 3 are
        // checked on a copy. A failed check returns an empty map with no keys.
        if ("2".equals(deviceType) || "3".equals(deviceType)) {
            Map newMap = new HashMap<>();
            newMap.putAll(map);
            if (!checkDeviceOnline(newMap)) return rsMap;
        }

        //CH-PStor 判断是否在线
        if ("4".equals(deviceType)) {
            Map newMap = new HashMap<>();
            newMap.putAll(map);
            String pwd = newMap.get("password").toString();
            pwd = AESSO.decryptBase64(pwd, this.sacHttpClient.getAKSKOrNull().getSK()).trim();
            pwd = ToolRsaUtils.encrypt(pwd);
            newMap.put("password", pwd);
            if (!checkAKSKValid(newMap)) return rsMap;
            return pStorService.getCloud(map);
        }


        setAK(map);//存入HAPagent秘钥
        // With sync false, the probe still replaces cvs or osd rows and writes the protocol for
        // type 2, under the IP used as deviceID.
        syncHcs(map, false);//将HAPagent协议存入至HCSMap

        String cloudID = "";
        String cloudName = "";
        String createTime = "";
        String cloudType = "";
        String deployMode = "";

        RetList ret = null;
        HcsHp hcsHp = hcsMap.get(map.get("deviceID"));

        if (null != hcsHp) {
            if ("1".equals(deviceType)) {
                ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid1, p5120);
                if (ret != null && ret.getRet()) {
                    cloudID = (String) ret.get("name");
                    cloudName = (String) ret.get("name");
                    createTime = (String) ret.get("time");
                    // Type 1 reports the cluster name as both ID and name, and swaps commas in the
                    // time for spaces; for example "a,b" becomes "a b".
                    createTime = createTime.replace(",", " ");
                }
            } else if ("2".equals(deviceType)) {
                ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid2, p5120);
                if (ret != null && ret.getRet()) {
                    cloudID = (String) ret.get("cloud_id");
                    cloudName = (String) ret.get("cloud_id");
                    createTime = (String) ret.get("createtime");
                } else {
                    // Type 2 falls back to the cloudid3 request when cloudid2 fails.
                    ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid3, p5120);
                    if (ret != null && ret.getRet()) {
                        cloudID = (String) ret.get("cloud_id");
                        cloudName = (String) ret.get("cloud_id");
                        createTime = (String) ret.get("createtime");
                    }
                }
            } else if ("3".equals(deviceType)) {
                ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid3, p5120);
                if (ret != null && ret.getRet()) {
                    cloudID = (String) ret.get("cloud_id");
                    cloudName = (String) ret.get("cloud_id");
                    createTime = (String) ret.get("createtime");
                }
            }
            if (ret != null && ret.getRet()) {
                // clustertype is preferred over cloud_type. When no request succeeded, every field
                // stays "" while type is still filled.
                if (!StringUtils.isEmpty(ret.get("clustertype"))) {
                    cloudType = ret.get("clustertype").toString();
                } else if (!StringUtils.isEmpty(ret.get("cloud_type"))) {
                    cloudType = ret.get("cloud_type").toString();
                }
                if (!StringUtils.isEmpty(ret.get("deploy_mode"))) {
                    deployMode = ret.get("deploy_mode").toString();
                }
            }
        }
        rsMap.put("cloudType", cloudType);
        rsMap.put("deployMode", deployMode);
        rsMap.put("type", Integer.parseInt(deviceType));
        rsMap.put("cloudID", cloudID);
        rsMap.put("cloudName", cloudName);
        rsMap.put("createTime", createTime);
        return rsMap;
    }

    /**
     * @param map
     * @return: java.util.Map<java.lang.String, java.lang.Object>
     * @description： 获取云类型和部署模式
     */
    public Map<String, Object> getCloudDetail(Map<String, Object> map) {

        // Like getCloud but with no online or AKSK check, and only for types 1 to 3. Type 4 and
        // any other type get empty cloudType and deployMode.
        map.put("deviceID", map.get("deviceIP"));
        map.put("ip", map.get("deviceIP"));
        String deviceType = (String) map.get("type");
        map.put("deviceType", deviceType);

        Map<String, Object> rsMap = new HashMap<String, Object>();
        String cloudType = "";
        String deployMode = "";
        if ("1".equals(deviceType) || "2".equals(deviceType) || "3".equals(deviceType)) {
            setAK(map);//存入HAPagent秘钥
            syncHcs(map, false);//将HAPagent协议存入至HCSMap

            RetList ret = null;
            HcsHp hcsHp = hcsMap.get(map.get("deviceID"));

            if (null != hcsHp) {
                if ("1".equals(deviceType)) {
                    ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid1, p5120);
                } else if ("2".equals(deviceType)) {
                    ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid2, p5120);
                    if (ret == null || !ret.getRet())
                        ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid3, p5120);
                } else if ("3".equals(deviceType)) {
                    ret = CliHttp.me().exeForList((String) map.get("deviceIP"), hcsHp, Hcs.cloudid3, p5120);
                }

                if (ret != null && ret.getRet()) {
                    if (!StringUtils.isEmpty(ret.get("clustertype"))) {
                        cloudType = ret.get("clustertype").toString();
                        // For type 1, any non-empty clustertype is reported as cloudType "1".
                        if (deviceType.equals("1")) {
                            cloudType = "1";
                        }
                    } else if (!StringUtils.isEmpty(ret.get("cloud_type"))) {
                        cloudType = ret.get("cloud_type").toString();
                    }
                    if (!StringUtils.isEmpty(ret.get("deploy_mode"))) {
                        deployMode = ret.get("deploy_mode").toString();
                    }
                }
            }
        }
        rsMap.put("cloudType", cloudType);
        rsMap.put("deployMode", deployMode);
        return rsMap;
    }

    /**
     * @description： 获取HAPagent相关数据 以list的方式存储在数据库
     * @parameter： [list]
     * @return: void
     */
    public void syncHcsDetail(List<Object> list) {
        log.info("syncHcsDetail size:{}", list.size());

        // A new 10-thread pool of this call's own is created and shut down right after submission
        // without waiting, so this method returns before the tasks finish.
        ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_FIX_SIZE);

        for (Object obj : list) {
            try {
                // An exception thrown inside a task is logged there. The catch below only covers
                // submission failures.
                executor.submit(new Callable<Object>() {

                    // Runs one node sync per task. Each task reads hcsMap on its own thread.
                    public Void call() throws Exception {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        try {
                            syncHcsDetailTask(map);
                        } catch (Exception e) {
                            log.error("syncHcsDetail ip:{} failed", map.get("ip"), e);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        executor.shutdown();
    }

    /**
     * Picks the port by exact type: 100, 200 and 300 use p5119, and every other type uses p5120.
     * Unknown types log and then do nothing.
     */
    public void syncHcsDetailTask(Map<String, Object> map) {
        boolean reachable = false;
        String deviceType = (String) map.get("deviceType");
        String port;
        if ("100".equals(deviceType) || "200".equals(deviceType) || "300".equals(deviceType)) {
            port = p5119;
        } else {
            port = p5120;
        }

        log.info("syncHcsDetail ip:{},port:{}", map.get("ip"), port);

        // Types 100 and 101 are read over SNMP. The sysinfo read decides reachability, and only a
        // reachable node gets disk, partition, volume and deviceinfo rows.
        if ("100".equals(deviceType) || "101".equals(deviceType)) {
            String ip = (String) map.get("ip");
            String cloud_id = (String) map.get("cloud_id");
            reachable = snmpdataOneToDB(ip, cloud_id, sysinfoSnmpService, sysinfoMapper);
            if (reachable) {
                snmpdataToDB(ip, cloud_id, diskSnmpService, diskMapper);
                snmpdataToDB(ip, cloud_id, partitionSnmpService, partitionMapper);
                snmpdataToDB(ip, cloud_id, volume1SnmpService, volume1Mapper);
                snmpdataOneToDB(ip, cloud_id, deviceinfoSnmpService, deviceinfoMapper);

                if ("100".equals(deviceType)) {
                    // Type 100 also reads netcards over HTTP with the fixed http_a mode and the
                    // netcard1 and bond_info1 requests, and then the model from the node's web
                    // page.
                    updateNetcard(map, HcsHp.http_a, Hcs.netcard1, Hcs.bond_info1, port);
                    updateDevicemodel(ip, cloud_id, deviceinfoMapper);//获取一体机子机型号
                }
            }
        } else if ("200".equals(deviceType) || "201".equals(deviceType)) {

            // Server and host nodes need their cloud's mode in hcsMap under cloud_id. A node whose
            // cloud has not been probed in this process is skipped.
            HcsHp hcsHp = hcsMap.get(map.get("cloud_id"));
            if (hcsHp != null) {

                // The disk request doubles as the reachability check for the rest of the node's
                // data.
                reachable = updateByServerIp(map, hcsHp, Hcs.disk, port, this.diskMapper);
                if (reachable) {
                    updateByServerIp(map, hcsHp, Hcs.partition, port, this.partitionMapper);
                    updateNetcard(map, hcsHp, Hcs.netcard, Hcs.bond_info, port);

                    updateDBSerone(map, hcsHp, Hcs.sys_info, port, this.sysinfoMapper);
                    updateDBSerone(map, hcsHp, Hcs.device_info, port, this.deviceinfoMapper);
                    if ("200".equals(deviceType)) {
                        updateByServerIp(map, hcsHp, Hcs.volume2, port, this.volume2Mapper);
                        updateDevicemodel((String) map.get("ip"), (String) map.get("cloud_id"), deviceinfoMapper);//获取服务器子机型号
                    }
                }
            }
        } else if ("300".equals(deviceType) || "301".equals(deviceType)) {
            HcsHp hcsHp = hcsMap.get(map.get("cloud_id"));
            if (hcsHp != null) {
                reachable = updateByServerIp(map, hcsHp, Hcs.disk, port, this.diskMapper);
                if (reachable) {
                    updateByServerIp(map, hcsHp, Hcs.partition, port, this.partitionMapper);
                    updateNetcard(map, hcsHp, Hcs.netcard, Hcs.bond_info, port);

                    updateDBSerone(map, hcsHp, Hcs.sys_info, port, this.sysinfoMapper);
                    updateDBSerone(map, hcsHp, Hcs.device_info, port, this.deviceinfoMapper);
                    if ("300".equals(deviceType))
                        updateByServerIp(map, hcsHp, Hcs.volume3, port, this.volume3Mapper);
                }
            }
        }
    }

    /**
     * @param param
     * @param hcsHp
     * @param hcs
     * @param port
     * @param mapper
     * @return: boolean
     * @description： 根据ip获取cloud_id设置
     */
    public boolean updateByCloud(Map<String, Object> param, HcsHp hcsHp, Hcs hcs, String port, IMapper mapper) {
        RetList ret = null;
        ParamBuilder map = null;
        JSONArray list = null;

        // akMap's entry for this deviceID goes with the request, and is null when none was stored.
        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs, port, akMap.get(param.get("deviceID")));
        if (ret == null || !ret.hasRet()) {//获取失败。只有在线才返回true。
            return false;
        }
        if (ret.getRet()) {
            mapper.deleteById((String) param.get("deviceID"));
            list = ret.getList("list");
            if (list != null && list.size() >= 1) {
                map = ParamBuilder.create();
                map.putMust("cloud_id", param.get("deviceID"));
                map.putMust("list", list);
                mapper.insertBatch(map.getData());
            }
        }
        return true;
    }

    /**
     * @param param
     * @param hcsHp
     * @param hcs
     * @param port
     * @param mapper
     * @return: boolean
     * @description： 根据ip获取cloud_id，服务地址列表信息插入volume、disk、partition数表中
     */
    public boolean updateByServerIp(Map<String, Object> param, HcsHp hcsHp, Hcs hcs, String port, IMapper mapper) {
        RetList ret = null;
        ParamBuilder map = null;
        JSONArray list = null;

        // No access key is sent for node-level requests.
        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs, port);
        if (ret == null || !ret.hasRet()) {//获取失败。只有在线才返回true。
            return false;
        }
        if (ret.getRet()) {
            mapper.deleteById((String) param.get("ip"));
        }

        list = ret.getList("list");
        if (list != null && list.size() >= 1) {
            map = ParamBuilder.create();
            map.putMust("cloud_id", param.get("cloud_id"));
            map.putMust("server_ip", param.get("ip"));
            map.putMust("list", list);
            mapper.insertBatch(map.getData());
        }
        return true;
    }

    /**
     * @param param
     * @param hcsHp
     * @param hcs1
     * @param hcs2
     * @param port
     * @return: boolean
     * @description： 获取HCS网卡参数设置
     */
    public boolean updateNetcard(Map<String, Object> param, HcsHp hcsHp, Hcs hcs1, Hcs hcs2, String port) {
        RetList ret = null;
        ParamBuilder map = null;
        JSONArray list = null;

        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs1, port);
        if (ret != null && ret.hasRet()) {
            if (ret.getRet()) {
                this.netcardMapper.deleteById((String) param.get("ip"));
            }

            list = ret.getList("list");
            if (list != null && list.size() >= 1) {
                map = ParamBuilder.create();
                map.putMust("cloud_id", param.get("cloud_id"));
                map.putMust("server_ip", param.get("ip"));
                map.putMust("list", list);
                if ("netcard1".equals(hcs1.name())) {
                    this.netcardMapper.insertBatch1(map.getData());
                } else {
                    this.netcardMapper.insertBatch(map.getData());
                }
            }
        }

        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs2, port);
        if (ret != null && ret.hasRet()) {
            list = ret.getList("list");
            if (list != null && list.size() >= 1) {
                map = ParamBuilder.create();
                map.putMust("cloud_id", param.get("cloud_id"));
                map.putMust("server_ip", param.get("ip"));
                map.putMust("list", list);

                // The bond_info1 request uses insertBondBatch1. Other bond requests insert and
                // then update the same batch.
                if ("bond_info1".equals(hcs2.name())) {
                    this.netcardMapper.insertBondBatch1(map.getData());
                } else {
                    this.netcardMapper.insertBatch(map.getData());
                    this.netcardMapper.updateBatch(map.getData());
                }
                // The result reflects only the bond request: true when it returned a non-empty
                // list, whatever the netcard request did.
                return true;
            }
        }
        // Also reached when the bond reply is empty, even if netcard rows were just rewritten.
        return false;
    }

    /**
     * @param param
     * @param hcsHp
     * @param hcs
     * @param port
     * @param mapper
     * @return: boolean
     * @description： 获取HCS的单条信息（如sys_info、device_info）并存储
     */
    public boolean updateDBSerone(Map<String, Object> param, HcsHp hcsHp, Hcs hcs, String port, IMapper mapper) {
        RetList ret = null;
        Map<String, Object> map = null;
        JSONArray list = null;

        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs, port);
        if (ret != null && ret.getRet()) {
            map = ret;
            map.put("cloud_id", param.get("cloud_id"));
            map.put("server_ip", param.get("ip"));

            if (mapper.update(map) == 0) {
                mapper.insert(map);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param deviceID
     * @param hcsHp
     * @return: void
     * @description： 在device表中记录HCS的协议http/https
     */
    public void updateHcsProtocol(String deviceID, HcsHp hcsHp) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceID", deviceID);
        map.put("protocol", hcsHp.getProtocol());

        this.deviceMapper.update(map);
    }

    /**
     * @param param
     * @param hcsHp
     * @param hcs1
     * @param hcs2
     * @param port
     * @return: void
     * @description： 从集群信息中获取总空间和空余空间并更新device表
     */
    public void updateDevice(Map<String, Object> param, HcsHp hcsHp, Hcs hcs1, Hcs hcs2, String port) {
        RetList ret = null;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deviceID", param.get("deviceID"));

        ret = CliHttp.me().exeForList((String) param.get("ip"), hcsHp, hcs1, port, akMap.get(param.get("deviceID")));
        double free_space = 0;
        double total_space = 0;
        if (ret != null && ret.getRet()) {
            // cluster1 values are multiplied by 1024 twice; for example "2.5" becomes 2621440.0. A
            // missing or empty value stays 0, and both fields are always set on success. Other
            // cluster requests pass the reply values through unchanged.
            if ("cluster1".equals(hcs1.name())) {//V系列freeSpace需要取cluster中的值
                String free_spaceStr = (String) ret.get("free_space");
                if (free_spaceStr != null && !"".equals(free_spaceStr)) {
                    free_space = ToolNumber.toDouble(free_spaceStr) * 1024 * 1024;
                }
                String total_spaceStr = (String) ret.get("total_space");
                if (total_spaceStr != null && !"".equals(total_spaceStr)) {
                    total_space = ToolNumber.toDouble(total_spaceStr) * 1024 * 1024;
                }
                map.put("freeSpace", free_space);
                map.put("totalSpace", total_space);
            } else {
                map.put("freeSpace", ret.get("free_space"));
                map.put("totalSpace", ret.get("total_space"));
            }
        }

        this.deviceMapper.update(map);
    }

    /**
     * @param ip
     * @param cloud_id
     * @param mapper
     * @return: void
     * @description： 获取子机型号
     */
    public void updateDevicemodel(String ip, String cloud_id, IMapper mapper) {
        Map<String, Object> map = null;

        // The model is the text between the marker "/></div><h1>" (12 characters, hence i + 12)
        // and the next "&nbsp;". For "<img/></div><h1>ABC&nbsp;" it is "ABC".
        ToolHttpClient.HttpResult r = ToolHttpClient.doGetSSL("https://" + ip + ":2004");
        String type = r.getResult();
        try {

            // Only a 200 status is parsed. Any other status leaves the model as it was without
            // logging.
            if (r.getStatus() == 200) {
                int i = type.indexOf("/></div><h1>");
                // A marker at index 0 is ignored. A page with no "&nbsp;" after the marker makes
                // substring throw, which lands in the catch and is only logged at debug level.
                if (i >= 1) {
                    type = type.substring(i + 12);
                    type = type.substring(0, type.indexOf("&nbsp;"));
                    if (type == null || "".equals(type)) {
                        return;
                    }
                    map = new HashMap<String, Object>();
                    map.put("cloud_id", cloud_id);
                    map.put("server_ip", ip);
                    map.put("devicemodel", type);
                    mapper.update(map);
                }
            }
        } catch (Exception e) {
            log.debug("https://{}:2004 is {}", ip, type);
        }
    }

    /**
     * 通过SNMP协议获取信息
     *
     * @param ip
     * @param cloud_id
     * @param
     * @param
     * @return
     */
    public boolean snmpdataToDB(String ip, String cloud_id, ISnmpService snmpService, IMapper mapper) {
        log.debug("snmpdataToDB is null:{},{},{},{}", ip, cloud_id, snmpService, mapper);
        try {
            List list = (List) snmpService.getInfo(ip, cloud_id);
            if (list == null || list.size() < 1) {
                return false;
            }
            mapper.deleteById(ip);
            for (Object obj : list) {
                mapper.insert(obj);
            }
        } catch (Exception e) {
            log.debug("snmpdataToDB is null:{},{},{},{}:{}", ip, cloud_id, snmpService, mapper, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * The single-record form: the SNMP result must be a Map, and it is upserted. A null result or
     * any exception returns false, which for sysinfo marks the node unreachable.
     */
    public boolean snmpdataOneToDB(String ip, String cloud_id, ISnmpService snmpService, IMapper mapper) {
        try {
            Map map = (Map) snmpService.getInfo(ip, cloud_id);
            if (map == null) {
                return false;
            }
            if (mapper.update(map) == 0) {
                mapper.insert(map);
            }
        } catch (Exception e) {
            log.debug("snmpdataOneToDB is null:{},{},{},{}:{}", ip, cloud_id, snmpService, mapper, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * @param in
     *
     * @return
     * @throws Exception
     */
    public List<Map> impDeviceByCSV(InputStream in) throws Exception {
        Map zoneMap = multiLineService.netZoneList();
        List<Map> zoneList = (List) zoneMap.get("list");
        boolean isPstorSupport = SacConfigTools.isPstorSupport();
        List<Map> deviceList = new ArrayList<>();
        CsvReader reader = new CsvReader(in, Charset.forName("GBK"));
        reader.readHeaders();
        while (reader.readRecord()) {
            ParamBuilder deviceParam = ParamBuilder.create();
            String deviceTypeStr = String.valueOf(reader.get(1));//用于判断是什么设备

            // Each record must have exactly 20 columns: name, type, ip, port, objPort, user,
            // password, ak, sk, standby, manager, manufacture, location, description, the HTTP
            // upload and download picture ports, kmsPssPort, the HTTPS upload and download picture
            // ports, and netZoneID.
            if (reader.getColumnCount() != 20) {//判断读取的csv文件的列数是否正确

                return null;
            }

            // 依次判断各字段的格式规范，不规范则返回null.
            if (StringUtils.isEmpty(reader.get(0))) {

                return null;
            }
            if (StringUtils.isEmpty(reader.get(2)) || (!ToolRegex.validateRegex("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$", reader.get(2)))) {

                return null;
            }
            // Optional port columns must match 0 to 65535 without leading zeros. The later checks
            // reject "0", so the accepted range is 1 to 65535.
            if (!StringUtils.isEmpty(reader.get(4)) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(4)))) {

                return null;
            }
            if (!StringUtils.isEmpty(reader.get(14)) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(14)))) {

                return null;
            }
            if ((!StringUtils.isEmpty(reader.get(15))) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(15)))) {

                return null;
            }
            if ((!StringUtils.isEmpty(reader.get(16))) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(16)))) {

                return null;
            }
            if ((!StringUtils.isEmpty(reader.get(17))) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(17)))) {

                return null;
            }
            if ((!StringUtils.isEmpty(reader.get(18))) && (!ToolRegex.validateRegex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$", reader.get(18)))) {

                return null;
            }
            if (!StringUtils.isEmpty(reader.get(4)) && reader.get(4).equals("0")) {
                return null;
            }
            if (!StringUtils.isEmpty(reader.get(14)) && reader.get(14).equals("0")) {
                return null;
            }
            if (!StringUtils.isEmpty(reader.get(15)) && reader.get(15).equals("0")) {
                return null;
            }
            if (!StringUtils.isEmpty(reader.get(16)) && reader.get(16).equals("0")) {
                return null;
            }
            if (!StringUtils.isEmpty(reader.get(17)) && reader.get(17).equals("0")) {
                return null;
            }
            if (!StringUtils.isEmpty(reader.get(18)) && reader.get(18).equals("0")) {
                return null;
            }
            // Column 3 only has to be digits; no range is enforced, so "70000" passes.
            if (!StringUtils.isEmpty(reader.get(3)) && (!ToolRegex.validateRegex("^[0-9]\\d*$", reader.get(3)))) {

                return null;
            }
            if (StringUtils.isEmpty(reader.get(1)) || (!ToolRegex.validateRegex("^[0-9]\\d*$", reader.get(1)))) {//DeviceType不能为空

                return null;
            }
            // Type 4 rows are refused when the configuration reports no pStor support.
            if (Integer.parseInt(reader.get(1)) == 4 && !isPstorSupport) {
                return null;
            }
            // User name and password must be non-empty and contain only digits, Latin letters, CJK
            // ideographs from U+4E00 to U+9FA5, and the listed punctuation. Spaces are refused.
            if (StringUtils.isEmpty(reader.get(5)) || (!ToolRegex.validateRegex("^[0-9a-zA-Z\\u4e00-\\u9fa5\\~\\`\\!\\@\\#\\$\\%\\^\\&\\*" +
                    "\\(\\)\\-\\_\\+\\=\\{\\}\\[\\]\\;\\|\\<\\>\\,\\.\\?\\/\\:]+$", reader.get(5)))) {
                return null;
            }
            if (StringUtils.isEmpty(reader.get(6)) || (!ToolRegex.validateRegex("^[0-9a-zA-Z\\u4e00-\\u9fa5\\~\\`\\!\\@\\#\\$\\%\\^\\&\\*" +
                    "\\(\\)\\-\\_\\+\\=\\{\\}\\[\\]\\;\\|\\<\\>\\,\\.\\?\\/\\:]+$", reader.get(6)))) {
                return null;
            }
            DeviceType deviceType = DeviceType.findByType(deviceTypeStr);
            // An unknown type is sent as 0 (the callers report that row), so its checks below read 0.
            int type = deviceType == null ? 0 : deviceType.getType();
            // The CSV flag is inverted into the stored code: "1" becomes 2, and anything else,
            // including empty, becomes 1.
            String standby = reader.get(9);
            if ("1".equals(standby)) {
                standby = "2";
            } else {
                standby = "1";
            }
            // netZoneID stays 0 unless column 19 exactly matches a netZoneID in the zone list,
            // compared as text.
            int netZoneID = 0;
            for (Map map : zoneList) {
                System.out.println(map.get("netZoneID"));
                System.out.println(reader.get(19));
                if (map.get("netZoneID").toString().equals(reader.get(19).toString())) {
                    netZoneID = Integer.parseInt(reader.get(19));
                }
            }
            // An empty port column takes the type's default port, or "0" for an unknown type.
            deviceParam.putMust("deviceName", reader.get(0)).putMust("deviceType", deviceType == null ? 0 : Integer.parseInt(deviceTypeStr))
                    .putMust("ip", reader.get(2)).putMust("port", ToolNumber.toInteger(ToolString.ifEmpty(reader.get(3),
                    deviceType == null ? "0" : deviceType.getPort()))).putOptional("userName", reader.get(5)).
                    putOptional("password", reader.get(6)).putOptional("ak", reader.get(7)).putOptional("sk", reader.get(8)).
                    putOptional("standby", ToolNumber.toInteger(standby)).putOptional("deviceManager", reader.get(10)).
                    putOptional("manufacture", reader.get(11)).putOptional("location", reader.get(12)).
                    putOptional("description", reader.get(13)).putOptional("picUploadPort", StringUtils.isEmpty(reader.get(14)) ? null : reader.get(14))
                    .putOptional("picDownloadPort", StringUtils.isEmpty(reader.get(15)) ? null : reader.get(15))
                    .putOptional("netZoneID", netZoneID);
            // Types 1 and 5 send a null objPort, and every other type sends column 4 as text.
            if (type != 1 &&
                    type != 5) {
                deviceParam.putOptional("objPort", reader.get(4));
            } else {
                deviceParam.putOptional("objPort", null);
            }
            if ((type == 4)) {
                deviceParam.putOptional("kmsPssPort", StringUtils.isEmpty(reader.get(16)) ? null : reader.get(16));
            }
            // Types 2 and 6 may fill either the HTTPS picture ports (17, 18) or the HTTP ones (14,
            // 15), not both. For example, column 14 "8080" with column 17 "8443" rejects the
            // import.
            if ((type == 2 || type == 6) &&
                    (((!StringUtils.isEmpty(reader.get(17))) || (!StringUtils.isEmpty(reader.get(18))))
                            && ((!StringUtils.isEmpty(reader.get(14))) || (!StringUtils.isEmpty(reader.get(15)))))) {
                return null;
            }

            if ((type == 2 || type == 3
                    || type == 4 || type == 6)) {
                deviceParam.putOptional("picUploadPortHttps", StringUtils.isEmpty(reader.get(17)) ? null : reader.get(17))
                        .putOptional("picDownloadPortHttps", StringUtils.isEmpty(reader.get(18)) ? null : reader.get(18));
            }

            deviceList.add(deviceParam.getData());
        }
        reader.close();
        return deviceList;
    }

    /**
     * @param map
     * @return boolean
     * @Description AKSK有效性校验
     */
    public boolean checkAKSKValid(Map<String, Object> map) {
        if (!StringUtils.isEmpty(map.get("sk"))) {
            String sk = AESSO.decryptBase64(map.get("sk").toString(), this.sacHttpClient.getAKSKOrNull().getSK());
            map.put("sk", sk.trim());
        }
        if (!map.get("deviceType").toString().equals("2") && !map.get("deviceType").toString().equals("3")) {
            // Type 4 fetches the device's keys with the fixed user "admin" and the RSA-decrypted
            // password. Types other than 2, 3 and 4 always end false.
            if (map.get("deviceType").toString().equals("4")){
                String pwd = map.get("password").toString();
                pwd = ToolRsaUtils.decrypt(pwd);
                RetBean rb = ASWHttp.getAKSK(map.get("deviceIP").toString(),"admin" ,pwd);
                if (null != rb && rb.isOK()) {
                    String akRo = rb.get("accessKey").toString();
                    String skRo = rb.get("secretKey").toString();
                    if (map.get("ak").equals(akRo) && map.get("sk").equals(skRo)) {
                        log.info("Pstor Device online" + map.get("deviceIP").toString());
                        return true;
                    }
                }
            }
        } else {
            List<Hcs> hcses = new ArrayList<>();
            RetList userKeys;
            //判断2.2和2.0
            if (map.get("deviceType").toString().equals("2")) {
                hcses.add(Hcs.getAKSK2_2_0);
                hcses.add(Hcs.getAKSK2);
                userKeys = CliHttp.me().exeForListCloud2(map.get("deviceIP").toString(), hcses, p5120,
                        ParamBuilder.create().putMust("loginId", map.get("ak")).putMust("username", map.get("userName")).getData());
            } else {
                hcses.add(Hcs.getAKSK3);
                hcses.add(Hcs.getAKSK3_0_1);
                userKeys = CliHttp.me().exeForListCloud3(map.get("deviceIP").toString(), hcses, p5120,
                        ParamBuilder.create().putMust("loginId", map.get("ak")).putMust("username", map.get("userName")).getData());
            }
            if (null != userKeys && userKeys.isOK()) {
                // The reply's ret must equal the string "true"; an OK status alone is not enough.
                if (!StringUtils.isEmpty(userKeys.get("ret")) && userKeys.get("ret").equals("true")) {
                    String akRo = userKeys.get("access_key").toString();
                    String skRo = userKeys.get("secret_key").toString();
                    //若成功获取到对应的AKSK,输入的AKSK要与返回的对应
                    if (map.get("ak").equals(akRo) && map.get("sk").equals(skRo)) {
                        return true;
                    }
                }
            }
        }
        log.info("Device offline" + map.get("deviceIP").toString());
        return false;
    }


    /**
     * @param deviceID
     * @return true:支持按码率转码
     */
    public boolean isPstorNew(String deviceID){
        if (!StringUtils.isEmpty(pstorDevMap.get(deviceID))){
            return pstorDevMap.get(deviceID) != 0 ;
        }else {
            ParamBuilder deviceParam = ParamBuilder.create().putMust("deviceID",deviceID);
            RetBean deviceRb = this.sacHttpClient.exeForBean(API.DEVICE_DETAIL,deviceParam.getData());
            if (deviceRb.get("deviceType").toString().equals("4")){
                AKSK sacAksk = this.sacHttpClient.getAKSKOrNull();

                String skSrc = AESSO.decryptBase64(deviceRb.getString("secretKey"), sacAksk.getSK());
                AKSK pstorAksk = new AKSK(deviceRb.getString("accessKey"), skSrc);
                RetVal retVal = poolPstorService.pstorCloudAbility(deviceRb.get("ip").toString(), "", pstorAksk);
                if (retVal != null && retVal.isTrue("status")){
                    Map dataMap = (Map) retVal.get("data");
                    if (!StringUtils.isEmpty(dataMap)){
                        Object obj = dataMap.get("Ability");
                        if (!StringUtils.isEmpty(obj)){
                            Object objCloudAbility = ((Map) obj).get("CloudAbility");
                            if (!StringUtils.isEmpty(objCloudAbility)){
                                Object TranscodingByRateSupport = ((Map) objCloudAbility).get("TranscodingByRateSupport");
                                // Support means Ability.CloudAbility.TranscodingByRateSupport
                                // equals "1" as text. Any missing level or other value caches 0
                                // for this device.
                                if (!StringUtils.isEmpty(TranscodingByRateSupport) && TranscodingByRateSupport.toString().equals("1")){
                                    pstorDevMap.put(deviceID, 1);
                                    return true;
                                }
                            }
                        }
                    }
                }
                pstorDevMap.put(deviceID, 0);
                return false;
            }else {
                // A device that is not type 4 returns false without caching, so each call repeats
                // the platform request.
                return false;
            }
        }
    }

    /**
     * @param deviceIP
     * @param deviceAK
     * @param deviceType
     * @return 内外网IP列表
     */
    public List<String> getIpList(String deviceIP,String deviceAK,String deviceType){
        List<String> ipList = new ArrayList<>();
        List<Hcs> hcses = new ArrayList<>();
        hcses.add(Hcs.get_ip_list_2);
        hcses.add(Hcs.get_ip_list_3);
        RetList list = null;
        if (deviceType.equals("2")){
            list = CliHttp.me().exeForListCloud2(deviceIP, hcses, p5120,
                    ParamBuilder.create().putMust("loginId", deviceAK).getData());
        }else if (deviceType.equals("3")){
            list = CliHttp.me().exeForListCloud3(deviceIP, hcses, p5120,
                    ParamBuilder.create().putMust("loginId", deviceAK).getData());
        }
        if (null != list && list.getRet()){
            JSONArray dataArray = list.getJSONArray("list");
            for (int m = 0; m < dataArray.size(); m++){
                JSONObject job = dataArray.getJSONObject(m);
                if (!StringUtils.isEmpty(job.get("in_addr"))){
                    ipList.add(job.get("in_addr").toString().substring(0, job.get("in_addr").toString().indexOf(":")));
                }
                if (!StringUtils.isEmpty(job.get("out_addr"))){
                    ipList.add(job.get("out_addr").toString().substring(0, job.get("out_addr").toString().indexOf(":")));
                }
            }
        }
        return ipList;
    }
}

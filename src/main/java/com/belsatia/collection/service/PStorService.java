/*
 * Refreshes PStor device data from the devices themselves and derives a cluster ID for a PStor
 * host. syncPStorDetail reads the port from config, takes the given device list or the online
 * type-4 devices, and hands each device to a five-thread pool. Each task decrypts the stored sk
 * with the platform SK, then replaces the device's storage-space rows and updates its free and
 * total space. getCloud uses a separate port setting and builds the cluster ID by joining the MAC
 * addresses of the host's network cards.
 */
package com.belsatia.collection.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.collection.dao.ConfigMapper;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.IMapper;
import com.belsatia.collection.dao.StoragespaceMapper;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.pStor.AKSK;
import com.belsatia.platform.pStor.ASWHttp;
import com.belsatia.platform.pStor.PStor;
import com.belsatia.platform.service.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * PStor存储服务类
 */
@Component
public class PStorService extends BaseService {
	private static final Logger log = LoggerFactory.getLogger(PStorService.class);

	/** 定时任务线程池大小 */
	public static final int THREAD_POOL_FIX_SIZE = 5;
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private ASWHttp pStorHttp;

	@Autowired
	private DeviceMapper deviceMapper;
	@Autowired
	private ConfigMapper configMapper;
	@Autowired
	private StoragespaceMapper storagespaceMapper;

	/**
	 * Passing null makes the overload load the device list from the database.
	 */
	public void syncPStorDetail() {
		syncPStorDetail(null);
	}

	/** 同步设备详情，未传列表时取在线的PStor设备 */
	public void syncPStorDetail(List<Object> list) {
		// The pstor_port config value is read once and shared by every task of this run.
		Map<String, Object> config = configMapper.getById("pstor_port");
		final Object port = config.get("value");
		Map<String, Object> param = new HashMap<String, Object>();
		// Without a list, only devices stored with deviceType "4" and onlineState "1" are synced.
		if (list == null) {
			param.put("deviceType", "4");
			param.put("onlineState", "1");
			param.put("exclude ", "FaKe");
			list = deviceMapper.findByMap(param);
		}

		log.info("syncPStorDetail size:{}", list.size());
		// Each call has a pool of its own. shutdown lets the submitted tasks finish, but this
		// method returns without waiting for them.
		ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_FIX_SIZE);
		for (final Object obj : list) {
			try {
				// Each task catches and logs its own exception, so one failing device does not
				// stop the others.
				executor.submit(new Callable<Object>() {
					@Override
					public Void call() throws Exception {
						@SuppressWarnings("unchecked")
						Map<String, Object> map = (Map<String, Object>) obj;
						try {
							syncPStorDetailTask(port, map);
						} catch (Exception e) {
							log.error("syncPStorDetail ip:{} failed", map.get("ip"), e);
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

	/** 单个设备同步详情 */
	public void syncPStorDetailTask(Object port, Map<String, Object> map) {
		log.info("syncPStorDetail ip:{}", map.get("ip"));
		Object ak = map.get("ak");
		// A device with no ak or no sk is skipped without a log entry.
		if (ak == null || "".equals(ak)) {
			return;
		}
		String skSrc = (String) map.get("sk");
		if (skSrc == null || "".equals(skSrc)) {
			return;
		}
		// Without platform AK/SK nothing is updated; sk is decrypted and port is put into the map
		// first because both HTTP calls below build their credentials and address from the map.
		AKSK aksk = sacHttpClient.getAKSKOrNull();
		if (aksk != null) {
			skSrc = AESSO.decryptBase64(skSrc, aksk.getSK());
			map.put("sk", skSrc);
			map.put("port", port);
			// 单个设备删除然后插入本地库
			updateById(map,PStor.STORAGESPACELIST, storagespaceMapper);
			// 更新容量
			updateDevice(map,  PStor.CLUSTERRESOURCE, storagespaceMapper);
		}
	}

	/**
	 * 根据设备ID更新磁盘
	 */
	public boolean updateById(Map<String, Object> param,  PStor stor,
			IMapper mapper) {
		RetList ret = null;
		ParamBuilder map = null;
		JSONArray list = null;
		// ak, sk, ip and port are cast to String, so the map must hold them as strings.
		ret = pStorHttp.exeForList(stor,
				new AKSK((String) param.get("ak"), (String) param.get("sk")),(String) param.get("ip"), (String) param.get("port"));
		if (ret != null && ret.isOK()) {
			list = ret.getList("StorageSpaceList");
			// Old rows are deleted and the new list inserted only when the response lists at least
			// one storage space; a failed or empty response keeps the existing rows and returns
			// false.
			if (list != null && list.size() >= 1) {
				// 删除
				mapper.deleteById((String) param.get("deviceID"));
				// 添加
				map = ParamBuilder.create();
				// Inserted rows are keyed by cloud_id set to the device ID, the same ID that
				// deleteById removes.
				map.putMust("cloud_id", param.get("deviceID"));
				map.putMust("list", list);
				mapper.insertBatch(map.getData());
				return true;
			}
		}
		return false;
	}

	/** 根据设备ID更新设备 */
	public void updateDevice(Map<String, Object> param, PStor stor,
			IMapper mapper) {
		RetList ret = null;
		// The update map carries only deviceID, freeSpace and totalSpace.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deviceID", param.get("deviceID"));
		ret = pStorHttp.exeForList(stor,
				new AKSK((String) param.get("ak"), (String) param.get("sk")),(String) param.get("ip"), (String) param.get("port"));
		// When the request fails, the device's stored capacity stays unchanged.
		if (ret != null && ret.isOK()) {

			map.put("freeSpace", ret.get("freeSpace"));
			map.put("totalSpace", ret.get("totalSpace"));
			deviceMapper.update(map);
		}
	}

	/**  获取集群信息 */
	public Map<String, Object> getCloud(Map<String, Object> map) {
		// This uses the pstor_com_port setting, a different config key from the pstor_port used by
		// the detail sync.
		Map<String, Object> config = configMapper.getById("pstor_com_port");
		Object pStorPort = config.get("value");

		/***** 解密 start ******/
		Object ak = map.get("ak");
		// The decrypted key is stored under "skSrc", so "sk" keeps its stored form; the
		// network-card request below reads "skSrc", which stays unset here when ak, sk or platform
		// AK/SK is missing.
		if (ak != null && !"".equals(ak)) {
			String skSrc = (String) map.get("sk");
			if (skSrc != null && !"".equals(skSrc)) {
				AKSK aksk = sacHttpClient.getAKSKOrNull();
				if (aksk != null) {
					skSrc = AESSO.decryptBase64(skSrc, aksk.getSK());
					map.put("skSrc", skSrc);
				}
			}
		}
		/***** 解密 end ******/

		Map<String, Object> rsMap = new HashMap<String, Object>();
		String cloudID = "";
		StringBuilder sb = new StringBuilder();
		RetList ret = pStorHttp.exeForList(PStor.NETCARDLIST,
				new AKSK((String) map.get("ak"), (String) map.get("skSrc")), (String) map.get("ip"),
				pStorPort.toString());
		if (ret != null && ret.isOK()) {
			// 获取网卡列表，以各网卡MAC拼接为集群ID
			JSONArray netcardList = ret.getList("NetcardList");
			// MACs m1 and m2 build ",m1,m2", and the leading comma is then dropped to give
			// "m1,m2".
			for (int i = 0; i < netcardList.size(); i++) {
				JSONObject jsonObj = netcardList.getJSONObject(i);
				String mac = jsonObj.getString("mac");
				sb.append(",").append(mac);
			}
			cloudID = sb.toString();
			// With a failed request or no network cards, cloudID stays the empty string.
			if (!"".equals(cloudID)) {
				cloudID = cloudID.substring(1);
			}
		}

		// PStor标识为4
		rsMap.put("type", 4);
		// cloudName repeats cloudID, and createTime is always empty.
		rsMap.put("cloudID", cloudID);
		rsMap.put("cloudName", cloudID);
		rsMap.put("createTime", "");
		return rsMap;
	}
}

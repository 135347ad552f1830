/*
 * Copies disk information from online NVR devices into local HDD and NAS tables. syncDiskInfo
 * loads NVR devices marked online from DeviceMapper and hands each row to syncNvrDisk. That method
 * decrypts the stored password with the platform SK, fetches the HDD and NAS lists from the device
 * through NvrHttpClient, and replaces the device's stored rows for each list it received. Stored
 * rows carry the deviceID and a new UUID, and keep the device's own disk id in nvrId.
 */
package com.belsatia.collection.service;

import com.belsatia.collection.constant.DeviceType;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.NvrHddMapper;
import com.belsatia.collection.dao.NvrNasMapper;
import com.belsatia.collection.model.NvrHdd;
import com.belsatia.collection.model.NvrNas;
import com.belsatia.common.tool.ToolRandoms;
import com.belsatia.platform.api.AESSO;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.nvrapi.NvrAPI;
import com.belsatia.platform.nvrapi.NvrHttpClient;
import com.belsatia.platform.nvrapi.dto.Hdd;
import com.belsatia.platform.nvrapi.dto.HddList;
import com.belsatia.platform.nvrapi.dto.Nas;
import com.belsatia.platform.nvrapi.dto.NasList;
import com.belsatia.platform.service.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NvrService extends BaseService {
    private static final Logger logger = LoggerFactory.getLogger(NvrService.class);

    @Autowired
    private SacHttpClient sacHttpClient;

    @Autowired
    private NvrHttpClient nvrHttpClient;

    @Autowired
    private DeviceMapper deviceMapper;

    @Autowired
    private NvrHddMapper nvrHddMapper;

    @Autowired
    private NvrNasMapper nvrNasMapper;

    public void syncDiskInfo() {
        logger.info("同步NVR磁盘信息开始");
        Map<String, Object> param = new HashMap<>();
        param.put("deviceType", DeviceType.nvr.getType());
        param.put("onlineState", "1");
        param.put("exclude ", "FaKe");
        List<Object> list = deviceMapper.findByMap_all(param);
        logger.info("同步NVR磁盘信息,size={}", list == null ? 0 : list.size());
        if (list != null && list.size() > 0) {
            for (Object obj : list) {
                // Each row is cast to a String-keyed map, from which syncNvrDisk reads deviceID,
                // ip, userName and password.
                syncNvrDisk((Map<String, Object>) obj);
            }
        }
        logger.info("同步NVR磁盘信息结束 ");
    }

    public void syncNvrDisk(Map<String, Object> map) {
        // A device missing any of these four values is skipped with an info log, and none of its
        // rows change.
        if (map.get("deviceID") == null ||
                map.get("ip") == null ||
                map.get("userName") == null ||
                map.get("password") == null) {
            logger.info("同步NVR磁盘信息,必填项缺失");
            return;
        }
        // Without the AK/SK from the platform the password cannot be decrypted, so the device is
        // skipped.
        if (sacHttpClient.getAKSKOrNull() == null) {
            logger.error("同步NVR磁盘信息,获取鉴权失败");
            return;
        }
        String ipAddr = map.get("ip").toString();
        String userName = map.get("userName").toString();
        String pwdSrc = AESSO.decryptBase64(map.get("password").toString(), sacHttpClient.getAKSKOrNull().getSK()).trim();
        HddList hddListRoot = (HddList) nvrHttpClient.exeForJaxb(HddList.class, ipAddr, NvrAPI.STORAGE_HDD, userName, pwdSrc);
        // A null answer leaves the stored HDD rows untouched; only a parsed list replaces them.
        if (hddListRoot != null) {
            //这里直接全部删除后重新同步
            nvrHddMapper.deleteByDeviceID(map.get("deviceID").toString());
            List<Hdd> hddList = hddListRoot.getHddList();
            // An empty or absent list after the delete leaves the device with no HDD rows.
            if (hddList != null && hddList.size() > 0) {
                for (Hdd hdd : hddList) {
                    NvrHdd nvrHdd = new NvrHdd();
                    // copyProperties fills the same-named properties. The lines after it set
                    // deviceID, keep the NVR's own id in nvrId, and then overwrite id with a new
                    // UUID.
                    BeanUtils.copyProperties(hdd, nvrHdd);
                    nvrHdd.setDeviceID(map.get("deviceID").toString());
                    nvrHdd.setNvrId(hdd.getId());
                    nvrHdd.setId(ToolRandoms.getUUID());
                    nvrHddMapper.insert(nvrHdd);
                }
            }
        }
        // NAS data is fetched and replaced the same way, whether or not the HDD call succeeded.
        NasList nasListRoot = (NasList) nvrHttpClient.exeForJaxb(NasList.class, ipAddr, NvrAPI.STORAGE_NAS, userName, pwdSrc);
        if (nasListRoot != null) {
            nvrNasMapper.deleteByDeviceID(map.get("deviceID").toString());
            List<Nas> nasList = nasListRoot.getNasList();
            if (nasList != null && nasList.size() > 0) {
                for (Nas nas : nasList) {
                    NvrNas nvrNas = new NvrNas();
                    BeanUtils.copyProperties(nas, nvrNas);
                    nvrNas.setDeviceID(map.get("deviceID").toString());
                    nvrNas.setNvrId(nas.getId());
                    nvrNas.setId(ToolRandoms.getUUID());
                    nvrNasMapper.insert(nvrNas);
                }
            }
        }
    }

}

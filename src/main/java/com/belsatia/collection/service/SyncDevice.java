/*
 * Runs two scheduled jobs, a device sync every 30 seconds and a detail sync every 10 minutes after
 * a 30-second start delay. Each run first calls initAKSK; on a null result or the specific error
 * code it calls initAKSK again and skips work until the next run. Work runs only when sac.casWeb
 * is false, and the default is true. Both methods synchronize on this instance, so the two jobs
 * never overlap.
 */
package com.belsatia.collection.service;

import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 定时任务，同步设备
 */
@Component
public class SyncDevice {
	private static final Logger log = LoggerFactory.getLogger(SyncDevice.class);
	/* 是否需要casWeb */
	@Value("${sac.casWeb:true}")
	private boolean casWebEnabled;
	@Autowired
	private DeviceService deviceService;
	@Autowired
	private PStorService pStorService;
	@Autowired
	private NvrService nvrService;
	@Autowired
	private SacHttpClient sacHttpClient;

	/**
	 * 定时任务： 同步设备，30秒一次
	 */
	@Scheduled(fixedDelay = 30 * 1000)
	public synchronized void syncDevice() {
		// Authentication is initialized on every run, and its error code decides whether syncing
		// happens.
		RetBean rb = sacHttpClient.initAKSK();
		if (rb == null || "220201218".equals(rb.getErrorCode())) {
			log.info("syncDevice {}:Permission verification fails, try to reacquire authentication", rb == null ? null : rb.getErrorCode());
			// The result of the second call is not checked; syncing resumes on a later run.
			sacHttpClient.initAKSK(); // 重新初始化
		} else {
			// With the default casWeb of true, this job does nothing after authenticating.
			if (!casWebEnabled) {
				deviceService.syncDevice();
			}
		}
	}

	/** 定时任务： 同步设备详情 */
	@Scheduled(fixedDelay = 10 * 60 * 1000, initialDelay=30 * 1000)
	public synchronized void syncDeviceInfo() {
		RetBean rb = sacHttpClient.initAKSK();
		if (rb == null || "220201218".equals(rb.getErrorCode())) {
			log.info("syncDeviceInfo {}:Permission verification fails, try to reacquire authentication");
			sacHttpClient.initAKSK(); // 重新初始化
		} else {
			long startTime = System.currentTimeMillis();
			log.info("syncDeviceInfo timing task started");
			if (!casWebEnabled) {
				// 定时处理设备详情、PStor详情和NVR磁盘信息
				deviceService.syncDetail();
				pStorService.syncPStorDetail();
				nvrService.syncDiskInfo();
			}
			long endTime = System.currentTimeMillis();
			// The elapsed time excludes the PStor tasks, because syncPStorDetail returns once they
			// are submitted to its pool.
			log.info("syncDeviceInfo timer task ends, time: {}", (endTime - startTime));
		}
	}
}

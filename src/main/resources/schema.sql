-- Platform-mirrored tables: device and domain (camelCase columns, the keys of the platform JSON and requests).
-- Values written as Integer and read back as String (deviceType, onlineState, standby, port, type) are character columns.

CREATE TABLE IF NOT EXISTS device (
	deviceID VARCHAR(64) NOT NULL,
	deviceName VARCHAR(255),
	deviceType VARCHAR(8),
	devType VARCHAR(16),
	deviceManager VARCHAR(255),
	manufacture VARCHAR(255),
	devicemodel VARCHAR(128),
	location VARCHAR(255),
	description VARCHAR(1024),
	ip VARCHAR(64),
	port VARCHAR(8),
	userName VARCHAR(128),
	password VARCHAR(1024),
	ak VARCHAR(255),
	sk VARCHAR(1024),
	domainState VARCHAR(8),
	domainID VARCHAR(64),
	onlineState VARCHAR(4),
	totalSpace VARCHAR(32),
	freeSpace VARCHAR(32),
	cpu VARCHAR(32),
	mem VARCHAR(32),
	net_in VARCHAR(32),
	net_out VARCHAR(32),
	maxPlan VARCHAR(16),
	currentPlan VARCHAR(16),
	maxPlanHis VARCHAR(16),
	currentPlanHis VARCHAR(16),
	adjustTimeSupport VARCHAR(8),
	adjustTime VARCHAR(32),
	standby VARCHAR(4),
	protocol VARCHAR(16),
	cloudType VARCHAR(16),
	deployMode VARCHAR(16),
	centerPort VARCHAR(8),
	objPort VARCHAR(8),
	kmsPssPort VARCHAR(8),
	picUploadPort VARCHAR(8),
	picDownloadPort VARCHAR(8),
	picUploadPortHttps VARCHAR(8),
	picDownloadPortHttps VARCHAR(8),
	netZoneID VARCHAR(64),
	createTime TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (deviceID),
	KEY idx_device_domain (domainID),
	KEY idx_device_ip (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS domain (
	domainID VARCHAR(64) NOT NULL,
	domainName VARCHAR(255),
	type VARCHAR(4),
	devType VARCHAR(16),
	switchPlan VARCHAR(8),
	backupdeviceID VARCHAR(64),
	domainDescription VARCHAR(1024),
	collectTime TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (domainID)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Collected tables: cloud-level node lists (keyed by cloud_id) and per-server details (keyed by server_ip).
-- Column names equal the keys of the device CLI list items / SNMP maps that are stored verbatim.

CREATE TABLE IF NOT EXISTS vs (
	cloud_id VARCHAR(64),
	serial_id VARCHAR(64),
	ip VARCHAR(64),
	online VARCHAR(16),
	in_cluster VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	io VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	total_block VARCHAR(32),
	free_block VARCHAR(32),
	device_num VARCHAR(16),
	cur_upgrade_pack VARCHAR(128),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_vs_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS vm (
	cloud_id VARCHAR(64),
	ip VARCHAR(64),
	online VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_vm_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS va (
	cloud_id VARCHAR(64),
	ip VARCHAR(64),
	online VARCHAR(16),
	status VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_va_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cvs (
	cloud_id VARCHAR(64),
	vs_id VARCHAR(64),
	vs_ip VARCHAR(64),
	group_id VARCHAR(64),
	domain_id VARCHAR(64),
	online VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	io VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	block_size VARCHAR(32),
	total_block VARCHAR(32),
	free_block VARCHAR(32),
	device_num VARCHAR(16),
	read_nums VARCHAR(32),
	write_nums VARCHAR(32),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_cvs_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cvm (
	cloud_id VARCHAR(64),
	ip VARCHAR(64),
	hostname VARCHAR(128),
	role VARCHAR(16),
	active VARCHAR(16),
	online VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	io VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	version VARCHAR(64),
	reserved1 VARCHAR(128),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_cvm_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cva (
	cloud_id VARCHAR(64),
	serial_id VARCHAR(64),
	cva_ip VARCHAR(64),
	name VARCHAR(128),
	cluster_status VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	max_count VARCHAR(16),
	cur_count VARCHAR(16),
	his_max_count VARCHAR(16),
	his_cur_count VARCHAR(16),
	mnr_max_count VARCHAR(16),
	mnr_cur_count VARCHAR(16),
	hnr_max_count VARCHAR(16),
	hnr_cur_count VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_cva_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS osd (
	cloud_id VARCHAR(64),
	ip VARCHAR(64),
	hostname VARCHAR(128),
	online VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	io VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	total_space VARCHAR(32),
	free_space VARCHAR(32),
	device_num VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_osd_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS ams (
	cloud_id VARCHAR(64),
	ip VARCHAR(64),
	hostname VARCHAR(128),
	role VARCHAR(16),
	active VARCHAR(16),
	online VARCHAR(16),
	status VARCHAR(16),
	cpu VARCHAR(32),
	io VARCHAR(32),
	mem VARCHAR(32),
	net VARCHAR(32),
	version VARCHAR(64),
	reserved1 VARCHAR(128),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_ams_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS disk (
	id VARCHAR(64) NULL,
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	dev_name VARCHAR(128),
	serial_num VARCHAR(128),
	brand VARCHAR(128),
	location VARCHAR(128),
	`group` VARCHAR(32),
	is_stor_disk VARCHAR(16),
	capacity VARCHAR(32),
	status VARCHAR(16),
	rio VARCHAR(32),
	wio VARCHAR(32),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_disk_server (server_ip),
	KEY idx_disk_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sys_partition (
	id VARCHAR(64) NULL,
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	mount_path VARCHAR(255),
	name VARCHAR(128),
	path VARCHAR(255),
	total_space VARCHAR(32),
	free_space VARCHAR(32),
	status VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_partition_server (server_ip),
	KEY idx_partition_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS volume1 (
	id VARCHAR(64) NULL,
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	device_id VARCHAR(128),
	device_name VARCHAR(128),
	device_type VARCHAR(16),
	diskcount VARCHAR(16),
	total_size VARCHAR(32),
	free_size VARCHAR(32),
	device_status VARCHAR(16),
	rio VARCHAR(32),
	wio VARCHAR(32),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_volume1_server (server_ip),
	KEY idx_volume1_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS volume2 (
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	device_id VARCHAR(128),
	device_name VARCHAR(128),
	vs_id VARCHAR(64),
	device_type VARCHAR(16),
	init_status VARCHAR(16),
	device_status VARCHAR(16),
	device_online VARCHAR(16),
	block_size VARCHAR(32),
	total_block VARCHAR(32),
	free_block VARCHAR(32),
	format_progress VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_volume2_server (server_ip),
	KEY idx_volume2_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS volume3 (
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	device_id VARCHAR(128),
	device_name VARCHAR(128),
	osd_id VARCHAR(64),
	belong_cloud VARCHAR(64),
	device_serial VARCHAR(128),
	device_location VARCHAR(128),
	device_type VARCHAR(16),
	init_status VARCHAR(16),
	device_status VARCHAR(16),
	device_online VARCHAR(16),
	block_size VARCHAR(32),
	total_size VARCHAR(32),
	free_size VARCHAR(32),
	format_progress VARCHAR(16),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_volume3_server (server_ip),
	KEY idx_volume3_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- A bond interface is a netcard row too: mode and slaves (comma list of member names) come from the bond
-- answer; bond holds the bond a row belongs to (a bond's own row holds its own name).
CREATE TABLE IF NOT EXISTS netcard (
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64),
	name VARCHAR(64),
	ip VARCHAR(64),
	mask VARCHAR(64),
	mac VARCHAR(64),
	speed VARCHAR(32),
	status VARCHAR(16),
	bond VARCHAR(64),
	mode VARCHAR(32),
	slaves VARCHAR(255),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	KEY idx_netcard_server (server_ip),
	KEY idx_netcard_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS sysinfo (
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64) NOT NULL,
	cpu_num VARCHAR(16),
	cpu_MHz VARCHAR(16),
	cpu_usage VARCHAR(16),
	total_mem VARCHAR(32),
	used_mem VARCHAR(32),
	mem_usage VARCHAR(16),
	net_in VARCHAR(32),
	net_out VARCHAR(32),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	UNIQUE KEY uk_sysinfo_server (server_ip),
	KEY idx_sysinfo_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS deviceinfo (
	cloud_id VARCHAR(64),
	server_ip VARCHAR(64) NOT NULL,
	dev_id VARCHAR(128),
	dev_location VARCHAR(128),
	dev_type VARCHAR(64),
	dev_vendor VARCHAR(128),
	hard_num VARCHAR(128),
	hardware_type VARCHAR(64),
	local_ip VARCHAR(64),
	local_time VARCHAR(32),
	start_time VARCHAR(32),
	devicemodel VARCHAR(128),
	collect_time TIMESTAMP NULL DEFAULT CURRENT_TIMESTAMP,
	UNIQUE KEY uk_deviceinfo_server (server_ip),
	KEY idx_deviceinfo_cloud (cloud_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- alarm, cmc, plan_schedule, config: every statement may run again at each start

CREATE TABLE IF NOT EXISTS alarm (
	id VARCHAR(64) NOT NULL,
	`key` VARCHAR(64),
	deviceID VARCHAR(64),
	cn_name VARCHAR(512),
	en_name VARCHAR(512),
	entity_status VARCHAR(8),
	status INT NOT NULL DEFAULT 0,
	type VARCHAR(32) NOT NULL,
	level VARCHAR(8),
	source VARCHAR(64),
	description TEXT,
	firstTime DATETIME,
	latestTime DATETIME,
	frequency VARCHAR(16),
	procAdvice VARCHAR(512),
	procDescription VARCHAR(512),
	dealer VARCHAR(64),
	procTime DATETIME,
	collectTime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
	langKey VARCHAR(128),
	langParam VARCHAR(1024),
	PRIMARY KEY (id),
	KEY idx_alarm_key (`key`, status, entity_status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS cmc (
	id VARCHAR(64) NOT NULL,
	name VARCHAR(128),
	ip VARCHAR(64),
	port VARCHAR(16),
	createTime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id),
	KEY idx_cmc_ip (ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- schedule: "X<day>" for days 1..7, each followed by slots "T<hh>_<mm>_<hh>_<mm>_<recordType>"
-- (PlanScheduleService.parsePlanScheduleMap); planIndex > 0 marks a built-in template, whose shown
-- name is the text of store.plan.schedule<planIndex>
CREATE TABLE IF NOT EXISTS plan_schedule (
	id VARCHAR(64) NOT NULL,
	name VARCHAR(128),
	schedule TEXT,
	planIndex INT NOT NULL DEFAULT 0,
	createTime TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
	PRIMARY KEY (id),
	KEY idx_plan_schedule_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS config (
	id VARCHAR(64) NOT NULL,
	value VARCHAR(255),
	PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

INSERT IGNORE INTO config (id, value) VALUES ('pstor_port', '8201'), ('pstor_com_port', '8202');

-- built-in templates: 1 all day every day, 2 Monday to Friday all day, 3 Saturday and Sunday all day,
-- 4 every day 08:00-18:00
INSERT IGNORE INTO plan_schedule (id, name, schedule, planIndex) VALUES
('1', 'store.plan.schedule1', CONCAT(
	'X1T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X2T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X3T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X4T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X5T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X6T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X7T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7)), 1),
('2', 'store.plan.schedule2', CONCAT(
	'X1T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X2T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X3T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X4T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X5T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7), 'X6', REPEAT('T00_00_00_00_0', 8),
	'X7', REPEAT('T00_00_00_00_0', 8)), 2),
('3', 'store.plan.schedule3', CONCAT(
	'X1', REPEAT('T00_00_00_00_0', 8), 'X2', REPEAT('T00_00_00_00_0', 8),
	'X3', REPEAT('T00_00_00_00_0', 8), 'X4', REPEAT('T00_00_00_00_0', 8),
	'X5', REPEAT('T00_00_00_00_0', 8), 'X6T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7),
	'X7T00_00_24_00_1', REPEAT('T00_00_00_00_0', 7)), 3),
('4', 'store.plan.schedule4', CONCAT(
	'X1T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7), 'X2T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7),
	'X3T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7), 'X4T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7),
	'X5T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7), 'X6T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7),
	'X7T08_00_18_00_1', REPEAT('T00_00_00_00_0', 7)), 4);

CREATE TABLE IF NOT EXISTS `storagespace` (
  `cloud_id` VARCHAR(64) NOT NULL,
  `spaceID` VARCHAR(64),
  `spaceName` VARCHAR(255),
  `totalSpace` VARCHAR(32),
  `freeSpace` VARCHAR(32),
  `status` VARCHAR(16),
  `collect_time` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  KEY `idx_storagespace_cloud` (`cloud_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `nvr_hdd` (
  `id` VARCHAR(64) NOT NULL,
  `deviceID` VARCHAR(64) NOT NULL,
  `nvrId` VARCHAR(64),
  `hddName` VARCHAR(255),
  `hddType` VARCHAR(32),
  `status` VARCHAR(32),
  `capacity` VARCHAR(32),
  `freeSpace` VARCHAR(32),
  `collectTime` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_nvr_hdd_device` (`deviceID`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS `nvr_nas` (
  `id` VARCHAR(64) NOT NULL,
  `deviceID` VARCHAR(64) NOT NULL,
  `nvrId` VARCHAR(64),
  `ipAddress` VARCHAR(64),
  `path` VARCHAR(255),
  `status` VARCHAR(32),
  `capacity` VARCHAR(32),
  `freeSpace` VARCHAR(32),
  `collectTime` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  PRIMARY KEY (`id`),
  KEY `idx_nvr_nas_device` (`deviceID`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

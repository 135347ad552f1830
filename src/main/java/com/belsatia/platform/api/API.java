/*
 * Maps each platform operation to the path part of its URL: a caller picks a constant, and
 * getPath() supplies the text to append to the platform address. The constants are grouped by the
 * path's second segment, and a constant's name doesn't always show that segment. The PLAN_DEVICE_
 * constants go to /api/encoder and the PLAN_CAMERA_ constants go to /api/cameraNode. Every path
 * starts with /api/ and carries no host, query or trailing slash.
 */
package com.belsatia.platform.api;

/**
 * The operations of the management platform; each is POSTed as JSON to the platform URL plus its path.
 */
public enum API {

	// device
	DEVICE_ADD("/api/device/add"),
	DEVICE_ADD_BATCH("/api/device/addBatch"),
	DEVICE_DELETE("/api/device/delete"),
	DEVICE_DETAIL("/api/device/detail"),
	DEVICE_DEVICECONDITION("/api/device/condition"),
	DEVICE_DEVICEEX("/api/device/updateEx"),
	DEVICE_DEVICESYNCHRONIZED("/api/device/synchronize"),
	DEVICE_LIST("/api/device/list"),
	DEVICE_ONLINE_DETECTION("/api/device/onlineDetection"),
	DEVICE_UPDATE("/api/device/update"),
	/**
	 * CVR_NPLUSONE has no DEVICE_ prefix, yet its path lies under /api/device.
	 */
	CVR_NPLUSONE("/api/device/cvrNPlusOne"),
	// domain
	DOMAIN_CREATE("/api/domain/create"),
	DOMAIN_UPDATE("/api/domain/update"),
	DOMAIN_DELETE("/api/domain/delete"),
	DOMAIN_LIST("/api/domain/list"),
	DOMAIN_DEVICE_ADD("/api/domain/deviceAdd"),
	DOMAIN_DEVICE_DELETE("/api/domain/deviceDelete"),
	DOMAIN_DEVICE_LIST("/api/domain/deviceList"),
	DOMAIN_DEVICE_NOTINDOMAIN("/api/domain/deviceNotInDomain"),
	DOMAIN_NVR_LIST("/api/domain/nvrList"),
	DOMAIN_NVR_UPDATE_LIST("/api/domain/nvrUpdateList"),
	DOMAIN_CVRVOLUMELIST("/api/domain/cvrVolumeList"),
	DOMAIN_CVR_DATA_BACK("/api/domain/cvrDataBack"),
	/**
	 * This constant and the one above differ only in the last path segment, getCvrDataBack versus
	 * cvrDataBack.
	 */
	DOMAIN_GET_CVR_DATA_BACK("/api/domain/getCvrDataBack"),
	DOMAIN_POOLCLASS("/api/domain/poolClass"),
	DOMAIN_POOLTYPE("/api/domain/poolType"),
	DOMAIN_POOLCOVER("/api/domain/poolCover"),
	DOMAIN_POOLMAP_LIST("/api/domain/poolMapList"),
	// pool
	POOL_CREATE("/api/pool/create"),
	POOL_CREATEPOOLBATCH("/api/pool/createBatch"),
	POOL_FROMNEWHCSPOOL("/api/pool/fromNewHcsPool"),
	POOL_UPDATE("/api/pool/update"),
	POOL_DELETE("/api/pool/delete"),
	POOL_DETAIL("/api/pool/detail"),
	POOL_LIST("/api/pool/list"),
	POOL_POOLTOCREATELIST("/api/pool/toCreateList"),
	POOL_POOLNAMEVALIDITY("/api/pool/nameValidity"),
	POOL_OPTIONS_POOLCLASS("/api/pool/optionsPoolClass"),
	POOL_OPTIONS_SECURITYANDCOVER("/api/pool/optionsSecurityAndCover"),
	POOL_OPTIONS_CAPACITY("/api/pool/optionsCapacity"),
	// plan
	PLAN_RECORD_CREATE("/api/plan/create"),
	PLAN_RECORD_DEL("/api/plan/delete"),
	PLAN_DETAIL("/api/plan/detail"),
	PLAN_LIST("/api/plan/list"),
	PLAN_EX_LIST("/api/plan/exList"),
	/**
	 * The five _HIS constants mirror the five above with /his/ inserted before the action, e.g.
	 * PLAN_LIST gives /api/plan/list and PLAN_LIST_HIS gives /api/plan/his/list.
	 */
	PLAN_RECORD_CREATE_HIS("/api/plan/his/create"),
	PLAN_RECORD_DEL_HIS("/api/plan/his/delete"),
	PLAN_DETAIL_HIS("/api/plan/his/detail"),
	PLAN_LIST_HIS("/api/plan/his/list"),
	PLAN_EX_LIST_HIS("/api/plan/his/exList"),
	/**
	 * ACCESS_TOTAL has no PLAN_ prefix, yet its path lies under /api/plan.
	 */
	ACCESS_TOTAL("/api/plan/accessTotal"),
	// encoder
	PLAN_DEVICE_ADD("/api/encoder/add"),
	/**
	 * These PLAN_DEVICE_ constants address /api/encoder, not /api/device, so keep them apart from
	 * the DEVICE_ group.
	 */
	PLAN_DEVICE_EDIT("/api/encoder/edit"),
	PLAN_DEVICE_ELETE("/api/encoder/delete"),
	PLAN_DEVICE_LIST("/api/encoder/list"),
	// cameraNode
	PLAN_CAMERA_ADD("/api/cameraNode/add"),
	/**
	 * These PLAN_CAMERA_ constants address /api/cameraNode.
	 */
	PLAN_CAMERA_UPDATE("/api/cameraNode/update"),
	PLAN_CAMERA_DELETE("/api/cameraNode/delete"),
	PLAN_CAMERA_LIST("/api/cameraNode/list"),
	// platformPlan
	SEND_PLATFORM_PLAN("/api/platformPlan/send"),
	CLEAR_PLATFORM_PLAN("/api/platformPlan/clear"),
	DETAIL_PLATFORM_PLAN("/api/platformPlan/detail"),
	SIMPLE_PLATFORM_PLAN("/api/platformPlan/simple"),
	/**
	 * SEND, CLEAR, DETAIL and SIMPLE each have a HISPLAN twin whose path adds /his/, e.g.
	 * /api/platformPlan/send and /api/platformPlan/his/send.
	 */
	SEND_PLATFORM_HISPLAN("/api/platformPlan/his/send"),
	CLEAR_PLATFORM_HISPLAN("/api/platformPlan/his/clear"),
	DETAIL_PLATFORM_HISPLAN("/api/platformPlan/his/detail"),
	SIMPLE_PLATFORM_HISPLAN("/api/platformPlan/his/simple"),
	PLAN_ENABLE("/api/platformPlan/enable"),
	RECORDPLANLIST("/api/platformPlan/list"),
	RECORDPLANDETAILLIST("/api/platformPlan/detailList"),
	/**
	 * HISRECORDPLANDETAILLIST is the /his/ twin of RECORDPLANDETAILLIST; RECORDPLANLIST has no
	 * twin here.
	 */
	HISRECORDPLANDETAILLIST("/api/platformPlan/his/detailList"),
	CAMERABILITY("/api/platformPlan/cameraAbility"),
	GET_TEMPLATE_DEVICE("/api/platformPlan/templateDevice"),
	GET_ORGTREE("/api/platformPlan/orgTree"),
	SEARCH_ORGTREE("/api/platformPlan/searchOrgTree"),
	GET_STATISTICS("/api/platformPlan/statistics"),
	// template
	SAVE_PLAN_TEMPLATE("/api/template/save"),
	UPDATE_PLAN_TEMPLATE("/api/template/update"),
	DEL_PLAN_TEMPLATE("/api/template/delete"),
	LIST_PLAN_TEMPLATE("/api/template/list"),
	ONE_PLAN_TEMPLATE("/api/template/detail"),
	GET_TEMPLATE_USAGE("/api/template/usage"),
	// netZone
	NETWORK_ZONE_LIST("/api/netZone/list"),
	/**
	 * These two constants map to serviceList and serviceEdit under /api/netZone, not under
	 * /api/device.
	 */
	DEVICE_NETWORK_ZONE_LIST("/api/netZone/serviceList"),
	EDIT_NETWORK_ZONE_LIST("/api/netZone/serviceEdit"),
	// cluster
	CLUSTER_LIST("/api/cluster/list"),
	CLUSTER_NODEINFO("/api/cluster/nodeInfo"),
	CLUSTER_NODETIME("/api/cluster/nodeTime"),
	CLUSTER_HOSTNAME("/api/cluster/hostName"),
	CLUSTER_SETBACKUPPATH("/api/cluster/setBackupPath"),
	CLUSTER_GETBACKUPPATH("/api/cluster/getBackupPath"),
	CLUSTER_HA("/api/cluster/ha"),
	CLUSTER_VIRTUALIP("/api/cluster/virtualIP"),
	CLUSTER_VIRTUALIPAVAILABLE("/api/cluster/virtualIPAvailable"),
	/**
	 * SAM_NODELIST has no CLUSTER_ prefix, yet its path lies under /api/cluster.
	 */
	SAM_NODELIST("/api/cluster/samNodeList"),
	// net
	NET_BOND("/api/net/bondList"),
	NET_NOBOND("/api/net/noBondList"),
	/**
	 * BOND_CREATE, BOND_DELETE, NET_NODEIP and IP_AVAILABLE share /api/net with the NET_
	 * constants.
	 */
	BOND_CREATE("/api/net/bondCreate"),
	BOND_DELETE("/api/net/bondDelete"),
	NET_NODEIP("/api/net/nodeIP"),
	IP_AVAILABLE("/api/net/ipAvailable"),
	// ntp
	CONFIG_NTP_GET("/api/ntp/get"),
	CONFIG_NTP_SET("/api/ntp/set"),
	// vod
	VOD_ADD("/api/vod/add"),
	VOD_UPDATE("/api/vod/update"),
	VOD_DELETE("/api/vod/delete"),
	/**
	 * VOD_VIEW maps to /detail, the path that the other groups' DETAIL constants use.
	 */
	VOD_VIEW("/api/vod/detail"),
	/**
	 * The semicolon ends the constant list, so new operations go before it; inserting one mid-list
	 * shifts the ordinal() of every later constant.
	 */
	VOD_LIST("/api/vod/list");

	/**
	 * Set once per constant and final, so getPath returns the same text on every call.
	 */
	private final String path;

	API(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}

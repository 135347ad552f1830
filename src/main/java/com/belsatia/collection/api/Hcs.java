/*
 * A catalogue of command-line templates sent to a remote host's web API, each with an optional
 * type, an argument count and a socket timeout. HcsHttp reads the template through getCli and
 * fills its ${name} placeholders from a parameter map with Beetl. It sends the type as apiType (or
 * type) and the count as apiSize. Constants built with the one-argument constructor have a null
 * type, which makes HcsHttp.exe send them through the untyped ajax_cli request instead of the
 * typed routes.
 */
package com.belsatia.collection.api;

public enum Hcs {
    /**
     * In typed commands the second argument is the type sent with the request and the third is the
     * value sent as apiSize. For this entry, 4 matches the command plus its three arguments ${AK},
     * 1 and 1000.
     */
    cvm2("--get_cvm_list ${AK} 1 1000","CVM",4),
    cvs2("--get_cvs_list ${AK} 1 1000","CVM",4),
    volume2("--get_device_list 1 1000","CVS",3),
    getAKSK2("--get_user_keys ${loginId} ${username}","CVM",3),
    /**
     * The template holds two spaces before ${username}. Every request path encodes each space on
     * its own, so the double gap reaches the remote side as two separators.
     */
    getAKSK2_2_0("--get_user_keys  ${username}","CVM",2),
    ams3("--get_mds_list ${AK} 1 1000","AMS",4),
    osd3("--get_osd_list ${AK} 1 1000", "AMS", 4),
    volume3("--get_device_list 1 1000","OSD",3),
    getAKSK3("--get_user_keys ${loginId} ${username}","AMS",3),
    getAKSK3_0_1("--get_user_info  ${loginId} ${username}","AMS",3),
    cluster3("--get_cluster_resource ${AK}","AMS",2),
    cluster2("--get_cluster_resource ${AK}","CVM",2),
    cloudid3("--get_cloud_info_web", "COM", 1),
    cloudid2("--get_cloud_info", "COM", 1),
    plan("--get_record_info ${AK}","CPM",2),
    cva_ak("--get_cva_list ${AK} 1 1000","CPM",4),
    cva("--get_cva_list 1 1000","CPM",4),
    bond_info("--get_bond_info all", "COM", 2),
    netcard("--get_netcard_info", "COM", 1),
    device_info("--get_device_info", "COM", 1),
    disk("--get_disk_info 1 1000", "COM", 3),
    sys_info("--get_sys_info", "COM", 1),
    partition("--get_sys_partition", "COM", 1),
    /**
     * 无类型命令，经 getHcs1 发送
     */
    cloudid1("--get_cluster_info"),
    /**
     * Like cloudid1, these have no type and an argument count of zero, and HcsHttp.exe routes them
     * to getHcs1.
     */
    vm("--get_vm_list 1 1000"),
    vs("--get_vs_list 1 1000"),
    va("--get_va_list 1 1000"),
    netcard1("-s net"),
    bond_info1("-s bond"),
    cluster1("--get_cluster_resource"),
    /**
     * The trailing space is part of the command text and is encoded along with it.
     */
    plan1("--get_access_info "),
    
	// --get_domain_list【返回容器池列表】
	// 方法：get_domain_list
	// 参数：${AK},
	get_domain_list_2("--get_domain_list ${AK}", "CVM", 2), get_domain_list_3("--get_domain_list ${AK}", "AMS", 2),

	// --get_domain_size_create_bucket【获取容器池容量和可创建容器数】
	// 方法：get_domain_size_create_bucket
	// 参数：${AK}, ${domainID}
	get_domain_size_create_bucket_3("--get_domain_size_create_bucket ${AK} ${domainID}",
			"AMS", 3),

    // --create_pool
    // 方法：create_pool
    // 参数：${poolName}${poolType}${poolCycle}${poolRate}${disperseType }${coverType }${lockLimit}${poolSize}${transcodingType }${transcodingCycle}${imgModelingType}
    create_pool_1("--create_pool ${poolName} ${poolType} ${poolCycle} ${poolRate} ${disperseType} ${coverType} ${lockLimit} ${poolSize} ${transcodingType} ${transcodingCycle} ${imgModelingType}"),

    // --get_pool_list 【查询资源池】
    // 方法：get_pool_list
    // 参数：无
    pool_list_1("--get_pool_list 1 1000"),

    // --create_pool
	// 方法：create_pool
	// 参数：${AK}, ${poolName}, ${poolType}, ${poolCycle}, ${disperseType}, ${coverType}, ${lockLimit}, ${size}, ${transcodingType}, ${transcodingCycle}, ${domainId}, ${user_name}, ${user_level}
	create_pool_2("--create_pool ${AK} ${poolName} ${poolType} ${poolCycle} ${disperseType} ${coverType} ${lockLimit} ${size} ${transcodingType} ${transcodingCycle} ${domainId} ${user_name} ${user_level}", "CVM", 14),

	// --get_pool_list 【查询资源池】
	// 方法：get_pool_list
	// 参数：${AK}, 0
	pool_list_2("--get_pool_list ${AK} 0", "CVM", 3),

	// --create_bucket
	// 方法：create_bucket
	// 参数：[${AK}], ${domainID}, ${bucketName}, admin, ${N}, ${M}, ${K}, ${location}, ${bucketSize}, ${bucketCycle}, ${cover_type}, ${lock_limit}, ['${description}']
	create_pool_301("--create_bucket ${domainID} ${bucketName} admin ${N} ${M} ${K} ${location} ${bucketSize} ${bucketCycle} ${cover_type} ${lock_limit}", "AMS", 13), 

    /**
     * Adds ${AK} before the arguments of create_pool_301 and a single-quoted '${description}'
     * after them. The quotes are sent literally as part of the command text.
     */
    create_pool_3("--create_bucket ${AK} ${domainID} ${bucketName} admin ${N} ${M} ${K} ${location} ${bucketSize} ${bucketCycle} ${cover_type} ${lock_limit} '${description}'", "AMS", 14),

    // --get_cluster_bucket_list 【查询集群里的bucket列表】
    // 方法：get_cluster_bucket_list
	// 参数：${AK} admin -
	cluster_bucket_list("--get_cluster_bucket_list ${AK} admin -","AMS",4),


    // --modify_pool
    // 方法：modify_pool
    // 参数：${AK}, ${poolIdOld}, ${poolName}, ${poolType}, ${poolCycle}, ${disperseType}, ${coverType}, ${lockLimit}, ${size}, ${transCodingType}, ${transCodingCycle}
	update_pool_2("--modify_pool ${AK} ${poolIdOld} ${poolName} ${poolType} ${poolCycle} ${disperseType} ${coverType} ${lockLimit} ${size} ${transCodingType} ${transCodingCycle}", "CVM", 12),

	// --get_pool_info
	// 方法：get_pool_info
	// 参数：${AK}, ${poolId}
	get_pool_info2("--get_pool_info ${AK} ${poolId}", "CVM", 3),

	// --modify_bucket_attr
	// 方法：modify_bucket_attr
	// 参数：[${AK}], ${bucketName}, admin, ${ecN}, ${ecM}, ${ecK}, ${bucketSize}, ${bucketCycle}, ${coverType}, ${lockUpper}, [${description}]
	update_pool_301("--modify_bucket_attr ${bucketName} admin ${ecN} ${ecM} ${ecK} ${bucketSize} ${bucketCycle} ${coverType} ${lockUpper}", "AMS", 11),
	
	/**
	 * Like update_pool_301, but with ${AK} first and ${description} last, and unquoted here,
	 * unlike in create_pool_3.
	 */
	update_pool_3("--modify_bucket_attr ${AK} ${bucketName} admin ${ecN} ${ecM} ${ecK} ${bucketSize} ${bucketCycle} ${coverType} ${lockUpper} ${description}", "AMS", 12),

	// --get_pool_info
	// 方法：get_pool_info
	// 参数：${AK}, ${poolId}
	get_pool_info3("--get_pool_info ${AK} ${poolId}","AMS",3),

    // --modify_pool_size
    // 方法：modify_pool_size
    // 参数：${poolIdOld}, ${size}
    update_poolSize_1("--modify_pool_size ${poolIdOld} ${size}"),

    // --modify_pool_attr
    // 方法：modify_pool_attr
    // 参数：${poolIdOld}, ${poolName}, ${poolType}, ${poolCycle}, ${poolRate}, ${disperseType}, ${coverType}, ${lockLimit},
    // ${transCodingType}, ${transCodingCycle}, ${imgModelingType}
    update_poolAttr_1("--modify_pool_attr ${poolIdOld} ${poolName} ${poolType} ${poolCycle} ${poolRate} ${disperseType} ${coverType} ${lockLimit} ${transCodingType} ${transCodingCycle} ${imgModelingType}"),





	// --get_ip_table 
	// 方法：get_ip_table
	// 参数：${loginId}
	get_ip_list_2("--get_ip_table ${loginId}", "CVM", 2),get_ip_list_3("--get_ip_table ${loginId}", "AMS", 2)
    ;

    /**
     * Command template whose ${name} placeholders are filled by Beetl only when a non-empty
     * parameter map is given.
     */
    private String cli;
    /**
     * Sent as apiType or type; null selects the untyped request path in HcsHttp.exe.
     */
    private String type;
    /**
     * Sent as apiSize; it stays zero for untyped constants because their constructor never sets
     * it.
     */
    private int paramsize;
    /**
     * Starts at 3000 ms unless the four-argument constructor sets it.
     */
    private int socketTimeout = CliHttp.DEFAULT_SOCKETTIMEOUT;

    Hcs(String cli) {
        this.cli = cli;
    }

    Hcs(String cli, String type, int paramsize) {
        this.cli = cli;
        this.type = type;
        this.paramsize = paramsize;
    }

    Hcs(String cli, String type, int paramsize, int socketTimeout) {
        this.cli = cli;
        this.type = type;
        this.paramsize = paramsize;
        this.socketTimeout = socketTimeout;
    }

    public String getCli() {
        return cli;
    }

    /**
     * The setters change the shared enum constant itself, so a new value is seen by every caller
     * in the JVM from then on.
     */
    public void setCli(String cli) {
        this.cli = cli;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getParamsize() {
        return paramsize;
    }

    public void setParamsize(int paramsize) {
        this.paramsize = paramsize;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }
}

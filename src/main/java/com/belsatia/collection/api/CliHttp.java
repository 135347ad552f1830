/*
 * Wraps the raw HTTP results from HcsHttp.exe into RetBean or RetList objects, each built from the
 * response body and a success flag that is the negation of the result's abnormal flag. The list
 * variants can build the parameter map from optional credentials. Two fallback methods try several
 * commands and transport variants until a response reports "ret" as "true". One shared instance is
 * exposed through me().
 */
package com.belsatia.collection.api;

import com.belsatia.common.tool.ToolHttpClient;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.RetList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CliHttp extends HcsHttp {
	/**
	 * Timeouts in milliseconds; DEFAULT_SOCKETTIMEOUT is the starting socket timeout of every Hcs
	 * constant.
	 */
	public static final int SOCKETTIMEOUT_6S = 6000;  //6秒
    public static final int SOCKETTIMEOUT_10S = 10000;  //10秒
	public static final int DEFAULT_SOCKETTIMEOUT = 3000;  //3秒
    public static final int SOCKETTIMEOUT_10M = 10 * 60 * 1000; //10分钟
    private static final CliHttp me = new CliHttp();

    public static CliHttp me() {
        return me;
    }

    public RetBean exeForBean(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        ToolHttpClient.HttpResult hr = exe(ip, hp, hcs, port, params);
        // A null result means the request builder hit a checked exception, and it is passed on as
        // null rather than as a failed bean.
        if(hr == null){
        	return null;
        }
        return new RetBean(hr.getResult(), !hr.isAbnomal());
    }
    
    public RetList exeForList(String ip, HcsHp hp, Hcs hcs, String port) {
    	return exeForList(ip, hp, hcs, port, null, null, null);
    }
    
    public RetList exeForList(String ip, HcsHp hp, Hcs hcs, String port, String ak) {
    	return exeForList(ip, hp, hcs, port, ak, null, null);
    }
    
    public RetList exeForList(String ip, HcsHp hp, Hcs hcs, String port, String ak, String username, String pwd) {
    	Map<String, Object> params = new HashMap<>();
    	// Only non-null, non-empty values become entries, and the keys AK, username and PWD match
    	// ${...} placeholders in Hcs templates. If all three are empty, the map stays empty and
    	// the template is sent without rendering.
    	if(ak != null && !ak.isEmpty()) {
    		params.put("AK", ak);
    	}
    	if(username != null && !username.isEmpty()) {
    		params.put("username", username);
    	}
    	if(pwd != null && !pwd.isEmpty()) {
    		params.put("PWD", pwd);
    	}
    	return exeForList(ip, hp, hcs, port, params);
    }
    
    public RetList exeForList(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
    	ToolHttpClient.HttpResult hr = exe(ip, hp, hcs, port, params);
        if(hr == null){
        	return null;
        }
        return new RetList(hr.getResult(), !hr.isAbnomal());
    } 

	/**
	 * Same as exeForList but goes through exeGBK, so the signed call_business path encodes the
	 * command as GBK bytes.
	 */
	public RetList exeForListByGBK(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
		ToolHttpClient.HttpResult hr = exeGBK(ip, hp, hcs, port, params);
		if (hr == null) {
			return null;
		}
		return new RetList(hr.getResult(), !hr.isAbnomal());
	}
    
	/**
	 * Tries each command in list order against every HcsHp value in declaration order (https_a_en,
	 * https_a, http_a, http_a_en, http, http_en, https, https_en), so one command can cost up to
	 * eight requests. Returns the first result whose "ret" entry equals "true", or null when none
	 * does or the list is empty.
	 */
	public RetList exeForListCloud2(String ip, List<Hcs> hcses, String port, Map<String, Object> params) {
		RetList retList = null;
		for (Hcs hcs : hcses) {
			for (HcsHp unit : HcsHp.values()) {
				retList = exeForList(ip, unit, hcs, port, params);
				if (retList != null && retList.get("ret") != null && retList.get("ret").equals("true")) {
					return retList;
				}
			}
		}
		return null;

	}
    
	/**
	 * Tries only https_a_en and then https for each command. Unlike exeForListCloud2, when nothing
	 * succeeds it returns the last attempt, which may be a failed RetList or null; an empty list
	 * gives null.
	 */
	public RetList exeForListCloud3(String ip, List<Hcs> hcses, String port, Map<String, Object> params) {
		RetList retList = null;
		for (Hcs hcs : hcses) {
			retList = exeForList(ip, HcsHp.https_a_en, hcs, port, params);
			if (retList != null && retList.get("ret") != null && retList.get("ret").equals("true")) {
				return retList;
			}
			retList = exeForList(ip, HcsHp.https, hcs, port, params);
			if (retList != null && retList.get("ret") != null && retList.get("ret").equals("true")) {
				return retList;
			}
		}
		return retList;
	}
    
}

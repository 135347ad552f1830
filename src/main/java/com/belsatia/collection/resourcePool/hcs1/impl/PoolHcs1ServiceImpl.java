/*
 * Sends pool create and update requests to a device over HTTP through CliHttp, first turning each
 * parameter object into a map with ToolObject.object2Map. An update is two calls in a fixed order,
 * attributes then size, and both get the same map. The size call runs only after the attribute
 * call reports success, so a failed attribute change never touches the size. A failed step yields
 * a RetVal with status false and a localized message.
 */
package com.belsatia.collection.resourcePool.hcs1.impl;

import com.belsatia.collection.api.CliHttp;
import com.belsatia.collection.api.Hcs;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.collection.resourcePool.hcs1.IPoolHcs1Service;
import com.belsatia.collection.resourcePool.hcs1.model.Hcs1CreateParam;
import com.belsatia.collection.resourcePool.hcs1.model.Hcs1UpdateParam;
import com.belsatia.common.tool.ToolObject;
import com.belsatia.platform.api.RetList;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.service.BaseService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PoolHcs1ServiceImpl extends BaseService implements IPoolHcs1Service {
	/**
	 * Shared fourth argument of every exeForList call here, used by create and by both update
	 * steps.
	 */
	static String p5120 = "5120"; 

	@Override
	public RetVal createPool(Hcs1CreateParam createPoolParam) {
		Map createMap = ToolObject.object2Map(createPoolParam);
		CliHttp.me().exeForList(createPoolParam.getIp(), HcsHp.http, Hcs.create_pool_1, p5120, createMap);
		return null;
	}
	
	@Override
	public RetVal updatePool(Hcs1UpdateParam updatePoolParam) {
		Map updateMap = ToolObject.object2Map(updatePoolParam);
		RetList retList = CliHttp.me().exeForList(updatePoolParam.getIp(), HcsHp.http, Hcs.update_poolAttr_1, p5120, updateMap);
		// Both a null reply and a reply whose getRet() is false count as failure and skip the size
		// step.
		if(retList != null && retList.getRet()) {
			RetList retSizeList = CliHttp.me().exeForList(updatePoolParam.getIp(), HcsHp.http, Hcs.update_poolSize_1, p5120, updateMap);
			if(retSizeList != null && retSizeList.getRet()) {
				return RetVal.create().put("status", true);
			}else {
				// The message is the base text plus, when the reply carries a code, the text for
				// key "CS1_" + code; for example, code 7 looks up "CS1_7". A null reply or a
				// missing code adds nothing.
				return RetVal.create().put("status",false).put("msg",i18n("store.pool.updatePoolFail")+(retSizeList!=null&&retSizeList.getString("code")!=null?i18n("CS1_"+retSizeList.getString("code")):""));
			}
		}else {
			return RetVal.create().put("status",false).put("msg",i18n("store.pool.updatePoolFail")+(retList!=null&&retList.getString("code")!=null?i18n("CS1_"+retList.getString("code")):""));
		}
	}
	
	@Override
	public RetVal getPoolList() {
		return null;
	}

	@Override
	public RetVal getPoolInfo() {
		return null;
	}

	
}

/*
 * Relays cluster and HA (high-availability) setup requests from the web layer to the storage
 * platform through SacHttpClient, then turns each RetBean into a Render response. Some calls go to
 * a default target, and others go to a node IP chosen by the caller. Node time, node info and
 * backup path can fan out to several nodes, and for these the controller gathers the failures into
 * one error. Creating HA is a two-step sequence in which step 2 runs only if step 1 succeeds.
 * Required request fields are checked up front and give a localized parameter error.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolDateTime;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.service.LoginService;

import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/store/cluster")
public class ClusterController extends BaseController {
	
	private static final Logger log = LoggerFactory.getLogger(ClusterController.class);
	@Autowired
	private SacHttpClient sacHttpClient;
	@Autowired
	private LoginService loginService;
	
	@ApiOperation(value="获取所有管理节点列表")
	@RequestMapping(value = "/clusterList", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render clusterList(){
		RetBean rb = sacHttpClient.exeForBean(API.CLUSTER_LIST,null,null);
		return renderRetBean(rb);
	}
	
	@ApiOperation(value="获取节点系统信息",	notes="获取节点系统信息(用于HA组建)")
	@RequestMapping(value = "/nodeinfo",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render nodeInfo(@RequestBody Map<String, Object> map){
		// The target node is optional. Without "ip" the call uses the overload that names no node;
		// with "ip" the node's address becomes the first argument.
		RetBean rb = null;
		if(map.get("ip")==null){
			rb = sacHttpClient.exeForBean(API.CLUSTER_NODEINFO,null,null);
		}else{
			String nodeIp = map.get("ip").toString();
			rb = sacHttpClient.exeForBean(nodeIp, API.CLUSTER_NODEINFO,null);
		}
		// A failed reply whose errorCode is exactly "701" is replaced by a localized node error.
		// Any other failure, and every success, is passed through renderRetBean unchanged.
		if(!rb.isOK()&&"701".equals(rb.getString("errorCode"))){
			return error(i18n("store.cluster.node_err")); 
		}
		return renderRetBean(rb);
	}
	
	
	@ApiOperation(value="设置节点系统时间",	notes="设置节点系统时间(用于HA组建)")
	@RequestMapping(value = "/nodetime",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render nodeTime(HttpServletRequest req,HttpServletResponse resp,@RequestBody Map<String, Object> map){
		if(map.get("ip")==null||map.get("time")==null){
			return error(i18n("store.valid.param_error")); 
		}
		
		log.info("Cluster set nodetime operation,ip={},time={}",map.get("ip"),map.get("time"));
		// The time must be a 14-digit yyyyMMddHHmmss string. A null from the parser means it could
		// not be read, and the request is rejected with a parameter error.
		Date timeParam =  ToolDateTime.parse(map.get("time").toString(), "yyyyMMddHHmmss");
		if(timeParam == null){
			return error(i18n("store.valid.param_error")); 
		}
		// The Date's milliseconds are cut to whole epoch seconds by integer division, so
		// 1700000000123 ms becomes 1700000000, and the remainder is dropped.
		Long timeSec = timeParam.getTime()/1000;
		ParamBuilder pber = 
				ParamBuilder.create().putMust("time", timeSec.toString());
		// "ip" may hold one address or a comma-separated list. The same parameter data is sent to
		// every listed node.
		String[] nodeIps = map.get("ip").toString().split(",");
		if(nodeIps.length==1){
			RetBean rb =  sacHttpClient.exeForBean(nodeIps[0],API.CLUSTER_NODETIME,pber.getData());
			// The token is updated after the time call in both branches, whatever the outcome, and
			// before the response is built.
			loginService.updateAndGetToken(req, resp);
			if(rb.isOK()){
				return success();
			}else{
				// In the single-node case, the failing IP itself is the error text.
				return error(false,nodeIps[0]);
			}
		}else{
			RetBean rb = null;
			StringBuilder sb = new StringBuilder();
			// Every node is tried, even after a failure. A null reply counts as a failure, and
			// each failing IP is appended with a trailing comma.
			for(int i=0,j=nodeIps.length;i<j;i++){
				rb = sacHttpClient.exeForBean(nodeIps[i],API.CLUSTER_NODETIME,pber.getData());
				if(rb==null||!rb.isOK()){
					sb.append(nodeIps[i]).append(",");
				}
			}
			String errIps = sb.toString();
			loginService.updateAndGetToken(req, resp);
			if(errIps.length()==0){ //全部设置OK
				return success();
			}else{
				return error(false,errIps.substring(0, errIps.length()-1));//去除','
			}
		}
		
	}
	
	
	@ApiOperation(value="修改主机名",	notes="修改主机名(用于HA组建)")
	@RequestMapping(value = "/hostname",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render hostName(@RequestBody Map<String, Object> map){
		if(map.get("ip")==null||map.get("name")==null){
			return error(i18n("store.valid.param_error")); 
		}
		
		log.info("Cluster modify hostname operation,ip={},name={}",map.get("ip"),map.get("name"));
		
		ParamBuilder pber = 
				ParamBuilder.create().putMust("name", map.get("name"));
		// The hostname change goes only to the node named by "ip". The value of "name" is
		// forwarded as-is.
		String nodeIp = map.get("ip").toString();
		RetBean rb =  sacHttpClient.exeForBean(nodeIp,API.CLUSTER_HOSTNAME,pber.getData());
		
		return renderRetBean(rb);
		
	}
	
	
	
	@ApiOperation(value="测试虚拟IP是否可用",	notes="测试虚拟IP是否可用(用于HA组建)")
	@RequestMapping(value = "/virtualIPAvaliable",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render virtualIPAvaliable(@RequestBody Map<String, Object> map){
		if(map.get("ip")==null){
			return error(i18n("store.valid.param_error")); 
		}
		
		log.info("Cluster test virtualIP Avaliable operation,ip={}",map.get("ip"));
		
		ParamBuilder pber = 
				ParamBuilder.create().putMust("ip", map.get("ip"));
		// This uses the two-argument overload with no node address. The candidate virtual IP
		// travels as the "ip" parameter.
		RetBean rb =  sacHttpClient.exeForBean(API.CLUSTER_VIRTUALIPAVAILABLE,pber.getData());
		
		return renderRetBean(rb);
		
	}
	
	
	@ApiOperation(value="创建集群",	notes="创建集群,实行组建步骤")
	@RequestMapping(value = "/createHA",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render createHa(HttpServletRequest request,@RequestBody Map<String, Object> map){
		// All eight fields must be present before anything is sent to the platform. Port and
		// database fields are optional and are not checked here.
		if(map.get("virtualIP")==null||
				map.get("networkMask")==null||
				map.get("masterIP")==null||
				map.get("masterName")==null||
				map.get("backupIP")==null||
				map.get("backupName")==null||
				map.get("masterDevId")==null||
				map.get("backupDevId")==null){
			return error(i18n("store.valid.param_error")); 
		}
		
		// This builds the ipList in the form "ip;name;devId,ip;name;devId": a semicolon separates
		// a node's fields, and a comma separates master from backup. Both steps send it under the
		// same key.
		StringBuilder ipList = new StringBuilder()
									.append(map.get("masterIP").toString()).append(";")//203.0.113.99;DomMaster;Master-HA 
									.append(map.get("masterName")).append(";")
									.append(map.get("masterDevId").toString()).append(",")
									.append(map.get("backupIP").toString()).append(";")//203.0.113.98;DomBackup;Backup-HA
									.append(map.get("backupName")).append(";")
									.append(map.get("backupDevId").toString());
		
		log.info("Cluster create ha operation,step <1>: virtualIP={},networkMask={},masterIP={},backupIP={},ipList={}",						
						map.get("virtualIP"),
						map.get("networkMask"),
						map.get("masterIP"),
						map.get("backupIP"),
						ipList.toString()
						);
		
		ParamBuilder pber = ParamBuilder.create()
				.putMust("virtualIP", map.get("virtualIP"))//必要参数	虚拟IP
				.putMust("networkMask", map.get("networkMask"))//必要参数	网络掩码
				.putMust("masterIP", map.get("masterIP"))//必要参数	主节点IP
				.putMust("backupIP", map.get("backupIP"))//必要参数	备节点IP
				.putMust("ipList", ipList.toString())
				;
		//IP列表
		RetBean rb =  sacHttpClient.exeForBean(API.CLUSTER_VIRTUALIP, pber.getData());
		//失败
		if(!rb.isOK()){
			return error(i18n("store.cluster.cfgVirIp"));
		}
		
		// The password is masked in the log, while the other database fields are logged as
		// received.
		log.info("Cluster create ha operation,step <2>:,masterIP={},masterPort={},masterName={},backupIP={},backupPort={},backupName={},ipList={},databaseUserName={},databasePassword={},databaseTableList={},databasePath={}",						
				map.get("masterIP"),
				map.get("masterPort"),
				map.get("masterName"),
				map.get("backupIP"),
				map.get("backupPort"),
				map.get("backupName"),
				ipList.toString(),
				map.get("databaseUserName"),
				"**",//密码不打印
				map.get("databaseTableList"),
				map.get("databasePath")
				);
			
			// pber is rebuilt rather than extended, so step 2 carries only these keys and not
			// virtualIP or networkMask. Optional values go through putOptional, and required ones
			// through putMust.
			pber = ParamBuilder.create()
				.putMust("masterIP", map.get("masterIP"))//必要参数	主节点IP
				.putOptional("masterPort", map.get("masterPort"))//可选参数	主节点端口
				.putMust("masterName", map.get("masterName"))//必要参数	主节点名称
				.putMust("backupIP", map.get("backupIP"))//必要参数	备节点IP
				.putOptional("backupPort", map.get("backupPort"))//可选参数	备节点端口
				.putMust("backupName", map.get("backupName"))//必要参数	备节点名称
				.putOptional("databaseUserName", map.get("databaseUserName"))//可选参数	数据库用户名
				.putOptional("databasePassword", map.get("databasePassword"))//可选参数	数据库密码
				.putOptional("databaseTableList", map.get("databaseTableList"))//可选参数	数据库表列表
				.putOptional("databasePath", map.get("databasePath"))//可选参数	数据库路径
				.putMust("ipList", ipList.toString());
			
			rb =  sacHttpClient.exeForBean(API.CLUSTER_HA, pber.getData());
			
		// The final response reflects only the outcome of step 2.
		return renderRetBean(rb);
		
	}
	
	
	@ApiOperation(value="设置数据库备份目录",	notes="设置数据库备份目录(用于HA组建)")
	@RequestMapping(value = "/setBackupPath",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render setBackupPath(@RequestBody Map<String, Object> map){
		if(map.get("backup_path")==null){
			return error(i18n("store.valid.param_error")); 
		}
		
		log.info("Cluster setBackupPath operation,backup_path={}",map.get("backup_path"));
		
		String backup_path = map.get("backup_path").toString();
		
		// Each single backslash is doubled before the path is sent. For example, D:\db\bak becomes
		// D:\\db\\bak. Paths without a backslash skip the regex replace.
		if(backup_path.indexOf("\\")>=0){
			backup_path = backup_path.replaceAll("\\\\", "\\\\\\\\");
		}
		
		ParamBuilder pber = 
				ParamBuilder.create().putMust("backup_path", backup_path);
		//步骤：循环管理节点列表 > 调用接口 > 调用结果拼接
		RetBean clousterListRb =  sacHttpClient.exeForBean(API.CLUSTER_LIST,null,null); //获取管理节点列表
		// The management node list is fetched first. If that call fails, or its reply has no
		// "list" key, no node is contacted and a localized list error is returned.
		if(clousterListRb.isOK()&&clousterListRb.containsKey("list")){
			JSONArray jsonArr = clousterListRb.getJSONArray("list");
			StringBuilder errorMsg = new StringBuilder();
			for(int i=0,j=jsonArr.size();i<j;i++){
				JSONObject jsonObj = jsonArr.getJSONObject(i);
				String ipAddr = jsonObj.getString("ip");
				// Each node is addressed by the "ip" field of its list entry, and all nodes get
				// the same parameter data.
				RetBean pathRb = sacHttpClient.exeForBean(ipAddr, API.CLUSTER_SETBACKUPPATH, pber.getData());
				if(!pathRb.isOK()){
					// A failure entry is the node IP, a localized "config failed" text and the
					// node's error code looked up as an i18n key.
					errorMsg.append(ipAddr).append(i18n("store.cluster.config_fail")).append(i18n(pathRb.getErrorCode()));
					if(i<jsonArr.size()-1){
						errorMsg.append(",");
					}
				}
			}
			// Success is returned only when no node failed. Otherwise the joined messages are
			// returned through error(true, ...).
			if(errorMsg.length()==0){
				return success();
			}else{
				return error(true,errorMsg.toString());
			}
		}else{
			return error(i18n("store.cluster.list_fail"));
		}
		
	}
	
	
	@ApiOperation(value="获取数据库备份目录",	notes="获取数据库备份目录(用于HA组建)")
	@RequestMapping(value = "/getBackupPath",consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
	public Render getBackupPath(@RequestBody Map<String, Object> map){
		// The request body is accepted but not read. The call names no node and sends no
		// parameters.
		RetBean rb =  sacHttpClient.exeForBean(API.CLUSTER_GETBACKUPPATH,null,null);
		
		return renderRetBean(rb);
		
	}
	
}

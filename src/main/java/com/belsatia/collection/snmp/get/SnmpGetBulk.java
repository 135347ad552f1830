/*
 * Builds SNMP4J sessions and community targets, and walks an OID subtree with repeated GETBULK
 * requests, collecting each binding as an OidBean. snmpGetBulk calls itself, starting each request
 * from the last OID returned, until a binding falls outside the root or the agent returns an
 * exception value.
 */
package com.belsatia.collection.snmp.get;

import com.belsatia.collection.snmp.tool.CHexConver;
import com.belsatia.collection.snmp.util.OidBean;
import com.belsatia.collection.snmp.util.SnmpUtil;

import java.io.IOException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpGetBulk {

	private static int version = 1;
	private static String protocol = "udp";
	private static int port = 161;
	
	public Snmp createSnmp(DefaultUdpTransportMapping udpTransportMapping) throws IOException{
		return new Snmp(udpTransportMapping);
	}
	
	public CommunityTarget createTarget(String ip,String community) {
		String address = protocol+":"+ip+"/"+port;
		return SnmpUtil.createCommunityTarget(address, community, version, 2000, 2);
	}
	
	/**
	 * Fills the caller's list in place. Returns null if the request got no response, a non-zero
	 * error status, or no bindings at all.
	 */
	public List<OidBean> snmpGetBulk(List<OidBean> list,Snmp snmp,CommunityTarget target,String targetOid,String rootId) throws IOException {
		// create PDU for GET_BULK request	
		PDU pdu = new PDU();
		pdu.add(new VariableBinding(new OID(targetOid)));
		pdu.setType(PDU.GETBULK);
		// Each request asks for up to 100 bindings, so a subtree of 250 entries takes three
		// requests, the third ending at the first binding outside the root.
		pdu.setMaxRepetitions(100);
		pdu.setNonRepeaters(0);
		ResponseEvent rspEvt = snmp.send(pdu, target);
		PDU response = rspEvt.getResponse();
		
		if(null==response){
			return null;
		}else if(response.getErrorStatus() == 0){
			String key = null;
			String value = null;
			OID  curr_oid = null;
			
			for(VariableBinding variable : response.getVariableBindings()){
				key = variable.getOid().toString();
				OidBean oidBean=new OidBean();
				// Substring match, not prefix. The first binding outside rootId, or an end-of-MIB
				// marker, means the subtree is finished.
				if(key.contains(rootId) && !variable.getVariable().isException()){
					value = variable.getVariable().toString();
					oidBean.setOid(key);
					oidBean.setValue(value);
					list.add(oidBean);
					curr_oid = variable.getOid();
				}else{
					return list;
				}
			}
			if(null==curr_oid){
				return null;
			}else{
				// continue walking from the last OID received
				snmpGetBulk(list, snmp, target, curr_oid.toString(),rootId);
				return list;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Strips the colons from a colon-separated hex string such as 41:42 and passes 4142 to
	 * CHexConver. A string with a comma, or with no colon, comes back unchanged.
	 */
	public String getChineseString(String hexString) {
		String result = hexString;
	    if (result.contains(":") && !result.contains(",")) {
	      result = hexString.replace(":", "");
	      result = CHexConver.hexStr2Str(result);
	    }
	    return result;
	  }
}

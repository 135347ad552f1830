/*
 * Builds and sends the HTTP GET requests that run an Hcs command on a remote host at a given IP
 * and port. exe and exeGBK pick one of three URL builders: untyped commands go to getHcs1, typed
 * commands whose HcsHp has isSafety set go to the signed call_business API (getHcs or getHcsGBK),
 * and the rest go to getHcsFaq. Each builder renders the command template with the parameter map,
 * encodes it, and hands the URL to getHttpResult, which picks plain or SSL GET by scheme. Checked
 * failures are logged and turned into a null result.
 */
package com.belsatia.collection.api;

import com.belsatia.common.tool.ToolHttpClient;
import com.belsatia.common.tool.ToolHttpClient.HttpResult;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.beetl.core.BeetlKit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HcsHttp {
	private Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * 采集http接口获取数据
     *
     * @param ip
     * @param hp
     * @param hcs
     * @param port
     * @return
     */
    public HttpResult exe(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        // Times only the request itself; the elapsed milliseconds are logged below.
        long httpTime1 = System.currentTimeMillis();
        HttpResult hr = null;
        // The type test comes first, so an untyped command ignores hp's isSafety flag, though hp
        // still supplies the scheme.
        if (hcs.getType() == null) {
            hr = getHcs1(ip, hp, hcs, port, params);
        } else if (hp.isSafety()) {
            hr = getHcs(ip, hp, hcs, port, params);
        } else {
            hr = getHcsFaq(ip, hp, hcs, port, params);
        }
        long httpTime2 = System.currentTimeMillis();
        long httpTime = httpTime2 - httpTime1;

        // Logging sits in its own try, so a failure there is logged and the result is still
        // returned. hr may be null when the builder failed.
        try {
    		log.info("status:{} httpTime:{}ms \nresponse:{}",hr==null?"":hr.getStatus(),httpTime, hr==null?"":hr.getStatus());
            if (hp.isEncrypt() && hr != null && !hr.isAbnomal() && hr.getResult() != null) {
                hr.setResult(hr.getResult());
            }
        }catch (Exception e){
    		log.info("Error:{}",e.getMessage());
        }
        return hr;
    }

	/**
	 * Matches exe except that the signed path uses getHcsGBK; the untyped and ajax_cli paths
	 * already encode in GBK.
	 */
	public HttpResult exeGBK(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        long httpTime1 = System.currentTimeMillis();
        HttpResult hr = null;
        if (hcs.getType() == null) {
            hr = getHcs1(ip, hp, hcs, port, params);
        } else if (hp.isSafety()) {
        	hr = getHcsGBK(ip, hp, hcs, port, params);
        } else {
            hr = getHcsFaq(ip, hp, hcs, port, params);
        }
        long httpTime2 = System.currentTimeMillis();
        long httpTime = httpTime2 - httpTime1;

        try {
    		log.info("status:{} httpTime:{}ms \nresponse:{}",hr==null?"":hr.getStatus(),httpTime, hr==null?"":hr.getStatus());
            if (hp.isEncrypt() && hr != null && !hr.isAbnomal() && hr.getResult() != null) {
                hr.setResult(hr.getResult());
            }
        }catch (Exception e){
    		log.info("Error:{}",e.getMessage());
        }
        return hr;
	}    

    /**
     * 加密命令采集
     *
     * @param ip
     * @param hp
     * @param hcs
     * @param port
     * @param params
     * @return
     */
    public HttpResult getHcs(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        try {
            boolean isEncrypt=hp.isEncrypt();
            String secret = "API_SECRET_PLACEHOLDER";
            // Seconds since the epoch. The same value goes into the signed string and the apiTime
            // parameter, so both must come from this single reading.
            long time = System.currentTimeMillis() / 1000;
            String apiKey = "Api.call_business." + time;
            // With encryption, apiKey is the HMAC-SHA256 of "Api.call_business.<time>" under the
            // fixed secret string. It is Base64-encoded with padding dropped and + and / turned
            // into - and _, so it needs no URL escaping. Without encryption, the plain string is
            // sent as it is.
            if (isEncrypt) {
                //通过HmacSHA256计算apiKey
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(secret_key);
                byte[] src = sha256_HMAC.doFinal(apiKey.getBytes("UTF-8"));
                apiKey = Base64.getEncoder().encodeToString(src);
                apiKey = apiKey.replace("=", "").replace("+", "-").replace("/", "_");
            }
            String cli = hcs.getCli();
            // Placeholders are rendered only for a non-empty map; with null or empty params the
            // ${...} text is sent literally.
            if (params != null && params.size() > 0) {
                cli = BeetlKit.render(cli, params);
            }                             
            //特殊处理
            String apiParam = cli.replace(" ", "@=@");
            // Encrypted requests carry the command as URL-alphabet Base64 of its UTF-8 bytes.
            // Plain ones URL-encode it, turning each "@=@" into "%40%3D%40".
            if (isEncrypt) {
                apiParam = Base64.getUrlEncoder().encodeToString(apiParam.getBytes("utf-8"));
            } else {
                apiParam = URLEncoder.encode(apiParam, "utf-8");
            }
            StringBuffer url = new StringBuffer();
            url.append(hp.getProtocol()).append("://").append(ip).append(":").append(port)
                    .append("/index.php?m=Api&a=call_business&l=zh-cn&apiKey=").append(apiKey).append("&apiTime=")
                    .append(time).append("&apiParam=").append(apiParam).append("&apiSize=").append(hcs.getParamsize())
                    .append("&apiType=").append(hcs.getType());
            
            return getHttpResult(hp.getProtocol(),url.toString());
        } catch (RuntimeException e){
        	throw e;
        } catch (Exception e) {
    		log.info("Error:{}",e.getMessage());
        }
        return null;
    }

	/**
	 * Same as getHcs except that the command's bytes are taken in GBK for both the Base64 and the
	 * URL-encoded form. The HMAC key and the signed string still use UTF-8.
	 */
	public HttpResult getHcsGBK(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        try {
            boolean isEncrypt=hp.isEncrypt();
            String secret = "API_SECRET_PLACEHOLDER";
            long time = System.currentTimeMillis() / 1000;
            String apiKey = "Api.call_business." + time;
            if (isEncrypt) {
                //通过HmacSHA256计算apiKey
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256");
                sha256_HMAC.init(secret_key);
                byte[] src = sha256_HMAC.doFinal(apiKey.getBytes("UTF-8"));
                apiKey = Base64.getEncoder().encodeToString(src);
                apiKey = apiKey.replace("=", "").replace("+", "-").replace("/", "_");
            }
            String cli = hcs.getCli();
            if (params != null && params.size() > 0) {
                cli = BeetlKit.render(cli, params);
            }                             
            //特殊处理
            String apiParam = cli.replace(" ", "@=@");
            if (isEncrypt) {
            	// 参数按GBK编码
                apiParam = Base64.getUrlEncoder().encodeToString(apiParam.getBytes("GBK"));
            } else {
                apiParam = URLEncoder.encode(apiParam, "GBK");
            }
            StringBuffer url = new StringBuffer();
            url.append(hp.getProtocol()).append("://").append(ip).append(":").append(port)
                    .append("/index.php?m=Api&a=call_business&l=zh-cn&apiKey=").append(apiKey).append("&apiTime=")
                    .append(time).append("&apiParam=").append(apiParam).append("&apiSize=").append(hcs.getParamsize())
                    .append("&apiType=").append(hcs.getType());
            
            return getHttpResult(hp.getProtocol(),url.toString());
        } catch (RuntimeException e){
        	throw e;
        } catch (Exception e) {
    		log.info("Error:{}",e.getMessage());
        }
        return null;
	}    
    
    /**
     * 非加密命令采集
     *
     * @param ip
     * @param hp
     * @param hcs
     * @param port
     * @param params
     * @return
     */
    public HttpResult getHcsFaq(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        try {
            String cli = hcs.getCli();
            if (params != null && params.size() > 0) {
                cli = BeetlKit.render(cli, params);
            }
            // Unlike the signed path, there is no "@=@" separator: URLEncoder turns each space
            // into +, and the command goes in cmd with the Hcs type in type.
            String apiParam = URLEncoder.encode(cli, "GBK");
            StringBuffer url = new StringBuffer();
            url.append(hp.getProtocol()).append("://").append(ip).append(":").append(port)
                    .append("/index.php?m=Index&a=ajax_cli&cmd=").append(apiParam).append("&type=")
                    .append(hcs.getType());
            return getHttpResult(hp.getProtocol(),url.toString());
        } catch (Exception e) {
    		// This path catches every exception, runtime ones included, and returns null.
    		log.info("Error:{}",e.getMessage());
        }
        return null;
    }

    /**
     * 获取无类型命令get方式下的http请求结果
     *
     * @param ip
     * @param hp
     * @param hcs
     * @param port
     * @return
     */

    public HttpResult getHcs1(String ip, HcsHp hp, Hcs hcs, String port, Map<String, Object> params) {
        try {
            String cli = hcs.getCli();
            if (params != null && params.size() > 0) {
                cli = BeetlKit.render(cli, params);
            }
            // Same GBK encoding as getHcsFaq, but with the lowercase module m=index and no type
            // parameter, which suits commands whose type is null.
            String apiParam = URLEncoder.encode(cli, "GBK");
            StringBuffer url = new StringBuffer();
            url.append(hp.getProtocol()).append("://").append(ip).append(":").append(port)
                    .append("/index.php?m=index&a=ajax_cli&cmd=").append(apiParam);
            return getHttpResult(hp.getProtocol(),url.toString());
        } catch (Exception e) {
    		log.info("Error:{}",e.getMessage());
        }
        return null;
    }

    /**
     * 根据http请求协议选择调用方式
     *
     * @param protocol
     * @param url
     */
    public HttpResult getHttpResult(String protocol,String url){
        // Only the exact string "http" uses the plain client; https and any other value, null
        // included, go through doGetSSL.
        if("http".equals(protocol)){
            return ToolHttpClient.get(url);
        }
        return ToolHttpClient.doGetSSL(url);
    }

}

/*
 * Handles the user access key pages under /store/sacuser. Credentials sent by the client are
 * checked through SacHttpClient.getAKSK before any key is shown or changed. checkKey only reports
 * whether the credentials are accepted, downloadKey then reads the stored AK/SK pair and streams
 * it as a text attachment, and resetKey asks the backend to replace the pair. The user list is not
 * fetched from anywhere and always holds one fixed entry.
 */
package com.belsatia.collection.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;
import com.belsatia.platform.pStor.AKSK;

import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/store/sacuser")
public class SacUserController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(SacUserController.class);

    @Autowired
    private SacHttpClient sacHttpClient;

    /**
     * Returns a one-element list built in place with userName "admin" and description "-"; the
     * request is not read.
     */
    @ApiOperation(value = "查询用户列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    public Render list(HttpServletRequest request) {
        JSONObject userObj = new JSONObject();
        userObj.put("userName", "admin");
        userObj.put("description", "-");
        JSONArray userList = new JSONArray();
        userList.add(userObj);
        return success(userList);
    }

    @ApiOperation(value = "检测用户秘钥")
    @RequestMapping(value = "/checkKey", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    public Render checkKey(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        // Both fields must be present; they are converted with toString, so JSON values that are
        // not strings are accepted in their text form.
        if (map.get("userName") == null || map.get("password") == null) {
            return error(i18n("store.valid.param_error"));
        }
        String userName = map.get("userName").toString();
        String password = map.get("password").toString();
        RetBean rb = sacHttpClient.getAKSK(userName, password);
        if (rb.isOK()) {
            return success();
        } else {
            // The backend error code serves as an i18n key for the message text.
            return error(true, i18n(rb.getErrorCode()));
        }
    }

    /**
     * The reply is written straight to the servlet output stream rather than returned as a Render,
     * so every outcome, including a parameter or credential error, reaches the client as the body
     * of a key.txt download.
     */
    @ApiOperation(value = "下载用户秘钥")
    @RequestMapping(value = "/download", method = RequestMethod.POST)
    @ResponseBody
    public void downloadKey(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> map) {
        String content = null;
        StringBuilder sb = new StringBuilder();
        // Query parameters take priority and the body map is used only when a parameter is missing
        // or empty, so both a form post and a JSON post work.
        String userName = request.getParameter("userName");
        if (StringUtils.isEmpty(userName)) {
            userName = map.get("userName") == null ? null : map.get("userName").toString();
        }
        String password = request.getParameter("password");
        if (StringUtils.isEmpty(password)) {
            password = map.get("password") == null ? null : map.get("password").toString();
        }
        if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
            content = i18n("store.valid.param_error");
        } else {
            RetBean rb = sacHttpClient.getAKSK(userName, password);
            if (rb.isOK()) {
                // The pair is read only after getAKSK has accepted the credentials. The text has
                // two lines: "AK:\t" plus the key, then CRLF, then "SK:\t" plus the secret.
                AKSK aksk = sacHttpClient.getAKSKOrNull(userName);
                sb.append("AK:\t").append(aksk.getAK()).append("\r\n")
                        .append("SK:\t").append(aksk.getSK());
                content = sb.toString();
                log(request, "store.sacuser.download_ok");
            } else {
                content = i18n(rb.getErrorCode());
                log(request, "store.sacuser.download_fail");
            }
        }
        OutputStream output = null;
        try {
            response.setHeader("conent-type", "application/octet-stream");
            response.setContentType("application/octet-stream");
            // key.txt is plain ASCII, so the byte round trip leaves the file name unchanged.
            response.setHeader("Content-Disposition", "attachment; filename=" + new String("key.txt".getBytes("ISO-8859-1"), "UTF-8"));
            output = response.getOutputStream();
            // Every path above sets content, so this check only guards the write.
            if (content != null) {
                output.write(content.getBytes("UTF-8"));
            }
            output.flush();
        } catch (IOException e) {
            log.error("Unsupported secret code stream,", e);
        } finally {
            if (output != null) {
                try {
                    // Close failures are ignored because the body has already been written or its
                    // failure logged.
                    output.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    @ApiOperation(value = "重置秘钥")
    @RequestMapping(value = "/resetKey", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    @ResponseBody
    public Render resetKey(HttpServletRequest request, @RequestBody Map<String, Object> map) {
        if (map.get("userName") == null || map.get("password") == null) {
            return error(i18n("store.valid.param_error"));
        }
        log.info("resetKey,userName={}", map.get("userName"));
        // Uses the same presence check as checkKey; the reply is the backend result as it is, and
        // each outcome gets an audit entry.
        RetBean rb = sacHttpClient.resetAKSK(map.get("userName").toString(), map.get("password").toString());
        if (rb.isOK()) {
            log(request, "store.sacuser.restKey_ok");
        } else {
            log(request, "store.sacuser.restKey_fail");
        }
        return renderRetBean(rb);
    }

}

/*
 * Serves the pStor detail view at /store/pStor/detail and reads from the database through mapper
 * beans rather than the backend client. The request body is used as the query map to look up the
 * device detail row; when a row is found, the matching storage spaces are attached to it.
 */
package com.belsatia.collection.controller;

import com.belsatia.collection.dao.ConfigMapper;
import com.belsatia.collection.dao.DeviceMapper;
import com.belsatia.collection.dao.StoragespaceMapper;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/store/pStor")
public class PStorController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(PStorController.class);

    @Autowired
    private DeviceMapper deviceMapper;

    @Autowired
    private ConfigMapper configMapper;

    @Autowired
    private StoragespaceMapper storagespaceMapper;

    /**
     * 获取pstor的详情
     */
    @ApiOperation(value = "pStor详情", notes = "pStor详情")
    @RequestMapping(value = "/detail", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render detail(HttpServletRequest request, @RequestBody java.util.Map<String, Object> map) {
        // When no row matches, detail stays null and goes to success as it is, with no space list.
        Map<String, Object> detail = deviceMapper.getPStorDetail(map);
        if (detail != null) {
            // The space lookup uses the same request map as the detail lookup, so both are
            // filtered by the same keys.
            detail.put("space", storagespaceMapper.findByMap(map));
        }
        return success(detail);
    }

}

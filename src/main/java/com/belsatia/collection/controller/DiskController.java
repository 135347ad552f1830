/*
 * Serves a paged list of disks. The caller's JSON body becomes the query map for DiskMapper:
 * spInit is applied to it first, then the optional "query" search text is rewritten with
 * ToolString.str2sql. The result list is returned wrapped in PageHelper's PageInfo.
 */
package com.belsatia.collection.controller;

import com.github.pagehelper.PageInfo;
import com.belsatia.collection.dao.DiskMapper;
import com.belsatia.collection.model.Disk;
import com.belsatia.common.tool.ToolString;
import com.belsatia.platform.controller.BaseController;
import com.belsatia.platform.dto.Render;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/store/disk")
public class DiskController extends BaseController {
	
	@Autowired
	private DiskMapper diskMapper;

    @ApiOperation(value="磁盘列表",notes="磁盘分页列表")
    @RequestMapping(value = "/list", consumes = "application/json;charset=UTF-8", produces = "application/json;charset=UTF-8", method = RequestMethod.POST)
    public Render list(HttpServletRequest request, @RequestBody Map<String,Object> map){

        // spInit is called with the request and map before the mapper query, so whatever it sets
        // up is in place when findList runs.
        spInit(request, map);

        Object query = map.get("query");
		// The text rewrite is applied only to a non-null, non-empty "query". An absent or empty
		// value reaches the mapper untouched.
		if (query != null && !"".equals(query)) {
			map.put("query", ToolString.str2sql(query));
		}

        List<Disk> list = diskMapper.findList(map);
        return success(new PageInfo<Disk>(list));
    }

}

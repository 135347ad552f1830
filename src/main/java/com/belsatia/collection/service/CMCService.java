/*
 * Manages CMC records through CMCMapper and asks a linked cloud for its domain list over
 * SacHttpClient. list escapes its text filters with str4sql before calling find. save, update and
 * deleteById pass the map or id straight to the mapper and answer status true whatever the mapper
 * did.
 */
package com.belsatia.collection.service;

import com.belsatia.collection.dao.CMCMapper;
import com.belsatia.collection.model.CMC;
import com.belsatia.common.tool.ParamBuilder;
import com.belsatia.common.tool.ToolRandoms;
import com.belsatia.common.tool.ToolString;
import com.belsatia.platform.api.API;
import com.belsatia.platform.api.RetBean;
import com.belsatia.platform.api.SacHttpClient;
import com.belsatia.platform.dto.RetVal;
import com.belsatia.platform.service.BaseService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 *         <pre>
 * 配网信息管理
 *         </pre>
 */
@Component
@EnableScheduling
public class CMCService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(CMCService.class);

    @Autowired
    private CMCMapper cmcMapper;

    @Autowired
    private SacHttpClient sacHttpClient;


    public List<CMC> list(Map<String, Object> map) {

        // query is escaped only when present and not an empty string, and name only when
        // StringUtils.isEmpty is false. Both are rewritten in the caller's own map.
        Object query = map.get("query");
        if (query != null && !"".equals(query)) {
            map.put("query", ToolString.str4sql(query));
        }
        Object name = map.get("name");
        if (!StringUtils.isEmpty(name)) {
            map.put("name", ToolString.str4sql(name));
        }
        return cmcMapper.find(map);
    }

    public RetVal save(Map<String,Object> map) {
        // Any id already in the map is replaced by a fresh UUID, and this same map is what insert
        // receives.
        map.put("id",ToolRandoms.getUUID());
        cmcMapper.insert(map);
        return RetVal.create("status", true);
    }

    public RetVal update(Map<String,Object> map) {
        cmcMapper.update(map);
        return RetVal.create("status", true);
    }

    public RetVal deleteById(String id) {
        cmcMapper.deleteById(id);
        return RetVal.create("status", true);
    }

    /** Asks the platform of the interconnected cloud, at its stored ip and port, for its domain list, and returns its answer (null for an unknown id). */
    public RetBean domainList(Map<String, Object> map) {
        RetBean rb = null;
        // The cloud of each row that findById returns is called in turn, and only the last answer
        // is kept. With no row the loop never runs and null is returned.
        for (Map<?, ?> cmc : cmcMapper.findById(map)) {
            rb = sacHttpClient.exeForBean(String.valueOf(cmc.get("ip")), String.valueOf(cmc.get("port")), API.DOMAIN_LIST,
                    ParamBuilder.create().putOptional("marker", map.get("marker")).putOptional("maxKeys", map.get("maxKeys")).getData());
            log.info("domainList of cloud {}: ok={} {}", cmc.get("ip"), rb.isOK(), rb);
        }
        return rb;
    }
}

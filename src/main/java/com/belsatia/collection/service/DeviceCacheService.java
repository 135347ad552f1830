/*
 * Keeps HcsHp objects in memory per device id, in a Guava LoadingCache that init builds once
 * Spring has created the bean, so put, get and remove work only after that. Entries expire 60
 * minutes after their last access, at most 256 are kept, and each removal is logged at debug
 * level. Keys are CacheKey values compared by their device id string.
 */
package com.belsatia.collection.service;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.belsatia.collection.api.HcsHp;
import com.belsatia.platform.service.BaseService;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * <pre>
 * 接入设备缓存池
 *
 *         </pre>
 */
@Component
public class DeviceCacheService extends BaseService {

    private static final Logger logger = LoggerFactory.getLogger(DeviceCacheService.class);

    private LoadingCache<CacheKey, Optional<HcsHp>> caches;

    /**
     * Minutes of idle time before an entry expires. It is read only when init builds the cache, so
     * changing it later has no effect.
     */
    private Integer tokenMaxTime = 60;
    @PostConstruct
    public void init() {
        caches = CacheBuilder.newBuilder().concurrencyLevel(8).expireAfterAccess(tokenMaxTime, TimeUnit.MINUTES)
                .initialCapacity(16).maximumSize(256).removalListener(new RemovalListener<Object, Object>() {
                    @Override
                    public void onRemoval(RemovalNotification<Object, Object> data) {
                        logger.debug(data.getKey() + " was removed, cause is " + data.getCause());
                    }
                }).build(new CacheLoader<CacheKey, Optional<HcsHp>>() {
                    // A miss never throws: the loader answers an empty Optional. The cache then
                    // stores that empty value for the key until it expires or a put replaces it.
                    @Override
                    public Optional<HcsHp> load(CacheKey key) throws Exception {
                        logger.info("loading new value key={}", key);
                        return Optional.empty();
                    }
                });
    }

    /**
     * 保存一个 HCSDev
     *
     * @param cacheKey
     * @param hcsHp
     */
    public void put(CacheKey cacheKey, HcsHp hcsHp) {
        // For a CacheKey this only skips null. A key whose keyStr is null is still stored.
        // Optional.of throws on a null hcsHp.
        if(!StringUtils.isEmpty(cacheKey)){
            caches.put(cacheKey, Optional.of(hcsHp));
        }
    }

    /**
     * 获取 key 对应的 HCSDev
     *
     * @param cacheKey
     * @return
     */
    public HcsHp get(CacheKey cacheKey) {
        Optional<HcsHp> opt = caches.getUnchecked(cacheKey);
        // An empty Optional becomes null, so get answers null for a device that has not been put.
        return (opt.isPresent() ? opt.get() : null);
    }

    /**
     * 删除 key的 HCSDev
     *
     * @param cacheKey
     */
    public void remove(CacheKey cacheKey) {
        caches.invalidate(cacheKey);
    }

    /**
     * Wraps a device id as a cache key. equals and hashCode use only keyStr, and two keys with a
     * null keyStr are equal.
     */
    public static class CacheKey {
        private String keyStr;

        public CacheKey(String deviceID) {
            this.keyStr = deviceID;
        }

        /**
         * 创建 cachekey
         *
         * @param deviceID
         * @return
         */
        public static CacheKey build(String deviceID) {
            return new CacheKey(deviceID);
        }

        public String getKeyStr() {
            return keyStr;
        }

        @Override
        public final String toString() {
            // Returns null for a key built from a null id; the removal log then prints the text
            // null.
            return keyStr;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((keyStr == null) ? 0 : keyStr.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // The classes are compared exactly, so an instance of a subclass never equals a plain
            // CacheKey.
            if (getClass() != obj.getClass())
                return false;
            CacheKey other = (CacheKey) obj;
            if (keyStr == null) {
                if (other.keyStr != null)
                    return false;
            } else if (!keyStr.equals(other.keyStr))
                return false;
            return true;
        }


    }

}

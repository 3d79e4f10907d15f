/*
 * Connects to Redis on localhost:6379 and builds a manager that starts with one cache, "users",
 * creates further caches on demand and falls back to "users" for an empty name. For each
 * command-line argument it looks up a cache, stores "example" under the argument itself, and
 * prints the cache's name and that key's remaining TTL.
 */
package com.melnedor.redis;

import java.util.Collections;

import org.springframework.cache.Cache;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Joins the manager as a Spring application does and looks up each command-line argument as a
 * cache name.
 */
public class Example {

    public static void main(String[] args) {
        JedisConnectionFactory connectionFactory = new JedisConnectionFactory();
        connectionFactory.setHostName("localhost");
        connectionFactory.setPort(6379);
        // The factory must be initialised before the template opens any connection through it.
        connectionFactory.afterPropertiesSet();
        StringRedisTemplate template = new StringRedisTemplate(connectionFactory);

        ExtendedRedisCacheManager cacheManager =
                new ExtendedRedisCacheManager(template, Collections.singletonList("users"));
        cacheManager.setAutoCreateCache(true);
        cacheManager.setDefaultCacheName("users");
        // All settings must be in place before this call, which completes the manager's setup.
        cacheManager.afterPropertiesSet();

        for (String name : args) {
            Cache cache = cacheManager.getCache(name);
            if (cache == null) {
                System.out.println(String.format("%s: no cache", name));
            } else {
                // The key is the argument, so the TTL read below is for this very entry, even when
                // the cache name is shorter than the argument.
                cache.put(name, "example");
                System.out.println(String.format("%s: cache '%s', TTL %d s", name, cache.getName(),
                        template.getExpire(name)));
            }
        }
        // Releases the factory's connections once every argument has been handled.
        connectionFactory.destroy();
    }
}

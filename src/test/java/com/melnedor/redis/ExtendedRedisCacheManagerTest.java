/*
 * Each test empties the Redis database and builds a fresh manager that starts with "users" and
 * "orders#5", then checks how names are resolved. Configured names come back unchanged. A name
 * with an expiration after the separator yields a cache named by the part before it, but only when
 * auto-creation is on. An empty part falls back to the default cache name, and an expiration that
 * cannot be worked out gives null.
 */
package com.melnedor.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.cache.Cache;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Looks caches up through the manager against the Redis server on localhost:6379.
 */
public class ExtendedRedisCacheManagerTest {

    private JedisConnectionFactory connectionFactory;
    private StringRedisTemplate template;
    private ExtendedRedisCacheManager cacheManager;

    @Before
    public void setUp() {
        connectionFactory = new JedisConnectionFactory();
        connectionFactory.afterPropertiesSet();
        template = new StringRedisTemplate(connectionFactory);
        // Clearing the database keeps a TTL left on "key" by an earlier test from leaking into
        // this one.
        connectionFactory.getConnection().flushDb();
        // Because "orders#5" is configured, it is expected to be kept whole rather than split at
        // the separator.
        cacheManager = new ExtendedRedisCacheManager(template, Arrays.asList("users", "orders#5"));
        cacheManager.afterPropertiesSet();
    }

    @After
    public void tearDown() {
        connectionFactory.destroy();
    }

    /**
     * Looks the cache up, checks its name, puts an entry and returns the entry's TTL in seconds.
     */
    private long ttl(String name, String expectedCacheName) {
        Cache cache = cacheManager.getCache(name);
        assertEquals(expectedCacheName, cache.getName());
        cache.put("key", "value");
        // The TTL is read from the raw key "key", so these checks rely on entries being stored
        // under their own key.
        return template.getExpire("key");
    }

    @Test
    public void configuredNamesComeBackAsTheyAre() {
        assertEquals("users", cacheManager.getCache("users").getName());
        assertEquals("orders#5", cacheManager.getCache("orders#5").getName());
        assertNull(cacheManager.getCache("unknown"));
    }

    @Test
    public void expirationCreatesCacheOnlyWithAutoCreation() {
        assertNull(cacheManager.getCache("items#60"));
        cacheManager.setAutoCreateCache(true);
        long ttl = ttl("items#60", "items");
        // Time passes between the put and the read, so the seconds left may be anything from 1 up
        // to 60.
        assertTrue(ttl > 0 && ttl <= 60);
    }

    @Test
    public void arithmeticExpirationIsWorkedOut() {
        cacheManager.setAutoCreateCache(true);
        long ttl = ttl("hours#60*60", "hours");
        // "60*60" is expected to give 3600, and the lower bound of 60 rules out using only the
        // first factor.
        assertTrue(ttl > 60 && ttl <= 3600);
        ttl = ttl("minutes#1.5*60", "minutes");
        // "1.5*60" is expected to give 90, and the bound above 60 rules out cutting 1.5 down to 1.
        assertTrue(ttl > 60 && ttl <= 90);
    }

    @Test
    public void separatorIsTakenLiterally() {
        cacheManager.setAutoCreateCache(true);
        cacheManager.setSeparator('.');
        long ttl = ttl("items.45", "items");
        assertTrue(ttl > 0 && ttl <= 45);
    }

    @Test
    public void emptyNameFallsBackToDefaultCacheName() {
        assertNull(cacheManager.getCache(""));
        // With no default name set yet, an empty name, or an empty part before the separator,
        // finds no cache.
        assertNull(cacheManager.getCache("#60"));
        cacheManager.setDefaultCacheName("users");
        Cache users = cacheManager.getCache("users");
        // Both lookups must return the same instance, not merely a cache with the same name.
        assertSame(users, cacheManager.getCache(""));
        assertSame(users, cacheManager.getCache("#60"));
    }

    @Test
    public void expirationThatIsNotANumberGivesNull() {
        cacheManager.setAutoCreateCache(true);
        assertNull(cacheManager.getCache("items#abc"));
        // "1+a" must be rejected as a whole rather than being read as 1.
        assertNull(cacheManager.getCache("items#1+a"));
    }
}

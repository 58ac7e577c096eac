package com.ixnovio.platform.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * An interface for a cache keyed by a String with a byte array as data.
 */
public interface Cache {
    /** 从缓存中按key值取缓存数据*/
    public Entry get(String key);

    /**将一个条目提交到缓存*/
    public void put(String key, Entry entry);

    /**
     * 初始化缓存
     */
    public void initialize();

    /** 
     * 使缓存中的条目失效。
     */
    public void invalidate(String key, boolean fullExpire);

    /**
     * 从缓存中移除条目
     */
    public void remove(String key);

    /**
     *删除所有条目*/
    public void clear();

    /**
     * 包含HTTP请求数据和响应以及HTTP响应头参数的条目。
     */
    public static class Entry {
        /** HTTP响应体 */
        public byte[] data;

        /** 响应头。没有时为空Map而不是null */
        public Map<String, String> responseHeaders = Collections.emptyMap();

        /** 服务器报告的响应日期*/
        public long serverDate;

        /** 缓存条目被认为已过期的时间*/
        public long ttl;

        /** 缓存条目需要刷新的时间（软过期） */
        public long softTtl;

        /** HTTP响应的实体标签 */
        public String etag;


        // True if the entry is expired.
        public boolean isExpired() {
            // Compared with wall-clock milliseconds, so ttl must be an absolute epoch time, not a
            // duration. The default 0 counts as expired.
            return this.ttl < System.currentTimeMillis();
        }

        // True if a refresh is needed from the original data source.
        public boolean refreshNeeded() {
            // Checked separately from ttl. When softTtl is at or before ttl, an entry needs a
            // refresh before it expires.
            return this.softTtl < System.currentTimeMillis();
        }
    }

}

/*
 * Caches string values, such as API responses, as UTF-8 files in an api_cache folder under the app
 * cache directory, one file per key, named by the key's MD5 hex digest. One lazily created
 * instance, bound to the application context, is shared. Freshness comes from each file's
 * modification time: get rejects files older than a maximum age (seven days by default), getAnyAge
 * skips the check, and isStale answers the same question without reading the file. Failures are
 * logged and turned into null or true instead of being thrown.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 磁盘缓存管理器
 * 以文件形式在缓存目录中存储 API 响应
 */
public class DiskCache {
    private static final String TAG = "DiskCache";

    private static final String CACHE_DIR = "api_cache";
    /**
     * Seven days is 604,800,000 milliseconds.
     */
    private static final long DEFAULT_MAX_AGE_MS = 7 * 24 * 60 * 60 * 1000L; // 7天

    private final File cacheDir;
    /**
     * Created under the class lock in getInstance; later calls ignore their context argument.
     */
    private static DiskCache instance;

    public static synchronized DiskCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton holds no reference to an Activity.
            instance = new DiskCache(context.getApplicationContext());
        }
        return instance;
    }

    private DiskCache(Context context) {
        cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        if (!cacheDir.exists()) {
            // The folder is made once here; clear deletes the files inside it but not the folder
            // itself.
            cacheDir.mkdirs();
        }
    }

    /**
     * 获取缓存，如果过期返回 null（带默认最大年龄）
     */
    public String get(String key) {
        return get(key, DEFAULT_MAX_AGE_MS);
    }

    /**
     * 获取缓存，允许指定最大年龄
     * @param key 缓存键
     * @param maxAgeMs 最大允许年龄（毫秒），0 表示不检查年龄
     * @return 缓存内容，如果不存在或过期则返回 null
     */
    public String get(String key, long maxAgeMs) {
        try {
            File file = getCacheFile(key);
            if (!file.exists()) {
                return null;
            }

            // 检查是否过期（maxAgeMs > 0 时才检查）
            if (maxAgeMs > 0) {
                long age = System.currentTimeMillis() - file.lastModified();
                // An age exactly equal to maxAgeMs still counts as fresh.
                if (age > maxAgeMs) {
                    Log.d(TAG, "Cache expired for: " + key);
                    return null;
                }
            }

            // 读取缓存内容
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }

            Log.d(TAG, "Cache hit for: " + key);
            return sb.toString();
        } catch (Exception e) {
            // A read error looks to callers the same as a cache miss.
            Log.e(TAG, "Error reading cache: " + e.getMessage());
            return null;
        }
    }

    /**
     * 获取缓存内容（忽略过期时间，用于无网络恢复场景）
     * @param key 缓存键
     * @return 缓存内容，如果不存在则返回 null
     */
    public String getAnyAge(String key) {
        return get(key, 0); // 0 表示不检查过期时间
    }

    /**
     * 存入缓存
     */
    public void put(String key, String value) {
        try {
            File file = getCacheFile(key);
            // FileOutputStream truncates any existing file, so the old value is replaced and the
            // modification time resets, which restarts the entry's age.
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
                writer.write(value);
            }
            Log.d(TAG, "Cached response for: " + key);
        } catch (Exception e) {
            Log.e(TAG, "Error writing cache: " + e.getMessage());
        }
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        try {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Only direct children are removed, and failed deletes are ignored.
                    file.delete();
                }
            }
            Log.d(TAG, "Cache cleared");
        } catch (Exception e) {
            Log.e(TAG, "Error clearing cache: " + e.getMessage());
        }
    }

    /**
     * 获取缓存文件（对 key 进行 MD5 哈希作为文件名）
     */
    private File getCacheFile(String key) {
        // Hashing gives a fixed-length name made only of hex digits, whatever characters the key
        // contains.
        String filename = md5(key);
        return new File(cacheDir, filename);
    }

    /**
     * 检查缓存是否过期
     * @param key 缓存键
     * @param maxAgeMs 最大允许年龄（毫秒）
     * @return true 表示缓存不存在或已过期
     */
    public boolean isStale(String key, long maxAgeMs) {
        try {
            File file = getCacheFile(key);
            if (!file.exists()) {
                return true;
            }
            long age = System.currentTimeMillis() - file.lastModified();
            // Unlike get, a maxAgeMs of 0 here does not disable the check; any file with a
            // positive age is reported stale.
            return age > maxAgeMs;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * MD5 哈希
     */
    private String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, negative bytes as
                // their unsigned value, giving a 32-character name.
                String hex = String.format("%02x", b);
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            // If MD5 is unavailable, the file name falls back to the key's decimal hashCode.
            return String.valueOf(s.hashCode());
        }
    }

    /**
     * 获取缓存统计信息
     */
    public String getStats() {
        File[] files = cacheDir.listFiles();
        int count = files != null ? files.length : 0;
        long size = 0;
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        // Integer division truncates, so 1,500 bytes are shown as 1 KB.
        return count + " files, " + (size / 1024) + " KB";
    }
}

package com.garvolix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Checks for app updates via CMS API
 */
public class UpdateChecker {

    private static final String TAG = "UpdateChecker";
    private static final String PREF_NAME = "app_settings";
    private static final String KEY_CMS_URL = "cms_url";
    
    // Snooze keys & duration
    private static final String KEY_SNOOZE_VERSION = "snooze_version";
    private static final String KEY_SNOOZE_TIME = "snooze_time";
    private static final long SNOOZE_DURATION_MS = 24L * 60 * 60 * 1000; // 24 hours
    
    // Default CMS URL
    private static final String DEFAULT_CMS_URL = "https://127.0.0.1";
    
    public static class UpdateInfo {
        public String version;           // HBbb in API
        public String changelog;         // HBnr in API
        public String apkUrl;            // HBxz in API
        public String minVersion;        // min_version
        public boolean forceUpdate;

        public boolean hasUpdate() {
            return version != null && apkUrl != null && !apkUrl.isEmpty();
        }
    }
    
    /**
     * Check for updates synchronously.
     * Must be called from a background thread.
     * 
     * @return UpdateInfo if update available, null otherwise
     */
    public static UpdateInfo check(Context context) {
        String baseUrl = getBaseUrl(context);
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "Base URL is empty, skipping update check");
            return null;
        }
        
        String url = baseUrl + "/app/version";
        Log.d(TAG, "Checking updates from: " + url);
        
        // Use DoH client with 15s timeouts for update check
        OkHttpClient client = NetworkUtils.getDoHClient().newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
        
            Response response = client.newCall(request).execute();
            if (response.isSuccessful() && response.body() != null) {
                String responseBody = response.body().string().trim();
                response.close();
                Log.d(TAG, "Update response: " + responseBody);
                
                // Strip "0," prefix if present
                if (responseBody.startsWith("0,")) {
                    responseBody = responseBody.substring(2);
                }
                
                JSONObject json = new JSONObject(responseBody);
                
                UpdateInfo info = new UpdateInfo();
                // API uses encoded field names (HBbb, HBnr, HBxz)
                info.version = json.optString("HBbb", null);
                info.minVersion = json.optString("min_version", null);
                info.changelog = json.optString("HBnr", "New version available");
                info.apkUrl = json.optString("HBxz", null);
                
                if (info.hasUpdate()) {
                    String currentVersion = getCurrentVersion(context);
                    Log.d(TAG, "Server version: " + info.version + ", Min: " + info.minVersion + ", Current: " + currentVersion);
                    
                    if (isNewerVersion(info.version, currentVersion)) {
                        // Force update if below min version OR explicitly requested by server
                        boolean serverForce = json.optBoolean("force_update", false);
                        if (serverForce) {
                            info.forceUpdate = true;
                        } else if (info.minVersion != null && !info.minVersion.isEmpty() && isNewerVersion(info.minVersion, currentVersion)) {
                            info.forceUpdate = true;
                        } else {
                            info.forceUpdate = false; // Optional update
                        }
                        Log.d(TAG, "Update available! forceUpdate=" + info.forceUpdate);
                        return info;
                    } else {
                        Log.d(TAG, "No new version.");
                    }
                }
            } else {
                Log.e(TAG, "Update request failed: " + response.code());
                response.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to check for updates", e);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing update response", e);
        }
        
        return null;
    }
    
    /**
     * Get current app version
     */
    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "1.0.0";
        }
    }
    
    /**
     * Compare version strings: v1 > v2
     */
    public static boolean isNewerVersion(String v1, String v2) {
        if (v1 == null || v2 == null) return false;
        String[] parts1 = v1.trim().split("\\.");
        String[] parts2 = v2.trim().split("\\.");
        
        int len = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < len; i++) {
            int p1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int p2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (p1 > p2) return true;
            if (p1 < p2) return false;
        }
        return false;
    }
    
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
    
    /**
     * Get base URL from SharedPreferences
     */
    private static String getBaseUrl(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_CMS_URL, DEFAULT_CMS_URL);
    }
    
    /**
     * Check if we should skip showing this specific version (snoozed)
     */
    public static boolean shouldSkipVersion(Context context, String version, boolean isForceUpdate) {
        if (isForceUpdate) return false; // Never skip force updates
        if (version == null) return false;
        
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String snoozedVersion = prefs.getString(KEY_SNOOZE_VERSION, "");
        long snoozeTime = prefs.getLong(KEY_SNOOZE_TIME, 0);
        
        if (version.equals(snoozedVersion)) {
            long timeElapsed = System.currentTimeMillis() - snoozeTime;
            // Safety: if time is negative (clock changed) or duration expired, don't skip
            if (timeElapsed >= 0 && timeElapsed < SNOOZE_DURATION_MS) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Snooze a version for 24 hours
     */
    public static void snoozeVersion(Context context, String version) {
        if (version == null) return;
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit()
                .putString(KEY_SNOOZE_VERSION, version)
                .putLong(KEY_SNOOZE_TIME, System.currentTimeMillis())
                .apply();
    }
}

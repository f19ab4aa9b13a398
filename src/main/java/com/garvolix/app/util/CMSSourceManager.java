/*
 * Stores up to five named CMS URLs as one JSON array in the app_settings preferences, plus a
 * separately stored current URL. Every change reads the full list through getSources, edits that
 * fresh copy and writes the whole array back through saveSources, so no list is kept in memory
 * between calls. The constructor seeds a one-entry list from the older single URL the first time
 * it runs. Only updateSource keeps the current URL in step, and only when the edited entry's url
 * matched it.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多源 CMS 管理器
 * 支持最多 5 个 CMS 源
 */
public class CMSSourceManager {
    /**
     * Sources are kept as one JSON array string under cms_sources. The active URL is stored
     * separately under cms_url; it follows an entry only when that entry's url is edited.
     */
    private static final String PREF_NAME = "app_settings";
    private static final String KEY_CMS_SOURCES = "cms_sources";
    private static final String KEY_CMS_URL = "cms_url";
    private static final int MAX_SOURCES = 5;

    private final SharedPreferences prefs;

    public CMSSourceManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Runs on every construction but writes only when the list key is absent, so existing
        // lists are never overwritten.
        migrateIfNeeded();
    }

    /**
     * 数据迁移：如果尚无源列表，用旧的单源 CMS URL 创建默认源
     */
    private void migrateIfNeeded() {
        if (!prefs.contains(KEY_CMS_SOURCES)) {
            // Example: an install that already has cms_url gets a single default entry with that
            // url; a fresh install gets the loopback default.
            String oldUrl = prefs.getString(KEY_CMS_URL, "https://127.0.0.1");
            List<CMSSource> list = new ArrayList<>();
            list.add(new CMSSource("默认源", oldUrl));
            saveSources(list);
        }
    }

    /**
     * 获取所有CMS源
     */
    public List<CMSSource> getSources() {
        List<CMSSource> sources = new ArrayList<>();
        String jsonStr = prefs.getString(KEY_CMS_SOURCES, "");
        // A missing or empty value yields an empty list rather than an error.
        if (TextUtils.isEmpty(jsonStr)) return sources;

        try {
            JSONArray array = new JSONArray(jsonStr);
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws if an element is not an object, which ends the loop in the
                // catch below; entries parsed before it are still returned.
                CMSSource source = CMSSource.fromJson(array.getJSONObject(i));
                if (source != null) {
                    sources.add(source);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sources;
    }

    /**
     * 添加新源 (最多5个)
     */
    public boolean addSource(String name, String url) {
        List<CMSSource> sources = getSources();
        // Example: with five entries stored this returns false and writes nothing. Names and urls
        // are not checked for duplicates.
        if (sources.size() >= MAX_SOURCES) return false;
        sources.add(new CMSSource(name, url));
        saveSources(sources);
        return true;
    }

    /**
     * 修改源
     */
    public void updateSource(int index, String name, String url) {
        List<CMSSource> sources = getSources();
        // An out-of-range index is ignored silently, with no write.
        if (index >= 0 && index < sources.size()) {
            // This edits the freshly parsed copy and saves the whole list back; if cms_url held
            // the old url, it follows the edit.
            CMSSource s = sources.get(index);
            String oldUrl = s.url;
            s.name = name;
            s.url = url;
            saveSources(sources);
            // Example: the current URL is A and entry 2 changes from A to B, so the current URL
            // becomes B; had it been C it would stay C.
            if (oldUrl.equals(prefs.getString(KEY_CMS_URL, ""))) setCurrentUrl(url);
        }
    }

    /**
     * 删除源
     */
    public void deleteSource(int index) {
        List<CMSSource> sources = getSources();
        if (index >= 0 && index < sources.size()) {
            // Later entries shift down one index; the current URL is left alone even if it
            // equalled the removed entry's url.
            sources.remove(index);
            saveSources(sources);
        }
    }

    private void saveSources(List<CMSSource> sources) {
        JSONArray array = new JSONArray();
        for (CMSSource s : sources) {
            JSONObject obj = s.toJson();
            // Entries whose toJson returns null are left out of the saved array.
            if (obj != null) array.put(obj);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getSources already sees the new list.
        prefs.edit().putString(KEY_CMS_SOURCES, array.toString()).apply();
    }

    /**
     * 获取当前生效的 CMS URL
     */
    public String getCurrentUrl() {
        // Returns the loopback default until setCurrentUrl or updateSource has stored a value.
        return prefs.getString(KEY_CMS_URL, "https://127.0.0.1");
    }

    /**
     * 设置当前生效的 CMS URL
     */
    public void setCurrentUrl(String url) {
        prefs.edit().putString(KEY_CMS_URL, url).apply();
    }

    public int getMaxSources() {
        return MAX_SOURCES;
    }

    /**
     * CMS源数据类
     */
    public static class CMSSource {
        public String name;
        public String url;

        public CMSSource(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public JSONObject toJson() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("url", url);
                return obj;
            } catch (JSONException e) {
                return null;
            }
        }

        public static CMSSource fromJson(JSONObject obj) {
            // Missing fields fall back to the name "Unknown" and an empty url.
            if (obj == null) return null;
            return new CMSSource(
                obj.optString("name", "Unknown"),
                obj.optString("url", "")
            );
        }
    }
}

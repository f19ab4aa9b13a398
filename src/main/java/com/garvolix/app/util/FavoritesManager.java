/*
 * Keeps the favorite videos as a single JSON array string under one SharedPreferences key, with
 * the newest entry first. Every operation parses the whole stored array into VideoBean objects
 * and, for changes, serializes and writes the whole list back, so each vodId appears at most once.
 * Only seven fields of each video survive the round trip.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvolix.app.model.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏管理器
 * 使用 SharedPreferences 持久化收藏列表
 */
public class FavoritesManager {

    private static final String PREF_NAME = "favorites";
    private static final String KEY_FAVORITES = "favorite_videos";
    private final SharedPreferences prefs;

    public FavoritesManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 添加收藏
     */
    public void addFavorite(VideoBean video) {
        // Null videos and ids of zero or below are never stored, which keeps the zero that optInt
        // returns for a missing id out of real entries.
        if (video == null || video.getVodId() <= 0) return;
        List<VideoBean> list = getAllFavorites();
        // 已存在则先移除，再放到列表最前
        list.removeIf(v -> v.getVodId() == video.getVodId());
        list.add(0, video);
        saveFavorites(list);
    }

    /**
     * 移除收藏
     */
    public void removeFavorite(int vodId) {
        List<VideoBean> list = getAllFavorites();
        // An absent id still rewrites the unchanged list.
        list.removeIf(v -> v.getVodId() == vodId);
        saveFavorites(list);
    }

    /**
     * 是否已收藏
     */
    public boolean isFavorite(int vodId) {
        // Parses the full stored array on every call, as getCount does.
        for (VideoBean v : getAllFavorites()) {
            if (v.getVodId() == vodId) return true;
        }
        return false;
    }

    /**
     * 获取所有收藏
     */
    public List<VideoBean> getAllFavorites() {
        List<VideoBean> list = new ArrayList<>();
        // A missing key parses as an empty array. If the text is not a JSON array, the list stays
        // empty; if an element is not an object, entries read before it are kept and the rest are
        // dropped.
        String json = prefs.getString(KEY_FAVORITES, "[]");
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                VideoBean video = jsonToVideo(arr.getJSONObject(i));
                if (video != null) list.add(video);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取收藏数量
     */
    public int getCount() {
        return getAllFavorites().size();
    }

    /**
     * 清空收藏
     */
    public void clearAll() {
        // Removing the key makes the next read fall back to the empty array.
        prefs.edit().remove(KEY_FAVORITES).apply();
    }

    private void saveFavorites(List<VideoBean> list) {
        JSONArray arr = new JSONArray();
        for (VideoBean v : list) {
            JSONObject obj = videoToJson(v);
            if (obj != null) arr.put(obj);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(KEY_FAVORITES, arr.toString()).apply();
    }

    /**
     * Fields of VideoBean not listed here are not stored.
     */
    private JSONObject videoToJson(VideoBean video) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("vodId", video.getVodId());
            obj.put("vodName", video.getVodName());
            obj.put("vodPic", video.getVodPic());
            obj.put("vodRemarks", video.getVodRemarks());
            obj.put("vodYear", video.getVodYear());
            obj.put("vodArea", video.getVodArea());
            obj.put("typeId", video.getTypeId());
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * optInt yields 0 and optString an empty string for absent keys, so partial objects still
     * load.
     */
    private VideoBean jsonToVideo(JSONObject obj) {
        try {
            VideoBean v = new VideoBean();
            v.setVodId(obj.optInt("vodId"));
            v.setVodName(obj.optString("vodName"));
            v.setVodPic(obj.optString("vodPic"));
            v.setVodRemarks(obj.optString("vodRemarks"));
            v.setVodYear(obj.optString("vodYear"));
            v.setVodArea(obj.optString("vodArea"));
            v.setTypeId(obj.optInt("typeId"));
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

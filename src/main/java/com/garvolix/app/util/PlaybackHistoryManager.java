/*
 * Keeps one playback record per video in a private SharedPreferences file, stored as a single JSON
 * array string with the most recently saved video first. Every operation reads the whole array
 * through getAllHistory, changes the list in memory and writes all of it back through saveHistory.
 * Records are matched only by vodId, and a save replaces a record rather than merging with it.
 * hasResumePoint builds on getHistory to decide whether a record is worth resuming.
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
 * 播放历史管理器
 * 使用 SharedPreferences 持久化每部影片最后一次的播放进度（每部一条，最近播放在前）
 */
public class PlaybackHistoryManager {

    private static final String PREF_NAME = "playback_history";
    private static final String KEY_HISTORY = "history_list";
    private final SharedPreferences prefs;

    /**
     * 一条播放记录。position 和 duration 单位为毫秒，episodeIndex 是源列表中的原始索引（从0开始）。
     */
    public static class HistoryEntry {
        public int vodId;
        public String vodName;
        public String vodPic;
        public String vodRemarks;
        public int episodeIndex;
        public String episodeName;
        public long position;
        public long duration;
        public int typeId;
        public int parentTypeId;
    }

    public PlaybackHistoryManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存播放进度：同一影片只保留一条，移到最前
     */
    public void savePlaybackProgress(VideoBean video, int episodeIndex, String episodeName, long position,
                                     long duration, int typeId, int parentTypeId) {
        // Records are keyed by vodId, so a null video or a non-positive id is dropped without
        // saving anything.
        if (video == null || video.getVodId() <= 0) return;
        HistoryEntry entry = new HistoryEntry();
        entry.vodId = video.getVodId();
        entry.vodName = video.getVodName();
        entry.vodPic = video.getVodPic();
        entry.vodRemarks = video.getVodRemarks();
        entry.episodeIndex = episodeIndex;
        entry.episodeName = episodeName;
        entry.position = position;
        entry.duration = duration;
        entry.typeId = typeId;
        entry.parentTypeId = parentTypeId;

        // This is a read-modify-write of the full list: the old record for this vodId is removed
        // and the new one is inserted at index 0, so saving a video again moves it to the front
        // even if its position went down.
        List<HistoryEntry> list = getAllHistory();
        list.removeIf(e -> e.vodId == entry.vodId);
        list.add(0, entry);
        saveHistory(list);
    }

    public HistoryEntry getHistory(int vodId) {
        for (HistoryEntry e : getAllHistory()) {
            if (e.vodId == vodId) return e;
        }
        return null;
    }

    /**
     * 有续播点：播放超过5秒且未到结尾（结尾前5秒内算看完）
     */
    public boolean hasResumePoint(int vodId) {
        HistoryEntry e = getHistory(vodId);
        // Both 5000 margins are milliseconds. With duration 60000, position 3000 gives false,
        // 30000 gives true, and 56000 gives false because 56000 is not below 55000. A duration of
        // 0 always gives false.
        return e != null && e.position > 5000 && e.position < e.duration - 5000;
    }

    public List<HistoryEntry> getAllHistory() {
        List<HistoryEntry> list = new ArrayList<>();
        try {
            // A missing key falls back to "[]" and yields an empty list.
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                HistoryEntry e = new HistoryEntry();
                // The opt getters return 0 or an empty string for absent fields, so a string saved
                // as null comes back empty.
                e.vodId = obj.optInt("vodId");
                e.vodName = obj.optString("vodName");
                e.vodPic = obj.optString("vodPic");
                e.vodRemarks = obj.optString("vodRemarks");
                e.episodeIndex = obj.optInt("episodeIndex");
                e.episodeName = obj.optString("episodeName");
                e.position = obj.optLong("position");
                e.duration = obj.optLong("duration");
                e.typeId = obj.optInt("typeId");
                e.parentTypeId = obj.optInt("parentTypeId");
                list.add(e);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void removeHistory(int vodId) {
        List<HistoryEntry> list = getAllHistory();
        list.removeIf(e -> e.vodId == vodId);
        saveHistory(list);
    }

    public void clearAllHistory() {
        // Removes the key rather than writing an empty array; getAllHistory then reads the "[]"
        // default.
        prefs.edit().remove(KEY_HISTORY).apply();
    }

    /**
     * Writes the whole list as one string with apply, which updates the in-memory preferences at
     * once and writes to disk in the background. JSONObject.put with a null value removes that
     * key.
     */
    private void saveHistory(List<HistoryEntry> list) {
        JSONArray arr = new JSONArray();
        try {
            for (HistoryEntry e : list) {
                JSONObject obj = new JSONObject();
                obj.put("vodId", e.vodId);
                obj.put("vodName", e.vodName);
                obj.put("vodPic", e.vodPic);
                obj.put("vodRemarks", e.vodRemarks);
                obj.put("episodeIndex", e.episodeIndex);
                obj.put("episodeName", e.episodeName);
                obj.put("position", e.position);
                obj.put("duration", e.duration);
                obj.put("typeId", e.typeId);
                obj.put("parentTypeId", e.parentTypeId);
                arr.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs.edit().putString(KEY_HISTORY, arr.toString()).apply();
    }
}

/*
 * Keeps recent search keywords as one JSON string array in private SharedPreferences. addHistory
 * reads the list through getHistory, reorders it in memory and writes it back, so the stored order
 * stays newest first.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史管理器
 * 使用 SharedPreferences 保存关键词（JSON 数组），最新的在最前，最多保留 MAX_HISTORY 条
 */
public class SearchHistoryManager {

    private static final String PREF_NAME = "search_history";
    private static final String KEY_HISTORY = "history_list";
    private static final int MAX_HISTORY = 20;
    private final SharedPreferences prefs;

    public SearchHistoryManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 添加关键词：已存在则移到最前，超出上限时丢弃最旧的
     */
    public void addHistory(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return;
        keyword = keyword.trim();
        List<String> list = getHistory();
        // Keywords are trimmed before the duplicate check, so "abc " and "abc" share one entry;
        // List.remove drops the equal string if it is present.
        list.remove(keyword);
        list.add(0, keyword);
        // Adding a 21st keyword drops the last, oldest one, which keeps the list at 20.
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        prefs.edit().putString(KEY_HISTORY, new JSONArray(list).toString()).apply();
    }

    /**
     * 获取历史（最新的在前）
     */
    public List<String> getHistory() {
        List<String> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void clearHistory() {
        prefs.edit().remove(KEY_HISTORY).apply();
    }
}

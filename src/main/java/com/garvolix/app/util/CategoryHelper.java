/*
 * Maps child category IDs to parent IDs, read from the category_mapping.json asset into static
 * fields shared by the whole process. init stores the application context and loads the map at
 * once. getParentTypeId loads it lazily if it is still null while a context is known, and returns
 * the input ID whenever no mapping exists. Before init, every lookup returns its input unchanged.
 */
package com.garvolix.app.util;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分类工具类
 * 从 assets 加载子分类 ID 到父分类 ID 的映射
 */
public class CategoryHelper {
    private static final String TAG = "CategoryHelper";
    
    private static Map<Integer, Integer> typeParentMap;
    private static Context appContext;
    
    /**
     * 初始化并加载分类映射
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        loadCategoryMapping();
    }

    /**
     * 从 assets 加载分类映射
     */
    private static void loadCategoryMapping() {
        if (appContext == null) {
            Log.e(TAG, "Cannot load category mapping - appContext is null");
            return;
        }
        
        // The map is created before parsing, so a failed load leaves an empty or partial map
        // rather than null, and getParentTypeId will not try loading again.
        typeParentMap = new HashMap<>();
        try {
            InputStream is = appContext.getAssets().open("category_mapping.json");
            // The buffer is sized by available() and filled by one read before being decoded as
            // UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String jsonString = new String(buffer, "UTF-8");
            JSONObject jsonObj = new JSONObject(jsonString);
            
            // 遍历所有键值对，建立 subTypeId -> parentTypeId 的映射
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String subTypeIdStr = keys.next();
                // Keys are decimal strings, so {"12": 1} maps 12 to 1; a non-numeric key throws,
                // stopping the loop with earlier entries kept.
                int subTypeId = Integer.parseInt(subTypeIdStr);
                int parentTypeId = jsonObj.getInt(subTypeIdStr);
                typeParentMap.put(subTypeId, parentTypeId);
            }
            Log.d(TAG, "Loaded " + typeParentMap.size() + " category mappings from JSON");
        } catch (Exception e) {
            Log.e(TAG, "Failed to load category mapping: " + e.getMessage(), e);
        }
    }
    
    /**
     * 获取子分类对应的父分类ID
     * @param subTypeId 子分类ID
     * @return 父分类ID，如果没有映射则返回原ID（兼容一级分类）
     */
    public static int getParentTypeId(int subTypeId) {
        if (typeParentMap == null && appContext != null) {
            loadCategoryMapping();
        }
        if (typeParentMap != null && typeParentMap.containsKey(subTypeId)) {
            int parentId = typeParentMap.get(subTypeId);
            Log.d(TAG, "getParentTypeId(" + subTypeId + ") -> " + parentId);
            return parentId;
        }
        // 如果没有子分类映射，返回原ID（可能是一级分类本身）
        Log.d(TAG, "getParentTypeId(" + subTypeId + ") -> " + subTypeId + " (not in map)");
        // Example: a top-level ID such as 1 that is not a key in the map comes back as 1.
        return subTypeId;
    }

}

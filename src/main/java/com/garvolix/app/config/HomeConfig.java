/*
 * Holds the app's home-screen settings as a process-wide singleton, filled from the bundled asset
 * home_config.json: theme colours, detail-page flags and a list of tabs, each with subtypes and
 * content rows. loadConfig parses the asset into the public fields and the tabs list, and reload
 * clears the tabs and cached categories and parses again. updateTabsFromCategories later rebuilds
 * the tab list from server categories: it keeps only tabs of type home, adds one category tab per
 * top-level category, and caches the full category list for getAllCategories. Callers share one
 * instance and its mutable lists, with no synchronisation beyond getInstance.
 */
package com.garvolix.app.config;

import android.content.Context;
import android.util.Log;

import com.garvolix.app.model.CategoryBean;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HomeConfig - 从 home_config.json 读取首页配置
 */
public class HomeConfig {

    private static HomeConfig instance;
    private JSONObject config;
    /**
     * Replaced wholesale by updateTabsFromCategories rather than edited in place, so a list
     * obtained earlier from getTabs keeps showing the old tabs.
     */
    private List<TabConfig> tabs = new ArrayList<>();
    // 缓存从API获取的所有分类（用于Filter页面动态类型筛选）
    private List<CategoryBean> cachedCategories = new ArrayList<>();

    // Theme colors
    public String primaryColor = "#00A0E9";
    public String backgroundColor = "#1A1A1A";
    public String cardColor = "#2A2A2A";
    public String textPrimary = "#FFFFFF";
    public String textSecondary = "#888888";

    // Detail settings
    public int episodesPerPage = 100;
    public boolean showReverse = true;
    public boolean showFavorite = true;
    public boolean showShare = false;
    public boolean showDownload = false;

    public static class TabConfig {
        public String id;
        public String name;
        public String icon;
        public String type;
        public int typeId;
        public List<SubtypeConfig> subtypes = new ArrayList<>();
        public List<RowConfig> rows = new ArrayList<>();

        public TabConfig() {
            // Default constructor for manually created tabs
        }

        /**
         * Missing string keys become empty strings through optString and a missing type_id becomes
         * 0; rows and subtypes keep the order of their JSON arrays.
         */
        public TabConfig(JSONObject json) {
            id = json.optString("id");
            name = json.optString("name");
            icon = json.optString("icon");
            type = json.optString("type");
            typeId = json.optInt("type_id", 0);

            JSONArray rowsArr = json.optJSONArray("rows");
            if (rowsArr != null) {
                for (int i = 0; i < rowsArr.length(); i++) {
                    rows.add(new RowConfig(rowsArr.optJSONObject(i)));
                }
            }

            JSONArray subtypesArr = json.optJSONArray("subtypes");
            if (subtypesArr != null) {
                for (int i = 0; i < subtypesArr.length(); i++) {
                    subtypes.add(new SubtypeConfig(subtypesArr.optJSONObject(i)));
                }
            }
        }
    }

    /**
     * api holds a query fragment; the tabs built from categories use the form &t= followed by the
     * category's type id.
     */
    public static class SubtypeConfig {
        public String name;
        public String api;

        public SubtypeConfig() {
        }

        public SubtypeConfig(JSONObject json) {
            name = json.optString("name");
            api = json.optString("api");
        }
    }

    public static class RowConfig {
        public String title;
        public String api;
        public int limit;
        public String layout;
        public List<Integer> excludeTypes = new ArrayList<>();

        /**
         * limit falls back to 20 when absent, and excludeTypes entries that are not numbers become
         * 0 through optInt.
         */
        public RowConfig(JSONObject json) {
            title = json.optString("title");
            api = json.optString("api");
            limit = json.optInt("limit", 20);
            layout = json.optString("layout", "full"); // 默认full

            JSONArray excludeArr = json.optJSONArray("excludeTypes");
            if (excludeArr != null) {
                for (int i = 0; i < excludeArr.length(); i++) {
                    excludeTypes.add(excludeArr.optInt(i));
                }
            }
        }
    }

    private Context appContext;

    /**
     * Only reached through getInstance, which passes the application context, so appContext can
     * outlive any Activity.
     */
    private HomeConfig(Context context) {
        this.appContext = context;
        loadConfig(context);
    }

    /**
     * Synchronized so that two threads cannot both build the instance. The first caller's context
     * decides which assets are read, and contexts passed later are ignored.
     */
    public static synchronized HomeConfig getInstance(Context context) {
        if (instance == null) {
            instance = new HomeConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 重新加载配置
     */
    public void reload() {
        // Cleared first because loadConfig only appends to tabs; without this, a reload would
        // duplicate every JSON tab. Category tabs added by updateTabsFromCategories are lost here
        // and must be rebuilt.
        if (appContext != null) {
            tabs.clear();
            cachedCategories.clear();
            loadConfig(appContext);
            android.util.Log.d("HomeConfig", "Reloaded config from JSON, tabs: " + tabs.size());
        }
    }

    /**
     * Any failure, such as a missing asset or bad JSON, is only printed, leaving the defaults and
     * whatever tabs were appended before it. Theme keys absent from the JSON keep their current
     * values, while a present detail object resets its absent keys to the literal defaults.
     */
    private void loadConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("home_config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);

            config = new JSONObject(json);

            // Parse theme
            if (config.has("theme")) {
                JSONObject theme = config.getJSONObject("theme");
                primaryColor = theme.optString("primaryColor", primaryColor);
                backgroundColor = theme.optString("backgroundColor", backgroundColor);
                cardColor = theme.optString("cardColor", cardColor);
                textPrimary = theme.optString("textPrimary", textPrimary);
                textSecondary = theme.optString("textSecondary", textSecondary);
            }

            // Parse detail
            if (config.has("detail")) {
                JSONObject detail = config.getJSONObject("detail");
                episodesPerPage = detail.optInt("episodesPerPage", 100);
                showReverse = detail.optBoolean("showReverse", true);
                showFavorite = detail.optBoolean("showFavorite", true);
                showShare = detail.optBoolean("showShare", false);
                showDownload = detail.optBoolean("showDownload", false);
            }

            // Parse tabs
            if (config.has("tabs")) {
                JSONArray tabsArr = config.getJSONArray("tabs");
                for (int i = 0; i < tabsArr.length(); i++) {
                    // getJSONObject throws on an entry that is not an object, which stops the loop
                    // and keeps the tabs parsed so far.
                    tabs.add(new TabConfig(tabsArr.getJSONObject(i)));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TabConfig> getTabs() {
        return tabs;
    }

    /**
     * Linear search returning the first tab whose id equals the argument, or null; category tabs
     * carry ids such as cat_5.
     */
    public TabConfig getTabById(String id) {
        for (TabConfig tab : tabs) {
            if (tab.id.equals(id)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * 根据从API获取的分类列表更新Tab配置
     */
    public void updateTabsFromCategories(List<CategoryBean> categories) {
        // Null or empty input returns early, leaving both the tab list and the cached categories
        // unchanged.
        if (categories == null || categories.isEmpty()) {
            android.util.Log.w("HomeConfig", "No categories to update");
            return;
        }

        // 缓存所有分类数据，供Filter页面使用
        this.cachedCategories = new ArrayList<>(categories);
        android.util.Log.d("HomeConfig", "Cached " + categories.size() + " categories for Filter page");

        // 保存现有的 home 类型 Tab
        List<TabConfig> existingHomeTabs = new ArrayList<>();
        // Only tabs of type home survive; tabs of any other type from the JSON are dropped from
        // the rebuilt list.
        for (TabConfig tab : tabs) {
            if ("home".equals(tab.type)) {
                existingHomeTabs.add(tab);
            }
        }

        // 构建分类ID到分类的映射，以及父分类ID到子分类列表的映射
        java.util.Map<Integer, CategoryBean> categoryMap = new java.util.HashMap<>();
        java.util.Map<Integer, List<CategoryBean>> parentChildMap = new java.util.HashMap<>();

        // 按type_pid分组
        for (CategoryBean category : categories) {
            // Every category, at any depth, is appended to the list under its parent id, so a
            // category given twice appears twice among its parent's subtypes.
            categoryMap.put(category.getTypeId(), category);
            int pid = category.getTypePid();
            if (!parentChildMap.containsKey(pid)) {
                parentChildMap.put(pid, new java.util.ArrayList<>());
            }
            parentChildMap.get(pid).add(category);
        }

        // 查找主分类（type_pid == 0）
        List<CategoryBean> mainCategories = parentChildMap.get(0);

        // With no category whose parent id is 0, only the home tabs remain.
        if (mainCategories == null) {
            android.util.Log.w("HomeConfig", "No top-level categories found");
            // 只保留 home 类型 Tab
            tabs = existingHomeTabs;
            return;
        }

        // 构建新的Tab列表（包含所有主分类）
        List<TabConfig> newTabs = new ArrayList<>(existingHomeTabs);

        // Example: categories 1 (pid 0), 2 (pid 0) and 6 (pid 1) give tab cat_1, with subtypes 全部
        // (&t=1) and category 6 (&t=6), then tab cat_2 with only 全部 (&t=2), both after the home
        // tabs. Only direct children of a top-level category become subtypes; deeper levels are
        // not added.
        for (CategoryBean mainCat : mainCategories) {
            TabConfig tab = new TabConfig();
            tab.id = "cat_" + mainCat.getTypeId();
            tab.name = mainCat.getTypeName();
            tab.icon = "ic_category";
            tab.type = "category";
            tab.typeId = mainCat.getTypeId();

            // 构建子类型列表，根据主分类动态添加"全部"选项
            SubtypeConfig allOption = new SubtypeConfig();
            allOption.name = "全部";
            allOption.api = "&t=" + mainCat.getTypeId();
            tab.subtypes.add(allOption);

            // 添加子分类
            List<CategoryBean> subCats = parentChildMap.get(mainCat.getTypeId());
            if (subCats != null) {
                for (CategoryBean subCat : subCats) {
                    SubtypeConfig sub = new SubtypeConfig();
                    sub.name = subCat.getTypeName();
                    sub.api = "&t=" + subCat.getTypeId();
                    tab.subtypes.add(sub);
                }
            }

            newTabs.add(tab);
        }

        // 替换Tab列表（保留home Tab + 新的分类Tab）
        tabs = newTabs;
        android.util.Log.d("HomeConfig", "Updated tabs: " + tabs.size() + " (including " + existingHomeTabs.size()
                + " home tabs)");
    }

    /**
     * 手动设置缓存的分类列表
     */
    public void setCachedCategories(List<CategoryBean> categories) {
        // A null list is ignored, keeping the current cache.
        if (categories != null) {
            this.cachedCategories = new ArrayList<>(categories);
        }
    }

    /**
     * 获取所有缓存的分类列表（供Filter页面使用）
     */
    public List<CategoryBean> getAllCategories() {
        // Returns the internal list itself, so a caller holding it sees reload empty it but not a
        // later replacement by updateTabsFromCategories or setCachedCategories.
        return cachedCategories;
    }
}

/*
 * Shows a grid of videos narrowed by filter chips and paged from the CMS API as the user scrolls.
 * Tapping a chip opens a list dialog. The choice updates activeFilters, the chip label and the
 * removable tag row, then loading restarts from page 1; removing a tag or clearing all follows the
 * same path. Options and API values come from the category list cached in HomeConfig, the filters
 * block of the bundled home_config.json, or built-in lists. loadVideos turns activeFilters into
 * request parameters, and loadRequestId with isLoading keeps answers for a stale filter set out of
 * the list.
 */
package com.garvolix.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.FilterChipAdapter;
import com.garvolix.app.adapter.FilterTagAdapter;
import com.garvolix.app.adapter.FilterVideoAdapter;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.config.HomeConfig;
import com.garvolix.app.model.CategoryBean;
import com.garvolix.app.model.FilterOption;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Filter Activity for video filtering
 */
public class FilterActivity extends AppCompatActivity {

    /**
     * Items asked for per request. The scroll listener in initAdapters starts the next page once
     * the last visible position comes within 8 of the end.
     */
    private static final int PAGE_SIZE = 24;

    private RecyclerView rvFilterChips;
    private RecyclerView rvFilterTags;
    private RecyclerView rvVideos;
    private LinearLayout layoutTagsSection;
    private TextView tvResultCount;
    private ProgressBar pbLoading;
    private View layoutEmpty;
    private TextView btnClearAll;

    private FilterChipAdapter chipAdapter;
    private FilterTagAdapter tagAdapter;
    private FilterVideoAdapter videoAdapter;
    private CMSApiService apiService;

    /**
     * Selected filter per chip category (type, class, area, year, lang, sort), at most one per
     * category. An absent key means no filter for that category, and each stored getValue() is
     * what goes to the API.
     */
    private Map<String, FilterOption> activeFilters = new java.util.HashMap<>();
    /**
     * Option lists for area and lang read from home_config.json, keyed by category; the other
     * categories build their choices in getOptionsForCategory.
     */
    private java.util.Map<String, List<String>> filterOptions = new java.util.HashMap<>();
    /**
     * Pagination state: currentPage is 1-based. isLoading keeps page requests from overlapping;
     * a filter change drops the request in flight (its answer fails the loadRequestId check).
     * hasMoreData becomes false only after an empty page.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    private int loadRequestId = 0;
    private boolean hasMoreData = true;
    /**
     * Window in milliseconds for the TV double-press exit; lastBackPressTime holds the time of the
     * press that opened it and is 0 before any press.
     */
    private static final int BACK_PRESS_INTERVAL = 2000;
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set orientation based on device type
        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_filter);
        
        // Load filter options from JSON config
        loadFilterOptions();
        
        // initViews must run before fetchCategories because it obtains apiService, and
        // initAdapters must run before setupListeners, which attaches listeners to the adapters it
        // creates.
        initViews();
        initAdapters();
        setupListeners();
        
        // Check if we have categories in memory, if not fetch them
        if (HomeConfig.getInstance(this).getAllCategories().isEmpty()) {
            fetchCategories();
        } else {
            loadInitialData();
        }
    }

    /**
     * Fills the HomeConfig category cache before the first load so the type and class options can
     * use real category names and ids. Both outcomes end in loadInitialData, so a failed fetch
     * still loads results, and the type dialog then falls back to its built-in names.
     */
    private void fetchCategories() {
        showLoading(true);
        apiService.getCategories(new CMSApiService.ApiCallback<List<CategoryBean>>() {
            @Override
            public void onSuccess(List<CategoryBean> cats) {
                HomeConfig.getInstance(FilterActivity.this).updateTabsFromCategories(cats);
                // Loading touches views, so it is posted to the UI thread.
                runOnUiThread(() -> loadInitialData());
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Toast.makeText(FilterActivity.this, "Failed to load categories: " + error, Toast.LENGTH_SHORT).show();
                    loadInitialData();
                });
            }
        });
    }

    /**
     * Reads the filters.areas and filters.languages arrays of the bundled home_config.json into
     * filterOptions under area and lang. Any failure, such as a missing asset, malformed JSON or a
     * missing key, stores the built-in lists under both keys; a failure after areas was stored
     * replaces that list as well.
     */
    private void loadFilterOptions() {
        try {
            java.io.InputStream is = getAssets().open("home_config.json");
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");
            org.json.JSONObject rootObj = new org.json.JSONObject(json);
            org.json.JSONObject filtersObj = rootObj.getJSONObject("filters");
            
            // Load areas
            org.json.JSONArray areasArr = filtersObj.getJSONArray("areas");
            List<String> areas = new ArrayList<>();
            for (int i = 0; i < areasArr.length(); i++) {
                areas.add(areasArr.getString(i));
            }
            filterOptions.put("area", areas);
            
            // Load languages
            org.json.JSONArray langsArr = filtersObj.getJSONArray("languages");
            List<String> languages = new ArrayList<>();
            for (int i = 0; i < langsArr.length(); i++) {
                languages.add(langsArr.getString(i));
            }
            filterOptions.put("lang", languages);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback to defaults if JSON fails to load
            filterOptions.put("area", java.util.Arrays.asList("全部", "中国大陆", "中国香港", "中国台湾", "日本", "韩国", "美国", "英国", "泰国", "其他"));
            filterOptions.put("lang", java.util.Arrays.asList("全部", "汉语普通话", "粤语", "英语", "日语", "韩语", "其他"));
        }
    }

    private void initViews() {
        rvFilterChips = findViewById(R.id.rv_filter_chips);
        rvFilterTags = findViewById(R.id.rv_filter_tags);
        rvVideos = findViewById(R.id.rv_videos);
        layoutTagsSection = findViewById(R.id.layout_tags_section);
        tvResultCount = findViewById(R.id.tv_result_count);
        pbLoading = findViewById(R.id.pb_loading);
        layoutEmpty = findViewById(R.id.layout_empty);
        btnClearAll = findViewById(R.id.btn_clear_all);
        
        apiService = CMSApiService.getInstance(this);
    }

    /**
     * Sets up the two horizontal strips, chips to pick a category and tags for active filters, and
     * the video grid, and attaches the scroll listener that drives paging.
     */
    private void initAdapters() {
        // Filter chips adapter
        chipAdapter = new FilterChipAdapter();
        
        rvFilterChips.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFilterChips.setAdapter(chipAdapter);
        
        // Filter tags adapter
        tagAdapter = new FilterTagAdapter();
        tagAdapter.setNextFocusRightId(R.id.btn_clear_all);
        rvFilterTags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvFilterTags.setAdapter(tagAdapter);
        
        // Video grid adapter - spans based on device type and screen width
        int spanCount;
        // Column count is 4 on TV. Otherwise it is 4 only when screenWidthDp exceeds 600, so a 600
        // dp width gets 3 columns and 720 dp gets 4.
        if (DeviceUtils.isTV(this)) {
            spanCount = 4; // TV
        } else {
            int screenWidthDp = getResources().getConfiguration().screenWidthDp;
            if (screenWidthDp > 600) {
                spanCount = 4; // Wide screen
            } else {
                spanCount = 3; // Narrow screen
            }
        }
        
        androidx.recyclerview.widget.GridLayoutManager glm = new androidx.recyclerview.widget.GridLayoutManager(this, spanCount);
        videoAdapter = new FilterVideoAdapter();
        rvVideos.setLayoutManager(glm);
        rvVideos.setAdapter(videoAdapter);
        // Keeps the focused item focused across layout passes, such as when a new page is
        // appended.
        rvVideos.setPreserveFocusAfterLayout(true);
        
        // Pagination scroll listener
        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                androidx.recyclerview.widget.GridLayoutManager glManager = 
                    (androidx.recyclerview.widget.GridLayoutManager) recyclerView.getLayoutManager();
                if (glManager != null) {
                    int lastVisible = glManager.findLastVisibleItemPosition();
                    int total = videoAdapter.getItemCount();
                    
                    android.util.Log.d("FilterPagination", "Scroll: lastVisible=" + lastVisible + 
                        ", total=" + total + ", isLoading=" + isLoading + ", hasMore=" + hasMoreData + ", currentPage=" + currentPage);
                    
                    // Loads the next page when no load is running, the last page was not empty, at
                    // least 12 items are shown, and the last visible position is within 8 of the
                    // end. With 24 items, position 16 triggers it and position 15 does not. The
                    // isLoading check stops repeated scroll events from sending the same page
                    // twice.
                    if (!isLoading && hasMoreData && total >= 12 && lastVisible >= total - 8) {
                        android.util.Log.d("FilterPagination", "TRIGGERING loadMoreVideos()");
                        loadMoreVideos();
                    }
                }
            }
        });
    }

    private void setupListeners() {
        // Chip click to show filter options dialog
        chipAdapter.setOnChipClickListener((chip, position) -> {
            showFilterOptionsDialog(chip);
        });
        
        // Tag remove click
        tagAdapter.setOnTagRemoveListener((tag, position) -> {
            // removeFilter updates activeFilters and the chips first (removing type also drops
            // class). The tags are then rebuilt and visibility read from activeFilters, and
            // results reload from page 1.
            removeFilter(tag);
            updateFilterTags();
            updateTagsVisibility();
            applyFilters();
        });
        
        // Video click
        videoAdapter.setOnVideoClickListener((video, position) -> {
            openVideoDetail(video);
        });
        
        // Clear all button
        btnClearAll.setOnClickListener(v -> {
            clearAllFilters();
        });
    }

    
    /**
     * Drops every filter, returns every chip to its default and removes the class chip, which is
     * only added while the chosen type has subcategories, then reloads from page 1.
     */
    private void clearAllFilters() {
        // Clear active filters
        activeFilters.clear();
        
        // Reset chips
        chipAdapter.resetAllChips();
        
        // Remove 'class' chip if it exists (dynamic)
        if (chipAdapter.hasChip("class")) {
            chipAdapter.removeChip("class");
        }
        
        // Update UI
        updateFilterTags();
        updateTagsVisibility();
        
        // Reset search and reload
        applyFilters();
        
        Toast.makeText(this, "已清除所有筛选", Toast.LENGTH_SHORT).show();
    }

    private void loadInitialData() {
        // Apply default filters        
        applyFilters();
    }

    /**
     * Lists the options for the chip's category and applies the one picked. The class chip is
     * added, reset or removed before the new type goes into activeFilters. Picking 全部 removes the
     * category from activeFilters instead of storing it, so it yields no tag and no parameter.
     * Each pick restarts results from page 1.
     */
    private void showFilterOptionsDialog(FilterChipAdapter.FilterChip chip) {
        String[] options = getOptionsForCategory(chip.category).toArray(new String[0]);
        
        ModernDialog.showList(this, chip.label, options, which -> {
            // which indexes the same array that was shown, so the stored label matches the row
            // tapped.
            String selectedOption = options[which];
            chipAdapter.updateChipValue(chip.category, selectedOption);
            
            // Handle special side effects (like type -> class relationship)
            if (chip.category.equals("type")) {
                handleTypeSelection(selectedOption);
            }
            
            if (!selectedOption.equals("全部")) {
                // The label is what the tag shows and what the class lookup matches on; the value
                // is the API form from getApiValueForOption, such as a top-level category's id as
                // text for type.
                FilterOption filterOption = new FilterOption(
                        chip.category,
                        selectedOption,
                        getApiValueForOption(chip.category, selectedOption)
                );
                filterOption.setSelected(true);
                activeFilters.put(chip.category, filterOption);
            } else {
                activeFilters.remove(chip.category);
            }
            
            updateFilterTags();
            updateTagsVisibility();
            applyFilters();
        });
    }

    /**
     * Keeps the class chip in step with the chosen type, present only if that type has
     * subcategories. A class choice is dropped on every type change, since a subcategory of the
     * previous type has a different parent.
     */
    private void handleTypeSelection(String selectedType) {
        if (selectedType.equals("全部")) {
            // Remove sub-category chip if it exists
            if (chipAdapter.hasChip("class")) {
                chipAdapter.removeChip("class");
                activeFilters.remove("class");
            }
            return;
        }

        // Find subcategories for this type
        List<CategoryBean> subCats = getSubCategoriesForType(selectedType);
        
        if (subCats != null && !subCats.isEmpty()) {
            // Add or update "剧情" (class) chip
            if (!chipAdapter.hasChip("class")) {
                // Insert at index 1 (after type)
                chipAdapter.addChip(1, new FilterChipAdapter.FilterChip("class", "剧情"));
            }
            // Reset to default
            chipAdapter.updateChipValue("class", "全部");
            activeFilters.remove("class");
        } else {
            // No subcats, remove class chip
            if (chipAdapter.hasChip("class")) {
                chipAdapter.removeChip("class");
                activeFilters.remove("class");
            }
        }
    }

    /**
     * Finds the first top-level category (typePid 0) named typeName, then returns every category
     * whose typePid equals its id, in cache order. An unknown name gives an empty list.
     */
    private List<CategoryBean> getSubCategoriesForType(String typeName) {
        List<CategoryBean> allCats = HomeConfig.getInstance(this).getAllCategories();
        
        int parentTypeId = -1;
        
        // Find parent type ID
        for (CategoryBean cat : allCats) {
            if (cat.getTypeName().equals(typeName) && cat.getTypePid() == 0) {
                parentTypeId = cat.getTypeId();
                break;
            }
        }
        
        if (parentTypeId == -1) return new ArrayList<>();
        
        // Find children
        List<CategoryBean> children = new ArrayList<>();
        for (CategoryBean cat : allCats) {
            if (cat.getTypePid() == parentTypeId) {
                children.add(cat);
            }
        }
        return children;
    }

    /**
     * Builds the choices shown for a category; an unknown category yields an empty list. Type uses
     * top-level names from the cache, class uses the children of the type in activeFilters, and
     * area and lang use the lists from loadFilterOptions.
     */
    private List<String> getOptionsForCategory(String category) {
        List<String> options = new ArrayList<>();
        switch (category) {
            case "type":
                // Get actual categories from HomeConfig memory cache
                List<CategoryBean> allCats = HomeConfig.getInstance(this).getAllCategories();
                options.add("全部");
                if (allCats != null && !allCats.isEmpty()) {
                    for (CategoryBean cat : allCats) {
                        if (cat.getTypePid() == 0) {
                            options.add(cat.getTypeName());
                        }
                    }
                }
                // Fallback if no categories found
                if (options.size() == 1) {
                    options.add("电影");
                    options.add("连续剧");
                    options.add("综艺");
                    options.add("动漫");
                    options.add("资讯");
                    options.add("短剧");
                    options.add("体育赛事");
                }
                break;
            case "class":
                options.add("全部");
                FilterOption typeOption = activeFilters.get("type");
                if (typeOption != null) {
                    // Looks up by label, not by stored value, because getSubCategoriesForType
                    // matches on name.
                    List<CategoryBean> subCats = getSubCategoriesForType(typeOption.getLabel());
                    for (CategoryBean cat : subCats) {
                        options.add(cat.getTypeName());
                    }
                }
                break;
            case "area":
                if (filterOptions.containsKey("area")) {
                    options.addAll(filterOptions.get("area"));
                } else {
                    options.addAll(java.util.Arrays.asList("全部", "中国大陆", "中国香港", "中国台湾", "日本", "韩国", "美国"));
                }
                break;
            case "year":
                options.add("全部");
                // With current year Y the list is 全部, then Y down to Y-14 (15 years), then 更早, 17
                // entries in all.
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                for (int i = 0; i < 15; i++) {
                    options.add(String.valueOf(currentYear - i));
                }
                options.add("更早");
                break;
            case "lang":
                if (filterOptions.containsKey("lang")) {
                    options.addAll(filterOptions.get("lang"));
                } else {
                    options.addAll(java.util.Arrays.asList("全部", "汉语普通话", "英语"));
                }
                break;
            // Sort starts at 默认 instead of 全部, so picking it stores a sort filter rather than
            // clearing one.
            case "sort":
                options.add("默认");
                options.add("最新");
                options.add("最热");
                options.add("评分");
                break;
        }
        return options;
    }

    private String getApiValueForOption(String category, String option) {
        // Maps a displayed option to its API value; falls back to the option itself
        
        List<CategoryBean> allCats = HomeConfig.getInstance(this).getAllCategories();
        
        // A cached top-level category with this name gives its id. Otherwise the fixed table maps
        // the built-in names to 1 through 7, and any other name falls through to the option text.
        if (category.equals("type")) {
            // Try to find ID in memory cache
            if (allCats != null) {
                for (CategoryBean cat : allCats) {
                    if (cat.getTypeName().equals(option) && cat.getTypePid() == 0) {
                        return String.valueOf(cat.getTypeId());
                    }
                }
            }
            
            // Fallback for static mapping
            switch (option) {
                case "电影": return "1";
                case "连续剧": return "2";
                case "综艺": return "3";
                case "动漫": return "4";
                case "资讯": return "5";
                case "短剧": return "6";
                case "体育赛事": return "7";
            }
        } else if (category.equals("class")) {
            // For subcategories, look up in cache
            if (allCats != null) {
                for (CategoryBean cat : allCats) {
                    if (cat.getTypeName().equals(option) && cat.getTypePid() > 0) {
                        return String.valueOf(cat.getTypeId());
                    }
                }
            }
        }
        return option;
    }

    /**
     * Rebuilds the tag strip from activeFilters, in HashMap order, so tag order need not follow
     * chip order.
     */
    private void updateFilterTags() {
        List<FilterOption> options = new ArrayList<>(activeFilters.values());
        tagAdapter.setTags(options);
    }

    private void updateTagsVisibility() {
        layoutTagsSection.setVisibility(activeFilters.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Removing type also removes the class chip and its filter, the same as choosing 全部 for type
     * in handleTypeSelection.
     */
    private void removeFilter(FilterOption tag) {
        activeFilters.remove(tag.getCategory());
        
        // Reset the corresponding chip
        if (tag.getCategory().equals("type")) {
            // If type chip is removed, hide/remove class chip
            chipAdapter.updateChipValue("type", "全部");
            if (chipAdapter.hasChip("class")) {
                chipAdapter.removeChip("class");
                activeFilters.remove("class");
            }
        } else {
            chipAdapter.updateChipValue(tag.getCategory(), "全部");
        }
    }

    /**
     * Clearing isLoading lets the page-1 request start even while an older request is still out.
     */
    private void applyFilters() {
        // Reset pagination
        currentPage = 1;
        hasMoreData = true;
        isLoading = false;
        videoAdapter.clearVideos();
        
        // Load videos with filters
        loadVideos();
    }
    
    /**
     * Turns activeFilters into request parameters and fetches currentPage. For the category id,
     * class wins over type because a subcategory is narrower; with neither it is 0. Area, lang,
     * year and sort send their stored value or an empty string. Page 1 replaces the list and later
     * pages append.
     */
    private void loadVideos() {
        if (isLoading) return;
        
        android.util.Log.d("FilterPagination", "loadVideos() starting, page=" + currentPage);
        isLoading = true;
        showLoading(true);
        showEmpty(false);
        
        // Build filter parameters
        FilterOption classFilter = activeFilters.get("class");
        int typeId = 0;
        
        if (classFilter != null) {
             typeId = Integer.parseInt(classFilter.getValue());
        } else {
            FilterOption typeFilter = activeFilters.get("type");
            if (typeFilter != null) {
                typeId = Integer.parseInt(typeFilter.getValue());
            }
        }
        
        String area = "";
        FilterOption areaFilter = activeFilters.get("area");
        if (areaFilter != null) {
            area = areaFilter.getValue();
        }
        
        String lang = "";
        FilterOption langFilter = activeFilters.get("lang");
        if (langFilter != null) {
            lang = langFilter.getValue();
        }
        
        String year = "";
        FilterOption yearFilter = activeFilters.get("year");
        if (yearFilter != null) {
            year = yearFilter.getValue();
        }
        
        String sort = "";
        FilterOption sortFilter = activeFilters.get("sort");
        if (sortFilter != null) {
            sort = sortFilter.getValue();
        }
        
        // API call
        final int requestId = ++loadRequestId;
        apiService.getFilteredVideos(typeId, area, year, lang, sort, currentPage, PAGE_SIZE, new CMSApiService.ApiCallback<List<VideoBean>>() {
            @Override
            public void onSuccess(List<VideoBean> result) {
                if (requestId != loadRequestId) return;
                isLoading = false;
                showLoading(false);
                
                if (currentPage == 1) {
                    videoAdapter.setVideos(result);
                } else {
                    videoAdapter.addVideos(result);
                }
                
                // The count is of items loaded so far, not a server total.
                tvResultCount.setText("搜索结果 (" + videoAdapter.getItemCount() + ")");
                
                // Check if we have more data
                if (result.isEmpty()) {
                    hasMoreData = false;
                    android.util.Log.d("FilterPagination", "No more data - got empty response");
                } else {
                    android.util.Log.d("FilterPagination", "Got " + result.size() + " items, hasMoreData=true");
                }
                
                if (videoAdapter.getItemCount() == 0) {
                    showEmpty(true);
                }
            }
            
            @Override
            public void onError(String error) {
                // The list is left as loaded, and the empty view appears only when nothing was
                // shown. A failed later page steps back so the next scroll asks for it again.
                if (requestId != loadRequestId) return;
                isLoading = false;
                if (currentPage > 1) currentPage--;
                showLoading(false);
                
                if (videoAdapter.getItemCount() == 0) {
                    showEmpty(true);
                }
            }
        });
    }
    
    /**
     * Called only from the scroll listener after its isLoading check, so the page number moves
     * only when a request is actually sent.
     */
    private void loadMoreVideos() {
        android.util.Log.d("FilterPagination", "loadMoreVideos() called, currentPage=" + currentPage + " -> " + (currentPage + 1));
        currentPage++;
        loadVideos();
    }

    private void showLoading(boolean show) {
        pbLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showEmpty(boolean show) {
        layoutEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the id, name and picture of the tapped video as extras to VideoDetailActivity.
     */
    private void openVideoDetail(VideoBean video) {
        android.content.Intent intent = new android.content.Intent(this, VideoDetailActivity.class);
        intent.putExtra("video_id", video.getVodId());
        intent.putExtra("video_name", video.getVodName());
        intent.putExtra("video_pic", video.getVodPic());
        startActivity(intent);
    }
    
    /**
     * On TV, exiting takes two presses within BACK_PRESS_INTERVAL. A second press 1500 ms after
     * the first leaves; one 2500 ms after shows the hint again and restarts the window. Other
     * devices leave on the first press.
     */
    @Override
    public void onBackPressed() {
        if (DeviceUtils.isTV(this)) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
                super.onBackPressed();
            } else {
                lastBackPressTime = currentTime;
                Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Shows the user's saved videos in a grid with category filter tabs, removal of one item by long
 * press, and a clear-all button. Each time the screen resumes, onResume reloads the full list from
 * FavoritesManager into allFavorites. Each tab change rebuilds the visible list from that cached
 * copy through applyFilter, which also switches between the grid and the empty view. Single
 * removal and clear-all update storage, the adapter and the cache together so the count stays in
 * step.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.FavoritesAdapter;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.CategoryHelper;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.FavoritesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表页面
 * 支持分类筛选、删除收藏、网格展示
 */
public class FavoritesActivity extends AppCompatActivity {

    private RecyclerView rvFavorites;
    private LinearLayout emptyState;
    private TextView tvCount;
    private FavoritesAdapter adapter;
    private FavoritesManager favoritesManager;

    // 分类筛选
    private TextView filterAll, filterMovie, filterTv, filterAnime, filterVariety;
    /**
     * Holds the highlighted tab; it starts as filterAll, and selectFilter compares it by
     * reference.
     */
    private TextView currentFilter;

    // 数据
    private List<VideoBean> allFavorites = new ArrayList<>();
    /**
     * Set from the tab listeners; any non-null value is mapped to a type id in applyFilter.
     */
    private String currentFilterCategory = null; // null 表示全部

    // 清空所有
    private TextView btnClearAll;

    // 返回键双击
    private long lastBackPressTime = 0;
    /**
     * Milliseconds within which a second back press on TV finishes the screen.
     */
    private static final int BACK_PRESS_INTERVAL = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_favorites);

        initViews();
        initAdapter();
        setupListeners();

        // Focus is posted with a 100 ms delay rather than requested directly, so it runs after
        // onCreate has returned.
        filterAll.postDelayed(() -> filterAll.requestFocus(), 100);
    }

    /**
     * Reloading here, not only in onCreate, means the list matches storage each time the screen
     * comes back to the foreground, including after returning from the detail screen it opens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 刷新收藏数据
        loadFavorites();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        rvFavorites = findViewById(R.id.rv_favorites);
        emptyState = findViewById(R.id.empty_state);
        tvCount = findViewById(R.id.tv_count);

        filterAll = findViewById(R.id.filter_all);
        filterMovie = findViewById(R.id.filter_movie);
        filterTv = findViewById(R.id.filter_tv);
        filterAnime = findViewById(R.id.filter_anime);
        filterVariety = findViewById(R.id.filter_variety);
        currentFilter = filterAll;

        btnClearAll = findViewById(R.id.btn_clear_all);
        btnClearAll.setOnClickListener(v -> showClearAllDialog());

        // Created last in initViews, and first used by loadFavorites from onResume, which runs
        // after onCreate.
        favoritesManager = new FavoritesManager(this);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new FavoritesAdapter();

        // Phone defaults to 3 columns, wide screens/TV use 5
        int currentSpanCount;
        // A width of exactly 600dp still gets 3 columns; for example a 411dp phone gets 3 and a
        // 720dp tablet gets 5.
        if (DeviceUtils.isTV(this) || getResources().getConfiguration().screenWidthDp > 600) {
            currentSpanCount = 5;
        } else {
            currentSpanCount = 3;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(this, currentSpanCount);

        rvFavorites.setLayoutManager(layoutManager);
        rvFavorites.setAdapter(adapter);

        // 点击进入详情
        adapter.setOnFavoriteClickListener(new FavoritesAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(VideoBean video, int position) {
                Intent intent = new Intent(FavoritesActivity.this, VideoDetailActivity.class);
                intent.putExtra("video_id", video.getVodId());
                intent.putExtra("video_name", video.getVodName());
                intent.putExtra("video_pic", video.getVodPic());
                startActivity(intent);
            }

            @Override
            public void onFavoriteLongClick(VideoBean video, int position) {
                // A long press only opens a confirmation; nothing is removed until the user
                // confirms.
                removeFavorite(video, position);
            }
        });
    }

    /**
     * 设置监听器
     */
    private void setupListeners() {
        // 分类筛选
        filterAll.setOnClickListener(v -> selectFilter(filterAll, null));
        filterMovie.setOnClickListener(v -> selectFilter(filterMovie, "电影"));
        filterTv.setOnClickListener(v -> selectFilter(filterTv, "电视剧"));
        filterAnime.setOnClickListener(v -> selectFilter(filterAnime, "动漫"));
        filterVariety.setOnClickListener(v -> selectFilter(filterVariety, "综艺"));
    }

    /**
     * 选择筛选分类
     */
    private void selectFilter(TextView filter, String category) {
        // Clicking the tab that is already active returns early, skipping the restyle and the
        // refilter.
        if (currentFilter == filter) return;

        // Resets the old tab to gray before the new tab is marked black.
        currentFilter.setBackgroundResource(R.drawable.bg_filter_normal);
        currentFilter.setTextColor(0xFF888888);
        filter.setBackgroundResource(R.drawable.bg_filter_selected);
        filter.setTextColor(0xFF000000);
        currentFilter = filter;

        currentFilterCategory = category;
        applyFilter();
    }

    /**
     * 加载收藏列表
     */
    private void loadFavorites() {
        // Replaces the cached list. The count is taken from this full list, while the filter
        // decides only what the grid shows.
        allFavorites = favoritesManager.getAllFavorites();
        updateCount();
        applyFilter();
    }

    /**
     * 应用筛选
     */
    private void applyFilter() {
        List<VideoBean> filtered;
        
        // A fresh list is built in both branches, so the object handed to the adapter is never
        // allFavorites itself.
        if (currentFilterCategory == null) {
            // 显示全部
            filtered = new ArrayList<>(allFavorites);
        } else {
            // 根据分类筛选
            int typeId = getCategoryTypeId(currentFilterCategory);
            filtered = new ArrayList<>();
            for (VideoBean video : allFavorites) {
                // 使用 CategoryHelper 进行分类匹配
                int parentTypeId = CategoryHelper.getParentTypeId(video.getTypeId());
                if (parentTypeId == typeId) {
                    filtered.add(video);
                }
            }
        }
        
        adapter.setVideoList(filtered);
        updateEmptyState(filtered.isEmpty());
    }

    /**
     * 获取分类对应的 typeId
     */
    private int getCategoryTypeId(String category) {
        // Maps the four tab labels to top-level type ids. Any other string gives -1.
        switch (category) {
            case "电影": return 1;
            case "电视剧": return 2;
            case "综艺": return 3;
            case "动漫": return 4;
            default: return -1;
        }
    }

    /**
     * 更新收藏数量
     */
    private void updateCount() {
        int count = allFavorites.size();
        // Shows the total number of favorites, whichever filter is active.
        tvCount.setText(count + " 部");
    }

    /**
     * 更新空状态
     */
    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            rvFavorites.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            rvFavorites.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        }
    }

    /**
     * 取消收藏
     */
    private void removeFavorite(VideoBean video, int position) {
        ModernDialog.showConfirm(this, 
            "确定要从收藏中移除《" + video.getVodName() + "》吗？", 
            () -> {
                favoritesManager.removeFavorite(video.getVodId());
                // Removes the row by the position captured at long press, and removes the item
                // from the cache with List.remove(Object).
                adapter.removeItem(position);
                allFavorites.remove(video);
                updateCount();
                
                // Shows the empty view only when the visible list runs out. The list is not
                // refiltered, so the other tabs are rebuilt on the next applyFilter.
                if (adapter.getItemCount() == 0) {
                    updateEmptyState(true);
                }
                
                Toast.makeText(FavoritesActivity.this, 
                    "已取消收藏: " + video.getVodName(), 
                    Toast.LENGTH_SHORT).show();
            }, 
            null);
    }

    /**
     * 显示清空确认弹窗
     */
    private void showClearAllDialog() {
        // When nothing is cached, a toast is shown and no dialog opens.
        if (allFavorites.isEmpty()) {
            Toast.makeText(this, "暂无收藏内容", Toast.LENGTH_SHORT).show();
            return;
        }

        ModernDialog.showConfirm(this, 
            "确定要清除所有收藏吗？", 
            () -> {
                favoritesManager.clearAll();
                allFavorites.clear();
                // Hands the adapter allFavorites itself, which is now empty.
                adapter.setVideoList(allFavorites);
                updateCount();
                updateEmptyState(true);
                Toast.makeText(this, "已清除所有收藏", Toast.LENGTH_SHORT).show();
            }, 
            null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // TV端双击返回退出
                if (DeviceUtils.isTV(this)) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
                        finish();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Off TV, back finishes at once. Both branches return true to consume the key
                // down, and all other events go to super.
                finish();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

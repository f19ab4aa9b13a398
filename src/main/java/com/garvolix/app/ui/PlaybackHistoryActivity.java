/*
 * Shows the saved watch history as a grid, with category filter tabs, single-entry removal,
 * clear-all and back-key handling. onCreate builds the views, adapter and filter listeners in that
 * order, since the adapter needs the RecyclerView and the listeners need the filter views.
 * onResume then reloads the full list from PlaybackHistoryManager into allHistory. applyFilter
 * copies the matching entries into the adapter. Removal and clearing update the stored history,
 * the adapter and allHistory together, so the count and the empty state stay in step.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.PlaybackHistoryAdapter;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.PlaybackHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放历史页面
 * 显示用户的观看记录，支持分类筛选和清除操作
 */
public class PlaybackHistoryActivity extends AppCompatActivity {

    private RecyclerView rvHistory;
    private PlaybackHistoryAdapter adapter;
    private PlaybackHistoryManager historyManager;

    private LinearLayout emptyState;
    private TextView tvCount;
    private TextView btnClearAll;
    private TextView filterAll, filterMovie, filterTv, filterAnime, filterVariety;
    private TextView currentFilter;

    /**
     * Full unfiltered list from the last load; the count label and the clear-all check read this
     * list, not what the grid shows.
     */
    private List<PlaybackHistoryManager.HistoryEntry> allHistory = new ArrayList<>();
    private String currentFilterCategory = null; // null表示全部

    private static final int BACK_PRESS_INTERVAL = 2000; // 2秒内双击返回键
    /**
     * Starting at 0 makes the first back press always fall outside the 2000 ms window.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_playback_history);

        // Order matters: initAdapter uses rvHistory and setupListeners uses the filter views, both
        // found in initViews.
        initViews();
        initAdapter();
        setupListeners();

        // 延迟将焦点设置到"全部"筛选项
        filterAll.postDelayed(() -> filterAll.requestFocus(), 100);
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate, so this is where the first load happens, and entries
        // changed on other screens appear on return.
        super.onResume();
        // 每次返回时重新加载数据
        loadHistory();
    }

    private void initViews() {
        rvHistory = findViewById(R.id.rv_history);
        emptyState = findViewById(R.id.empty_state);
        tvCount = findViewById(R.id.tv_count);

        filterAll = findViewById(R.id.filter_all);
        filterMovie = findViewById(R.id.filter_movie);
        filterTv = findViewById(R.id.filter_tv);
        filterAnime = findViewById(R.id.filter_anime);
        filterVariety = findViewById(R.id.filter_variety);

        // 默认选中"全部"
        currentFilter = filterAll;

        // 清空按钮点击
        btnClearAll = findViewById(R.id.btn_clear_all);
        btnClearAll.setOnClickListener(v -> showClearAllDialog());

        // Created here so that it exists before onResume calls loadHistory.
        historyManager = new PlaybackHistoryManager(this);
    }

    private void initAdapter() {
        adapter = new PlaybackHistoryAdapter();

        // 根据屏幕宽度决定每行显示多少列
        int spanCount = DeviceUtils.isTV(this) ? 5 : 3; // TV: 5列, 手机: 3列
        // TV gets 5 columns; other devices get 3, or 5 when wider than 600dp, e.g. a 411dp phone
        // gets 3 and an 800dp tablet gets 5.
        if (!DeviceUtils.isTV(this) && getResources().getConfiguration().screenWidthDp > 600) {
            spanCount = 5; // 平板: 5列
        }

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        rvHistory.setLayoutManager(layoutManager);
        rvHistory.setAdapter(adapter);

        adapter.setOnHistoryClickListener(new PlaybackHistoryAdapter.OnHistoryClickListener() {
            @Override
            public void onHistoryClick(PlaybackHistoryManager.HistoryEntry entry, int position) {
                // 点击进入详情页
                Intent intent = new Intent(PlaybackHistoryActivity.this, VideoDetailActivity.class);
                // Passes the entry's id, name and picture to the detail screen under these extra
                // keys.
                intent.putExtra("video_id", entry.vodId);
                intent.putExtra("video_name", entry.vodName);
                intent.putExtra("video_pic", entry.vodPic);
                startActivity(intent);
            }

            @Override
            public void onHistoryLongClick(PlaybackHistoryManager.HistoryEntry entry, int position) {
                // 长按删除单条记录
                removeHistory(entry, position);
            }
        });
    }

    private void setupListeners() {
        // A null category means no filtering; the other tabs pass a category name that
        // getCategoryTypeId turns into a type id.
        filterAll.setOnClickListener(v -> selectFilter(filterAll, null));
        filterMovie.setOnClickListener(v -> selectFilter(filterMovie, "电影"));
        filterTv.setOnClickListener(v -> selectFilter(filterTv, "电视剧"));
        filterAnime.setOnClickListener(v -> selectFilter(filterAnime, "动漫"));
        filterVariety.setOnClickListener(v -> selectFilter(filterVariety, "综艺"));
    }

    private void selectFilter(TextView filter, String category) {
        // Tapping the tab that is already selected does nothing, so the list is not rebuilt.
        if (currentFilter == filter) return;

        // 更新之前选中的样式
        currentFilter.setBackgroundResource(R.drawable.bg_filter_normal);
        currentFilter.setTextColor(0xFF888888);

        // 设置新的选中样式
        filter.setBackgroundResource(R.drawable.bg_filter_selected);
        filter.setTextColor(0xFF000000);

        currentFilter = filter;
        // Swaps styles from the old tab to the new one, then records both the tab and its category
        // before re-filtering.
        currentFilterCategory = category;

        // 重新渲染列表
        applyFilter();
    }

    private void loadHistory() {
        allHistory = historyManager.getAllHistory();

        // The count reflects all history, whichever filter is active.
        updateCount();
        applyFilter();
    }

    private void applyFilter() {
        List<PlaybackHistoryManager.HistoryEntry> filtered;

        // Each branch builds a new list, so the adapter never holds allHistory itself after
        // filtering.
        if (currentFilterCategory == null) {
            // 显示全部
            filtered = new ArrayList<>(allHistory);
        } else {
            // 按分类筛选
            filtered = new ArrayList<>();
            int typeId = getCategoryTypeId(currentFilterCategory);

            for (PlaybackHistoryManager.HistoryEntry entry : allHistory) {
                // An entry matches only when its parentTypeId equals the mapped id, e.g. "电视剧"
                // maps to 2 and keeps only entries with parentTypeId 2.
                if (entry.parentTypeId == typeId) {
                    filtered.add(entry);
                }
            }
        }

        adapter.setHistoryList(filtered);

        // 更新空状态
        updateEmptyState(filtered.isEmpty());
    }

    /**
     * Maps the four tab names to ids 1 to 4; any other string gives -1.
     */
    private int getCategoryTypeId(String category) {
        switch (category) {
            case "电影": return 1;
            case "电视剧": return 2;
            case "综艺": return 3;
            case "动漫": return 4;
            default: return -1;
        }
    }

    private void updateCount() {
        int count = allHistory.size();
        // For example, 12 entries show as "12 部".
        tvCount.setText(count + " 部");
    }

    private void updateEmptyState(boolean isEmpty) {
        if (isEmpty) {
            rvHistory.setVisibility(View.GONE);
            emptyState.setVisibility(View.VISIBLE);
        } else {
            rvHistory.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
        }
    }

    private void removeHistory(PlaybackHistoryManager.HistoryEntry entry, int position) {
        // Nothing is deleted until the user confirms; the null argument leaves cancel without an
        // action.
        ModernDialog.showConfirm(this,
                "确定要移除《" + entry.vodName + "》的观看记录吗？",
                () -> {
                    // Removes the entry from storage first, then from the adapter by its clicked
                    // position, then from allHistory, so the count stays right.
                    historyManager.removeHistory(entry.vodId);
                    adapter.removeItem(position);
                    allHistory.remove(entry);
                    updateCount();

                    // The empty state is shown only when the visible grid runs out, even if other
                    // categories still have entries.
                    if (adapter.getItemCount() == 0) {
                        updateEmptyState(true);
                    }

                    Toast.makeText(this, "已移除: " + entry.vodName, Toast.LENGTH_SHORT).show();
                },
                null
        );
    }

    private void showClearAllDialog() {
        // With nothing stored, a toast is shown and no dialog opens.
        if (allHistory.isEmpty()) {
            Toast.makeText(this, "暂无观看记录", Toast.LENGTH_SHORT).show();
            return;
        }

        ModernDialog.showConfirm(this,
                "确定要清除所有观看记录吗？",
                () -> {
                    historyManager.clearAllHistory();
                    allHistory.clear();
                    // Hands the now-empty allHistory to the adapter, so the grid clears at once.
                    adapter.setHistoryList(allHistory);
                    updateCount();
                    updateEmptyState(true);

                    Toast.makeText(this, "已清除所有记录", Toast.LENGTH_SHORT).show();
                },
                null
        );
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // Only key-down events are handled here; all other keys fall through to the default
        // dispatch.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
                if (DeviceUtils.isTV(this)) {
                    long currentTime = System.currentTimeMillis();
                    // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, which is
                    // under 2000, so the screen finishes; a second press at 12500 ms would start a
                    // new window instead.
                    if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
                        finish();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                    }
                    // Returns true on both branches to consume the back key, so the default back
                    // handling never runs.
                    return true;
                } else {
                    finish();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }
}

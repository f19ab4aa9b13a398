/*
 * Renders one home tab as a vertical list of horizontal video rows, built from a tab config.
 * newInstance sets the config directly, and ensureTabConfig recovers it from the tab id or index
 * arguments when the field is empty. onViewCreated queues the tab's rows, and loadNextBatch
 * inflates them a few at a time; a scroll listener on the nearest NestedScrollView ancestor and a
 * delayed fill check pull in further batches. Each row fetches its videos asynchronously, drops
 * excluded type ids and handles D-pad keys at the row's ends. A card click records the row and
 * position so onResume can refocus that card when the user returns from the detail screen.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.VideoCardAdapter;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.DeviceUtils;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 首页视频内容Fragment - 按 homeConfig.json 配置动态渲染
 *
 * TV 焦点处理：
 * - 使用 FocusTrappingLayoutManager 捕获水平焦点
 * - 分批加载视频行
 */
public class HomeVideoFragment extends Fragment {

    private LinearLayout rowsContainer;
    private CMSApiService apiService;
    private NestedScrollView scrollView;
    
    /**
     * Set only by newInstance and never written to the arguments, so after the system recreates
     * the fragment it is null until ensureTabConfig looks it up again.
     */
    private com.garvolix.app.config.HomeConfig.TabConfig tabConfig;
    
    // 记录最后聚焦的位置
    private int lastFocusedRowIndex = -1;
    /**
     * Both stay -1 until a card is clicked, and onResume restores focus only when both are
     * non-negative.
     */
    private int lastFocusedItemPosition = -1;

    public static HomeVideoFragment newInstance(com.garvolix.app.config.HomeConfig.TabConfig tabConfig) {
        return newInstance(0, tabConfig);
    }
    
    /**
     * tab_id is stored only when the config has an id; ensureTabConfig tries that id first and
     * then the index. The single-argument overload passes index 0.
     */
    public static HomeVideoFragment newInstance(int tabIndex, com.garvolix.app.config.HomeConfig.TabConfig tabConfig) {
        HomeVideoFragment fragment = new HomeVideoFragment();
        fragment.tabConfig = tabConfig;
        Bundle args = new Bundle();
        args.putInt("tab_index", tabIndex);
        if (tabConfig != null && tabConfig.id != null) {
            args.putString("tab_id", tabConfig.id);
        }
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureTabConfig();
    }
    
    /**
     * 确保 tabConfig 已初始化（如果为空则从 HomeConfig 重新获取）
     */
    private void ensureTabConfig() {
        // Runs only while the field is still empty and a context exists, because HomeConfig needs
        // one. If no tab matches the id and the index is out of range (for example tab_index 5
        // with 3 tabs, or the default -1), tabConfig stays null and no rows load.
        if (tabConfig == null && getArguments() != null && getContext() != null) {
            int tabIndex = getArguments().getInt("tab_index", -1);
            String tabId = getArguments().getString("tab_id");
            
            com.garvolix.app.config.HomeConfig config = com.garvolix.app.config.HomeConfig.getInstance(getContext());
            
            // 优先使用 tab_id 匹配，fallback 到按索引选择
            if (tabId != null) {
                for (com.garvolix.app.config.HomeConfig.TabConfig t : config.getTabs()) {
                    if (tabId.equals(t.id)) {
                        tabConfig = t;
                        break;
                    }
                }
            }
            // Fallback: 按 Arguments 中传入的索引选择对应 Tab
            if (tabConfig == null && tabIndex >= 0 && tabIndex < config.getTabs().size()) {
                tabConfig = config.getTabs().get(tabIndex);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化视图
        rowsContainer = view.findViewById(R.id.rows_container);
        apiService = CMSApiService.getInstance(requireContext());

        // 重新检查 tabConfig（处理 Fragment 时序问题）
        ensureTabConfig();
        
        // Clearing before refilling keeps a recreated view from queuing the same rows twice.
        if (tabConfig != null && tabConfig.rows != null) {
            // 加载视频内容 - 分批加载 row
            pendingRows.clear();
            pendingRows.addAll(tabConfig.rows);
            loadNextBatch();
        }

        // 找到父 ScrollView 并重置滚动位置
        View parent = view;
        // Walks up from the fragment's view to the first NestedScrollView ancestor, stopping at a
        // parent that is not a View. The first batch at 119 runs before scrollView is set, but its
        // delayed fill check runs 500 ms later, after this loop has set it.
        while (parent != null) {
            if (parent instanceof NestedScrollView) {
                scrollView = (NestedScrollView) parent;
                scrollView.scrollTo(0, 0);
                
                // 添加滚动监听，触底加载更多
                scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    View child = v.getChildAt(0);
                    if (child != null) {
                        // diff is how far the content's bottom lies below the visible area: a
                        // child bottom of 5000, a height of 1080 and scrollY 3000 give 920, which
                        // is under 1000 and triggers a batch.
                        int diff = child.getBottom() - (v.getHeight() + v.getScrollY());
                        // 当滚动到底部附近 1000px 时加载更多
                        if (diff < 1000 && !isLoadingMore && !pendingRows.isEmpty()) {
                            loadNextBatch();
                        }
                    }
                });
                break;
            }
            if (parent.getParent() instanceof View) {
                parent = (View) parent.getParent();
            } else {
                break;
            }
        }
    }

    /**
     * Rows not yet inflated, kept first-in first-out in config order.
     */
    private Queue<com.garvolix.app.config.HomeConfig.RowConfig> pendingRows = new LinkedList<>();
    private boolean isLoadingMore = false;
    private static final int BATCH_SIZE = 2; // Batch size on TV

    private void loadNextBatch() {
        // isLoadingMore stays true for 500 ms after each batch, so scroll events in that window
        // cannot start another batch.
        if (pendingRows.isEmpty() || isLoadingMore) return;
        
        isLoadingMore = true;
        int count = 0;
        // TV inflates 2 rows per batch and other devices 6; for example, 9 rows on a phone load as
        // a batch of 6, then one of 3.
        int batchSize = DeviceUtils.isTV(requireContext()) ? BATCH_SIZE : 6;
        
        while (count < batchSize && !pendingRows.isEmpty()) {
            com.garvolix.app.config.HomeConfig.RowConfig row = pendingRows.poll();
            // A null entry is dropped without counting toward the batch size.
            if (row != null) {
                addVideoRow(row);
                count++;
            }
        }
        
        // 延迟后重置加载状态
        rowsContainer.postDelayed(() -> {
            isLoadingMore = false;
            
            // 离开 Tab 后 Fragment 已脱离，不再加载
            if (scrollView != null && !pendingRows.isEmpty() && isAdded()) {
                // 如果内容太少没填满屏幕，尝试继续加载更多
                View child = scrollView.getChildAt(0);
                if (child != null && child.getHeight() <= (scrollView.getHeight() + 300)) {
                    loadNextBatch();
                }
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Needs a recorded click, and the recorded row must still exist as a child of
        // rowsContainer, whose child order is the row order.
        if (lastFocusedRowIndex >= 0 && lastFocusedItemPosition >= 0 && rowsContainer != null && rowsContainer.getChildCount() > lastFocusedRowIndex) {
            View rowView = rowsContainer.getChildAt(lastFocusedRowIndex);
            if (rowView != null) {
                RecyclerView rv = rowView.findViewById(R.id.rv_videos);
                if (rv != null && rv.getAdapter() != null) {
                    final int targetPosition = lastFocusedItemPosition;
                    
                    // Posted so it runs after layout. If the card's holder is not bound because it
                    // has scrolled off, the list scrolls to it and retries once on the next post;
                    // if the holder is still missing, focus is not restored.
                    rv.post(() -> {
                        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(targetPosition);
                        if (holder != null && holder.itemView != null) {
                            holder.itemView.requestFocus();
                        } else {
                            rv.scrollToPosition(targetPosition);
                            rv.post(() -> {
                                RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(targetPosition);
                                if (h != null && h.itemView != null) {
                                    h.itemView.requestFocus();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * 添加视频行
     */
    private void addVideoRow(com.garvolix.app.config.HomeConfig.RowConfig rowConfig) {
        View rowView = LayoutInflater.from(getContext())
                .inflate(R.layout.item_video_row, rowsContainer, false);

        TextView tvRowTitle = rowView.findViewById(R.id.tv_row_title);
        RecyclerView rvVideos = rowView.findViewById(R.id.rv_videos);

        // 设置行标题
        tvRowTitle.setText(rowConfig.title);
        
        // 是否为第一行，用于焦点管理
        final int rowIndex = rowsContainer.getChildCount();
        // Only the first row links upward to the category tabs, gets the first-row flag on its
        // layout manager and forwards its own focus to its first card.
        final boolean isFirstRow = (rowIndex == 0);
        
        // 设置向上导航 - 第一行导航到分类栏
        if (isFirstRow) {
            rvVideos.setNextFocusUpId(R.id.category_tabs);
        }

        // 配置水平 RecyclerView 布局
        // 使用 FocusTrappingLayoutManager 实现水平焦点捕获
        FocusTrappingLayoutManager layoutManager = new FocusTrappingLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        
        if (isFirstRow) {
            layoutManager.setFirstRow(true);
        }
        
        rvVideos.setLayoutManager(layoutManager);
        
        // 禁用 ItemAnimator
        rvVideos.setItemAnimator(null);
        
        rvVideos.setHasFixedSize(true);
        // Keeps up to 30 off-screen card views cached, so scrolling back over recently seen cards
        // reuses them without rebinding.
        rvVideos.setItemViewCacheSize(30);
        
        // 第一行特殊处理
        if (isFirstRow) {
            // 获得焦点时将焦点交给第一个子项
            rvVideos.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    RecyclerView rv = (RecyclerView) v;
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    if (lm != null && lm.getItemCount() > 0) {
                        rv.scrollToPosition(0);
                        rv.post(() -> {
                            View firstChild = lm.findViewByPosition(0);
                            if (firstChild != null) {
                                firstChild.requestFocus();
                            }
                        });
                    }
                }
            });
        }
        
        // 附加子项移除监听器以处理焦点转移
        rvVideos.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {}

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // When the focused card scrolls out and is detached, focus moves to the last
                // visible card so it does not leave the row. With no visible items the position is
                // -1, findViewByPosition returns null and nothing happens.
                if (view.hasFocus()) {
                    LinearLayoutManager lm = (LinearLayoutManager) rvVideos.getLayoutManager();
                    if (lm != null) {
                        int lastVisible = lm.findLastVisibleItemPosition();
                        View nextView = lm.findViewByPosition(lastVisible);
                        if (nextView != null) {
                            nextView.requestFocus();
                        }
                    }
                }
            }
        });
        
        // 通过 onKey 拦截水平边缘的方向键
        rvVideos.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are examined. Returning true consumes Left on the focused first
            // card and Right on the focused last card, which keeps focus inside the row; returning
            // false leaves normal navigation to run.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                RecyclerView rv = (RecyclerView) v;
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (lm != null) {
                    int firstVisible = lm.findFirstVisibleItemPosition();
                    int lastVisible = lm.findLastVisibleItemPosition();
                    // With an empty adapter totalItems is 0 and lastVisible is -1, so the Right
                    // check matches, but findViewByPosition(-1) is null and the key is not
                    // consumed.
                    int totalItems = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;
                    
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && firstVisible == 0) {
                        // 焦点在第一个项目上时拦截向左
                        View firstView = lm.findViewByPosition(0);
                        if (firstView != null && firstView.hasFocus()) {
                            return true; // 拦截返回
                        }
                    }
                    
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (lastVisible == totalItems - 1) {
                            // 阻止从最后一个项目向右时的焦点拉动/滚动
                            View lastView = lm.findViewByPosition(totalItems - 1);
                            if (lastView != null && lastView.hasFocus()) {
                                return true; // 拦截
                            }
                        }
                    }
                }
            }
            return false;
        });

        // 创建适配器
        VideoCardAdapter adapter = new VideoCardAdapter();
        // rowIndex is this row's child index because addView has not run yet. The click listener
        // records it to restore focus in onResume.
        adapter.setOnVideoClickListener((video, position) -> {
            // 记录点击位置
            lastFocusedRowIndex = rowIndex;
            lastFocusedItemPosition = position;
            openVideoDetail(video);
        });
        rvVideos.setAdapter(adapter);

        // 添加到容器
        rowsContainer.addView(rowView);

        // 首行设置为可获得焦点，并让 RecyclerView 先于子项获得焦点
        if (isFirstRow) {
            // FOCUS_BEFORE_DESCENDANTS lets the RecyclerView itself take focus, for example when
            // moving down from the category tabs; the listener below then passes that focus to the
            // card at position 0.
            rvVideos.setFocusable(true);
            rvVideos.setDescendantFocusability(RecyclerView.FOCUS_BEFORE_DESCENDANTS);
            
            // 焦点调整监听
            rvVideos.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    RecyclerView rv = (RecyclerView) v;
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    if (lm != null && lm.getItemCount() > 0) {
                        // 确保在获取焦点时内容准备就绪
                        rv.scrollToPosition(0);
                        // Right after scrollToPosition the card may not be laid out yet, so this
                        // lookup can return null. The one-shot layout listener then removes itself
                        // and retries after the next layout.
                        View firstChild = lm.findViewByPosition(0);
                        if (firstChild != null) {
                            firstChild.requestFocus();
                        } else {
                            // 如果尚未布局，等待下一次布局后再请求焦点
                            rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    rv.removeOnLayoutChangeListener(this);
                                    View child = lm.findViewByPosition(0);
                                    if (child != null) {
                                        child.requestFocus();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        // Captured for the callback; an empty list means every returned video is shown.
        final java.util.List<Integer> excludeTypes = rowConfig.excludeTypes;
        
        // 加载数据 - 限制每行条目数
        apiService.getVideos(rowConfig.api, 1, rowConfig.limit,
                new CMSApiService.ApiCallback<java.util.List<VideoBean>>() {
                    @Override
                    public void onSuccess(java.util.List<VideoBean> data) {
                        if (!excludeTypes.isEmpty()) {
                            java.util.List<VideoBean> filtered = new java.util.ArrayList<>();
                            for (VideoBean v : data) {
                                if (!excludeTypes.contains(v.getTypeId())) {
                                    filtered.add(v);
                                }
                            }
                            adapter.setVideos(filtered);
                        } else {
                            adapter.setVideos(data);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // 静默失败 - 此行不显示内容
                    }
                });
    }

    /**
     * 打开视频详情
     */
    private void openVideoDetail(VideoBean video) {
        // The id, name and picture travel as the extras video_id, video_name and video_pic, so the
        // detail screen receives them without a further lookup.
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        intent.putExtra("video_id", video.getVodId());
        intent.putExtra("video_name", video.getVodName());
        intent.putExtra("video_pic", video.getVodPic());
        startActivity(intent);
    }
}

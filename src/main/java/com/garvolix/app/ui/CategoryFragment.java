/*
 * Builds a tab page of horizontally scrolling video rows, one row per subtype in the tab's config,
 * and opens a detail screen when a card is clicked. Rows come off a queue in batches. The first
 * batch loads in onViewCreated, and more load when the enclosing NestedScrollView nears its bottom
 * or the content is still shorter than the viewport. Each row fetches its first page of 12 videos
 * from CMSApiService and requests further pages as it scrolls sideways, keeping its own page
 * counter, in-flight flag and set of requested pages. The first row gets extra D-pad handling so
 * focus entering it lands on its first card, and every row stops left and right keys from carrying
 * focus past its ends.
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
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.VideoCardAdapter;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.config.HomeConfig;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.DeviceUtils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

public class CategoryFragment extends Fragment {
    
    private LinearLayout rowsContainer;
    private CMSApiService apiService;
    
    private HomeConfig.TabConfig tabConfig;
    
    // 分批加载：渐进式 - 每批加载若干模块，监听滚动加载更多
    private static final int BATCH_SIZE = 2;
    /**
     * Subtypes still waiting to become rows, taken in config order by loadNextBatch and refilled
     * from tabConfig each time the view is created.
     */
    private Queue<HomeConfig.SubtypeConfig> pendingSubtypes = new LinkedList<>();
    /**
     * The enclosing scroll view found in onViewCreated. If no NestedScrollView is found it stays
     * null, and then neither scroll-triggered nor fill-the-screen batch loading happens.
     */
    private NestedScrollView scrollView;
    /**
     * True from the start of a batch until 500 ms after it, so the scroll listener and the
     * follow-up height check cannot start overlapping batches.
     */
    private boolean isLoadingMore = false;
    
    /**
     * Convenience overload that records 0 as the tab index.
     */
    public static CategoryFragment newInstance(HomeConfig.TabConfig tabConfig) {
        return newInstance(0, tabConfig);
    }
    
    /**
     * The config object is held only in a field, which is lost when the system recreates the
     * fragment; the id and index written to the arguments Bundle let ensureTabConfig find the tab
     * again.
     */
    public static CategoryFragment newInstance(int position, HomeConfig.TabConfig tabConfig) {
        CategoryFragment fragment = new CategoryFragment();
        fragment.tabConfig = tabConfig;
        Bundle args = new Bundle();
        args.putInt("tab_index", position);
        if (tabConfig != null && tabConfig.id != null) {
            args.putString("tab_id", tabConfig.id);
        }
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 立即尝试恢复配置，确保在onCreateView之前配置已可用
        ensureTabConfig();
    }
    
    /**
     * 尝试确保tabConfig已初始化
     * 未设置时按 tab_id 或 tab_index 从Arguments恢复
     */
    private void ensureTabConfig() {
        // Runs only while the field is empty and a context is attached, because
        // HomeConfig.getInstance needs one. Lookup by id comes first, and the index is used only
        // if the id is absent or matches no tab. Example: no id and tab_index 2 with five tabs
        // gives the third tab, while the default of -1 leaves tabConfig null.
        if (tabConfig == null && getArguments() != null && getContext() != null) {
            int tabIndex = getArguments().getInt("tab_index", -1);
            String tabId = getArguments().getString("tab_id");
    
            com.garvolix.app.config.HomeConfig homeConfig = com.garvolix.app.config.HomeConfig.getInstance(getContext());
            
            if (tabId != null) {
                for (HomeConfig.TabConfig tab : homeConfig.getTabs()) {
                    if (tabId.equals(tab.id)) {
                        tabConfig = tab;
                        break;
                    }
                }
            }
            
            // If the tab list is now shorter than the stored index, the field stays null and the
            // page builds no rows.
            if (tabConfig == null && tabIndex >= 0 && tabIndex < homeConfig.getTabs().size()) {
                tabConfig = homeConfig.getTabs().get(tabIndex);
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        rowsContainer = view.findViewById(R.id.rows_container);
        // Assigned before any batch loads, because addVideoRow calls it for every row it builds.
        apiService = CMSApiService.getInstance(requireContext());
        
        // 再次尝试确保配置存在（通常onCreate已经做了）
        ensureTabConfig();
        
        // With no config or no subtypes the page stays empty and nothing is requested.
        if (tabConfig != null && tabConfig.subtypes != null) {
            // 分批加载所有模块
            pendingSubtypes.clear();
            // Clearing first keeps a recreated view from queueing the same subtypes twice, since
            // the queue belongs to the fragment instance rather than the view.
            pendingSubtypes.addAll(tabConfig.subtypes);
            loadNextBatch();
        }
        
        // 向上遍历父视图找到 NestedScrollView
        android.view.ViewParent parent = (android.view.ViewParent) view;
        // The walk checks the fragment's own root view first, then climbs through ancestors that
        // are Views. It stops at the first NestedScrollView, or when the next parent is not a
        // View, such as the window root.
        while (parent != null) {
            if (parent instanceof androidx.core.widget.NestedScrollView) {
                scrollView = (androidx.core.widget.NestedScrollView) parent;
                // Each new view starts at the top, so a page shown again does not keep an old
                // scroll offset.
                scrollView.scrollTo(0, 0);
                // 监听滚动，接近底部时加载更多
                scrollView.setOnScrollChangeListener((androidx.core.widget.NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    View child = v.getChildAt(0);
                    if (child != null) {
                        // diff is the pixel distance between the content's bottom and the visible
                        // bottom edge. Example: content bottom 3000, viewport height 1080 and
                        // scrollY 1000 give 920, which is under 1000, so the next batch loads if
                        // none is in progress and subtypes remain.
                        int diff = child.getBottom() - (v.getHeight() + v.getScrollY());
                        if (diff < 1000 && !isLoadingMore && !pendingSubtypes.isEmpty()) {
                            loadNextBatch();
                        }
                    }
                });
                break;
            }
            if (parent instanceof View && ((View) parent).getParent() instanceof View) {
                parent = ((View) parent).getParent();
            } else {
                break;
            }
        }
    }
    
    /**
     * 加载下一批模块
     */
    private void loadNextBatch() {
        // Repeated scroll callbacks during a batch return here, so each batch runs once.
        if (pendingSubtypes.isEmpty() || isLoadingMore) {
            return;
        }
        
        isLoadingMore = true;
        
        // 根据设备类型设置批次大小
        int batchSize = DeviceUtils.isTV(requireContext()) ? BATCH_SIZE : 6;
        int count = 0;
        
        // The batch size is 2 rows when DeviceUtils.isTV reports true and 6 otherwise. A smaller
        // batch is taken when fewer subtypes remain.
        while (count < batchSize && !pendingSubtypes.isEmpty()) {
            HomeConfig.SubtypeConfig subtypeConfig = pendingSubtypes.poll();
            // Null entries are dropped without being counted, so they do not use up a batch slot.
            if (subtypeConfig != null) {
                addVideoRow(subtypeConfig);
                count++;
            }
        }
        
        // The flag clears only after 500 ms, once the new rows have had time to lay out and their
        // heights can be compared. Callers cannot start another batch before then.
        rowsContainer.postDelayed(() -> {
            isLoadingMore = false;
            // 离开 Tab 后 Fragment 已脱离，不再加载
            if (scrollView != null && !pendingSubtypes.isEmpty() && isAdded()) {
                // 如果没有滚动条（即内容高度 <= 视口高度），继续加载
                View child = scrollView.getChildAt(0);
                // Loads again while the content is no taller than the viewport plus 300 px,
                // repeating until the page overflows or the queue is empty. Example: 900 px of
                // content in a 1080 px viewport gives 900 <= 1380, so another batch loads. isAdded
                // stops this once the fragment has left its tab.
                if (child != null && child.getHeight() <= scrollView.getHeight() + 300) {
                    loadNextBatch();
                }
            }
        }, 500);
    }
    
    /**
     * 简化版：直接使用 API,无需缓存
     */
    private void addVideoRow(HomeConfig.SubtypeConfig subtypeConfig) {
        // 1. 创建模块布局
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rowView = inflater.inflate(R.layout.item_video_row, rowsContainer, false);
        
        TextView titleView = rowView.findViewById(R.id.tv_row_title);
        RecyclerView rvVideos = rowView.findViewById(R.id.rv_videos);
        
        titleView.setText(subtypeConfig.name);
        
        // Read before addView, so the first row added to an empty container gets index 0, and only
        // that row receives the first-row focus setup below.
        int rowIndex = rowsContainer.getChildCount(); // 0-based index for current row
        android.util.Log.d("CategoryFragment", "Adding row " + rowIndex + ": " + subtypeConfig.name);
        
        // 2. 设置水平列表，第一行支持 focus trapping
        // 使用自定义 LayoutManager
        FocusTrappingLayoutManager layoutManager = new FocusTrappingLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
        if (rowIndex == 0) {
            layoutManager.setFirstRow(true);
        }

        // 设置第一行向上移动 focus 到 tabs
        if (rowIndex == 0) {
            // Pressing up from the first row moves focus to the view with id category_tabs.
            rvVideos.setNextFocusUpId(R.id.category_tabs);
        }
        
        rvVideos.setLayoutManager(layoutManager);

        // 优化滚动性能，预加载更多 item 避免闪烁
        rvVideos.setItemAnimator(null);
        rvVideos.setHasFixedSize(true);
        rvVideos.setItemViewCacheSize(30);
        
        // 带焦点的子项被移出窗口时，把焦点转给最后一个可见项
        rvVideos.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the focused card scrolls out and is detached, focus moves to the last
                // visible card so it stays inside this row instead of being dropped.
                if (view.hasFocus()) {
                    LinearLayoutManager lm = (LinearLayoutManager) rvVideos.getLayoutManager();
                    if (lm != null) {
                        View lastVisible = lm.findViewByPosition(lm.findLastVisibleItemPosition());
                        if (lastVisible != null) {
                            lastVisible.requestFocus();
                        }
                    }
                }
            }
        });

        // 焦点已在首项/末项时消费左/右键，防止焦点离开当前行
        rvVideos.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are examined, so key-up events pass through untouched.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            RecyclerView rv = (RecyclerView) v;
            LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
            if (lm == null) return false;

            int first = lm.findFirstVisibleItemPosition();
            int last = lm.findLastVisibleItemPosition();
            int itemCount = rv.getAdapter() != null ? rv.getAdapter().getItemCount() : 0;

            // 左边界
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && first == 0) {
                View child = lm.findViewByPosition(0);
                if (child != null && child.hasFocus()) {
                    // Returning true consumes the key, so no focus search runs and focus stays on
                    // card 0.
                    return true;
                }
            }

            // 右边界
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && last == itemCount - 1) {
                // With an empty adapter both last and itemCount - 1 are -1, so the condition
                // matches, but findViewByPosition(-1) finds nothing and the key is not consumed.
                View child = lm.findViewByPosition(itemCount - 1);
                if (child != null && child.hasFocus()) {
                    return true;
                }
            }

            // Keys pressed away from either edge fall through to normal focus search.
            return false;
        });
        
        // 设置第一行向上移动 focus 到 tabs
        if (rowIndex == 0) {
            rvVideos.setNextFocusUpId(R.id.category_tabs);
        }
        
        // 设置第一行 trap focus
        if (rowIndex == 0) {
            layoutManager.setFirstRow(true);
        }
        
        // 优化滚动性能，预加载更多 item 避免闪烁
        rvVideos.setLayoutManager(layoutManager);

        rvVideos.setItemAnimator(null);
        rvVideos.setHasFixedSize(true);
        // Turning off nested scrolling keeps this row's horizontal scrolls from being passed up to
        // the outer NestedScrollView.
        rvVideos.setNestedScrollingEnabled(false);
        rvVideos.setItemViewCacheSize(30); // 增加ViewHolder缓存
        
        // 第一行: 自己拥有 focus
        if (rowIndex == 0) {
            // With FOCUS_BEFORE_DESCENDANTS the row container takes focus before any card does.
            rowView.setFocusable(true);
            // Row 先于子视图获取焦点
            if (rowView instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) rowView).setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            }
            // On gaining focus the row scrolls to the start and posts the request for card 0, so
            // the request runs after that scroll has been processed.
            rowView.setOnFocusChangeListener((v, hasFocusVal) -> {
                if (hasFocusVal) {
                    rvVideos.scrollToPosition(0);
                    rvVideos.post(() -> {
                        View first = layoutManager.findViewByPosition(0);
                        if (first != null) first.requestFocus();
                    });
                }
            });
            // RecyclerView 同样先于子视图获取焦点
            rvVideos.setFocusable(true);
            rvVideos.setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            
            // RecyclerView 本身获得焦点时，强转给 ItemView
            rvVideos.setOnFocusChangeListener((v, hasFocusVal) -> {
                if (hasFocusVal) {
                    RecyclerView rv = (RecyclerView) v;
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    // An empty list leaves focus on the RecyclerView itself.
                    if (lm != null && lm.getItemCount() > 0) {
                        rv.scrollToPosition(0);
                        // 尝试直接获取 View
                        View first = lm.findViewByPosition(0);
                        if (first != null) {
                            first.requestFocus();
                        } else {
                            // 如果 View 还没生成，监听布局变化，生成后立即给焦
                            rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    // The listener removes itself on the first layout, so later
                                    // layouts do not keep pulling focus back to card 0.
                                    rv.removeOnLayoutChangeListener(this);
                                    View delayedFirst = lm.findViewByPosition(0);
                                    if (delayedFirst != null) {
                                        delayedFirst.requestFocus();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        
        // 3. 创建 adapter
        VideoCardAdapter adapter = new VideoCardAdapter();
        // A click opens the detail screen for the clicked video; the position is not used.
        adapter.setOnVideoClickListener((video, position) -> openVideoDetail(video));
        rvVideos.setAdapter(adapter);
        
        // The row enters the container only after its adapter is set, and from here the next row's
        // getChildCount is one higher.
        rowsContainer.addView(rowView);
        
        if (rowIndex == 0) {
            rvVideos.setFocusable(true);
            rvVideos.setDescendantFocusability(android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            
            android.util.Log.d("CategoryFragment", "Row setup: Focusable=" + rvVideos.isFocusable() 
                + " DescFocus=" + rvVideos.getDescendantFocusability()
                + " (Before=" + android.view.ViewGroup.FOCUS_BEFORE_DESCENDANTS + ")");
            
            // 第一行 RV 焦点监听，焦点转给第一个 item
            rvVideos.setOnFocusChangeListener((v, hasFocusVal) -> {
                android.util.Log.d("CategoryFragment", "Row " + rowIndex + " focus changed: " + hasFocusVal);
                if (hasFocusVal) {
                    RecyclerView rv = (RecyclerView) v;
                    LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                    // This listener, set after the row joins the container, is the one in effect
                    // for the first row's RecyclerView. It redirects focus to card 0 with the same
                    // wait-for-layout fallback and logs each outcome.
                    if (lm != null && lm.getItemCount() > 0) {
                        android.util.Log.d("CategoryFragment", "First row trapped focus. Redirecting to 0.");
                        rv.scrollToPosition(0);
                        View first = lm.findViewByPosition(0);
                        if (first != null) {
                            boolean success = first.requestFocus();
                            android.util.Log.d("CategoryFragment", "Immediate focus request result: " + success);
                        } else {
                             android.util.Log.d("CategoryFragment", "View at 0 null. Waiting for layout.");
                             rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    rv.removeOnLayoutChangeListener(this);
                                    View delayedFirst = lm.findViewByPosition(0);
                                    if (delayedFirst != null) {
                                        boolean success = delayedFirst.requestFocus();
                                        android.util.Log.d("CategoryFragment", "Delayed focus request result: " + success);
                                    } else {
                                        android.util.Log.d("CategoryFragment", "Delayed view see 0 still null!");
                                    }
                                }
                             });
                        }
                    }
                }
            });
        }
        
        // 4. 加载数据 - 直接从 API 获取
        final int PAGE_SIZE = 12;
        // One-element arrays act as mutable locals that the anonymous scroll listener and API
        // callbacks can update; each row gets its own copies.
        final int[] currentPage = {1};
        final boolean[] isLoading = {false};
        
        // 只加载第一页，保证初始加载速度
        android.util.Log.d("CategoryFragment", "Loading: " + subtypeConfig.name + " API: " + subtypeConfig.api);
        
        // Page 1 of 12 items is requested as soon as the row is built, while later pages wait for
        // horizontal scrolling.
        apiService.getVideos(subtypeConfig.api, 1, PAGE_SIZE, new CMSApiService.ApiCallback<List<VideoBean>>() {
            @Override
            public void onSuccess(List<VideoBean> videos) {
                android.util.Log.d("CategoryFragment", subtypeConfig.name + " loaded " + videos.size() + " videos");
                // 保存当前焦点位置，通过post确保UI更新后恢复
                int savedPosition = -1;
                // The adapter position of the focused card is captured before setVideos so that
                // focus can be given back after the data changes. Example: focus on card 3 stores
                // 3, then the posted task scrolls to 3 and refocuses that card.
                if (rvVideos.hasFocus() || rvVideos.findFocus() != null) {
                    LinearLayoutManager lm = (LinearLayoutManager) rvVideos.getLayoutManager();
                    if (lm != null) {
                        View focusedChild = rvVideos.findFocus();
                        if (focusedChild != null) {
                            // findContainingItemView maps a focused view nested inside a card up
                            // to the card's root, which getPosition needs.
                            View focusedView = rvVideos.findContainingItemView(focusedChild);
                            if (focusedView != null) {
                                savedPosition = lm.getPosition(focusedView);
                            }
                        }
                    }
                }
                // A position of -1 means no card held focus, and then no restoration is posted.
                adapter.setVideos(videos);
                // 恢复焦点位置
                final int restorePos = savedPosition;
                
                // 延迟恢复焦点确保 Adapter 刷新完毕，否则 findViewByPosition 会返回 null
                if (restorePos != -1) {
                    rvVideos.post(() -> {
                        LinearLayoutManager currentLm = (LinearLayoutManager) rvVideos.getLayoutManager();
                        if (currentLm != null) {
                            rvVideos.scrollToPosition(restorePos);
                            View targetItem = currentLm.findViewByPosition(restorePos);
                            if (targetItem != null) {
                                targetItem.requestFocus();
                            } else {
                                // 如果 View 还没生成，监听布局变化，生成后立即给焦
                                rvVideos.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        rvVideos.removeOnLayoutChangeListener(this);
                                        View delayedItem = currentLm.findViewByPosition(restorePos);
                                        if (delayedItem != null) {
                                            delayedItem.requestFocus();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
            
            @Override
            public void onError(String error) {
                android.util.Log.e("CategoryFragment", "Error: " + error);
                // getContext returns null once the fragment is detached, so a late error only
                // logs.
                if (getContext() != null) {
                    Toast.makeText(getContext(), "加载失败: " + error, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 5. 监听滚动,触发加载更多
        final Set<Integer> loadedPages = new HashSet<>();
        // Page 1 is marked before the scroll listener exists, so it is never requested again.
        loadedPages.add(1);  // 第1页已加载
        
        rvVideos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every horizontal scroll event re-runs the page check.
                checkAndLoadMore(recyclerView);
            }
            
            private void checkAndLoadMore(RecyclerView recyclerView) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = adapter.getItemCount();
                // The candidate is always the page after the last one requested, so pages are
                // requested strictly in order.
                int nextPage = currentPage[0] + 1;
                
                // 预加载触发：只要滚动到倒数50项开始就触发，或者已加载过半
                boolean nearEnd = totalItemCount > 0 && lastVisiblePosition >= totalItemCount - 50;
                // With fewer than 50 items, totalItemCount - 50 is negative and nearEnd holds for
                // any non-empty row, so after page 1's 12 items the first scroll asks for page 2.
                // halfWay is the lower threshold above 100 items: with 120 items, last position 60
                // triggers, while nearEnd would need 70.
                boolean halfWay = totalItemCount > 0 && lastVisiblePosition >= totalItemCount / 2;
                
                // 检查是否已加载过该页，避免重复加载
                if (!isLoading[0] && !loadedPages.contains(nextPage) && (nearEnd || halfWay)) {
                    // The page counter advances and the page is marked before the request goes
                    // out, so scrolls during the request cannot ask for the same page.
                    isLoading[0] = true;
                    currentPage[0] = nextPage;
                    loadedPages.add(nextPage);  // 标记该页正在加载
                    android.util.Log.d("CategoryFragment", subtypeConfig.name + " requesting page " + nextPage + " (lastVisible=" + lastVisiblePosition + ", total=" + totalItemCount + ")");
                    apiService.getVideos(subtypeConfig.api, nextPage, PAGE_SIZE, new CMSApiService.ApiCallback<List<VideoBean>>() {
                        // 防止重复回调
                        private boolean firstCallback = true;
                        
                        @Override
                        public void onSuccess(List<VideoBean> videos) {
                            // 只处理第一次回调，忽略后续重复回调
                            if (!firstCallback) {
                                android.util.Log.d("CategoryFragment", subtypeConfig.name + " page " + nextPage + " duplicate callback ignored");
                                return;
                            }
                            // The flag belongs to this request's callback object alone, so a
                            // second onSuccess for the same page is ignored and cannot append the
                            // videos twice.
                            firstCallback = false;
                            isLoading[0] = false;
                            android.util.Log.d("CategoryFragment", subtypeConfig.name + " page " + nextPage + " got " + videos.size() + " videos");
                            // An empty page appends nothing and posts no re-check, so the next
                            // request waits for another scroll.
                            if (videos.size() > 0) {
                                // After a non-empty append, the posted checkAndLoadMore can chain
                                // further pages without user scrolling while a threshold still
                                // holds.
                                adapter.addVideos(videos);
                                android.util.Log.d("CategoryFragment", subtypeConfig.name + " adapter now has " + adapter.getItemCount() + " items");
                                // 强制重新布局，确保新追加的数据正确显示
                                rvVideos.requestLayout();
                                // 数据追加后马上检查是否还需要继续加载更多
                                rvVideos.post(() -> checkAndLoadMore(rvVideos));
                            }
                        }
                        
                        @Override
                        public void onError(String error) {
                            isLoading[0] = false;
                            // 加载失败，移除标记并退回页码以便重试该页
                            loadedPages.remove(nextPage);
                            // Rolling back makes the failed page the next candidate. Example: if
                            // page 3 fails, 3 leaves loadedPages and currentPage returns to 2, so
                            // the next scroll asks for page 3 again.
                            currentPage[0] = nextPage - 1;
                            android.util.Log.e("CategoryFragment", "Page " + nextPage + " load error: " + error);
                        }
                    });
                    
                    // 设置超时重置 - 20秒后强制重置 isLoading
                    rvVideos.postDelayed(() -> {
                        // Fires only if the same page is still in flight after 20 seconds, and
                        // then rolls back exactly as onError does so the page can be requested
                        // again.
                        if (isLoading[0] && currentPage[0] == nextPage) {
                            android.util.Log.w("CategoryFragment", subtypeConfig.name + " page " + nextPage + " timeout, resetting isLoading");
                            isLoading[0] = false;
                            loadedPages.remove(nextPage);
                            currentPage[0] = nextPage - 1;
                        }
                    }, 20000); // 20秒超时
                }
            }
        });
    }
    
    private void openVideoDetail(VideoBean video) {
        // Passes the video's id, name and picture to VideoDetailActivity as extras.
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        intent.putExtra("video_id", video.getVodId());
        intent.putExtra("video_name", video.getVodName());
        intent.putExtra("video_pic", video.getVodPic());
        startActivity(intent);
    }
}

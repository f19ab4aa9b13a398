/*
 * Hosts the home screen: it builds one focusable tab per HomeConfig entry, swaps the matching
 * fragment into content_container when a tab is selected, and wires the toolbar and bottom nav
 * buttons to open other activities. currentTabIndex is the shared state that selectTab compares
 * against. onCreate and onResume set it to -1 just before calling selectTab, so the fragment is
 * replaced instead of skipped. A main-thread Handler refreshes the clock once a minute until
 * onDestroy removes its callbacks. A background thread fetches an announcement from the CMS URL in
 * preferences and posts it to the banner on the UI thread.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.garvolix.app.R;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.config.HomeConfig;
import com.garvolix.app.util.CategoryHelper;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    
    /**
     * Parent of the generated tab views; child i belongs to homeConfig.getTabs().get(i), which
     * selectTab relies on when it marks the selected child by position.
     */
    private LinearLayout categoryTabs;
    private TextView tvTime, tvDate, tvAnnouncement;
    /**
     * Built during activity construction on the main thread, so its Runnables run on the UI thread
     * and may touch tvTime and tvDate directly.
     */
    private Handler timeHandler = new Handler();
    private HomeConfig homeConfig;
    /**
     * Index of the tab whose fragment is shown, or -1 for none. selectTab skips work only when
     * asked for this same index while a fragment is still attached.
     */
    private int currentTabIndex = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_main);
        
        NetworkUtils.prefetchDns(this);
        CategoryHelper.init(this);
        
        // 初始化首页配置
        homeConfig = HomeConfig.getInstance(this);
        
        // initViews must run first, because initCategoryTabs adds to categoryTabs and
        // startTimeUpdate writes to tvTime and tvDate, both looked up there.
        initViews();
        initCategoryTabs();
        startTimeUpdate();
        fetchAnnouncement();
        
        // 恢复之前的 Tab 状态
        if (savedInstanceState != null) {
            // Restores the saved tab; a value outside the current tab list is replaced with 0
            // below.
            currentTabIndex = savedInstanceState.getInt("current_tab_index", 0);
        } else {
            // 第一次创建（冷启动），确保默认显示第一个 Tab
            // 强制重置为 -1，确保 selectTab(0) 能执行
            currentTabIndex = -1; 
        }
        
        // 默认选中当前 Tab
        if (homeConfig.getTabs().size() > 0) {
            // 如果是 -1 (新启动), 则选中 0
            int initIndex = (currentTabIndex >= 0 && currentTabIndex < homeConfig.getTabs().size())
                    ? currentTabIndex : 0;
            // 强制 selectTab 执行
            currentTabIndex = -1; 
            // Example with three tabs: a restored index of 2 selects tab 2, while a restored 5 or
            // a cold start's -1 selects tab 0. With no tabs nothing is selected and
            // currentTabIndex stays -1.
            selectTab(initIndex);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves whatever selectTab last recorded, which may be -1 or an index with no fragment;
        // onCreate falls back to 0 in those cases.
        super.onSaveInstanceState(outState);
        // 保存当前 Tab 索引
        outState.putInt("current_tab_index", currentTabIndex);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // settingsChanged is a static flag raised elsewhere; clearing it before reloading makes
        // one settings change trigger exactly one reload.
        if (SettingsActivity.settingsChanged) {
            SettingsActivity.settingsChanged = false;
            
            // 清除缓存并重载当前 Tab
            CMSApiService.getInstance(this).clearCache();
            // Falls back to tab 0 when nothing was selected yet. Resetting to -1 forces selectTab
            // to build a new fragment, so the page reloads its data after the cache clear even
            // though the index is unchanged.
            int targetIndex = (currentTabIndex >= 0) ? currentTabIndex : 0;
            currentTabIndex = -1; // 强制刷新
            selectTab(targetIndex);
        } else {
            // 兜底检查：如果 content_container 没有子视图或 Fragment 丢失，尝试恢复
            FrameLayout container = findViewById(R.id.content_container);
            // Either an empty container or no fragment registered for it triggers a reload of the
            // current tab, or tab 0 if none was recorded.
            if (container != null && (container.getChildCount() == 0 
                    || getSupportFragmentManager().findFragmentById(R.id.content_container) == null)) {
                
                int targetIndex = (currentTabIndex >= 0) ? currentTabIndex : 0;
                currentTabIndex = -1; // 强制刷新
                selectTab(targetIndex);
            }
        }
    }

    
    private void initViews() {
        categoryTabs = findViewById(R.id.category_tabs);
        tvTime = findViewById(R.id.tv_time);
        tvDate = findViewById(R.id.tv_date);
        tvAnnouncement = findViewById(R.id.tv_announcement);
        
        // 点播/直播/白嫖 按钮
        findViewById(R.id.nav_vod).setOnClickListener(v -> showVodContent());
        findViewById(R.id.nav_live).setOnClickListener(v -> showLiveContent());
        findViewById(R.id.nav_iptv).setOnClickListener(v -> showIptvContent());
        
        // 工具栏按钮
        findViewById(R.id.btn_search).setOnClickListener(v -> openSearch());
        findViewById(R.id.btn_filter).setOnClickListener(v -> openFilter());
        findViewById(R.id.btn_settings).setOnClickListener(v -> openSettings());
        findViewById(R.id.btn_history).setOnClickListener(v -> openHistory());
        findViewById(R.id.btn_favorites).setOnClickListener(v -> openFavorites());
        
        // TV 按钮 focus 效果
        setupFocusListeners();
        
        // 手机版隐藏时间日期
        if (!DeviceUtils.isTV(this)) {
            // Only hidden on non-TV devices; the clock Runnable keeps writing text into them every
            // minute.
            if (tvTime != null) tvTime.setVisibility(View.GONE);
            if (tvDate != null) tvDate.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始化顶部分类 Tab
     */
    private void initCategoryTabs() {
        List<HomeConfig.TabConfig> tabs = homeConfig.getTabs();
        
        for (int i = 0; i < tabs.size(); i++) {
            // Per-iteration copy of i captured by the click and focus lambdas, so each tab selects
            // its own index.
            final int index = i;
            HomeConfig.TabConfig tab = tabs.get(i);
            
            // 创建 Tab TextView
            TextView tabView = new TextView(this);
            tabView.setText(tab.name);
            tabView.setTextSize(14);
            tabView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            tabView.setTextColor(getResources().getColor(R.color.text_primary));
            tabView.setBackgroundResource(R.drawable.bg_category_tab_new);
            tabView.setPadding(dpToPx(16), dpToPx(8), dpToPx(16), dpToPx(8));
            tabView.setFocusable(true);
            tabView.setFocusableInTouchMode(true);
            // Each tab gets its own generated id, and D-pad down from any tab moves focus into
            // content_container.
            tabView.setId(View.generateViewId());  // 生成唯一 ID
            tabView.setNextFocusDownId(R.id.content_container);  // 向下导航到内容区
            tabView.setOnClickListener(v -> selectTab(index));
            
            // Focus 效果
            tabView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Focusing a tab also selects it, so moving across tabs with the D-pad
                    // switches pages without a click. The scroll reset that follows acts on the
                    // container's first child as it is at that moment, and only if that child is a
                    // NestedScrollView.
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(100).start();
                    // 焦点移到 Tab 时自动选中对应页面并回到顶部
                    selectTab(index);
                    
                    // 获取 content_container 中的 NestedScrollView 并回到顶部
                    FrameLayout container = findViewById(R.id.content_container);
                    if (container != null && container.getChildCount() > 0) {
                        View firstChild = container.getChildAt(0);
                        if (firstChild instanceof NestedScrollView) {
                            ((NestedScrollView) firstChild).scrollTo(0, 0);
                        }
                    }
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            });
            
            // 添加到容器
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 8 dp gap between neighbouring tabs and none before the first.
            if (index > 0) {
                params.leftMargin = dpToPx(8);
            }
            tabView.setLayoutParams(params);
            
            categoryTabs.addView(tabView);
        }
    }
    
    /**
     * 选中 Tab
     */
    private void selectTab(int index) {
        // A repeated index is a no-op only while a fragment is attached; if the fragment is gone,
        // execution continues and the page is rebuilt.
        if (index == currentTabIndex) {
            // 检查 Fragment 是否还在 (防止 Activity 恢复后 Index 没变但内容没了)
            if (getSupportFragmentManager().findFragmentById(R.id.content_container) != null) {
                return; // 内容还在，不用重载
            }
            // 如果 Fragment 丢失，虽然 index 没变，还是要往下走去加载
        }
        
        // Recorded before the range check, so an out-of-range index still becomes current and
        // clears every tab's selected state but loads no fragment.
        currentTabIndex = index;
        
        // 更新所有 Tab 的选中状态
        for (int i = 0; i < categoryTabs.getChildCount(); i++) {
            View tabView = categoryTabs.getChildAt(i);
            tabView.setSelected(i == index);
        }
        
        // 加载对应 Fragment
        if (index >= 0 && index < homeConfig.getTabs().size()) {
            HomeConfig.TabConfig tab = homeConfig.getTabs().get(index);
            Fragment fragment;
            
            // Only type "home" gets HomeVideoFragment; every other type, including null, gets
            // CategoryFragment.
            if ("home".equals(tab.type)) {
                fragment = HomeVideoFragment.newInstance(index, tab);
            } else {
                fragment = CategoryFragment.newInstance(index, tab);
            }
            
            // replace removes whatever fragment occupies content_container before adding the new
            // one, so at most one tab page is attached at a time.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_container, fragment)
                    .commitAllowingStateLoss(); // 使用 allowingStateLoss 避免状态保存异常
        }
    }
    
    private void setupFocusListeners() {
        // On focus each button goes to full alpha and 1.2x scale; on losing focus it returns to
        // 0.7 alpha and normal scale.
        int[] buttonIds = {R.id.btn_search, R.id.btn_filter, R.id.btn_settings, 
                          R.id.btn_history, R.id.btn_favorites};
        
        for (int id : buttonIds) {
            View btn = findViewById(id);
            btn.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.setAlpha(1.0f);
                    v.setScaleX(1.2f);
                    v.setScaleY(1.2f);
                } else {
                    v.setAlpha(0.7f);
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
            });
        }
    }
    
    private void startTimeUpdate() {
        // Runs once right away and then reposts itself every 60000 ms. Ticks follow the moment the
        // activity was created, not the clock's minute boundary, and the loop runs until onDestroy
        // removes it.
        timeHandler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date now = new Date();
                
                tvTime.setText(timeFormat.format(now));
                tvDate.setText(dateFormat.format(now));
                
                timeHandler.postDelayed(this, 60000);
            }
        });
    }
    
    /**
     * Only recolours the nav labels; the tab content stays as it is.
     */
    private void showVodContent() {
        updateNavSelection(R.id.nav_vod);
    }
    
    private void showLiveContent() {
        updateNavSelection(R.id.nav_live);
        startActivity(new Intent(this, LiveActivity.class));
    }
    
    private void showIptvContent() {
        updateNavSelection(R.id.nav_iptv);
        startActivity(new Intent(this, IptvActivity.class));
    }
    
    /**
     * The selected nav label gets the primary colour and the other two get text_secondary.
     */
    private void updateNavSelection(int selectedId) {
        int[] navIds = {R.id.nav_vod, R.id.nav_live, R.id.nav_iptv};
        for (int id : navIds) {
            TextView tv = findViewById(id);
            if (id == selectedId) {
                tv.setTextColor(getResources().getColor(R.color.primary));
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_secondary));
            }
        }
    }
    
    private void openSearch() {
        startActivity(new Intent(this, SearchActivity.class));
    }
    
    private void openFilter() {
        startActivity(new Intent(this, FilterActivity.class));
    }
    
    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }
    
    private void openHistory() {
        startActivity(new Intent(this, PlaybackHistoryActivity.class));
    }
    
    private void openFavorites() {
        startActivity(new Intent(this, FavoritesActivity.class));
    }
    
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // The cast truncates toward zero: 8 dp at density 1.33125 is 10.65 and becomes 10 px.
        return (int) (dp * density);
    }
    
    @Override
    public void onBackPressed() {
        // Back leaves only after confirmation; the cancel listener is null, so cancelling just
        // closes the dialog. finishAffinity then also finishes activities below this one in the
        // task that share its affinity.
        ModernDialog.showConfirm(this, "退出 GarvoLix？", () -> {
            super.onBackPressed();
            finishAffinity();
        }, null);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending clock tick so the Runnable stops reposting once the activity is gone.
        timeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 从 API 获取公告并显示滚动条
     */
    private void fetchAnnouncement() {
        Log.d("MainActivity", "fetchAnnouncement() called");
        // The network call runs on a plain background thread; only the view changes are posted
        // back with runOnUiThread.
        new Thread(() -> {
            try {
                android.content.SharedPreferences prefs = getSharedPreferences("app_settings", MODE_PRIVATE);
                String cmsUrl = prefs.getString("cms_url", "");
                Log.d("MainActivity", "CMS URL: " + cmsUrl);
                
                // No configured CMS URL means no request, and the banner keeps the visibility the
                // layout gave it.
                if (cmsUrl.isEmpty()) {
                    Log.w("MainActivity", "CMS URL is empty, skipping announcement fetch");
                    return;
                }
                
                String url = cmsUrl + "/app/version";
                Log.d("MainActivity", "Fetching announcement from: " + url);
                
                // newBuilder keeps the DoH client's settings and shared connection pool, and
                // overrides connect and read timeouts to 10 seconds for this client only.
                okhttp3.OkHttpClient client = NetworkUtils.getDoHClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .build();
                        
                Request request = new Request.Builder()
                        .url(url)
                        .build();
                        
                // execute blocks this background thread; timeouts and I/O errors end up in the
                // catch below, where they are only logged.
                Response response = client.newCall(request).execute();
                Log.d("MainActivity", "Response code: " + response.code());
                
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body into memory, which is why the response can be
                    // closed right after.
                    String json = response.body().string();
                    response.close();
                    Log.d("MainActivity", "Raw response: " + json);
                    
                    // 处理 CMS API 返回格式 "0,{json}" 或 "p={json}"
                    if (json.startsWith("0,")) {
                        // Example: the body 0,{"HBgg":"hi"} becomes {"HBgg":"hi"}. A p= prefix is
                        // removed the same way, and any other body is parsed unchanged.
                        json = json.substring(2);
                    } else if (json.startsWith("p=")) {
                        json = json.substring(2);
                    }
                    
                    Log.d("MainActivity", "Parsed JSON: " + json);
                    // A body that is not a JSON object throws JSONException, which the outer catch
                    // logs, leaving the banner untouched.
                    JSONObject root = new JSONObject(json);
                    
                    // 直接读取 HBgg 键 (公告/Announcement)
                    String notice = root.optString("HBgg", "");
                    
                    Log.d("MainActivity", "HBgg value: '" + notice + "'");
                    
                    // A missing or empty HBgg value leaves the banner in its layout state.
                    if (!notice.isEmpty()) {
                        // 成功获取到公告
                        runOnUiThread(() -> {
                            // 显示父容器 (包含标签和文字)
                            View bannerContainer = findViewById(R.id.banner_container);
                            if (bannerContainer != null) {
                                bannerContainer.setVisibility(View.VISIBLE);
                            }
                            tvAnnouncement.setText(notice);
                            tvAnnouncement.setVisibility(View.VISIBLE);
                            tvAnnouncement.setSelected(true); // 启动跑马灯
                            Log.d("MainActivity", "Announcement banner shown, setSelected=true");
                        });
                    } else {
                        Log.d("MainActivity", "HBgg is empty, not showing banner");
                    }
                } else {
                    Log.e("MainActivity", "API call failed: " + response.code());
                    response.close();
                }
            } catch (Exception e) {
                Log.e("MainActivity", "Failed to fetch announcement", e);
            }
        }).start();
    }
}

/*
 * Shows a full-screen live sports player with a side menu of feeds, category filters, matches and
 * stream lines, and plays the chosen line through ExoPlayer or IjkMediaPlayer. At creation the
 * bundled live_config.json fills the feed list and overrides API addresses, and an optional CMS
 * config fetched on a background thread can replace them later. The selected feed's matches are
 * flattened by processMatches into four parallel lists indexed by match position. Menu clicks,
 * focus callbacks and remote D-pad keys read those lists to pick a URL, which play() resolves if
 * needed and hands to the engine chosen in settings. playSessionId rises on every play() so that
 * delayed retries from an older stream drop themselves.
 */
package com.garvolix.app.ui.live;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.garvolix.app.R;
import com.garvolix.app.adapter.live.FilterAdapter;
import com.garvolix.app.adapter.live.MatchAdapter;
import com.garvolix.app.adapter.live.TitleAdapter;
import com.garvolix.app.model.MatchBean;
import com.garvolix.app.ui.ModernDialog;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.NetworkUtils;
import com.garvolix.app.util.Zhibo90Parser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 看球直播 - 多源架构 (OneBall / JZB / 90直播)
 */
public class LiveTVActivity extends Activity implements TitleAdapter.OnClickListener {

    /**
     * Used in this class only to map the SOURCE_JZB JSON response onto MatchBean in
     * fetchJzbMatches.
     */
    private Gson gson;
    /**
     * The view IJK draws into. It is hidden while ExoPlayer plays, and the callback registered in
     * onCreate tracks its holder in mHolder.
     */
    private SurfaceView surface_play;
    /**
     * Built anew for every IJK start and set to null by releasePlayer. playDirectStream releases
     * this player before an Exo start and releases both players before an IJK start, so after it
     * runs at most one engine is live.
     */
    private IjkMediaPlayer mPlayer;
    /**
     * Created lazily in playWithExo and reused for later Exo streams. Once releasePlayer or an IJK
     * start sets it to null, the next Exo start builds a new instance with a fresh listener.
     */
    private ExoPlayer mExoPlayer;
    /**
     * Looked up in onCreate and looked up again in playWithExo if still null. Clicks on it open or
     * close the menu.
     */
    private PlayerView mPlayerView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. While it is null, playWithIjk refuses
     * to start.
     */
    private SurfaceHolder mHolder;
    private ProgressBar progress;

    /**
     * Side panel. Its visibility decides whether onKeyDown treats the D-pad as stream and match
     * switching or leaves it to focus navigation, and it decides what BACK does.
     */
    private View tv_live_menu;
    private RecyclerView tv_live_recycler_view_title;
    private RecyclerView tv_live_recycler_view_sub_title;
    /**
     * Rebuilt on every processMatches. It reports the focused row back through onTitleFocus.
     */
    private MatchAdapter mMatchAdapter;
    /**
     * Lists the line names of one match, with this activity as the listener that receives
     * onSubTitleClick.
     */
    private TitleAdapter mSubTitleAdapter;

    // 分类列表与赛事过滤控制
    private RecyclerView rv_category_filter;
    /**
     * May be missing from the layout, so every use of it checks for null first.
     */
    private RecyclerView rv_sub_filter;
    /**
     * Top row of feed tabs, rebuilt by initSourcesAndSubFilters and
     * updateDynamicTabsPreservingFocus.
     */
    private FilterAdapter sourceAdapter;
    /**
     * Second row of category filters for the current feed, rebuilt by
     * setupSubFiltersForCurrentSource.
     */
    private FilterAdapter subFilterAdapter;

    /**
     * The four lists are parallel: index i in each belongs to the same match, in the live-first
     * order built by processMatches. mSubTitleList holds URLs and mSubTitleNamesList holds the
     * labels at the same positions. A match without a stream holds one empty URL as a placeholder.
     * processMatches replaces all four with new instances rather than clearing them.
     */
    private List<MatchBean.DataBean.ListBean> mMatchList = new ArrayList<>();
    private ArrayList<String> mTitleList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mSubTitleList = new ArrayList<>();
    private ArrayList<ArrayList<String>> mSubTitleNamesList = new ArrayList<>();

    /**
     * Index into the four match lists. It is set by onTitleFocus and D-pad up/down and goes back
     * to 0 when processMatches rebuilds the lists.
     */
    private int currentTitlePosition = 0;
    /**
     * Index of the playing line inside the current match's URL list. D-pad left/right wrap it
     * around that list.
     */
    private int currentSubTitlePosition = 0;

    // 数据源与赛事过滤 ID (0=全部)
    private int currentSourceId = SOURCE_ONEBALL;
    /**
     * Id of the chosen second-row filter. Changing feeds resets it to 0, and a SOURCE_ONEBALL
     * refetch applies it again to the new data.
     */
    private int selectedSubCategoryId = 0;
    /**
     * Persisted under KEY_LANGUAGE and flipped by the language button, which also reloads the
     * current feed.
     */
    private String selectedLanguage = "zh"; // "zh" | "en"
    /**
     * Comes from NetworkUtils.getDoHClient(). It carries the config request and all match-list
     * requests.
     */
    private OkHttpClient okHttpClient;

    /** 播放器类型: "IJK" | "EXO" */
    private String currentPlayerType = "EXO";
    /** 是否使用硬解 */
    private boolean useHardwareDecoder = true;
    /** OSD浮层 */
    private View llLiveOsd;
    private TextView tvOsdTitle;
    private TextView tvOsdStream;
    /**
     * The two handlers are separate so that each can cancel only its own runnable. onDestroy
     * clears both.
     */
    private Handler osdHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries only menuAutoHideRunnable, which resetMenuAutoHideTimer and toggleMenu schedule and
     * cancel.
     */
    private Handler menuHandler = new Handler(Looper.getMainLooper());
    /**
     * Last URL handed to a player, which for page links is the resolved stream rather than the
     * page. Retries, engine switches and surfaceCreated replay it. While it is empty, nothing has
     * played and the switch buttons do not restart playback.
     */
    private String currentPlayingUrl = "";

    // 播放会话ID：每次切换直播源/流时递增，防止旧回调干扰新播放
    private int playSessionId = 0;

    // 设置持久化
    private static final String PREF_LIVE         = "LiveSettings";
    /**
     * Keys inside the PREF_LIVE file. The engine type and decoder flag are stored in the same file
     * under the literal keys "player_type" and "use_hardware_decoder".
     */
    private static final String KEY_LANGUAGE       = "live_language";
    private static final String KEY_SELECTED_SOURCE = "selected_source_id";

    /**
     * parseConfigJson replaces this with the first entry of a configured SOURCE_JZB domain list.
     */
    private String liveApiDomain = "https://jzb.gaowenceshi.com";
    /**
     * fetchJzbMatches tries these in array order and stops at the first domain that returns a
     * non-empty list. A configured "domains" array replaces the whole array, not single entries.
     */
    private String[] jzbDomains = new String[]{
            "https://jzb.gaowenceshi.com",
            "https://sqd.gaowenceshi.com",
            "https://jzb123.gaowenceshi.com",
            "https://jzbc9lk5.tjpanshan.com"
    };
    /**
     * A non-empty "api_url" on the SOURCE_ONEBALL config entry replaces this. Every fetch appends
     * a timestamp query to it.
     */
    private String oneballApiUrl = "https://oneball.live/list.json";
    /**
     * When the config supplies a "domain" for SOURCE_ZHIBO90, the new value is also pushed to
     * Zhibo90Parser.setBaseUrl.
     */
    private String zhibo90Domain = "https://www.90zhibo.com"; // 90直播基础域名

    // 本地缓存完整赛事数据，用于分类过滤和展示
    private List<MatchBean.DataBean.ListBean> mOneBallAllMatches = new ArrayList<>();
    /**
     * mOneBallAllMatches keeps the full unfiltered result of the last successful SOURCE_ONEBALL
     * fetch. Its filters and league picker work on it locally without refetching.
     */
    private List<MatchBean.DataBean.ListBean> mJzbAllMatches = new ArrayList<>();

    // 源 ID 定义
    public static final int SOURCE_ONEBALL = 1001;
    /**
     * These ids are matched against config ids, tab ids and the persisted KEY_SELECTED_SOURCE.
     * parseConfigJson gives a config entry without "id" the value SOURCE_ONEBALL + i, so entries
     * 0, 1 and 2 without ids land on these three ids in order.
     */
    public static final int SOURCE_JZB     = 1002;
    public static final int SOURCE_ZHIBO90 = 1003;

    /** 直播源数据 —— 从 live_config.json（本地或 CMS）动态加载 */
    public static class DynamicSource {
        /**
         * Filled only by parseConfigJson. type is lowercased there, and domains and subcategories
         * stay empty unless the entry lists them.
         */
        public int id;
        public String name;
        public String type = "";   // "oneball" | "jzb" | "zhibo90"
        public String apiUrl = "";
        public String domain = "";
        public List<String> domains = new ArrayList<>();
        /** 子分类菜单 */
        public List<FilterAdapter.FilterItem> subcategories = new ArrayList<>();
    }

    /** 配置下发的动态直播源列表 */
    private List<DynamicSource> dynamicSources = new ArrayList<>();

    // 自动隐藏菜单倒计时：如果 15 秒内未交互，自动收起主菜单栏防画面长期遮挡
    private Runnable menuAutoHideRunnable = () -> {
        // Only hides the panel. resetMenuAutoHideTimer decides when this runs, and toggleMenu,
        // onKeyUp and onSubTitleClick cancel it when they close the panel themselves.
        if (tv_live_menu != null && tv_live_menu.getVisibility() == View.VISIBLE) {
            tv_live_menu.setVisibility(View.GONE);
        }
    };

    /**
     * Fades the OSD to alpha 0 over 300 ms and then sets it GONE. Because the view keeps alpha 0
     * afterwards, showOsd must reset the alpha before showing it again.
     */
    private Runnable osdHideRunnable = () -> {
        if (llLiveOsd != null) {
            llLiveOsd.animate().alpha(0f).setDuration(300)
                    .withEndAction(() -> llLiveOsd.setVisibility(View.GONE)).start();
        }
    };

    /**
     * Wires views and settings, then builds the menu from local config, starts the first match
     * load and finally asks the CMS for a newer config.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyDeviceOrientation(this, true);
        setContentView(R.layout.activity_live_tv);

        // Must be set before initSourcesAndSubFilters, whose first match load uses this client.
        okHttpClient = NetworkUtils.getDoHClient();
        gson = new Gson();

        surface_play = findViewById(R.id.surface_play);
        progress = findViewById(R.id.progress);

        tv_live_menu = findViewById(R.id.tv_live_menu);
        tv_live_recycler_view_title = findViewById(R.id.tv_live_recycler_view_title);
        tv_live_recycler_view_sub_title = findViewById(R.id.tv_live_recycler_view_sub_title);

        rv_category_filter = findViewById(R.id.rv_category_filter);
        rv_sub_filter = findViewById(R.id.rv_oneball_sub_filter);
        llLiveOsd      = findViewById(R.id.ll_live_osd);
        tvOsdTitle     = findViewById(R.id.tv_osd_title);
        tvOsdStream    = findViewById(R.id.tv_osd_stream);

        // 全屏并保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 读取持久化设置
        android.content.SharedPreferences liveSp = getSharedPreferences(PREF_LIVE, MODE_PRIVATE);
        // Restores language and feed. If the stored feed id matches no tab,
        // initSourcesAndSubFilters highlights the first tab.
        selectedLanguage  = liveSp.getString(KEY_LANGUAGE, "zh");
        currentSourceId   = liveSp.getInt(KEY_SELECTED_SOURCE, SOURCE_ONEBALL);

        // 读取播放器偏好
        currentPlayerType    = liveSp.getString("player_type", "EXO");
        useHardwareDecoder   = liveSp.getBoolean("use_hardware_decoder", true);

        // Order matters: initView installs the layout managers before any adapter is set, and
        // loadLocalConfig must fill dynamicSources before initSourcesAndSubFilters builds the tabs
        // from it. The switchers read the preferences loaded just above.
        initView();
        loadLocalConfig();
        initSourcesAndSubFilters();
        initPlayerSwitcher();
        initLanguageSwitcher();
        initOrientationSwitcher();

        // Tracks the IJK surface. Making surface_play visible again in playWithIjk triggers
        // surfaceCreated, which restarts a pending IJK stream.
        surface_play.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // playWithIjk refuses to start while mHolder is null, so an IJK start that found
                // no surface (it was GONE under Exo) is made here once the surface exists.
                mHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(mHolder);
                } else if (currentPlayerType.equals("IJK") && !currentPlayingUrl.isEmpty()) {
                    play(currentPlayingUrl);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Once cleared, any IJK start waits for the next surfaceCreated.
                mHolder = null;
            }
        });
        // Taps on the IJK surface open or close the menu. The Exo path uses the PlayerView and the
        // touch overlay set up in playWithExo.
        surface_play.setOnClickListener(v -> toggleMenu());

        // ExoPlayer 点击切换菜单：绑定在 PlayerView 上（PlayerView 消费触摸事件）
        mPlayerView = findViewById(R.id.player_view);
        if (mPlayerView != null) mPlayerView.setOnClickListener(v -> toggleMenu());

        // The menu opens at start so a match can be chosen. The auto-hide timer only runs on TV
        // devices.
        tv_live_menu.setVisibility(View.VISIBLE);
        resetMenuAutoHideTimer();
        // 尝试从服务器拉取实时直播源配置（覆盖本地配置作 JZB 域名等）
        fetchRemoteConfig();
    }

    /**
     * Installs vertical managers for the match and line lists and horizontal ones for both filter
     * rows, then sizes the drawer for the current orientation.
     */
    private void initView() {
        tv_live_recycler_view_title.setLayoutManager(new LinearLayoutManager(this));
        tv_live_recycler_view_title.setHasFixedSize(true);
        tv_live_recycler_view_sub_title.setLayoutManager(new LinearLayoutManager(this));
        if (rv_sub_filter != null) {
            rv_sub_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        }
        rv_category_filter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // 监听 RecyclerView 滚动（触摸/惯性滚动停止）重置 15 秒界面隐藏计时器
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                resetMenuAutoHideTimer();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                resetMenuAutoHideTimer();
            }
        };
        tv_live_recycler_view_title.addOnScrollListener(scrollListener);
        tv_live_recycler_view_sub_title.addOnScrollListener(scrollListener);
        rv_category_filter.addOnScrollListener(scrollListener);
        if (rv_sub_filter != null) rv_sub_filter.addOnScrollListener(scrollListener);

        // 根据当前屏幕方向调整侧滑抽屉宽度
        adjustDrawerWidth(getResources().getConfiguration().orientation);
    }

    /**
     * Reads the asset into memory and parses it. Any failure is logged and leaves dynamicSources
     * empty, so initSourcesAndSubFilters falls back to its three built-in tabs.
     */
    private void loadLocalConfig() {
        try {
            InputStream is = getAssets().open("live_config.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, StandardCharsets.UTF_8);
            parseConfigJson(json);
        } catch (Exception e) {
            Log.e("LiveTV", "Error loading local live_config.json", e);
        }
    }

    /**
     * 从 CMS 服务器拉取实时直播源配置（覆盖本地默认配置）
     * 端点：cmsUrl + "/live/config"
     */
    private void fetchRemoteConfig() {
        // Runs the request on its own thread. The base URL is cms_url from the "app_settings"
        // preferences, and parsing and the tab rebuild are posted to the UI thread because they
        // touch fields and views the UI reads.
        new Thread(() -> {
            try {
                android.content.SharedPreferences sp = getSharedPreferences("app_settings", MODE_PRIVATE);
                String cmsUrl = sp.getString("cms_url", "");
                // An unset CMS address only ends this worker thread, and the local config stays in
                // force.
                if (cmsUrl.isEmpty()) return;

                String endpoint = cmsUrl + "/live/config";
                Request req = new Request.Builder().url(endpoint).build();
                // A non-success response is closed and ignored, and exceptions are only logged, so
                // in both cases the local config remains.
                Response resp = okHttpClient.newCall(req).execute();
                if (resp.isSuccessful() && resp.body() != null) {
                    String json = resp.body().string();
                    resp.close();
                    runOnUiThread(() -> {
                        parseConfigJson(json);
                        // 仅在已有动态源时才更新 Tab，避免空解析覆盖本地默认列表
                        updateDynamicTabsPreservingFocus();
                    });
                } else {
                    resp.close();
                }
            } catch (Exception e) {
                Log.w("LiveTV", "fetchRemoteConfig failed: " + e.getMessage());
            }
        }).start();
    }

    /** 更新一级分类 Tab 但不抢走当前焦点 */
    private void updateDynamicTabsPreservingFocus() {
        if (dynamicSources.isEmpty()) return;
        List<FilterAdapter.FilterItem> filterItems = new ArrayList<>();
        int selectPos = 0;
        for (int i = 0; i < dynamicSources.size(); i++) {
            DynamicSource src = dynamicSources.get(i);
            filterItems.add(new FilterAdapter.FilterItem(src.name, src.id, 0));
            if (src.id == currentSourceId) selectPos = i;
        }
        // 记录当前焦点 View，更新后恢复焦点
        View savedFocused = getCurrentFocus();
        // This click handler mirrors the one in initSourcesAndSubFilters, and the two must stay in
        // step. The update itself only rebuilds the sub-filter row and does not refetch matches or
        // reset selectedSubCategoryId.
        sourceAdapter = new FilterAdapter(this, filterItems, item -> {
            currentSourceId = item.id;
            selectedSubCategoryId = 0;
            getSharedPreferences(PREF_LIVE, MODE_PRIVATE).edit().putInt(KEY_SELECTED_SOURCE, currentSourceId).apply();
            resetMenuAutoHideTimer();
            setupSubFiltersForCurrentSource();
            loadMatchesForCurrentSource();
        });
        // Re-selects the tab of currentSourceId, falling back to 0 when the new list lacks that
        // id.
        sourceAdapter.setSelectedPosition(selectPos);
        rv_category_filter.setAdapter(sourceAdapter);
        setupSubFiltersForCurrentSource();
        // 恢复焦点
        if (savedFocused != null) savedFocused.requestFocus();
    }

    /** 解析 live_config.json，填充动态直播源和域名列表 */
    private void parseConfigJson(String json) {
        // Null, blank, or lacking a non-empty "sources" array, the config changes nothing.
        // Otherwise each entry's address overrides apply as it is parsed, and dynamicSources is
        // swapped only at the end. An exception midway therefore keeps the overrides made so far
        // but leaves the old source list.
        if (json == null || json.trim().isEmpty()) return;
        try {
            JSONObject root = new JSONObject(json);
            JSONArray sources = root.optJSONArray("sources");
            if (sources == null || sources.length() == 0) return;
            List<DynamicSource> parsed = new ArrayList<>();
            for (int i = 0; i < sources.length(); i++) {
                JSONObject sourceObj = sources.getJSONObject(i);
                DynamicSource ds = new DynamicSource();
                // Fallbacks use the array index. For example, a third entry with neither "id" nor
                // "name" becomes id 1003 named "直播源 3".
                ds.id   = sourceObj.optInt("id", SOURCE_ONEBALL + i);
                ds.name = sourceObj.optString("name", "直播源 " + (i + 1));
                ds.type = sourceObj.optString("type", "").toLowerCase();
                ds.apiUrl  = sourceObj.optString("api_url", "");
                ds.domain  = sourceObj.optString("domain", "");
                // 解析 domains 数组（JZB 专用）
                JSONArray domainsArr = sourceObj.optJSONArray("domains");
                if (domainsArr != null) {
                    for (int j = 0; j < domainsArr.length(); j++) {
                        ds.domains.add(domainsArr.getString(j));
                    }
                }
                // 解析二级分类 subcategories
                JSONArray subCats = sourceObj.optJSONArray("subcategories");
                if (subCats != null) {
                    for (int j = 0; j < subCats.length(); j++) {
                        JSONObject sc = subCats.getJSONObject(j);
                        String subName = sc.optString("name", "");
                        // Missing fields fall back in a chain. An entry {"name":"x"} at j = 2
                        // gives id 2, type 1, cid 2 (copied from id) and an empty slug.
                        int subId      = sc.optInt("id", j);
                        int subType    = sc.optInt("type", 1);
                        // 过滤参数：cid（JZB）和 slug（90直播）
                        int subCid     = sc.optInt("cid", subId);
                        String subSlug = sc.optString("slug", "");
                        ds.subcategories.add(new FilterAdapter.FilterItem(subName, subId, subType, subCid, subSlug));
                    }
                }
                // 应用域名/地址到对应的硬编码逻辑字段
                if ("oneball".equalsIgnoreCase(ds.type) || ds.id == SOURCE_ONEBALL) {
                    if (!ds.apiUrl.isEmpty()) oneballApiUrl = ds.apiUrl;
                } else if ("jzb".equalsIgnoreCase(ds.type) || ds.id == SOURCE_JZB) {
                    // An empty "domains" array keeps the built-in list. Otherwise the whole list
                    // is replaced and its first entry becomes liveApiDomain.
                    if (!ds.domains.isEmpty()) {
                        jzbDomains = ds.domains.toArray(new String[0]);
                        liveApiDomain = jzbDomains[0];
                    }
                } else if ("zhibo90".equalsIgnoreCase(ds.type) || ds.id == SOURCE_ZHIBO90) {
                    // 90直播：解析 domain 字段，覆盖硬编码的基础域名
                    if (!ds.domain.isEmpty()) {
                        zhibo90Domain = ds.domain;
                        Zhibo90Parser.setBaseUrl(zhibo90Domain);
                    }
                }
                // Every entry is kept in the tab list, including one with an unknown type and id
                // that changes no address.
                parsed.add(ds);
            }
            if (!parsed.isEmpty()) {
                dynamicSources = parsed;
            }
        } catch (Exception e) {
            Log.w("LiveTV", "parseConfigJson error: " + e.getMessage());
        }
    }

    /**
     * Builds the feed tabs from config, or the three built-ins when there is none, then restores
     * the saved tab, builds its filter row, loads its matches and moves focus to that tab.
     */
    private void initSourcesAndSubFilters() {
        List<FilterAdapter.FilterItem> filterItems = new ArrayList<>();
        if (!dynamicSources.isEmpty()) {
            for (DynamicSource src : dynamicSources) {
                filterItems.add(new FilterAdapter.FilterItem(src.name, src.id, 0));
            }
        } else {
            // 无配置时使用默认直播源
            filterItems.add(new FilterAdapter.FilterItem("🏀 OneBall 体育", SOURCE_ONEBALL, 0));
            filterItems.add(new FilterAdapter.FilterItem("⚽ JZB 看球", SOURCE_JZB, 0));
            filterItems.add(new FilterAdapter.FilterItem("⚡ 90直播", SOURCE_ZHIBO90, 0));
        }

        // 确保恢复上次选择的直播源Tab
        int selectedPos = 0;
        // Finds the tab of the saved feed id, stopping at the first match. If none matches, the
        // first tab is highlighted.
        for (int i = 0; i < filterItems.size(); i++) {
            if (filterItems.get(i).id == currentSourceId) { selectedPos = i; break; }
        }

        // A tab click switches feed, clears the category filter to 0, persists the choice,
        // rebuilds the second row and fetches the new feed's unfiltered matches.
        sourceAdapter = new FilterAdapter(this, filterItems, item -> {
            currentSourceId = item.id;
            selectedSubCategoryId = 0;
            // 持久化直播源选择
            getSharedPreferences(PREF_LIVE, MODE_PRIVATE).edit().putInt(KEY_SELECTED_SOURCE, currentSourceId).apply();
            resetMenuAutoHideTimer();
            setupSubFiltersForCurrentSource();
            loadMatchesForCurrentSource();
        });
        sourceAdapter.setSelectedPosition(selectedPos);
        rv_category_filter.setAdapter(sourceAdapter);

        setupSubFiltersForCurrentSource();
        loadMatchesForCurrentSource();

        // 强制将焦点聚焦到恢复后的一级 Tab，其次是一级 Tab 列表本身
        final int fSelectedPos = selectedPos;
        // The 150 ms delay lets RecyclerView bind its rows before the view holder lookup. If that
        // row is not bound yet, the list itself takes focus. The lifecycle check skips the work
        // after the activity has begun closing.
        rv_category_filter.postDelayed(() -> {
            if (isFinishing() || isDestroyed()) return;
            RecyclerView.ViewHolder vh = rv_category_filter.findViewHolderForAdapterPosition(fSelectedPos);
            if (vh != null && vh.itemView != null) {
                vh.itemView.requestFocus();
            } else {
                rv_category_filter.requestFocus();
            }
        }, 150);
    }

    /**
     * Rebuilds the second row for currentSourceId. Subcategories from config win, and otherwise a
     * built-in set per feed is used. The click handler chosen here decides how a filter is
     * applied.
     */
    private void setupSubFiltersForCurrentSource() {
        if (rv_sub_filter == null) return;
        rv_sub_filter.setVisibility(View.VISIBLE);

        // 优先使用配置下发的 subcategories
        DynamicSource curSrc = null;
        for (DynamicSource ds : dynamicSources) {
            if (ds.id == currentSourceId) { curSrc = ds; break; }
        }
        List<FilterAdapter.FilterItem> subFilters = new ArrayList<>();

        if (curSrc != null && !curSrc.subcategories.isEmpty()) {
            // 使用配置的子分类
            for (FilterAdapter.FilterItem fi : curSrc.subcategories) {
                String displayName = fi.name;
                // OneBall 的"全部"选项动态注入当前总场次
                if (currentSourceId == SOURCE_ONEBALL && fi.id == 0 && !mOneBallAllMatches.isEmpty()) {
                    displayName = "🔥 全部 (" + mOneBallAllMatches.size() + ")";
                }
                subFilters.add(new FilterAdapter.FilterItem(displayName, fi.id, fi.type, fi.cid, fi.slug));
            }
        } else {
            // 本地降级默认配置（仅当配置未下发子分类时使用）
            if (currentSourceId == SOURCE_ONEBALL) {
                int totalCount = mOneBallAllMatches.size();
                // The count is left out while nothing has loaded, giving plain "🔥 全部".
                subFilters.add(new FilterAdapter.FilterItem("🔥 全部" + (totalCount > 0 ? " (" + totalCount + ")" : ""), 0, 0));
                subFilters.add(new FilterAdapter.FilterItem("🇪🇺 五大联赛", 1, 0));
                subFilters.add(new FilterAdapter.FilterItem("🇺🇸 美洲赛事", 2, 0));
                subFilters.add(new FilterAdapter.FilterItem("🌍 欧洲综合", 3, 0));
                subFilters.add(new FilterAdapter.FilterItem("🇨🇳 亚洲赛事", 4, 0));
                subFilters.add(new FilterAdapter.FilterItem("🏀 篮球", 5, 0));
                // Id 99 opens the league picker instead of filtering by keyword.
                subFilters.add(new FilterAdapter.FilterItem("🔍 筛选联赛 ▾", 99, 0));
            } else if (currentSourceId == SOURCE_JZB) {
                // For SOURCE_JZB, clicks send item.cid and item.type to fetchJzbMatches, and cid 0
                // requests the unfiltered list. In the NBA entry, id and cid differ (1001 and 1),
                // so only cid is sent.
                subFilters.add(new FilterAdapter.FilterItem("🔥 全部", 0, 1, 0, "all"));
                subFilters.add(new FilterAdapter.FilterItem("\ud83c\udff4\udb40\udc67\udb40\udc62\udb40\udc65\udb40\udc6e\udb40\udc67\udb40\udc7f 英超", 82, 1, 82, ""));
                subFilters.add(new FilterAdapter.FilterItem("🇪🇸 西甲", 120, 1, 120, ""));
                subFilters.add(new FilterAdapter.FilterItem("🇮🇹 意甲", 108, 1, 108, ""));
                subFilters.add(new FilterAdapter.FilterItem("🇩🇪 德甲", 129, 1, 129, ""));
                subFilters.add(new FilterAdapter.FilterItem("🇫🇷 法甲", 142, 1, 142, ""));
                subFilters.add(new FilterAdapter.FilterItem("🏀 NBA", 1001, 2, 1, ""));
                subFilters.add(new FilterAdapter.FilterItem("🏆 欧冠", 46, 1, 46, ""));
                subFilters.add(new FilterAdapter.FilterItem("⚽ 欧联", 47, 1, 47, ""));
                subFilters.add(new FilterAdapter.FilterItem("🇪🇺 欧协联", 3265, 1, 3265, ""));
                subFilters.add(new FilterAdapter.FilterItem("🌐 友谊赛", 34, 1, 34, ""));
            } else {
                // Covers SOURCE_ZHIBO90 and any other id. Each slug here is passed to
                // fetch90ZhiboMatches on click.
                subFilters.add(new FilterAdapter.FilterItem("🔥 全部", 0, 0, 0, "all"));
                subFilters.add(new FilterAdapter.FilterItem("🏸 羽毛球", 1, 0, 1, "yumaoqiu"));
                subFilters.add(new FilterAdapter.FilterItem("⚽ 足球", 2, 0, 2, "zuqiu"));
                subFilters.add(new FilterAdapter.FilterItem("🏀 篮球", 3, 0, 3, "basketball"));
            }
        }

        // Dispatch depends on currentSourceId at click time. SOURCE_ONEBALL filters locally, while
        // the other two feeds refetch from the network.
        subFilterAdapter = new FilterAdapter(this, subFilters, item -> {
            selectedSubCategoryId = item.id;
            resetMenuAutoHideTimer();

            if (currentSourceId == SOURCE_ONEBALL) {
                if (item.id == 99) {
                    // 点击筛选按钮，弹出联赛分类选择框
                    showOneBallLeaguePicker();
                } else {
                    filterOneBallMatches(item.id, null);
                }
            } else if (currentSourceId == SOURCE_JZB) {
                fetchJzbMatches(item.cid, item.type);
            } else if (currentSourceId == SOURCE_ZHIBO90) {
                // 90直播：使用 slug 过滤赛事
                String slug = (item.slug != null && !item.slug.isEmpty())
                        ? item.slug
                        : get90ZhiboSlugById(item.id);
                fetch90ZhiboMatches(slug);
            }
        });
        rv_sub_filter.setAdapter(subFilterAdapter);
    }

    /**
     * Unfiltered load for the current feed. An id that is none of the three constants fetches
     * nothing and leaves the list as it was.
     */
    private void loadMatchesForCurrentSource() {
        if (currentSourceId == SOURCE_ONEBALL) {
            fetchOneBallMatches();
        } else if (currentSourceId == SOURCE_JZB) {
            fetchJzbMatches(0, 1);
        } else if (currentSourceId == SOURCE_ZHIBO90) {
            fetch90ZhiboMatches("all");
        }
    }

    /**
     * Fetches the list on a worker thread and keeps only matches with at least one non-empty
     * signal URL. On the UI thread it then rebuilds the filter row (so the count appears) and
     * applies selectedSubCategoryId again.
     */
    private void fetchOneBallMatches() {
        progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            try {
                // The timestamp query makes each request URL unique.
                String reqUrl = oneballApiUrl + "?_=" + System.currentTimeMillis();
                Request request = new Request.Builder()
                        .url(reqUrl)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                        .header("Referer", "https://oneball.live/")
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String jsonStr = response.body().string();
                    JSONArray matchesArray = new JSONArray(jsonStr);
                    List<MatchBean.DataBean.ListBean> parsedList = new ArrayList<>();
                    for (int i = 0; i < matchesArray.length(); i++) {
                        JSONObject matchObj = matchesArray.getJSONObject(i);
                        MatchBean.DataBean.ListBean bean = new MatchBean.DataBean.ListBean();
                        bean.setLeague_name(matchObj.optString("league_name", ""));
                        bean.setHteam_name(matchObj.optString("home_team", ""));
                        bean.setAteam_name(matchObj.optString("away_team", ""));
                        bean.setMatchtime(matchObj.optString("match_time", ""));
                        bean.setHteam_logo(matchObj.optString("home_logo", ""));
                        bean.setAteam_logo(matchObj.optString("away_logo", ""));
                        // Fixed at 2 so that none of these matches hits the status 10 skip in
                        // processMatches.
                        bean.setStatus_up(2);
                        List<MatchBean.DataBean.ListBean.UrlBean> urls = new ArrayList<>();
                        JSONArray sigArray = matchObj.optJSONArray("signals");
                        if (sigArray != null) {
                            for (int j = 0; j < sigArray.length(); j++) {
                                JSONObject s = sigArray.getJSONObject(j);
                                String lbl = s.optString("label", "");
                                String u = s.optString("url", "");
                                if (!u.isEmpty()) {
                                    MatchBean.DataBean.ListBean.UrlBean b = new MatchBean.DataBean.ListBean.UrlBean();
                                    // Unlabelled signals are numbered by their array position,
                                    // skipped ones included. For signals [{url:""}, {url:"a"}],
                                    // the kept one is named "线路 2".
                                    b.setName(!lbl.isEmpty() ? lbl : ("线路 " + (j + 1)));
                                    b.setUrl(u);
                                    urls.add(b);
                                }
                            }
                        }
                        bean.setLive_urls(urls);
                        // Dropping matches without URLs means SOURCE_ONEBALL never produces
                        // pending placeholder cards.
                        if (!urls.isEmpty()) parsedList.add(bean);
                    }
                    // Assigned on the worker thread before the UI work is posted, which then reads
                    // the new list.
                    mOneBallAllMatches = parsedList;
                    runOnUiThread(() -> {
                        setupSubFiltersForCurrentSource();
                        // If the saved filter is 99, the type branch matches nothing, so the toast
                        // appears and all matches are shown.
                        filterOneBallMatches(selectedSubCategoryId, null);
                    });
                } else {
                    // A non-success response keeps the previous match rows and the previous
                    // mOneBallAllMatches.
                    runOnUiThread(() -> {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LiveTVActivity.this, "暂无 OneBall 赛事", Toast.LENGTH_SHORT).show();
                    });
                }
                // Closes the response on both the success and the failure path. A parse exception
                // jumps straight to the catch block.
                if (response.body() != null) response.close();
            } catch (Exception e) {
                Log.e("LiveTV", "OneBall API Error", e);
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LiveTVActivity.this, "暂无赛事数据", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * A non-empty leagueName takes precedence and keeps exact name matches only. Otherwise type 0
     * shows everything and types 1 to 5 keep leagues whose lowercased name contains one of that
     * group's keywords. With no cached matches, the call does nothing.
     */
    private void filterOneBallMatches(int type, String leagueName) {
        if (mOneBallAllMatches == null || mOneBallAllMatches.isEmpty()) return;
        if (leagueName != null && !leagueName.isEmpty()) {
            List<MatchBean.DataBean.ListBean> filtered = new ArrayList<>();
            for (MatchBean.DataBean.ListBean m : mOneBallAllMatches) {
                if (leagueName.equals(m.getLeague_name())) filtered.add(m);
            }
            processMatches(filtered);
            return;
        }

        if (type == 0) {
            processMatches(mOneBallAllMatches);
        } else {
            List<MatchBean.DataBean.ListBean> filtered = new ArrayList<>();
            for (MatchBean.DataBean.ListBean m : mOneBallAllMatches) {
                String lName = m.getLeague_name() != null ? m.getLeague_name() : "";
                // Matching is substring-based on the lowercased name. For example, "English
                // Premier League" contains "premier league" and lands in type 1, and "Women's NBA"
                // contains "nba" and lands in type 5.
                String lower = lName.toLowerCase();
                boolean match = false;
                if (type == 1) { // 五大联赛
                    match = lower.contains("premier league") || lower.contains("la liga") ||
                            lower.contains("serie a") || lower.contains("bundesliga") ||
                            lower.contains("ligue 1") || lower.contains("dfb pokal") ||
                            lower.contains("segunda") || lower.contains("serie b") ||
                            lower.contains("fa cup") || lower.contains("copa del rey");
                } else if (type == 2) { // 美洲赛事
                    match = lower.contains("united states") || lower.contains("major league soccer") ||
                            lower.contains("usl") || lower.contains("argentine") ||
                            lower.contains("brazilian") || lower.contains("colombia") ||
                            lower.contains("peruvian") || lower.contains("bolivian") ||
                            lower.contains("chile") || lower.contains("venezuela") ||
                            lower.contains("mexico");
                } else if (type == 3) { // 欧洲综合
                    match = lower.contains("turkish") || lower.contains("russian") ||
                            lower.contains("greek") || lower.contains("serbian") ||
                            lower.contains("czech") || lower.contains("romanian") ||
                            lower.contains("netherlands") || lower.contains("austrian") ||
                            lower.contains("belgian") || lower.contains("polish") ||
                            lower.contains("swiss") || lower.contains("scottish") ||
                            lower.contains("portuguese") || lower.contains("danish") ||
                            lower.contains("norwegian") || lower.contains("swedish") ||
                            lower.contains("croatian") || lower.contains("hungary") ||
                            lower.contains("finland") || lower.contains("bulgarian");
                } else if (type == 4) { // 亚洲赛事
                    match = lower.contains("chinese") || lower.contains("china") ||
                            lower.contains("japanese") || lower.contains("korean") ||
                            lower.contains("saudi") || lower.contains("australia") ||
                            lower.contains("j1") || lower.contains("j2") ||
                            lower.contains("k league");
                } else if (type == 5) { // 篮球赛事
                    match = lower.contains("basketball") || lower.contains("wnba") ||
                            lower.contains("nba") || lower.contains("cba") ||
                            lower.contains("fiba") || lower.contains("nbl") ||
                            lower.contains("basket");
                }
                if (match) {
                    filtered.add(m);
                }
            }
            // An empty category falls back to the full list with a toast, so the chosen filter
            // stays highlighted while every match is listed.
            if (filtered.isEmpty()) {
                Toast.makeText(LiveTVActivity.this, "该分类暂无比赛，已展示全部赛事", Toast.LENGTH_SHORT).show();
                processMatches(mOneBallAllMatches);
            } else {
                processMatches(filtered);
            }
        }
    }

    /**
     * Counts matches per league name, keeping first-seen order, and lists leagues by count,
     * highest first, after an "all" entry at index 0. The chosen index maps back through
     * leagueOptions.
     */
    private void showOneBallLeaguePicker() {
        if (mOneBallAllMatches == null || mOneBallAllMatches.isEmpty()) return;
        Map<String, Integer> leagueCounts = new LinkedHashMap<>();
        for (MatchBean.DataBean.ListBean m : mOneBallAllMatches) {
            String name = m.getLeague_name() != null ? m.getLeague_name() : "Other";
            // Null names are counted under "Other". Leagues A, B, A give "🔥 全部赛事 (3)", "A (2场)",
            // "B (1场)".
            leagueCounts.put(name, leagueCounts.getOrDefault(name, 0) + 1);
        }

        // 排序联赛：场数从多到少
        List<Map.Entry<String, Integer>> sortedEntries = new ArrayList<>(leagueCounts.entrySet());
        // List.sort is stable, so leagues with equal counts keep their first-seen order.
        sortedEntries.sort((a, b) -> b.getValue().compareTo(a.getValue()));

        String[] displayOptions = new String[sortedEntries.size() + 1];
        String[] leagueOptions = new String[sortedEntries.size() + 1];
        displayOptions[0] = "🔥 全部赛事 (" + mOneBallAllMatches.size() + ")";
        leagueOptions[0] = "";
        for (int i = 0; i < sortedEntries.size(); i++) {
            Map.Entry<String, Integer> entry = sortedEntries.get(i);
            displayOptions[i + 1] = entry.getKey() + " (" + entry.getValue() + "场)";
            leagueOptions[i + 1] = entry.getKey();
        }

        // Index 0 is preselected. A later index filters by exact league name, and the -1 type is
        // ignored because a non-empty leagueName takes precedence.
        ModernDialog.showSelection(this, "选择 OneBall 联赛", displayOptions, 0, selIndex -> {
            if (selIndex == 0) {
                filterOneBallMatches(0, null);
            } else if (selIndex < leagueOptions.length) {
                filterOneBallMatches(-1, leagueOptions[selIndex]);
            }
        });
    }

    /**
     * 依次尝试域名列表拉取 JZB 赛事，首个返回非空列表的域名即停止。
     */
    private void fetchJzbMatches(int cid, int type) {
        // Tries each configured domain in turn on a worker thread. A domain that fails, answers
        // with an error, returns a non-object body or returns an empty list is logged or skipped,
        // and the next one is tried.
        progress.setVisibility(View.VISIBLE);
        new Thread(() -> {
            List<MatchBean.DataBean.ListBean> finalMatches = new ArrayList<>();
            for (String currentDomain : jzbDomains) {
                if (currentDomain == null || currentDomain.isEmpty()) continue;
                String url;
                // One page of up to 100 matches. cid 0 leaves out type and cid, while cid 82 with
                // type 1 appends "&type=1&cid=82".
                if (cid == 0) {
                    url = currentDomain + "/prod-api/match/list/new?pid=1&ishot=-1&pn=1&ps=100";
                } else {
                    url = currentDomain + "/prod-api/match/list/new?pid=1&ishot=-1&type=" + type + "&cid=" + String.valueOf(cid) + "&pn=1&ps=100";
                }
                try {
                    Request request = new Request.Builder()
                            .url(url)
                            .header("Accept", "application/json, text/plain, */*")
                            .header("Referer", currentDomain + "/")
                            .header("Origin", currentDomain)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                            .build();
                    Response response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful() && response.body() != null) {
                        String bodyStr = response.body().string();
                        String trimmedBody = bodyStr != null ? bodyStr.trim() : "";
                        // Only a body starting with "{" goes to Gson. Any other body moves on to
                        // the next domain without a parse attempt.
                        if (trimmedBody.startsWith("{")) {
                            MatchBean bean = gson.fromJson(trimmedBody, MatchBean.class);
                            if (bean != null && bean.getData() != null && bean.getData().getList() != null) {
                                List<MatchBean.DataBean.ListBean> domainMatches = bean.getData().getList();
                                if (!domainMatches.isEmpty()) {
                                    finalMatches.addAll(domainMatches);
                                    // Closed here because the break skips the close after this
                                    // block.
                                    if (response.body() != null) response.close();
                                    break;
                                }
                            }
                        }
                    }
                    if (response.body() != null) response.close();
                } catch (Exception e) {
                    Log.w("LiveTV", "Fetch JZB matches from " + currentDomain + " failed: " + e.getMessage());
                }
            }
            if (!finalMatches.isEmpty()) {
                // The shared lists are replaced on the UI thread, where the keys and clicks read
                // them.
                runOnUiThread(() -> processMatches(finalMatches));
            } else {
                // When every domain fails, an empty list is still processed, which clears the old
                // rows from the menu.
                runOnUiThread(() -> {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(LiveTVActivity.this, "当前分类暂无 JZB 赛事", Toast.LENGTH_SHORT).show();
                    processMatches(new ArrayList<>());
                });
            }
        }).start();
    }

    /**
     * 通过 Zhibo90Parser 拉取 90直播分类比赛列表
     */
    private void fetch90ZhiboMatches(String category) {
        // Delegates fetching to Zhibo90Parser. A failure shows the parser's message and processes
        // an empty list, which clears the old rows.
        progress.setVisibility(View.VISIBLE);
        Zhibo90Parser.fetchCategoryMatches(category, new Zhibo90Parser.FetchMatchesCallback() {
            @Override
            public void onSuccess(List<MatchBean.DataBean.ListBean> matches) {
                processMatches(matches);
            }

            @Override
            public void onError(String message) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LiveTVActivity.this, message, Toast.LENGTH_SHORT).show();
                processMatches(new ArrayList<>());
            }
        });
    }

    /**
     * Rebuilds the four parallel lists and the menu. Matches with status_up 10 are skipped. For
     * each remaining match, lines are gathered in order: video_url first as "高清主线路", then
     * live_urls, then mirror_live_urls. Entries with an empty URL, the name "动画" or a URL
     * containing "widgets-livetracker" are skipped. Matches with lines come first, then
     * placeholder cards.
     */
    private void processMatches(List<MatchBean.DataBean.ListBean> matches) {
        mMatchList = new ArrayList<>();
        mTitleList = new ArrayList<>();
        mSubTitleList = new ArrayList<>();
        mSubTitleNamesList = new ArrayList<>();

        if (matches != null) {
            // ★ 排序优先级:
            //   P1 直播中 — 有可用线路，可直接播放
            //   P2 未开播 — 无可用线路，标注赛前等待
            List<MatchBean.DataBean.ListBean> livePending     = new ArrayList<>();
            List<String>                     livePendingTitles = new ArrayList<>();
            List<ArrayList<String>>           livePendingSubs  = new ArrayList<>();
            List<ArrayList<String>>           livePendingNames = new ArrayList<>();

            List<MatchBean.DataBean.ListBean> upcomingPending     = new ArrayList<>();
            List<String>                     upcomingPendingTitles = new ArrayList<>();
            List<ArrayList<String>>           upcomingPendingSubs  = new ArrayList<>();
            List<ArrayList<String>>           upcomingPendingNames = new ArrayList<>();

            for (MatchBean.DataBean.ListBean match : matches) {
                try {
                    // ★ 已结束比赛 (status_up=10)：直接跳过
                    if (match.getStatus_up() == 10) continue;

                    List<String>                    urls = new ArrayList<>();
                    List<String>                   names = new ArrayList<>();

                    // 主视频 URL
                    if (match.getVideo_url() != null && !match.getVideo_url().isEmpty()) {
                        urls.add(match.getVideo_url());
                        names.add("高清主线路");
                    }

                    // 详细直播地址列表（过滤动画/livetracker 链接）
                    if (match.getLive_urls() != null) {
                        for (MatchBean.DataBean.ListBean.UrlBean liveUrl : match.getLive_urls()) {
                            if (liveUrl.getUrl() == null || liveUrl.getUrl().isEmpty()) continue;
                            // Unnamed entries are numbered after the lines gathered so far. With a
                            // video_url present, the first unnamed live entry becomes "线路 2".
                            String nm = (liveUrl.getName() != null && !liveUrl.getName().isEmpty())
                                    ? liveUrl.getName() : ("线路 " + (names.size() + 1));
                            if ("动画".equals(nm) || liveUrl.getUrl().contains("widgets-livetracker")) continue;
                            urls.add(liveUrl.getUrl());
                            names.add(nm);
                        }
                    }

                    // 镜像直播地址
                    if (match.getMirror_live_urls() != null) {
                        for (MatchBean.DataBean.ListBean.UrlBean mirrorUrl : match.getMirror_live_urls()) {
                            if (mirrorUrl.getUrl() == null || mirrorUrl.getUrl().isEmpty()) continue;
                            String mName = (mirrorUrl.getName() != null && !mirrorUrl.getName().isEmpty())
                                    ? mirrorUrl.getName() : ("备用源 " + (names.size() + 1));
                            if ("动画".equals(mName) || mirrorUrl.getUrl().contains("widgets-livetracker")) continue;
                            urls.add(mirrorUrl.getUrl());
                            names.add(mName);
                        }
                    }

                    String home = match.getHteam_name() != null ? match.getHteam_name() : "";
                    String guest = match.getAteam_name() != null ? match.getAteam_name() : "";
                    String time = match.getMatchtime() != null ? match.getMatchtime() : "";
                    // Keeps characters 11 to 15. For a value shaped "YYYY-MM-DD HH:MM:SS" that is
                    // "HH:MM", and values of 11 characters or fewer are kept whole.
                    if (time.length() > 11) time = time.substring(11, Math.min(16, time.length()));
                    // Without an away team, only the home name is shown.
                    String shortName = guest.isEmpty() ? home : (home + " vs " + guest);

                    // ★ 始终展示比赛卡片
                    if (!urls.isEmpty()) {
                        // 有直播流 → 正常展示，可直接点击播放
                        livePending.add(match);
                        livePendingTitles.add("🔴 [直播中] " + shortName);
                        livePendingSubs.add(new ArrayList<>(urls));
                        livePendingNames.add(new ArrayList<>(names));
                    } else {
                        // 暂无流 → 依然展示卡片，线路为空地址加提示文字
                        String timePrefix = time.isEmpty() ? "[未开赛] " : "[" + time + "] ";
                        String pendingTitle = timePrefix + shortName;
                        
                        // The one empty URL gives the card a single line row carrying the notice.
                        // onSubTitleClick and D-pad up/down test for this empty URL before
                        // playing.
                        String placeholderUrl = "";
                        String placeholderName = "⏰ 未开播 (赛前15分钟上线)";
                        
                        ArrayList<String> placeUrls = new ArrayList<>();
                        placeUrls.add(placeholderUrl);
                        ArrayList<String> placeNames = new ArrayList<>();
                        placeNames.add(placeholderName);
                        
                        upcomingPending.add(match);
                        upcomingPendingTitles.add(pendingTitle);
                        upcomingPendingSubs.add(placeUrls);
                        upcomingPendingNames.add(placeNames);
                    }
                } catch (Exception e) {
                    // All four adds for a match run after every read that can throw, so a failing
                    // match is dropped whole and the parallel lists stay aligned.
                    e.printStackTrace();
                }
            }

            // 最终排序拼合：直播中置顶，其次是有赛前等待状态者

            // 第一优先级：直播中
            mMatchList.addAll(livePending);
            mTitleList.addAll(livePendingTitles);
            mSubTitleList.addAll(livePendingSubs);
            mSubTitleNamesList.addAll(livePendingNames);

            // 第二优先级：待开赛
            mMatchList.addAll(upcomingPending);
            mTitleList.addAll(upcomingPendingTitles);
            mSubTitleList.addAll(upcomingPendingSubs);
            mSubTitleNamesList.addAll(upcomingPendingNames);
        }

        // View work runs on the UI thread. The check first notes whether focus sits on a filter
        // row or one of its direct children, because swapping the match adapter can take focus
        // away.
        runOnUiThread(() -> {
            // 在替换适配器前，检查当前是否有正在聚焦（focus）的 tab
            boolean shouldFocusListOnReturn = false;
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && (
                    currentFocus == rv_category_filter || 
                    currentFocus == rv_sub_filter || 
                    (currentFocus.getParent() != null && (currentFocus.getParent() == rv_category_filter || currentFocus.getParent() == rv_sub_filter)))) {
                shouldFocusListOnReturn = true;
            }

            // The adapter holds the new mMatchList instance. The next processMatches builds
            // another list rather than changing this one.
            mMatchAdapter = new MatchAdapter(LiveTVActivity.this, mMatchList, LiveTVActivity.this::onTitleFocus);
            tv_live_recycler_view_title.setAdapter(mMatchAdapter);
            tv_live_recycler_view_sub_title.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            // Only the first match's lines are shown here, so the current match and line go back
            // to the first. Other matches load their lines through onTitleFocus when they receive
            // focus.
            currentTitlePosition = 0;
            currentSubTitlePosition = 0;
            // Each kept match has at least one line (a real one or the placeholder), so a
            // non-empty title list always gets a line list here.
            if (mTitleList.size() > 0) {
                if (mSubTitleList.size() > 0 && mSubTitleList.get(0).size() > 0) {
                    ArrayList<String> names = mSubTitleNamesList.get(0);
                    mSubTitleAdapter = new TitleAdapter(LiveTVActivity.this, names, TitleAdapter.TYPE.SUB_TITLE, LiveTVActivity.this);
                    tv_live_recycler_view_sub_title.setAdapter(mSubTitleAdapter);
                }
            } else {
                Toast.makeText(LiveTVActivity.this, "暂无直播赛事", Toast.LENGTH_SHORT).show();
            }

            // Gives focus back to the filter view that held it, so D-pad navigation continues from
            // the same tab.
            if (shouldFocusListOnReturn) {
                // 如果之前有 tab 焦点，替换适配器后重新夺回焦点
                currentFocus.requestFocus();
            }
        });
    }


    /**
     * 统一播放入口：根据URL类型自动分发
     * - zhibo.html / wikisport 类URL → 先解析真实直播流再播放
     * - 其他直链 → 直接播放
     */
    private void play(String url) {
        // 递增播放会话 ID，使旧的重连 Runnable 自然失效
        playSessionId++;
        // The session rises even for an empty URL, so such a call still cancels any retry that is
        // waiting.
        if (url == null || url.isEmpty()) return;
        // Page links are first resolved to a stream. The captured session lets a late answer drop
        // itself: if line A (session 5) is still resolving when line B raises the session to 6,
        // A's result is ignored.
        if (url.contains("zhibo.html") || url.contains("wikisport")) {
            progress.setVisibility(View.VISIBLE);
            final int currentSession = playSessionId;
            Zhibo90Parser.resolveStreamUrl(url, new Zhibo90Parser.ResolveCallback() {
                @Override
                public void onSuccess(String streamUrl) {
                    if (!LiveTVActivity.this.isFinishing() && !LiveTVActivity.this.isDestroyed()
                            && currentSession == playSessionId) {
                        playDirectStream(streamUrl);
                    }
                }

                @Override
                public void onError(String error) {
                    if (!LiveTVActivity.this.isFinishing() && !LiveTVActivity.this.isDestroyed()
                            && currentSession == playSessionId) {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LiveTVActivity.this, "解析失败: " + error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            playDirectStream(url);
        }
    }

    /**
     * Records the URL for retries, then starts the engine chosen in settings. Exo keeps its
     * instance for reuse and releases only IJK. IJK releases both, because it always builds a new
     * player.
     */
    private void playDirectStream(String videoPath) {
        currentPlayingUrl = videoPath;
        if (currentPlayerType.equals("EXO")) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
            }
            playWithExo(videoPath);
        } else {
            if (mExoPlayer != null) {
                mExoPlayer.stop();
                mExoPlayer.release();
                mExoPlayer = null;
            }
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
            }
            playWithIjk(videoPath);
        }
    }

    /**
     * Shows the PlayerView and hides the IJK surface, then builds an HLS or progressive source
     * sharing one set of request headers. It creates the player and its retry listener only on
     * first use, and otherwise stops and clears the existing player before loading the new source.
     */
    private void playWithExo(String videoPath) {
        if (mPlayerView == null) {
            mPlayerView = findViewById(R.id.player_view);
        }
        mPlayerView.setVisibility(View.VISIBLE);
        findViewById(R.id.surface_play).setVisibility(View.GONE);

        // Show touch overlay to catch click events for ExoPlayer
        View overlay = findViewById(R.id.exo_touch_overlay);
        overlay.setVisibility(View.VISIBLE);
        overlay.setOnClickListener(v -> {
            toggleMenu();
        });

        // Hide default controller so that our own menu overlay is used instead
        mPlayerView.setUseController(false);

        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", "https://player.jsdyzl.com/");
        headers.put("Origin", "https://player.jsdyzl.com");
        headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36");

        // The headers go with every segment and playlist request made through this OkHttp data
        // source.
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(NetworkUtils.getDoHClient())
                .setDefaultRequestProperties(headers);

        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(videoPath));
        BaseMediaSource mediaSource;

        // 自动检测并适配流媒体或普通视频
        if (videoPath.endsWith("m3u8") || videoPath.contains("m3u8")) {
            // 直播流 M3U8，启用 chunkless 准备
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(mediaItem);
        } else {
            // 非 HLS 流使用渐进式加载
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mediaItem);
        }

        if (mExoPlayer == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(15000, 50000, 1000, 2000) // 适配首帧加载速度
                    .build();

            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

            mExoPlayer = new ExoPlayer.Builder(this)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .setRenderersFactory(renderersFactory)
                    .build();

            mPlayerView.setPlayer(mExoPlayer);

            // Attached once per player instance. On end the current URL is replayed after 1 s, and
            // on error after 2 s. Both retries capture the session when the event fires and go
            // through play(), which raises the session, so a later user choice cancels them.
            mExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY) {
                        progress.setVisibility(View.GONE);
                    } else if (state == Player.STATE_ENDED) {
                        // 直播流不应该自然结束，用会话ID校验防止旧回调干扰
                        final int sid = playSessionId;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isDestroyed() && !isFinishing() && sid == playSessionId) {
                                play(currentPlayingUrl);
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Log.e("LiveTV", "ExoPlayer error: " + error.getMessage(), error);
                    runOnUiThread(() -> {
                        Toast.makeText(LiveTVActivity.this, "播放失败，正在重试...", Toast.LENGTH_SHORT).show();
                        final int sid = playSessionId;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isDestroyed() && !isFinishing() && sid == playSessionId) {
                                play(currentPlayingUrl);
                            }
                        }, 2000);
                    });
                }
            });
        } else {
            // A reused player is stopped and emptied before it gets the new source.
            mExoPlayer.stop();
            mExoPlayer.clearMediaItems();
        }

        mExoPlayer.setMediaSource(mediaSource);
        mExoPlayer.prepare();
        mExoPlayer.play();
    }


    private void playWithIjk(String videoPath) {

        // Hiding the Exo views and showing the surface lets surfaceCreated fire if the surface was
        // gone. That callback restarts this URL, which playDirectStream has already stored in
        // currentPlayingUrl.
        findViewById(R.id.player_view).setVisibility(View.GONE);
        findViewById(R.id.exo_touch_overlay).setVisibility(View.GONE);
        surface_play.setVisibility(View.VISIBLE);

        // IJK renders only to the SurfaceView. Before surfaceCreated, playback is refused here and
        // started by surfaceCreated.
        if (mHolder == null) {
            Toast.makeText(this, "播放器未就绪", Toast.LENGTH_SHORT).show();
            return;
        }

        // ★ 每次播放都创建全新实例，避免复用已污染的实例
        mPlayer = new IjkMediaPlayer();

        // ===================== IJK 基础配置 =====================

        // 1. 请求 Header：User-Agent / Referer / Origin
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "headers", "User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36\r\n"
                        + "Referer: https://player.jsdyzl.com/\r\n"
                        + "Origin: https://player.jsdyzl.com\r\n");

        // 2. 协议白名单，兼容直播流全协议
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,
                "protocol_whitelist", "rtmp,crypto,file,http,https,tcp,tls,udp");

        // ===================== 硬解码配置（直播低延迟核心）=====================

        // 3. 开启硬解
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec", useHardwareDecoder ? 1 : 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-auto-rotate", useHardwareDecoder ? 1 : 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "mediacodec-handle-resolution-change", useHardwareDecoder ? 1 : 0);

        // 4. 【关键】最大缓冲区限制：10MB
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "max-buffer-size", 10 * 1024 * 1024);

        // 5. 【关键】开启数据包缓冲
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "packet-buffering", 1);

        // 6. 【关键】容许丢帧同步：网络拥塞时丢帧以追赶最新画面
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "framedrop", 5);

        // 7. 准备完成后自动开始播放
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "start-on-prepared", 1);

        // ===================== URL连通性补强配置 =====================

        // 8. 缩短流分析时长、限制探测大小，加快起播
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1 * 1000 * 1000);
        // In ffmpeg units, analyzeduration is in microseconds (1 s) and probesize is in bytes (256
        // KiB).
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 256 * 1024);

        // 9. 网络超时 10 秒
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10 * 1000 * 1000);

        // 10. 自动重连，直播流必须开启
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_at_eof", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_delay_max", 5);

        // 11. 立即刷新输出，不积压
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);

        try {
            // The surface is attached before the source is set and preparation starts.
            mPlayer.setDisplay(mHolder);
            mPlayer.setDataSource(videoPath);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }

        // Hides the loader once prepared. start-on-prepared begins playback without a start()
        // call.
        mPlayer.setOnPreparedListener(mp -> progress.setVisibility(View.GONE));

        // ★ 直播流播放结束时自动重连当前地址
        mPlayer.setOnCompletionListener(mp -> {
            // 记录当前会话 ID，重试时校验，防旧的重连逻辑在切流后继续生效
            final int sid = playSessionId;
            // The session is read when completion fires, so the check only drops this restart if
            // another play() ran between the event and this posted task.
            runOnUiThread(() -> {
                if (isDestroyed() || isFinishing() || sid != playSessionId) return;
                play(currentPlayingUrl);
            });
        });

        // ★ 流异常中断时提示并在 2 秒后重连当前地址
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            final int sid = playSessionId;
            // The 2-second wait is checked against the session read when the error fired, so any
            // play() in between cancels the reconnect.
            runOnUiThread(() -> {
                Toast.makeText(LiveTVActivity.this,
                        "播放中断，正在重连...", Toast.LENGTH_SHORT).show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    if (isDestroyed() || isFinishing() || sid != playSessionId) return;
                    play(currentPlayingUrl);
                }, 2000);
            });
            return true; // 消耗错误，不走默认处理
        });
    }

    /**
     * Does not change playSessionId. Callers that keep the activity open follow it with play(),
     * which does, and retries left after closing are stopped by their isDestroyed/isFinishing
     * checks.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.setDisplay(null);
            mPlayer.release();
            mPlayer = null;
        }
        if (mExoPlayer != null) {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    /**
     * 横竖屏切换按钮初始化
     */
    private void initOrientationSwitcher() {
        // Hidden on TV devices. Elsewhere the button text names the orientation a tap switches to.
        TextView btnOrientation = findViewById(R.id.btn_switch_orientation);
        if (btnOrientation == null) return;

        // 电视机隐藏
        if (DeviceUtils.isTV(this)) {
            btnOrientation.setVisibility(View.GONE);
            return;
        }

        btnOrientation.setVisibility(View.VISIBLE);

        // 根据当前实际方向设置按钮文字
        updateOrientationButtonText(btnOrientation);

        btnOrientation.setOnClickListener(v -> {
            toggleOrientation();
            updateOrientationButtonText(btnOrientation);
        });
    }

    /**
     * Shows the target orientation: in landscape it offers "📱 竖屏", otherwise "📺 横屏".
     */
    private void updateOrientationButtonText(TextView btn) {
        if (btn == null) return;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btn.setText("📱 竖屏");
        } else {
            btn.setText("📺 横屏");
        }
    }

    /**
     * Portrait is fixed, while the landscape choice follows the sensor between both landscape
     * directions.
     */
    private void toggleOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        resetMenuAutoHideTimer();
    }

    /**
     * 根据屏幕方向动态调整侧滑菜单宽度：
     * - 电视：固定 520dp
     * - 横屏：不超过屏幕 80%，且最大 480dp
     * - 竖屏：铺满屏幕宽度
     */
    private void adjustDrawerWidth(int orientation) {
        // Example: at density 2 a TV gets 1040 px. A 1920 px landscape screen gets min(960, 1536)
        // = 960 px, and a 1000 px one gets min(960, 800) = 800 px.
        if (tv_live_menu == null) return;
        ViewGroup.LayoutParams lp = tv_live_menu.getLayoutParams();
        if (lp == null) return;

        if (DeviceUtils.isTV(this)) {
            // 电视端：固定宽度 520dp
            lp.width = (int) (520 * getResources().getDisplayMetrics().density);
        } else if (orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏：菜单铺满整个宽度
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // 横屏：最大宽度 = min(480dp, 屏幕 80%)，不随屏幕宽度无限拉伸
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            float density   = getResources().getDisplayMetrics().density;
            int maxByPx  = (int) (480 * density);       // 480dp 硬上限
            int maxByPct = (int) (screenWidth * 0.80f);  // 80% 屏幕上限
            lp.width = Math.min(maxByPx, maxByPct);
        }
        tv_live_menu.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs when the activity handles the configuration change itself rather than being
        // recreated, and refreshes anything that depends on orientation.
        super.onConfigurationChanged(newConfig);
        // 屏幕旋转回调后刷新按钮文字（系统已更新 Configuration）
        TextView btnOrientation = findViewById(R.id.btn_switch_orientation);
        if (btnOrientation != null) {
            updateOrientationButtonText(btnOrientation);
        }
        // 重新计算菜单宽度，适配横竖屏切换
        adjustDrawerWidth(newConfig.orientation);
    }

    /**
     * 语言切换按钮初始化
     */
    private void initLanguageSwitcher() {
        // Flips between "zh" and "en", persists the choice and reloads the current feed's
        // unfiltered matches. selectedSubCategoryId is kept, so SOURCE_ONEBALL applies it again
        // after the fetch.
        TextView btnLang = findViewById(R.id.btn_switch_language);
        if (btnLang == null) return;
        btnLang.setText("en".equals(selectedLanguage) ? "🌐 EN" : "🌐 中文");
        btnLang.setOnClickListener(v -> {
            selectedLanguage = "en".equals(selectedLanguage) ? "zh" : "en";
            getSharedPreferences(PREF_LIVE, MODE_PRIVATE).edit()
                    .putString(KEY_LANGUAGE, selectedLanguage).apply();
            btnLang.setText("en".equals(selectedLanguage) ? "🌐 EN" : "🌐 中文");
            loadMatchesForCurrentSource();
        });
    }

    /**
     * 播放器类型切换按钮 + 硬解开关
     */
    private void initPlayerSwitcher() {
        // 播放器 IJK/EXO 切换
        TextView btnPlayer = findViewById(R.id.btn_switch_player);
        if (btnPlayer != null) {
            btnPlayer.setText(currentPlayerType.equals("EXO") ? "🎬 EXO" : "🎬 IJK");
            btnPlayer.setOnClickListener(v -> {
                currentPlayerType = currentPlayerType.equals("EXO") ? "IJK" : "EXO";
                btnPlayer.setText(currentPlayerType.equals("EXO") ? "🎬 EXO" : "🎬 IJK");
                getSharedPreferences(PREF_LIVE, MODE_PRIVATE).edit()
                        .putString("player_type", currentPlayerType).apply();
                if (!currentPlayingUrl.isEmpty()) {
                    releasePlayer();
                    play(currentPlayingUrl);
                }
            });
        }
        // 硬解/软解 开关
        TextView btnDecoder = findViewById(R.id.btn_switch_decoder);
        if (btnDecoder != null) {
            btnDecoder.setText(useHardwareDecoder ? "⚡ 硬解" : "⚙️ 软解");
            // The decoder flag is read in this class only by the IJK options and the OSD text, so
            // playback restarts only under IJK.
            btnDecoder.setOnClickListener(v -> {
                useHardwareDecoder = !useHardwareDecoder;
                btnDecoder.setText(useHardwareDecoder ? "⚡ 硬解" : "⚙️ 软解");
                getSharedPreferences(PREF_LIVE, MODE_PRIVATE).edit()
                        .putBoolean("use_hardware_decoder", useHardwareDecoder).apply();
                if (!currentPlayingUrl.isEmpty() && currentPlayerType.equals("IJK")) {
                    releasePlayer();
                    play(currentPlayingUrl);
                }
            });
        }
    }

    /**
     * 重置无操作隐藏菜单计时器，若 15 秒未操作则自动隐藏侧边栏面板
     */
    private void resetMenuAutoHideTimer() {
        // The pending hide is always removed first, so on non-TV devices this call also cancels a
        // timer. A new one is scheduled only while the panel is visible.
        menuHandler.removeCallbacks(menuAutoHideRunnable);
        // ★ 只在电视端启用自动隐藏
        if (!com.garvolix.app.util.DeviceUtils.isTV(this)) return;
        
        if (tv_live_menu != null && tv_live_menu.getVisibility() == View.VISIBLE) {
            menuHandler.postDelayed(menuAutoHideRunnable, 15000); // 15秒自动超时
        }
    }

    /**
     * Hiding cancels the timer. Showing brings the panel to the front, starts the timer and, after
     * 100 ms for layout, scrolls to the current match and focuses its row. If there is no valid
     * match or its row is not bound, focus goes to the feed tabs.
     */
    private void toggleMenu() {
        if (tv_live_menu.getVisibility() == View.VISIBLE) {
            tv_live_menu.setVisibility(View.GONE);
            menuHandler.removeCallbacks(menuAutoHideRunnable);
        } else {
            tv_live_menu.setVisibility(View.VISIBLE);
            tv_live_menu.bringToFront();  // 把侧滑层提到最顶层
            resetMenuAutoHideTimer();
            tv_live_menu.postDelayed(() -> {
                if (mMatchList != null && !mMatchList.isEmpty() && currentTitlePosition >= 0 && currentTitlePosition < mMatchList.size()) {
                    tv_live_recycler_view_title.scrollToPosition(currentTitlePosition);
                    RecyclerView.ViewHolder vh = tv_live_recycler_view_title.findViewHolderForAdapterPosition(currentTitlePosition);
                    if (vh != null && vh.itemView != null) {
                        vh.itemView.requestFocus();
                        return;
                    }
                }
                // 如果没有当前选中比赛或者焦点寻址失败，兜底聚焦到一级菜单
                if (rv_category_filter != null) {
                    rv_category_filter.requestFocus();
                }
            }, 100);
        }
    }

    /**
     * Cancels a pending fade and resets the alpha left at 0 by the last fade. The second line
     * reads like "线路 2 · 硬解/EXO", and the OSD hides again after 3.5 s.
     */
    private void showOsd(String title, String stream) {
        if (llLiveOsd == null) return;
        osdHandler.removeCallbacks(osdHideRunnable);
        tvOsdTitle.setText("🔴 " + title);
        String decoderTag = useHardwareDecoder ? "硬解" : "软解";
        tvOsdStream.setText(stream + " · " + decoderTag + "/" + currentPlayerType);
        llLiveOsd.setAlpha(1f);
        llLiveOsd.setVisibility(View.VISIBLE);
        osdHandler.postDelayed(osdHideRunnable, 3500);
    }

    /**
     * With the panel hidden, left/right cycle lines of the current match when it has more than
     * one, up/down cycle matches and start their first line, and MENU/ENTER/center open the panel.
     * With the panel shown, only MENU is handled here and other keys go to focus navigation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        resetMenuAutoHideTimer(); // 遥控器任何按键按下均重置菜单隐藏计时
        if (tv_live_menu.getVisibility() == View.GONE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // 根据当前比赛的 subTitleList 线路数量安全换源
                if (currentTitlePosition < mSubTitleList.size()) {
                    List<String> subs = mSubTitleList.get(currentTitlePosition);
                    List<String> names = mSubTitleNamesList.get(currentTitlePosition);
                    if (subs.size() > 1) {
                        // Wraps backwards: with 3 lines at index 0, LEFT gives (0 − 1 + 3) % 3 =
                        // 2.
                        currentSubTitlePosition = (currentSubTitlePosition - 1 + subs.size()) % subs.size();
                        String nextUrl = subs.get(currentSubTitlePosition);
                        String streamName = names.get(currentSubTitlePosition);
                        showOsd(mTitleList.get(currentTitlePosition), streamName);
                        progress.setVisibility(View.VISIBLE);
                        releasePlayer();
                        play(nextUrl);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (currentTitlePosition < mSubTitleList.size()) {
                    List<String> subs = mSubTitleList.get(currentTitlePosition);
                    List<String> names = mSubTitleNamesList.get(currentTitlePosition);
                    if (subs.size() > 1) {
                        currentSubTitlePosition = (currentSubTitlePosition + 1) % subs.size();
                        String nextUrl = subs.get(currentSubTitlePosition);
                        String streamName = names.get(currentSubTitlePosition);
                        showOsd(mTitleList.get(currentTitlePosition), streamName);
                        progress.setVisibility(View.VISIBLE);
                        releasePlayer();
                        play(nextUrl);
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (!mMatchList.isEmpty()) {
                    // Wraps both ways: with 5 matches, UP from 0 gives 4 and DOWN from 4 gives 0.
                    currentTitlePosition = (currentTitlePosition - 1 + mMatchList.size()) % mMatchList.size();
                    currentSubTitlePosition = 0;
                    if (currentTitlePosition < mSubTitleList.size() && !mSubTitleList.get(currentTitlePosition).isEmpty()) {
                        String url = mSubTitleList.get(currentTitlePosition).get(0);
                        String streamName = mSubTitleNamesList.get(currentTitlePosition).get(0);
                        showOsd(mTitleList.get(currentTitlePosition), streamName);
                        // A placeholder card still shows its notice in the OSD and consumes the
                        // key, but the current stream keeps playing.
                        if (!url.isEmpty()) {
                            progress.setVisibility(View.VISIBLE);
                            releasePlayer();
                            play(url);
                        }
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!mMatchList.isEmpty()) {
                    currentTitlePosition = (currentTitlePosition + 1) % mMatchList.size();
                    currentSubTitlePosition = 0;
                    if (currentTitlePosition < mSubTitleList.size() && !mSubTitleList.get(currentTitlePosition).isEmpty()) {
                        String url = mSubTitleList.get(currentTitlePosition).get(0);
                        String streamName = mSubTitleNamesList.get(currentTitlePosition).get(0);
                        showOsd(mTitleList.get(currentTitlePosition), streamName);
                        if (!url.isEmpty()) {
                            progress.setVisibility(View.VISIBLE);
                            releasePlayer();
                            play(url);
                        }
                        return true;
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                toggleMenu();
                return true;
            }
        } else {
            // 侧滑面板已显示时，菜单键收起面板，其余按键交给系统处理焦点导航
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                toggleMenu();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // BACK is handled on key up and always consumed. An open panel is closed, otherwise a
        // confirmation dialog decides whether the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (tv_live_menu.getVisibility() == View.VISIBLE) {
                tv_live_menu.setVisibility(View.GONE);
                menuHandler.removeCallbacks(menuAutoHideRunnable);
                return true;
            }
            // ★ 弹出确认对话框，防手误：短暂触发 BACK 不直接关闭
            com.garvolix.app.ui.ModernDialog.showConfirm(this,
                    "退出看球直播？",
                    () -> finish(),  // 确认后正常关闭
                    () -> {});       // 取消继续观看
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        // Removes the OSD and menu runnables, then releases both engines. Retries posted on their
        // own handlers end at their isDestroyed checks.
        super.onDestroy();
        osdHandler.removeCallbacksAndMessages(null);
        menuHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    @Override
    protected void onStart() {
        // Resumes whichever engine exists. On the first start neither exists yet.
        super.onStart();
        if (mPlayer != null) mPlayer.start();
        if (mExoPlayer != null) mExoPlayer.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A closing activity releases both engines. Otherwise they only pause, keeping their state
        // for onStart.
        if (isFinishing()) {
            // 用户真正关闭 Activity，释放所有播放器
            releasePlayer();
        } else {
            // 应用切到后台，只暂停，返回前台时可恢复
            if (mPlayer != null) mPlayer.pause();
            if (mExoPlayer != null) mExoPlayer.pause();
        }
    }

    @Override
    public void onTitleFocus(int position) {
        if (position != currentTitlePosition) currentSubTitlePosition = 0;
        currentTitlePosition = position;
        resetMenuAutoHideTimer();
        if (position < mSubTitleList.size() && mSubTitleList.get(position).size() > 0) {
            ArrayList<String> names = mSubTitleNamesList.get(position);
            mSubTitleAdapter = new TitleAdapter(LiveTVActivity.this, names, TitleAdapter.TYPE.SUB_TITLE, LiveTVActivity.this);
            tv_live_recycler_view_sub_title.setAdapter(mSubTitleAdapter);
            tv_live_recycler_view_sub_title.setVisibility(View.VISIBLE);
        } else {
            tv_live_recycler_view_sub_title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSubTitleClick(int position) {
        // position indexes the current match's lines. An empty URL is the pending placeholder and
        // only shows the notice, while an out-of-range index shows the invalid-link toast.
        if (currentTitlePosition < mSubTitleList.size() && mSubTitleList.get(currentTitlePosition).size() > position) {
            currentSubTitlePosition = position;
            String url = mSubTitleList.get(currentTitlePosition).get(position);
            String streamName = mSubTitleNamesList.get(currentTitlePosition).get(position);
            String matchName = mTitleList.get(currentTitlePosition);
            if (url != null && !url.trim().isEmpty()) {
                // 先关闭侧滑菜单，再统一显示加载+OSD
                tv_live_menu.setVisibility(View.GONE);
                menuHandler.removeCallbacks(menuAutoHideRunnable);
                progress.setVisibility(View.VISIBLE);
                showOsd(matchName, streamName);
                releasePlayer();
                play(url);
            } else {
                Toast.makeText(this, "⏰ 该场比赛尚未开播（直播流将在赛前15分钟上线）", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "无效的链接", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 90直播分类 ID 转 slug 字符串
     */
    private String get90ZhiboSlugById(int categoryId) {
        // Fallback used only when a SOURCE_ZHIBO90 filter has no slug. Ids 1 to 11 map to fixed
        // slugs, and 0 or any other id gives "all".
        switch (categoryId) {
            case 1:  return "yumaoqiu";
            case 2:  return "zuqiu";
            case 3:  return "basketball";
            case 4:  return "pingpangqiu";
            case 5:  return "wangqiu";
            case 6:  return "sinuoke";
            case 7:  return "f1";
            case 8:  return "paiqiu";
            case 9:  return "boji";
            case 10: return "bangqiu";
            case 11: return "bingqiu";
            default: return "all";
        }
    }
}

/*
 * Full-screen IPTV player screen. It downloads the M3U playlist of the chosen region source with
 * OkHttp on an RxJava io thread, parses it into named channel groups, and shows them in a side
 * menu of two lists. A channel click, or a D-pad key while the menu is hidden, goes through
 * playChannel to play, which runs the stream on ExoPlayer in a PlayerView or on IjkMediaPlayer
 * over a SurfaceView, depending on playerType. The selected source, group and channel indexes,
 * currentPlayingUrl and playSessionId are shared by list selection, key handling and the retry
 * callbacks. Player type, decoder mode, source index and per-source URLs persist in
 * SharedPreferences.
 */
package com.garvolix.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.okhttp.OkHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.M3uChannelAdapter;
import com.garvolix.app.adapter.M3uGroupAdapter;
import com.garvolix.app.model.M3uChannel;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.M3uParser;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 跨设备自适应的 IPTV 播放器活动。
 * 实现 D-pad 安卓电视遥控器切台 OSD 机制，支持 IJKPlayer / ExoPlayer 随时切换。
 */
public class IptvActivity extends Activity {

    private static final String TAG = "IptvActivity";
    private static final String PREFS_NAME = "IptvPrefs";
    private static final String KEY_PLAYER_TYPE = "player_type";
    private static final String KEY_HW_DECODER = "use_hardware_decoder";
    private static final String KEY_CURRENT_SOURCE = "current_source";
    /**
     * Joined with a source index to store that source's edited URL, e.g. custom_url_2 holds the
     * third source's address.
     */
    private static final String KEY_CUSTOM_URL_PREFIX = "custom_url_";

    // === 默认支持的 IPTV 候选地区源列表 ===
    private static final String[] DEFAULT_SOURCE_NAMES = {
            "Malaysia 🇲🇾",
            "Taiwan 🇹🇼",
            "Hong Kong 🇭🇰",
            "China 🇨🇳",
            "Other Countries 🌐"
    };

    /**
     * Parallel to DEFAULT_SOURCE_NAMES by index; loops over one array index into the other and
     * into sourceUrls, so all three must keep the same length.
     */
    private static final String[] DEFAULT_SOURCE_URLS = {
            "https://iptv-lists.example/iptv/languages/malaysia.m3u",
            "https://iptv-lists.example/tv/ipv4/categories/taiwan.m3u",
            "https://iptv-lists.example/tv/ipv4/categories/hong_kong.m3u",
            "https://iptv-lists.example/tv/iptv4.m3u",
            "https://iptv-lists.example/iptv/index.m3u"
    };

    /**
     * Working URL per source, filled by loadPreferences from stored edits or the defaults and
     * changed by the edit dialog; currentSourceIndex picks the entry that is fetched.
     */
    private String[] sourceUrls = new String[DEFAULT_SOURCE_URLS.length];

    /**
     * IJK render target; its holder arrives asynchronously through the callback registered in
     * initViews.
     */
    private SurfaceView surfacePlay;
    /**
     * ExoPlayer output view; playWithIjk and playWithExo switch visibility so only one of
     * surfacePlay and playerView is shown.
     */
    private PlayerView playerView;
    /**
     * Shown when a playlist load or channel start begins, and hidden on the load result, the first
     * ready or prepared state, or a player error.
     */
    private ProgressBar progress;

    /**
     * Side menu holding the group and channel lists; its visibility decides whether D-pad keys
     * move focus in the lists or switch channels directly.
     */
    private View menuPanel;
    private RecyclerView rvGroups;
    private RecyclerView rvChannels;

    private TextView btnSourceSelector;
    private TextView btnSwitchDecoder;
    private TextView btnSwitchPlayer;
    private TextView btnSwitchOrientation;

    /**
     * On-screen channel banner filled by showOsd and faded out by osdHideRunnable.
     */
    private View llIptvOsd;
    private TextView tvOsdNum;
    private TextView tvOsdChannel;
    private TextView tvOsdInfo;

    /**
     * play() releases the IJK player before an Exo start and releases both engines before an IJK
     * start.
     */
    private IjkMediaPlayer mPlayer;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; playWithIjk creates no player while
     * it is null.
     */
    private SurfaceHolder mHolder;
    /**
     * Reused across Exo starts: playWithExo builds it once with its listener, then only swaps the
     * media source.
     */
    private ExoPlayer mExoPlayer;

    /**
     * Index into DEFAULT_SOURCE_NAMES, DEFAULT_SOURCE_URLS and sourceUrls, restored from
     * preferences.
     */
    private int currentSourceIndex = 0;
    /**
     * Holds "EXO" or "IJK"; play() sends "EXO" to ExoPlayer and any other value to IJK.
     */
    private String playerType = "EXO";
    /**
     * Read by the IJK mediacodec options and the OSD text; toggling it restarts playback only
     * under IJK.
     */
    private boolean useHardwareDecoder = true;

    private M3uChannel currentChannel;

    /**
     * Used for playlist downloads; Exo playback builds its own client on each start through
     * createHttpClient.
     */
    private OkHttpClient okHttpClient = createHttpClient();
    /**
     * Group name to channel list from M3uParser; null until the first load succeeds, and
     * groupNames takes its order from this map's key set.
     */
    private Map<String, List<M3uChannel>> channelGroups;
    private List<String> groupNames = new ArrayList<>();
    /**
     * List shown in the channel RecyclerView; a group change replaces it rather than editing it,
     * so the adapter is handed the new list every time.
     */
    private List<M3uChannel> currentChannels = new ArrayList<>();

    private M3uGroupAdapter groupAdapter;
    private M3uChannelAdapter channelAdapter;

    private Handler osdHandler = new Handler(Looper.getMainLooper());

    /**
     * Schedules menuAutoHideRunnable; both handlers run on the main looper, so their runnables may
     * touch views.
     */
    private Handler menuHandler = new Handler(Looper.getMainLooper());
    // 菜单显示中时自动将其隐藏
    private Runnable menuAutoHideRunnable = () -> {
        // Visibility is checked again because the menu may have been closed by hand before the
        // delay ran out.
        if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
        }
    };

    /**
     * Bumped by each play() call; completion, error and end-of-stream retries capture it and skip
     * the restart if it moved. E.g. a retry scheduled at session 4 sees 5 after the user zaps, and
     * does nothing.
     */
    private int playSessionId = 0;
    /**
     * Empty until a channel is chosen; the empty check gates restarts from the surface callback,
     * the decoder toggle and the player toggle.
     */
    private String currentPlayingUrl = "";
    // 每次加载播放列表递增；只有最新一次的结果才会填入列表
    private int playlistLoadId = 0;

    // 选中的分组和频道指针
    private int currentGroupIndex = 0;
    /**
     * Position within currentChannels, used for the OSD number, D-pad wraparound and re-focusing
     * the menu.
     */
    private int currentChannelIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 应用设备自适应旋转逻辑
        DeviceUtils.applyDeviceOrientation(this, true);

        // The layout must be set before initViews looks up views.
        setContentView(R.layout.activity_iptv);

        // 全屏显示
        getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake during playback, which has no other user input.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Native IJK libraries are loaded before any IjkMediaPlayer is created.
        initIjkPlayer();
        initViews();
        // Runs before initHeaderSwitchers, whose labels read playerType, useHardwareDecoder and
        // currentSourceIndex, and before loadM3uPlaylist, which fetches
        // sourceUrls[currentSourceIndex].
        loadPreferences();
        initHeaderSwitchers();
        // The adapters must exist before a load result arrives, since the result handler calls
        // groupAdapter and channelAdapter.
        setupAdapters();
        loadM3uPlaylist();

        // 初始显示面板
        menuPanel.setVisibility(View.VISIBLE);
        // On TV devices this starts the 15-second auto-hide; elsewhere it only clears pending
        // callbacks.
        resetMenuAutoHideTimer();
    }

    /**
     * Exceptions from library loading are printed and swallowed, so the activity keeps starting
     * either way.
     */
    private void initIjkPlayer() {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        surfacePlay = findViewById(R.id.surface_play);
        playerView = findViewById(R.id.player_view);
        progress = findViewById(R.id.progress);

        menuPanel = findViewById(R.id.menu_panel);
        rvGroups = findViewById(R.id.rv_groups);
        rvChannels = findViewById(R.id.rv_channels);

        btnSourceSelector = findViewById(R.id.btn_source_selector);
        btnSwitchDecoder = findViewById(R.id.btn_switch_decoder);
        btnSwitchPlayer = findViewById(R.id.btn_switch_player);
        btnSwitchOrientation = findViewById(R.id.btn_switch_orientation);

        llIptvOsd = findViewById(R.id.ll_iptv_osd);
        tvOsdNum = findViewById(R.id.tv_osd_num);
        tvOsdChannel = findViewById(R.id.tv_osd_channel);
        tvOsdInfo = findViewById(R.id.tv_osd_info);

        // 在各列表滚动时重置自动隐藏计时器，避免上下移动时 TV 端菜单自动闪退
        RecyclerView.OnScrollListener autoHideScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                resetMenuAutoHideTimer();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                resetMenuAutoHideTimer();
            }
        };
        // One listener serves both lists; it keeps no per-list state, so sharing it is enough.
        rvGroups.addOnScrollListener(autoHideScrollListener);
        rvChannels.addOnScrollListener(autoHideScrollListener);

        // 初始化 SurfaceView 播放器容器
        surfacePlay.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A player created before the surface existed is attached here. An IJK start
                // that found no surface (it was GONE under Exo) is made now.
                mHolder = holder;
                if (mPlayer != null) {
                    mPlayer.setDisplay(mHolder);
                } else if (playerType.equals("IJK") && !currentPlayingUrl.isEmpty()) {
                    play(currentPlayingUrl);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared so playWithIjk sees there is no surface and does not attach a new player
                // to a destroyed one.
                mHolder = null;
            }
        });

        // 点击屏幕呼出/隐藏菜单
        surfacePlay.setOnClickListener(v -> toggleMenu());
        // Both render views toggle the menu on tap, since either may be the visible one.
        if (playerView != null) {
            playerView.setOnClickListener(v -> toggleMenu());
        }

        // 横竖屏状态下调整抽屉宽度
        adjustDrawerWidth(getResources().getConfiguration().orientation);
    }

    /**
     * Missing keys fall back to source 0, EXO, hardware decoding and the built-in URLs.
     */
    private void loadPreferences() {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        currentSourceIndex = sp.getInt(KEY_CURRENT_SOURCE, 0);
        playerType = sp.getString(KEY_PLAYER_TYPE, "EXO");
        useHardwareDecoder = sp.getBoolean(KEY_HW_DECODER, true);

        for (int i = 0; i < DEFAULT_SOURCE_URLS.length; i++) {
            sourceUrls[i] = sp.getString(KEY_CUSTOM_URL_PREFIX + i, DEFAULT_SOURCE_URLS[i]);
        }
    }

    /**
     * Writes every setting together, including all per-source URLs; apply() saves asynchronously.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt(KEY_CURRENT_SOURCE, currentSourceIndex);
        editor.putString(KEY_PLAYER_TYPE, playerType);
        editor.putBoolean(KEY_HW_DECODER, useHardwareDecoder);
        for (int i = 0; i < DEFAULT_SOURCE_URLS.length; i++) {
            editor.putString(KEY_CUSTOM_URL_PREFIX + i, sourceUrls[i]);
        }
        editor.apply();
    }

    private void initHeaderSwitchers() {
        updateSourceButtonLabel();

        btnSourceSelector.setOnClickListener(v -> showSourceSelectionDialog());

        btnSwitchDecoder.setText(useHardwareDecoder ? "⚡ 硬解" : "⚡ 软解");
        btnSwitchDecoder.setOnClickListener(v -> {
            useHardwareDecoder = !useHardwareDecoder;
            btnSwitchDecoder.setText(useHardwareDecoder ? "⚡ 硬解" : "⚡ 软解");
            savePreferences();

            // Exo ignores useHardwareDecoder, so only an IJK stream is restarted to pick up the
            // new mediacodec options.
            if (!currentPlayingUrl.isEmpty() && playerType.equals("IJK")) {
                releasePlayer();
                play(currentPlayingUrl);
            }
        });

        btnSwitchPlayer.setText("🎬 " + playerType);
        btnSwitchPlayer.setOnClickListener(v -> {
            playerType = playerType.equals("EXO") ? "IJK" : "EXO";
            btnSwitchPlayer.setText("🎬 " + playerType);
            savePreferences();

            if (!currentPlayingUrl.isEmpty()) {
                // Both engines are emptied first so play() starts from scratch with the new type.
                releasePlayer();
                play(currentPlayingUrl);
            }
        });

        if (btnSwitchOrientation != null) {
            // TVs get no orientation button; other devices show it with a label for the opposite
            // orientation.
            if (DeviceUtils.isTV(this)) {
                btnSwitchOrientation.setVisibility(View.GONE);
            } else {
                btnSwitchOrientation.setVisibility(View.VISIBLE);
                updateOrientationButtonText();
                btnSwitchOrientation.setOnClickListener(v -> {
                    toggleOrientation();
                    updateOrientationButtonText();
                });
            }
        }
    }

    /**
     * The label names the orientation a tap will switch to, so a landscape screen shows the
     * portrait label.
     */
    private void updateOrientationButtonText() {
        if (btnSwitchOrientation == null) return;
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btnSwitchOrientation.setText("📱 竖屏");
        } else {
            btnSwitchOrientation.setText("📺 横屏");
        }
    }

    /**
     * Portrait is requested as a fixed orientation, while landscape uses the sensor variant so
     * either landscape side is allowed.
     */
    private void toggleOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        resetMenuAutoHideTimer();
    }

    /**
     * TV: fixed 520 dp, e.g. 1040 px at density 2.0. Phone landscape: the smaller of 480 dp and
     * 80% of screen width, e.g. density 3.0 and 2400 px gives min(1440, 1920) = 1440 px. Phone
     * portrait fills the width.
     */
    private void adjustDrawerWidth(int orientation) {
        if (menuPanel == null) return;
        ViewGroup.LayoutParams lp = menuPanel.getLayoutParams();
        // Without layout params there is no width to change, so the method returns.
        if (lp == null) return;

        if (DeviceUtils.isTV(this)) {
            // 固定宽度，容纳更多的 TV 项
            lp.width = (int) (520 * getResources().getDisplayMetrics().density);
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 竖屏下占满屏宽，提供舒适的列表视野
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = Math.min((int) (480 * getResources().getDisplayMetrics().density),
                        (int) (getResources().getDisplayMetrics().widthPixels * 0.8f));
            }
        }
        // Setting the params back triggers a new layout so the changed width takes effect.
        menuPanel.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the label and drawer width for the new orientation.
        updateOrientationButtonText();
        adjustDrawerWidth(newConfig.orientation);
    }

    private void updateSourceButtonLabel() {
        if (btnSourceSelector != null) {
            // Keeps only the text before the first space, e.g. "Hong Kong 🇭🇰" shows as "Hong".
            btnSourceSelector.setText("🌐 " + DEFAULT_SOURCE_NAMES[currentSourceIndex].split(" ")[0] + " ▾");
        }
    }

    /**
     * Called on the io thread inside the playlist fetch, so it reads currentSourceIndex as it
     * stands when the fetch runs.
     */
    private String getCurrentM3uUrl() {
        return sourceUrls[currentSourceIndex];
    }

    private void resetMenuAutoHideTimer() {
        // Removing the pending hide first makes repeated calls push the deadline back instead of
        // stacking hides; on non-TV devices the menu never auto-hides.
        menuHandler.removeCallbacks(menuAutoHideRunnable);

        // 仅在电视设备上限制自动折叠隐藏，并且只有当菜单当前正处在显示状态时才设置
        if (!DeviceUtils.isTV(this)) {
            return;
        }

        if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
            // 15000 ms without input hides the menu.
            menuHandler.postDelayed(menuAutoHideRunnable, 15000);
        }
    }

    private void setupAdapters() {
        // A group click selects that group's channels without starting playback.
        groupAdapter = new M3uGroupAdapter(this, groupNames, (group, position) -> {
            currentGroupIndex = position;
            resetMenuAutoHideTimer();
            // The check covers clicks before any playlist has loaded and names that are not in the
            // current channelGroups.
            if (channelGroups != null && channelGroups.containsKey(group)) {
                currentChannels = channelGroups.get(group);
                channelAdapter.setChannels(currentChannels);

                // 自动聚焦第一个频道
                if (currentChannels.size() > 0) {
                    // Focus is requested in a post so the RecyclerView has laid out the new rows
                    // first.
                    rvChannels.post(() -> {
                        if (rvChannels.getChildCount() > 0) {
                            rvChannels.getChildAt(0).requestFocus();
                        }
                    });
                }
            }
        });
        rvGroups.setLayoutManager(new LinearLayoutManager(this));
        rvGroups.setAdapter(groupAdapter);

        channelAdapter = new M3uChannelAdapter(this, currentChannels, new M3uChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(M3uChannel channel, int position) {
                // The index is stored before playChannel so the OSD shows the clicked position.
                currentChannelIndex = position;
                playChannel(channel);
            }

            
            @Override
            public void onChannelFocus(M3uChannel channel, int position) {
                // 当用户上下遥控焦点更改时，立即重置菜单自动隐藏定时器
                resetMenuAutoHideTimer();
            }
        });
        rvChannels.setLayoutManager(new LinearLayoutManager(this));
        rvChannels.setAdapter(channelAdapter);
    }

    private void loadM3uPlaylist() {
        progress.setVisibility(View.VISIBLE);
        // Pre-increment gives this load a fresh id; e.g. switching source while load 3 is in
        // flight starts load 4, and load 3's result is then ignored.
        final int loadId = ++playlistLoadId;

        // The fetch runs on the io scheduler and results arrive on the main thread. A non-2xx
        // response or a missing body becomes an error carrying the status code. A result that a
        // newer load has overtaken, or that arrives after destroy, is dropped.
        Observable.create((ObservableEmitter<String> emitter) -> {
            try {
                String url = getCurrentM3uUrl();
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                        .build();

                // A blocking call, run on the io scheduler, not on the main thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole playlist into memory and closes the body.
                    String body = response.body().string();
                    emitter.onNext(body);
                } else {
                    response.close();
                    emitter.onError(new Exception("Failed: " + response.code()));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(body -> {
                    // Stale or post-destroy results are dropped before any view is touched.
                    if (loadId != playlistLoadId || isDestroyed()) return;
                    progress.setVisibility(View.GONE);
                    channelGroups = M3uParser.parse(body);
                    // With no groups, channelGroups already holds the empty map while groupNames,
                    // currentChannels and the lists keep the previous playlist.
                    if (channelGroups.isEmpty()) {
                        Toast.makeText(this, "未找到频道", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Group order follows the key iteration of the map M3uParser returns.
                    groupNames = new ArrayList<>(channelGroups.keySet());
                    groupAdapter.setGroups(groupNames);

                    // 自动选择首个分组
                    if (groupNames.size() > 0) {
                        // The first group is selected without starting playback;
                        // currentChannelIndex keeps its old value.
                        currentGroupIndex = 0;
                        String defaultGroup = groupNames.get(0);
                        currentChannels = channelGroups.get(defaultGroup);
                        channelAdapter.setChannels(currentChannels);

                        // 仅请求焦点，不在初始加载期间强制呼出面板
                        rvGroups.post(() -> {
                            // Focus goes to the first group row after layout, without opening the
                            // menu.
                            if (rvGroups.getChildCount() > 0) {
                                rvGroups.getChildAt(0).requestFocus();
                            }
                        });
                    }

                }, throwable -> {
                    // The error path applies the same staleness check as the success path.
                    if (loadId != playlistLoadId || isDestroyed()) return;
                    progress.setVisibility(View.GONE);
                    Toast.makeText(this, "加载失败: " + throwable.getMessage(), Toast.LENGTH_LONG).show();
                });
    }

    /**
     * The number is one-based and at least two digits: index 0 shows 01, index 11 shows 12, index
     * 122 shows 123.
     */
    private void showOsd(int num, String channelName, String groupName) {
        if (llIptvOsd == null)
            return;

        // Removing the pending hide restarts the 3.5-second timer, so the banner stays up while
        // zapping.
        osdHandler.removeCallbacks(osdHideRunnable);

        tvOsdNum.setText(String.format("%02d", num + 1));
        tvOsdChannel.setText(channelName);
        tvOsdInfo.setText(groupName + " · " + (useHardwareDecoder ? "硬解" : "软解") + "/" + playerType);

        // Alpha is reset because the fade-out leaves it at 0.
        llIptvOsd.setAlpha(1.0f);
        llIptvOsd.setVisibility(View.VISIBLE);

        osdHandler.postDelayed(osdHideRunnable, 3500);
    }

    /**
     * Fades over 300 ms, then sets GONE when the animation ends so the banner takes no space.
     */
    private Runnable osdHideRunnable = () -> {
        if (llIptvOsd != null) {
            llIptvOsd.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(() -> llIptvOsd.setVisibility(View.GONE))
                    .start();
        }
    };

    private void playChannel(M3uChannel channel) {
        if (channel == null) return;

        currentChannel = channel;
        // Set before play so retries and player or decoder toggles restart this URL.
        currentPlayingUrl = channel.getUrl();

        // Falls back to the label IPTV when currentGroupIndex is past the end of groupNames.
        String activeGroupName = (groupNames != null && currentGroupIndex < groupNames.size()) 
                ? groupNames.get(currentGroupIndex) : "IPTV";

        // 显示 OSD
        showOsd(currentChannelIndex, channel.getName(), activeGroupName);

        // 隐藏菜单
        menuPanel.setVisibility(View.GONE);
        // The menu is closed by hand, so its pending auto-hide is dropped.
        menuHandler.removeCallbacks(menuAutoHideRunnable);
        
        progress.setVisibility(View.VISIBLE);
        play(channel.getUrl());
    }

    private void play(String url) {
        // Every start invalidates the retries scheduled by earlier sessions.
        playSessionId++;
        Log.d(TAG, "play() URL: " + url + " (Session: " + playSessionId + ")");

        // The Exo branch releases only the IJK player and keeps mExoPlayer for reuse; the IJK
        // branch releases both, so each IJK start gets a fresh IjkMediaPlayer.
        if (playerType.equals("EXO")) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.setDisplay(null);
                mPlayer.release();
                mPlayer = null;
            }
            playWithExo(url);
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
            playWithIjk(url);
        }
    }

    private void playWithIjk(String url) {
        // Switches the visible render view to the SurfaceView so its surface can exist for IJK.
        surfacePlay.setVisibility(View.VISIBLE);
        if (playerView != null) playerView.setVisibility(View.GONE);

        // IJK renders into the SurfaceView holder, which arrives asynchronously in surfaceCreated.
        // Without it no player is created here; surfaceCreated starts the play instead.
        if (mHolder == null) {
            // Playback is retried from surfaceCreated once the holder arrives.
            Toast.makeText(this, "播放器未就绪", Toast.LENGTH_SHORT).show();
            return;
        }

        mPlayer = new IjkMediaPlayer();
        // Limits which protocols the demuxer may open for the stream and its nested URLs.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist",
                "rtmp,crypto,file,http,https,tcp,tls,udp");
        // Asks the FFmpeg layer to reconnect dropped HTTP streams, waiting at most 5 seconds
        // between attempts.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_at_eof", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_delay_max", 5);
        // FFmpeg reads this timeout in microseconds, so 10000000 is 10 seconds.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 10000000);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        // 1000000 microseconds is 1 second of analysis and 256 * 1024 = 262144 bytes of probing,
        // keeping startup short.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1000000);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 256 * 1024);
        // 10 * 1024 * 1024 = 10485760 bytes of player buffer.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 10 * 1024 * 1024);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5);
        // These three mediacodec options follow useHardwareDecoder; 0 leaves decoding to software.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", useHardwareDecoder ? 1 : 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", useHardwareDecoder ? 1 : 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change",
                useHardwareDecoder ? 1 : 0);
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

        // The display is attached before the data source is set and async preparation starts.
        try {
            mPlayer.setDisplay(mHolder);
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "播放失败", Toast.LENGTH_SHORT).show();
        }

        mPlayer.setOnPreparedListener(mp -> {
            progress.setVisibility(View.GONE);
        });

        // Completion on a live stream restarts the same URL, unless a newer play() has run since.
        mPlayer.setOnCompletionListener(mp -> {
            final int currentSession = playSessionId;
            // runOnUiThread runs play() on the main thread whichever thread delivers the callback.
            runOnUiThread(() -> {
                if (!isDestroyed() && !isFinishing() && currentSession == playSessionId) {
                    play(currentPlayingUrl);
                }
            });
        });

        // Returns true so the error counts as handled, then retries the same URL after 2 seconds
        // under the same session check.
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "播放中断，正在重连...", Toast.LENGTH_SHORT).show();
            final int currentSession = playSessionId;

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!isDestroyed() && !isFinishing() && currentSession == playSessionId) {
                    play(currentPlayingUrl);
                }
            }, 2000);
            return true;
        });

        mPlayer.start();
    }

    private void playWithExo(String url) {
        // Hides the SurfaceView and shows PlayerView, with no on-screen transport controls.
        surfacePlay.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        playerView.setUseController(false);

        Map<String, String> headers = new HashMap<>();
        OkHttpDataSource.Factory dataSourceFactory = new OkHttpDataSource.Factory(createHttpClient())
                .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .setDefaultRequestProperties(headers);

        // DefaultDataSource sends http and https to the OkHttp factory and handles local schemes
        // itself.
        DefaultDataSource.Factory dsFactory = new DefaultDataSource.Factory(this, dataSourceFactory);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        MediaSource mediaSource;
        // Any URL containing m3u8 anywhere, e.g. in a query string, goes to the HLS factory;
        // others let DefaultMediaSourceFactory infer the type.
        if (url.endsWith("m3u8") || url.contains("m3u8")) {
            // Chunkless preparation lets HLS prepare from the playlist alone when it declares
            // enough format data.
            HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dsFactory).setAllowChunklessPreparation(true);
            mediaSource = hlsFactory.createMediaSource(mediaItem);
        } else {
            mediaSource = new DefaultMediaSourceFactory(dsFactory).createMediaSource(mediaItem);
        }

        if (mExoPlayer == null) {
            // Buffers at least 15 s and at most 50 s; playback starts after 1 s is buffered, or 2
            // s after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(15000, 50000, 1000, 2000)
                    .build();

            // Extension renderers are preferred over the platform ones when both can play a track.
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

            mExoPlayer = new ExoPlayer.Builder(this)
                    .setLoadControl(loadControl)
                    .setRenderersFactory(renderersFactory)
                    .build();
            // The view is bound once, together with the single listener, when the player is first
            // built.
            playerView.setPlayer(mExoPlayer);

            mExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_READY) {
                        progress.setVisibility(View.GONE);
                    } else if (playbackState == Player.STATE_ENDED) {
                        // An ended stream is restarted after 1 second if no newer session has
                        // started.
                        final int session = playSessionId;
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (!isDestroyed() && !isFinishing() && session == playSessionId) {
                                play(currentPlayingUrl);
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    progress.setVisibility(View.GONE);
                    Log.w(TAG, "ExoPlayer failed on live stream: " + error.getMessage() + ", switching to IJK...");
                    runOnUiThread(() -> {
                        Toast.makeText(IptvActivity.this, "正在切换兼容解码播放...", Toast.LENGTH_SHORT).show();
                        playerType = "IJK";
                        if (btnSwitchPlayer != null) {
                            btnSwitchPlayer.setText("🎬 IJK");
                        }
                        // Writes only the player type, leaving the other settings as saved.
                        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                .putString(KEY_PLAYER_TYPE, "IJK").apply();

                        releasePlayer();
                        playWithIjk(currentPlayingUrl);
                    });
                }
            });
        } else {
            // On reuse the old item is stopped and cleared before the new source is set.
            mExoPlayer.stop();
            mExoPlayer.clearMediaItems();
        }

        mExoPlayer.setMediaSource(mediaSource);
        mExoPlayer.prepare();
        // Playback starts as soon as the player is ready.
        mExoPlayer.setPlayWhenReady(true);
    }

    /**
     * An engine that is null is skipped, and each released field is nulled so the next start
     * builds a new player.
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
     * Hiding also drops the pending auto-hide; showing restarts it and then moves focus to the
     * playing channel.
     */
    private void toggleMenu() {
        if (menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
            menuHandler.removeCallbacks(menuAutoHideRunnable);
        } else {
            menuPanel.setVisibility(View.VISIBLE);
            resetMenuAutoHideTimer();

            // 定位聚焦在右侧当前正在板块的频道，方便用户寻找
            rvChannels.postDelayed(() -> {
                // The bounds check covers an index left over from a longer list or a list that is
                // still empty.
                if (currentChannelIndex >= 0 && currentChannelIndex < currentChannels.size()) {
                    // Scrolls first so the target row gets a view holder; the inner post waits for
                    // that layout before looking it up.
                    rvChannels.scrollToPosition(currentChannelIndex);
                    channelAdapter.setSelectedPosition(currentChannelIndex);
                    rvChannels.post(() -> {
                        RecyclerView.ViewHolder vh = rvChannels.findViewHolderForAdapterPosition(currentChannelIndex);
                        if (vh != null && vh.itemView != null) {
                            vh.itemView.requestFocus();
                        } else {
                            // If the row still has no holder, the first visible row takes focus.
                            if (rvChannels.getChildCount() > 0)
                                rvChannels.getChildAt(0).requestFocus();
                        }
                    });
                } else {
                    // Without a valid index, focus goes to the first channel row, else the first
                    // group row.
                    if (rvChannels.getChildCount() > 0)
                        rvChannels.getChildAt(0).requestFocus();
                    else if (rvGroups.getChildCount() > 0)
                        rvGroups.getChildAt(0).requestFocus();
                }
            }, 100);
        }
    }

    /**
     * Builds one row per source plus a final edit row; with 5 sources, which 0..4 picks a source
     * and 5 opens the editor.
     */
    private void showSourceSelectionDialog() {
        String[] items = new String[DEFAULT_SOURCE_NAMES.length + 1];
        for (int i = 0; i < DEFAULT_SOURCE_NAMES.length; i++) {
            String currentMark = (i == currentSourceIndex) ? "  [当前选中]" : "";
            items[i] = DEFAULT_SOURCE_NAMES[i] + currentMark;
        }
        items[items.length - 1] = "✏️ 自定义/编辑源地址...";

        ModernDialog.showList(this, "选择 IPTV 地区/源", items, which -> {
            if (which < DEFAULT_SOURCE_NAMES.length) {
                // Choosing the current source again does nothing and causes no reload.
                if (which != currentSourceIndex) {
                    currentSourceIndex = which;
                    savePreferences();
                    updateSourceButtonLabel();
                    loadM3uPlaylist();
                }
            } else {
                showEditSourceUrlDialog();
            }
        });
    }

    private void showEditSourceUrlDialog() {
        final EditText etUrl = new EditText(this);
        etUrl.setText(sourceUrls[currentSourceIndex]);
        etUrl.setSingleLine(false);
        etUrl.setMaxLines(3);

        new AlertDialog.Builder(this)
                .setTitle("编辑 " + DEFAULT_SOURCE_NAMES[currentSourceIndex] + " 地址")
                .setView(etUrl)
                .setPositiveButton("确定", (dialog, which) -> {
                    String newUrl = etUrl.getText().toString().trim();
                    // Blank input is ignored, so the stored URL stays.
                    if (!newUrl.isEmpty()) {
                        sourceUrls[currentSourceIndex] = newUrl;
                        savePreferences();
                        loadM3uPlaylist();
                    }
                })
                .setNeutralButton("恢复默认", (dialog, which) -> {
                    // Restores the built-in URL for the current source only and reloads.
                    sourceUrls[currentSourceIndex] = DEFAULT_SOURCE_URLS[currentSourceIndex];
                    savePreferences();
                    Toast.makeText(this, "已恢复默认地址", Toast.LENGTH_SHORT).show();
                    loadM3uPlaylist();
                })
                .setNegativeButton("取消", null)
                .show();
    }

    // ─── 遥控键盘实时 OSD 切台热键捕获 ───────────────────────────────────────
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 每当接收到遥控按键时，自动刷新延迟隐藏倒计时
        resetMenuAutoHideTimer();

        // With the menu hidden, D-pad keys zap channels and groups; with it shown, only MENU is
        // taken and other keys go to normal focus navigation.
        if (menuPanel.getVisibility() != View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (!currentChannels.isEmpty()) {
                    // Adding size before the modulo keeps the result non-negative: index 0 in a
                    // list of 8 gives (0 - 1 + 8) % 8 = 7, the last channel.
                    currentChannelIndex = (currentChannelIndex - 1 + currentChannels.size()) % currentChannels.size();
                    playChannel(currentChannels.get(currentChannelIndex));
                    channelAdapter.setSelectedPosition(currentChannelIndex);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!currentChannels.isEmpty()) {
                    // Index 7 in a list of 8 gives (7 + 1) % 8 = 0, wrapping to the first channel.
                    currentChannelIndex = (currentChannelIndex + 1) % currentChannels.size();
                    playChannel(currentChannels.get(currentChannelIndex));
                    channelAdapter.setSelectedPosition(currentChannelIndex);
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (!groupNames.isEmpty()) {
                    // Same wraparound over groups, e.g. group 0 of 3 moves to group 2.
                    currentGroupIndex = (currentGroupIndex - 1 + groupNames.size()) % groupNames.size();
                    String groupName = groupNames.get(currentGroupIndex);
                    groupAdapter.setSelectedPosition(currentGroupIndex);
                    
                    // 自动切换分组，并静默播放组首位频道
                    currentChannels = channelGroups.get(groupName);
                    channelAdapter.setChannels(currentChannels);
                    currentChannelIndex = 0;
                    // The null check covers a group name that channelGroups does not hold.
                    if (currentChannels != null && !currentChannels.isEmpty()) {
                        playChannel(currentChannels.get(0));
                    }
                    // The key is consumed even when the new group has no channel to play.
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (!groupNames.isEmpty()) {
                    currentGroupIndex = (currentGroupIndex + 1) % groupNames.size();
                    String groupName = groupNames.get(currentGroupIndex);
                    groupAdapter.setSelectedPosition(currentGroupIndex);

                    // 自动切换分组，并静默播放组首位频道
                    currentChannels = channelGroups.get(groupName);
                    channelAdapter.setChannels(currentChannels);
                    currentChannelIndex = 0;
                    if (currentChannels != null && !currentChannels.isEmpty()) {
                        playChannel(currentChannels.get(0));
                    }
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                // MENU, ENTER and centre open the menu when it is hidden.
                toggleMenu();
                return true;
            }
        } else {
            // 面板打开时，按下 MENU 键直接隐藏关闭
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                toggleMenu();
                return true;
            }
        }
        // Unhandled keys, including D-pad presses with empty lists, go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * BACK is handled on key up: it first closes the menu, and otherwise asks before finishing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuPanel.getVisibility() == View.VISIBLE) {
                menuPanel.setVisibility(View.GONE);
                menuHandler.removeCallbacks(menuAutoHideRunnable);
                return true;
            } else {
                // 显示退出确认框，防止误触退出
                ModernDialog.showConfirm(this, "退出 IPTV 电视？", () -> {
                    finish(); // 用户点击确定，退出
                }, () -> {
                    // 用户点击取消，什么也不做，停留在当前播放界面
                });
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Static so it can run in a field initializer; sets 30-second connect and read timeouts and
     * falls back to a default client if building throws.
     */
    private static OkHttpClient createHttpClient() {
        try {
            return new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            return new OkHttpClient();
        }
    }

    /**
     * Resumes whichever engine exists, matching the pause in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mPlayer != null) mPlayer.start();
        if (mExoPlayer != null) mExoPlayer.play();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a finishing activity releases the players. Otherwise they are paused, and onStart
        // resumes them.
        if (isFinishing()) {
            releasePlayer();
        } else {
            // Pauses only a player that is playing.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
            if (mExoPlayer != null && mExoPlayer.isPlaying()) {
                mExoPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending OSD and menu runnables so none of them touches views after destroy.
        osdHandler.removeCallbacksAndMessages(null);
        menuHandler.removeCallbacksAndMessages(null);
        // Players are released here as well, covering a destroy that did not go through a
        // finishing onStop.
        releasePlayer();
    }
}

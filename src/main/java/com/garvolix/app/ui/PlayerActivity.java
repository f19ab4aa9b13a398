/*
 * Full-screen playback screen that reads a video address, title, resume offset, alternative lines
 * and per-line episode lists from the launching Intent, drives a PlayerManager through its
 * PlayerCallback events and writes progress to PlaybackHistoryManager. onCreate must read every
 * extra and the saved resume position before initViews, initSeekOverlay, initPlayer and
 * startPlayback run, because those depend on videoUrl, isLive and the episode lists. Changing
 * episode or line releases the current PlayerManager and builds a new one with initPlayer before
 * calling startPlayback again. Two main-thread Handlers split the delayed work: handler runs the
 * one-second progress loop, the control auto-hide, the debounced seek commit and the queued next
 * episode, while seekDialogHandler only hides the seek HUD. Progress is saved on episode change,
 * completion, pause, destroy and about every ten seconds of playback, and only for non-live items
 * with a positive vod id.
 */
package com.garvolix.app.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.garvolix.app.R;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.player.PlayerManager;
import com.garvolix.app.util.CategoryHelper;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.PlaybackHistoryManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频播放页（适配 Android & TV）
 */
public class PlayerActivity extends AppCompatActivity implements PlayerManager.PlayerCallback {

    /**
     * Kept apart from handler so that clearing the HUD hide timer never cancels the pending seek
     * commit or the progress loop.
     */
    private android.os.Handler seekDialogHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private Runnable hideSeekDialogRunnable;
    /**
     * Intent extra keys shared with callers; the full per-line lists are read in onCreate under
     * the literal keys all_play_urls and all_episode_names instead.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_LIVE = "is_live";
    public static final String EXTRA_VOD_ID = "vod_id";
    public static final String EXTRA_VOD_NAME = "vod_name";
    public static final String EXTRA_VOD_PIC = "vod_pic";
    public static final String EXTRA_VOD_REMARKS = "vod_remarks";
    public static final String EXTRA_TYPE_ID = "type_id";
    public static final String EXTRA_EPISODE_INDEX = "episode_index";
    public static final String EXTRA_EPISODE_NAME = "episode_name";
    public static final String EXTRA_RESUME_POSITION = "resume_position";
    public static final String EXTRA_SOURCE_NAMES = "source_names";
    public static final String EXTRA_SOURCE_URLS = "source_urls";
    public static final String EXTRA_CURRENT_SOURCE_INDEX = "current_source_index";
    public static final String EXTRA_EPISODE_LIST_URLS = "episode_list_urls";
    public static final String EXTRA_EPISODE_LIST_NAMES = "episode_list_names";

    private PlayerManager playerManager;
    private PlaybackHistoryManager historyManager;

    private PlayerView exoPlayerView;
    private SurfaceView ijkSurfaceView;
    private LinearLayout controlsOverlay;
    private FrameLayout loadingOverlay;
    private LinearLayout errorOverlay;

    private ImageView btnBack;
    private ImageView btnPlayPause;
    private ImageView btnRewind;
    private ImageView btnForward;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView tvTitle;
    private TextView tvCurrent;
    private TextView tvDuration;
    private TextView tvError;
    private TextView btnSource;
    private TextView btnPlayer;
    private TextView btnSpeed;
    private TextView btnRetry;
    private SeekBar seekBar;
    private TextView btnRatio;
    private TextView btnOrientation;
    private TextView btnOrientationBottom;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Mirrors the visibility of controlsOverlay; onKeyDown uses it to decide whether D-pad keys go
     * to focus navigation or to seeking and play/pause.
     */
    private boolean controlsVisible = false;
    private boolean isLive = false;
    /**
     * Set by onPause to whether playback was running, and read by onResume so that a video paused
     * by the user stays paused after returning.
     */
    private boolean wasPlaying = false;

    // 历史记录参数
    private int vodId = 0;
    private String vodName;
    private String vodPic;
    private String vodRemarks;
    private int typeId = 0;
    /**
     * Index into episodeListUrls; it is also the episode stored in history and compared against
     * the saved entry when choosing a resume position.
     */
    private int episodeIndex = 0;
    private String episodeName;
    /**
     * Milliseconds to jump to once the player is prepared; onPrepared consumes it and resets it to
     * 0.
     */
    private long resumePosition = 0;

    // 多线路参数
    private ArrayList<String> sourceNames;
    /**
     * One address per line for the current episode, in sourceNames order; an empty string marks a
     * line that lacks this episode.
     */
    private ArrayList<String> sourceUrlsForEpisode;
    /**
     * Index into sourceNames, preselected in the line selection dialog.
     */
    private int currentSourceIndex = 0;

    // 连续集数列表
    private ArrayList<String> episodeListUrls;
    private ArrayList<String> episodeListNames;
    // 各线路的完整集列表（与 sourceNames 同序）
    private ArrayList<ArrayList<String>> allPlayUrls;
    /**
     * Names counterpart of allPlayUrls; showSourceSelection swaps episodeListNames from it
     * together with episodeListUrls.
     */
    private ArrayList<ArrayList<String>> allEpisodeNames;

    /**
     * When null, startPlayback does nothing.
     */
    private String videoUrl;
    private String videoTitle;

    private LinearLayout seekOverlay;
    private ImageView ivSeekIcon;
    private TextView tvSeekTime;

    // 快进快退累积与防抖
    private long seekTargetPosition = -1;
    /**
     * Number of presses in the current seek burst; it picks the step size and commitSeek resets it
     * to 0.
     */
    private int accumulatedSeekCount = 0;
    /**
     * Stored once so removeCallbacks can find and cancel the same pending commit; a new method
     * reference on each post would not match.
     */
    private Runnable commitSeekRunnable = this::commitSeek;

    // 比例状态管理
    private int currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    /**
     * Held as fields for the same reason: removeCallbacks needs the identical Runnable instance
     * that was posted.
     */
    private Runnable hideControlsRunnable = this::hideControls;
    private Runnable progressRunnable = this::updateProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 按设备类型设置屏幕方向
        DeviceUtils.applyDeviceOrientation(this, true);

        setContentView(R.layout.activity_player);

        // Extras are read before initViews because the title, live mode and navigation buttons
        // depend on them.
        videoUrl = getIntent().getStringExtra(EXTRA_URL);
        videoTitle = getIntent().getStringExtra(EXTRA_TITLE);
        isLive = getIntent().getBooleanExtra(EXTRA_IS_LIVE, false);

        // 历史记录参数
        vodId = getIntent().getIntExtra(EXTRA_VOD_ID, 0);
        vodName = getIntent().getStringExtra(EXTRA_VOD_NAME);
        vodPic = getIntent().getStringExtra(EXTRA_VOD_PIC);
        vodRemarks = getIntent().getStringExtra(EXTRA_VOD_REMARKS);
        typeId = getIntent().getIntExtra(EXTRA_TYPE_ID, 0);
        episodeIndex = getIntent().getIntExtra(EXTRA_EPISODE_INDEX, 0);
        episodeName = getIntent().getStringExtra(EXTRA_EPISODE_NAME);
        resumePosition = getIntent().getLongExtra(EXTRA_RESUME_POSITION, 0);

        // 获取多线路参数
        sourceNames = getIntent().getStringArrayListExtra(EXTRA_SOURCE_NAMES);
        sourceUrlsForEpisode = getIntent().getStringArrayListExtra(EXTRA_SOURCE_URLS);
        currentSourceIndex = getIntent().getIntExtra(EXTRA_CURRENT_SOURCE_INDEX, 0);

        // 获取连续集数列表
        episodeListUrls = getIntent().getStringArrayListExtra(EXTRA_EPISODE_LIST_URLS);
        episodeListNames = getIntent().getStringArrayListExtra(EXTRA_EPISODE_LIST_NAMES);
        // Unchecked casts; an absent extra leaves the field null.
        allPlayUrls = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("all_play_urls");
        allEpisodeNames = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("all_episode_names");

        historyManager = new PlaybackHistoryManager(this);

        // 如果没有传入resumePosition，尝试从历史记录中读取（仅回看）
        if (resumePosition <= 0 && vodId > 0 && !isLive) {
            PlaybackHistoryManager.HistoryEntry history = historyManager.getHistory(vodId);
            // A saved position is reused only for the same episode and only past 5 seconds: an
            // entry for episode 2 at 3000 ms is ignored, while episode 2 at 65000 ms resumes at
            // 01:05.
            if (history != null && history.episodeIndex == episodeIndex && history.position > 5000) {
                resumePosition = history.position;
            }
        }

        // Order matters: initViews binds views and listeners, initSeekOverlay prepares the HUD
        // before any seek, initPlayer changes btnPlayer, seekBar and the seek buttons found by
        // initViews, and startPlayback needs playerManager.
        initViews();
        initSeekOverlay();
        initPlayer();
        startPlayback();
    }

    /**
     * Binds the views, wires every click handler, sets the title and shows or hides episode
     * navigation.
     */
    private void initViews() {
        exoPlayerView = findViewById(R.id.exo_player_view);
        ijkSurfaceView = findViewById(R.id.ijk_surface_view);
        controlsOverlay = findViewById(R.id.controls_overlay);
        loadingOverlay = findViewById(R.id.loading_overlay);
        errorOverlay = findViewById(R.id.error_overlay);

        btnBack = findViewById(R.id.btn_back);
        btnPlayPause = findViewById(R.id.btn_play_pause);
        btnRewind = findViewById(R.id.btn_rewind);
        btnForward = findViewById(R.id.btn_forward);
        btnPrev = findViewById(R.id.btn_prev);
        btnNext = findViewById(R.id.btn_next);
        tvTitle = findViewById(R.id.tv_title);
        tvCurrent = findViewById(R.id.tv_current);
        tvDuration = findViewById(R.id.tv_duration);
        tvError = findViewById(R.id.tv_error);
        btnSource = findViewById(R.id.btn_source);
        btnPlayer = findViewById(R.id.btn_player);
        btnSpeed = findViewById(R.id.btn_speed);
        btnRetry = findViewById(R.id.btn_retry);
        seekBar = findViewById(R.id.seek_bar);

        btnRatio = findViewById(R.id.btn_ratio);
        btnOrientation = findViewById(R.id.btn_orientation);
        btnOrientationBottom = findViewById(R.id.btn_orientation_bottom);

        // Both orientation buttons are checked for null there, so layouts lacking either one still
        // work.
        initOrientationButtons();

        tvTitle.setText(videoTitle != null ? videoTitle : "");

        btnBack.setOnClickListener(v -> finish());
        btnPlayPause.setOnClickListener(v -> togglePlayPause());
        // Rewind and forward taps use the same accumulated seek path as the D-pad, so repeated
        // taps grow the step.
        btnRewind.setOnClickListener(v -> startAccumulatedSeek(false));
        btnForward.setOnClickListener(v -> startAccumulatedSeek(true));
        btnPlayer.setOnClickListener(v -> switchPlayer());
        btnSource.setOnClickListener(v -> showSourceSelection());

        // 比例切换
        btnRatio.setOnClickListener(v -> toggleAspectRatio());

        btnSpeed.setOnClickListener(v -> cycleSpeed());
        // Retry replays videoUrl on the existing PlayerManager without rebuilding it.
        btnRetry.setOnClickListener(v -> startPlayback());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is treated as a percentage, matching the 0 to 100 value written by
                    // updateProgress: duration 600000 ms at progress 25 seeks to 150000 ms. Only
                    // user drags seek, so setProgress from updateProgress cannot loop back here.
                    long duration = playerManager.getDuration();
                    long position = duration * progress / 100;
                    playerManager.seekTo(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // 点击视频区域切换控制条显示
        findViewById(R.id.exo_player_view).setOnClickListener(v -> toggleControls());
        findViewById(R.id.ijk_surface_view).setOnClickListener(v -> toggleControls());

        // 上一集/下一集
        btnPrev.setOnClickListener(v -> playPreviousEpisode());
        btnNext.setOnClickListener(v -> playNextEpisode());

        // Runs after the episode list extras are read, so the buttons start hidden when no list
        // was passed.
        updateNavigationButtons();
    }

    /**
     * On TV both orientation buttons are hidden; on other devices they are shown, wired to
     * toggleOrientation and labelled for the current orientation.
     */
    private void initOrientationButtons() {
        if (DeviceUtils.isTV(this)) {
            if (btnOrientation != null)
                btnOrientation.setVisibility(View.GONE);
            if (btnOrientationBottom != null)
                btnOrientationBottom.setVisibility(View.GONE);
        } else {
            if (btnOrientation != null) {
                btnOrientation.setVisibility(View.VISIBLE);
                btnOrientation.setOnClickListener(v -> toggleOrientation());
            }
            if (btnOrientationBottom != null) {
                btnOrientationBottom.setVisibility(View.VISIBLE);
                btnOrientationBottom.setOnClickListener(v -> toggleOrientation());
            }
            updateOrientationButtonsText();
        }
    }

    /**
     * The label names the orientation a tap switches to: in landscape it shows the portrait label,
     * otherwise the landscape label.
     */
    private void updateOrientationButtonsText() {
        android.content.res.Configuration config = getResources().getConfiguration();
        String text = (config.orientation == Configuration.ORIENTATION_LANDSCAPE) ? "竖屏" : "横屏";
        if (btnOrientation != null)
            btnOrientation.setText(text);
        if (btnOrientationBottom != null)
            btnOrientationBottom.setText(text);
    }

    /**
     * Switches between fixed portrait and sensor landscape from the current configuration; the
     * label is refreshed when the new configuration arrives, through onConfigurationChanged or
     * through initOrientationButtons if the screen is recreated.
     */
    private void toggleOrientation() {
        android.content.res.Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Restarts the 10-second auto-hide so the controls stay reachable after rotating.
        showControls();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationButtonsText();
    }

    /**
     * 更新上一集/下一集按钮状态
     */
    private void updateNavigationButtons() {
        // Visibility depends only on the list being non-empty; first and last limits are reported
        // with toasts in playPreviousEpisode and playNextEpisode.
        boolean hasList = episodeListUrls != null && !episodeListUrls.isEmpty();
        btnPrev.setVisibility(hasList ? View.VISIBLE : View.GONE);
        btnNext.setVisibility(hasList ? View.VISIBLE : View.GONE);
    }

    /**
     * 播放下一集
     */
    private void playNextEpisode() {
        // With 5 episodes and episodeIndex 4, 4 >= 4 stops here with the last-episode toast.
        if (episodeListUrls == null || episodeIndex >= episodeListUrls.size() - 1) {
            Toast.makeText(this, "已经是最后一集了", Toast.LENGTH_SHORT).show();
            return;
        }
        playEpisodeAtIndex(episodeIndex + 1);
    }

    /**
     * 播放上一集
     */
    private void playPreviousEpisode() {
        if (episodeListUrls == null || episodeIndex <= 0) {
            Toast.makeText(this, "已经是第一集了", Toast.LENGTH_SHORT).show();
            return;
        }
        playEpisodeAtIndex(episodeIndex - 1);
    }

    /**
     * 播放指定索引的集数
     */
    private void playEpisodeAtIndex(int index) {
        // Out-of-range indexes are ignored silently, before any progress is saved.
        if (episodeListUrls == null || index < 0 || index >= episodeListUrls.size()) {
            return;
        }

        // 保存当前进度
        saveCurrentPosition();

        // 更新集数信息
        episodeIndex = index;
        // 重建各线路该集的地址，之后切换线路仍是这一集
        for (int i = 0; allPlayUrls != null && i < allPlayUrls.size(); i++) {
            // A line whose list is shorter than index gets an empty string, which
            // showSourceSelection reports as lacking this episode.
            sourceUrlsForEpisode.set(i, index < allPlayUrls.get(i).size() ? allPlayUrls.get(i).get(index) : "");
        }
        // The played address comes from episodeListUrls, the list of the currently selected line.
        videoUrl = episodeListUrls.get(index);
        // Without a name at this index, episodeName and the title keep their previous values.
        if (episodeListNames != null && index < episodeListNames.size()) {
            episodeName = episodeListNames.get(index);
            videoTitle = (vodName != null ? vodName + " - " : "") + episodeName;
            tvTitle.setText(videoTitle);
        }

        // 重置进度
        resumePosition = 0;

        // 显示提示
        Toast.makeText(this, "正在播放: " + episodeName, Toast.LENGTH_SHORT).show();

        // 重新初始化播放器并播放
        playerManager.release();
        // A new PlayerManager is built, so the engine comes again from settings, or IJK for live,
        // and not from any earlier switchPlayer choice.
        initPlayer();
        startPlayback();
    }

    /**
     * Finds the seek HUD views and builds the runnable that hides the HUD; it must run before the
     * first seek reaches showSeekFeedback.
     */
    private void initSeekOverlay() {
        seekOverlay = findViewById(R.id.seek_overlay);
        ivSeekIcon = findViewById(R.id.iv_seek_icon);
        tvSeekTime = findViewById(R.id.tv_seek_time);

        android.util.Log.d("PlayerActivity",
                "initSeekOverlay: seekOverlay=" + seekOverlay + ", ivSeekIcon=" + ivSeekIcon + ", tvSeekTime="
                        + tvSeekTime);

        // 定义隐藏对话框的任务
        hideSeekDialogRunnable = () -> {
            android.util.Log.d("PlayerActivity", "hideSeekDialogRunnable: Hiding seek overlay");
            if (seekOverlay != null)
                seekOverlay.setVisibility(View.GONE);

        };
    }

    /**
     * 显示快进/快退反馈 (HUD风格)
     */
    private void showSeekFeedback(boolean isForward, long targetPos, long duration) {
        // Returns early when the layout has no HUD, so seeking still works without feedback.
        if (seekOverlay == null) {
            android.util.Log.e("PlayerActivity", "showSeekFeedback: seekOverlay is null!");
            return;
        }

        // 设置图标（使用系统自带的媒体播放图标）
        ivSeekIcon.setImageResource(isForward ? android.R.drawable.ic_media_ff : android.R.drawable.ic_media_rew);

        // 设置文本
        String targetTime = formatTime(targetPos);
        String statusText = (isForward ? "快进至 " : "快退至 ") + targetTime;
        tvSeekTime.setText(statusText);

        android.util.Log.d("PlayerActivity",
                "showSeekFeedback: isForward=" + isForward + ", targetMs=" + targetPos + ", text=" + statusText);

        // 显示反馈层
        if (seekOverlay.getVisibility() != View.VISIBLE) {
            seekOverlay.setVisibility(View.VISIBLE);
            android.util.Log.d("PlayerActivity", "showSeekFeedback: Made overlay VISIBLE");
        }

        // 不在累积中时才安排自动隐藏
        if (seekTargetPosition == -1) {
            // startAccumulatedSeek sets seekTargetPosition before calling here, so on that path
            // this block is skipped and the HUD stays up until commitSeek schedules its 500 ms
            // hide.
            seekDialogHandler.removeCallbacks(hideSeekDialogRunnable);
            seekDialogHandler.postDelayed(hideSeekDialogRunnable, 800);
        }
    }

    /**
     * Creates a PlayerManager bound to both video surfaces and this callback, then picks the
     * engine. Live always uses IJK and hides the seek bar and seek buttons; otherwise the
     * player_engine setting selects IJK only for the value ijk, and any other value, including a
     * missing one, selects ExoPlayer.
     */
    private void initPlayer() {
        playerManager = new PlayerManager(this);
        playerManager.setViews(exoPlayerView, ijkSurfaceView);
        playerManager.setCallback(this);

        // 直播强制使用IJK播放器
        if (isLive) {
            playerManager.setPlayerType(PlayerManager.PlayerType.IJK_PLAYER);
            btnPlayer.setText("IjkPlayer");
            seekBar.setVisibility(View.GONE);
            btnRewind.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);
        } else {
            // 回看默认使用ExoPlayer，设置页可改为 IJK
            boolean ijk = "ijk".equals(getSharedPreferences("app_settings", MODE_PRIVATE).getString("player_engine", "exo"));
            playerManager.setPlayerType(ijk ? PlayerManager.PlayerType.IJK_PLAYER : PlayerManager.PlayerType.EXO_PLAYER);
            btnPlayer.setText(ijk ? "IjkPlayer" : "ExoPlayer");
        }
    }

    /**
     * Hides the error overlay and shows loading until onPrepared, onBuffering or onError clears
     * it.
     */
    private void startPlayback() {
        if (videoUrl == null)
            return;

        errorOverlay.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.VISIBLE);

        playerManager.play(videoUrl);
    }

    /**
     * The icon shows the action now available: the play icon after pausing, the pause icon after
     * resuming.
     */
    private void togglePlayPause() {
        if (playerManager.isPlaying()) {
            playerManager.pause();
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
        } else {
            playerManager.resume();
            btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    /**
     * Ignored until the player is prepared. Each call extends one burst: the target moves from the
     * previous target rather than the live position, and the real seek waits until 1 s passes
     * without another call.
     */
    private void startAccumulatedSeek(boolean isForward) {
        if (!playerManager.isPrepared())
            return;

        long duration = playerManager.getDuration();
        long currentPos = playerManager.getCurrentPosition();

        // 增加计数
        accumulatedSeekCount++;

        // 计算步进：前3次10秒，4~6次30秒，之后取时长的1%（30秒~120秒）
        long seekStep;
        // With duration 7200000 ms the seventh and later presses step 72 s; with 1200000 ms,
        // duration/100 is 12 s so the 30 s floor applies; at 18000000 ms the 120 s cap applies.
        // From 60 s, three forward presses target 90 s.
        if (accumulatedSeekCount <= 3) {
            seekStep = 10000;
        } else if (accumulatedSeekCount <= 6) {
            seekStep = 30000;
        } else {
            seekStep = Math.max(30000, Math.min(duration / 100, 120000));
        }

        android.util.Log.d("PlayerActivity", "Seek: count=" + accumulatedSeekCount + ", step=" + (seekStep / 1000) + "s");

        // 基准位置：如果已有累积目标（正在快进中），则基于累积目标；否则基于当前位置
        long basePos = (seekTargetPosition != -1) ? seekTargetPosition : currentPos;

        // 更新目标位置
        if (isForward) {
            // The target is then clamped to 0..duration: rewinding 10 s from 4 s gives 0.
            seekTargetPosition = basePos + seekStep;
        } else {
            seekTargetPosition = basePos - seekStep;
        }

        // 边界检查
        seekTargetPosition = Math.max(0, Math.min(seekTargetPosition, duration));

        android.util.Log.d("PlayerActivity",
                "Seek: base=" + formatTime(basePos) + ", target=" + formatTime(seekTargetPosition));

        // 显示 HUD 反馈
        showSeekFeedback(isForward, seekTargetPosition, duration);

        // 防抖提交 (1000ms)
        handler.removeCallbacks(commitSeekRunnable);
        // Reposting replaces the pending commit, so with presses 300 ms apart only the last press
        // leads to commitSeek, 1000 ms after it.
        handler.postDelayed(commitSeekRunnable, 1000);
    }

    /**
     * Runs from the debounce timer; the -1 sentinel makes it a no-op when nothing is pending.
     * Resetting target and count ends the burst, so the next press starts from the live position
     * with a 10 s step.
     */
    private void commitSeek() {
        if (seekTargetPosition != -1) {
            android.util.Log.d("PlayerActivity", "commitSeek: Seeking to " + seekTargetPosition + "ms");
            playerManager.seekTo(seekTargetPosition);
            seekTargetPosition = -1;
            accumulatedSeekCount = 0;

            // 提交后稍微停留一下再隐藏对话框
            seekDialogHandler.removeCallbacks(hideSeekDialogRunnable);
            seekDialogHandler.postDelayed(hideSeekDialogRunnable, 500);
            android.util.Log.d("PlayerActivity", "commitSeek: Scheduled hide in 500ms");
        }
    }

    /**
     * The label follows the engine PlayerManager reports after switching instead of assuming a
     * toggle.
     */
    private void switchPlayer() {
        playerManager.switchPlayer();
        PlayerManager.PlayerType newType = playerManager.getPlayerType();
        btnPlayer.setText(newType == PlayerManager.PlayerType.EXO_PLAYER ? "ExoPlayer" : "IjkPlayer");
    }

    /**
     * Speed steps are kept by PlayerManager; 1.0 shows the default label, other speeds two
     * decimals, so 1.5 becomes 1.50x.
     */
    private void cycleSpeed() {
        float newSpeed = playerManager.cycleSpeed();
        String speedText = newSpeed == 1.0f ? "倍速" : String.format(Locale.getDefault(), "%.2fx", newSpeed);
        btnSpeed.setText(speedText);
    }

    /**
     * Cycles FIT, FILL, ZOOM and back to FIT; any other stored value falls into the last branch
     * and returns to FIT. Only the ExoPlayer view supports resizing, so IJK is refused with a
     * toast.
     */
    private void toggleAspectRatio() {
        // 仅ExoPlayer支持
        if (playerManager.getPlayerType() != PlayerManager.PlayerType.EXO_PLAYER) {
            Toast.makeText(this, "IJK播放器暂不支持比例切换", Toast.LENGTH_SHORT).show();
            return;
        }

        int mode = currentResizeMode;
        if (mode == AspectRatioFrameLayout.RESIZE_MODE_FIT) {
            currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
            Toast.makeText(this, "比例: 拉伸填充 (FILL)", Toast.LENGTH_SHORT).show();
        } else if (mode == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
            currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
            Toast.makeText(this, "比例: 裁剪填充 (ZOOM)", Toast.LENGTH_SHORT).show();
        } else {
            currentResizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
            Toast.makeText(this, "比例: 自适应 (FIT)", Toast.LENGTH_SHORT).show();
        }

        // 使用 Log 确认设置的模式值
        android.util.Log.d("PlayerActivity", "Applying Aspect Ratio: " + currentResizeMode);
        // The mode is set both on the PlayerView and directly on its inner content frame found by
        // the media3 id, with a layout request on each, so the new mode is applied.
        exoPlayerView.setResizeMode(currentResizeMode);
        exoPlayerView.invalidate();
        exoPlayerView.requestLayout();

        // 同时直接对内容容器设置比例
        View contentFrame = exoPlayerView.findViewById(androidx.media3.ui.R.id.exo_content_frame);
        if (contentFrame instanceof AspectRatioFrameLayout) {
            android.util.Log.d("PlayerActivity", "Found content frame, setting resize mode manually");
            ((AspectRatioFrameLayout) contentFrame)
                    .setResizeMode(currentResizeMode);
            contentFrame.requestLayout();
        } else {
            android.util.Log.d("PlayerActivity", "Content frame NOT found or not AspectRatioFrameLayout");
        }
    }

    /**
     * Logs the list state, then offers sourceNames in a dialog with the current line preselected;
     * a choice needs a non-empty address for the current episode at the same index of
     * sourceUrlsForEpisode.
     */
    private void showSourceSelection() {
        if (sourceNames == null) {
            android.util.Log.e("PlayerActivity", "sourceNames is null");
        } else {
            android.util.Log.d("PlayerActivity", "sourceNames size: " + sourceNames.size());
        }

        if (sourceUrlsForEpisode == null) {
            android.util.Log.e("PlayerActivity", "sourceUrlsForEpisode is null");
        }

        if (sourceNames == null || sourceNames.isEmpty() || sourceUrlsForEpisode == null) {
            Toast.makeText(this, "暂无其他线路", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] items = sourceNames.toArray(new String[0]);

        ModernDialog.showSelection(this, "切换线路", items, currentSourceIndex, which -> {
            // The index is checked against sourceUrlsForEpisode, which is filled in sourceNames
            // order.
            if (which >= 0 && which < sourceUrlsForEpisode.size()) {
                String newUrl = sourceUrlsForEpisode.get(which);
                if (newUrl == null || newUrl.isEmpty()) {
                    Toast.makeText(this, "该线路暂无此集资源", Toast.LENGTH_SHORT).show();
                    return;
                }

                currentSourceIndex = which;
                videoUrl = newUrl;
                // 上一集/下一集改用新线路的集列表
                if (allPlayUrls != null && which < allPlayUrls.size()) {
                    // episodeIndex is kept, so previous and next continue from the same episode
                    // number on the chosen line.
                    episodeListUrls = allPlayUrls.get(which);
                    episodeListNames = allEpisodeNames.get(which);
                }

                // The player is rebuilt from scratch, as in playEpisodeAtIndex.
                playerManager.release();
                initPlayer();
                startPlayback();

                Toast.makeText(this, "正在切换至: " + items[which], Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void toggleControls() {
        if (controlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    /**
     * Focusing play/pause lets a remote operate the overlay at once; each call re-arms a single
     * 10-second hide timer.
     */
    private void showControls() {
        controlsVisible = true;
        controlsOverlay.setVisibility(View.VISIBLE);
        btnPlayPause.requestFocus();

        // 10秒后自动隐藏
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, 10000);
    }

    /**
     * Leaves the pending hide timer in place; when it fires it only repeats this same state.
     */
    private void hideControls() {
        controlsVisible = false;
        controlsOverlay.setVisibility(View.GONE);
    }

    /**
     * Reschedules itself every second on handler; onPrepared removes pending copies before
     * posting, so one loop runs. For live items only the rescheduling happens.
     */
    private void updateProgress() {
        if (!isLive) {
            long position = playerManager.getCurrentPosition();
            long duration = playerManager.getDuration();

            tvCurrent.setText(formatTime(position));
            tvDuration.setText(formatTime(duration));

            if (duration > 0) {
                // Scales to the 0 to 100 range the seek bar listener expects: 90000 of 600000 ms
                // gives 15.
                int progress = (int) (position * 100 / duration);
                seekBar.setProgress(progress);
            }

            // 每10秒保存一次进度
            if (position > 5000 && (position / 1000) % 10 == 0) {
                saveCurrentPosition();
            }
        }

        handler.postDelayed(progressRunnable, 1000);
    }

    /**
     * Hours appear only when non-zero: 3725000 ms gives 1:02:05 and 125000 ms gives 02:05.
     */
    private String formatTime(long ms) {
        long seconds = (ms / 1000) % 60;
        long minutes = (ms / (1000 * 60)) % 60;
        long hours = ms / (1000 * 60 * 60);

        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Back with the controls hidden asks first; confirming finishes the activity.
     */
    private void confirmExit() {
        ModernDialog.showConfirm(this, "退出播放？", this::finish, null);
    }

    /**
     * While controls are visible, OK and arrow keys go to normal focus handling. When hidden, OK
     * toggles play, left and right seek (consumed without action for live), and up or down reveal
     * the controls. Back hides visible controls first and only then asks to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_BACK:
                if (controlsVisible) {
                    hideControls();
                } else {
                    confirmExit(); // 确认退出
                }
                return true;

            case android.view.KeyEvent.KEYCODE_DPAD_CENTER:
            case android.view.KeyEvent.KEYCODE_ENTER:
                if (controlsVisible) {
                    // 控制栏可见时，交给焦点系统处理（点击按钮）
                    return super.onKeyDown(keyCode, event);
                } else {
                    // 控制栏隐藏时，OK键用于播放/暂停
                    togglePlayPause();
                }
                return true;

            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
                if (controlsVisible) {
                    // 控制栏可见时，交给焦点系统处理
                    return super.onKeyDown(keyCode, event);
                } else {
                    // 控制栏隐藏时，执行快进快退并拦截事件
                    if (!isLive) {
                        startAccumulatedSeek(keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                    return true;
                }

            case android.view.KeyEvent.KEYCODE_DPAD_UP:
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
                // 上下键显示控制栏并允许焦点转移
                if (controlsVisible) {
                    return super.onKeyDown(keyCode, event);
                }
                showControls();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ===== PlayerCallback =====

    @Override
    public void onPrepared() {
        // Clears loading, restarts the single progress loop and applies any pending resume
        // position once.
        loadingOverlay.setVisibility(View.GONE);
        btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);

        // 开始更新进度（避免重复启动多个更新循环）
        handler.removeCallbacks(progressRunnable);
        handler.post(progressRunnable);
        wasPlaying = true;

        // 如果有续播位置，跳转过去
        if (resumePosition > 0 && !isLive) {
            // Skipped for live and reset afterwards, so later onPrepared calls do not seek again.
            playerManager.seekTo(resumePosition);
            Toast.makeText(this, "已为您定位至 " + formatTime(resumePosition) + " 继续播放", Toast.LENGTH_SHORT).show();
            resumePosition = 0; // 只执行一次
        }
    }

    @Override
    public void onError(String message) {
        // Shows the error overlay with the message; btnRetry then calls startPlayback on the same
        // PlayerManager.
        loadingOverlay.setVisibility(View.GONE);
        errorOverlay.setVisibility(View.VISIBLE);
        tvError.setText("播放失败: " + message);
    }

    @Override
    public void onBuffering(boolean isBuffering) {
        loadingOverlay.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
    }

    /**
     * Engine position reports are not used; updateProgress polls the player instead.
     */
    @Override
    public void onProgress(long currentMs, long totalMs) {
        // Handled in updateProgress
    }

    /**
     * Saves the final position, then after 2 s moves on through playNextEpisode if a later episode
     * exists, or closes the screen at the last episode or when there is no list.
     */
    @Override
    public void onCompletion() {
        // 保存最终进度
        saveCurrentPosition();

        // 自动播放下一集
        if (episodeListUrls != null && episodeIndex < episodeListUrls.size() - 1) {
            Toast.makeText(this, "即将播放下一集", Toast.LENGTH_SHORT).show();
            // Posted on handler, so onDestroy's removeCallbacksAndMessages cancels it if the
            // screen closes first.
            handler.postDelayed(() -> playNextEpisode(), 2000);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        // The running state is recorded before pausing, so onResume can tell whether to continue.
        super.onPause();
        if (playerManager != null) {
            wasPlaying = playerManager.isPlaying();
            playerManager.pause();
        }
        saveCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only if playback was running when the screen was paused.
        if (playerManager != null && wasPlaying) {
            playerManager.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Progress is saved before the player is released because saveCurrentPosition reads the
        // position from playerManager; clearing both handlers stops the progress loop, pending
        // seek commit, hide timers and the queued next episode.
        super.onDestroy();
        saveCurrentPosition();
        handler.removeCallbacksAndMessages(null);
        seekDialogHandler.removeCallbacksAndMessages(null);
        if (playerManager != null) {
            playerManager.release();
        }
    }

    /**
     * Skips live items, a missing vod id and the time before the player exists, and also skips
     * when duration or position is not positive. Each save stores the episode, its name, position,
     * duration and the parent category from CategoryHelper.
     */
    private void saveCurrentPosition() {
        if (isLive || vodId <= 0 || playerManager == null)
            return;

        long position = playerManager.getCurrentPosition();
        long duration = playerManager.getDuration();

        if (duration > 0 && position > 0) {
            VideoBean video = new VideoBean();
            video.setVodId(vodId);
            video.setVodName(vodName);
            video.setVodPic(vodPic);
            video.setVodRemarks(vodRemarks);
            video.setTypeId(typeId);

            int parentTypeId = CategoryHelper.getParentTypeId(typeId);
            historyManager.savePlaybackProgress(video, episodeIndex, episodeName, position, duration, typeId,
                    parentTypeId);
        }
    }
}

/*
 * Shows one video's detail screen and launches PlayerActivity for a chosen episode. The intent
 * supplies an id and, optionally, a name and poster. A background thread fetches the detail JSON,
 * and if the id yields nothing it falls back to a name search. The play sources are parsed into
 * parallel per-source lists of episode names and URLs and sorted by a name/URL priority. Those
 * lists, indexed by currentSourceIndex and viewed through the page selector and the isReversed
 * flag, drive the source row, episode grid, play/resume buttons and every player launch. onCreate
 * must run initViews, setupAdapters and setupListeners in that order, because the listeners are
 * attached to the adapters.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garvolix.app.R;
import com.garvolix.app.adapter.EpisodeAdapter;
import com.garvolix.app.adapter.EpisodePageAdapter;
import com.garvolix.app.adapter.SourceAdapter;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.FavoritesManager;
import com.garvolix.app.util.PlaybackHistoryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends AppCompatActivity {

    private static final String TAG = "VideoDetailActivity";

    /**
     * Intent extra keys the caller must set. The id is read with a default of 0, and only an id
     * above 0 starts a fetch. The name and picture may be absent; in that case they stay null
     * until parseVideoDetail fills them from the response.
     */
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_VIDEO_NAME = "video_name";
    public static final String EXTRA_VIDEO_PIC = "video_pic";

    // Views
    private ImageView ivPoster;
    private ImageView ivBackgroundBlur;
    private TextView tvTitle;
    private TextView tvMeta;
    private TextView tvTag1, tvTag2;
    private TextView tvDescription;
    private View svDescription;
    private View llSourceRow;
    private TextView btnPlay;
    private TextView btnCollect;
    private View tabEpisodes, tabIntro;
    private TextView tabEpisodesText, tabIntroText;
    private View tabEpisodesIndicator, tabIntroIndicator;
    private RecyclerView rvSources, rvEpisodes, rvEpisodePages;
    private ProgressBar progressLoading;

    // Managers
    private FavoritesManager favoritesManager;

    // Data
    private PlaybackHistoryManager historyManager;
    /**
     * Can be replaced by fetchVideoDetail's name-search fallback. Favorites, history lookups and
     * player extras all use whatever value it holds at that moment.
     */
    private int videoId;
    private String videoName;
    private String videoPic;
    /**
     * Cleaned synopsis text shown on the intro tab. It is written by parseVideoDetail on the fetch
     * thread and read later inside the posted UI block.
     */
    private String description = "";

    // Adapters
    private EpisodeAdapter episodeAdapter;
    private EpisodePageAdapter episodePageAdapter;
    private SourceAdapter sourceAdapter;

    // Data for episodes & sources
    private List<List<String>> allEpisodeNames = new ArrayList<>();
    /**
     * Parallel lists: entry i of allEpisodeNames, allPlayUrls and sourceNames all describe the
     * same source, and inside a source name j pairs with URL j. They are rebuilt only by
     * parseVideoDetail, already sorted by priority, so index 0 is the highest-priority source.
     */
    private List<List<String>> allPlayUrls = new ArrayList<>();
    private List<String> sourceNames = new ArrayList<>();
    private TextView btnSort;

    // State
    private int currentSourceIndex = 0;
    /**
     * Lets updateEpisodeList keep the page selector hidden when episode data arrives while the
     * intro tab is showing.
     */
    private boolean showingIntro = false;
    /**
     * Only the copies handed to episodeAdapter are reversed; the stored lists always keep server
     * order. playEpisode maps a clicked position back through this flag.
     */
    private boolean isReversed = false;
    private TextView btnHistory;
    private int typeId = 0; // 影视分类ID
    /**
     * Main-thread handler used by the fetch thread and by showError to touch views.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept from the detail response so both player launch paths can forward it as an extra.
     */
    private String vodRemarks = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置屏幕方向
        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_video_detail);

        videoId = getIntent().getIntExtra(EXTRA_VIDEO_ID, 0);
        videoName = getIntent().getStringExtra(EXTRA_VIDEO_NAME);
        videoPic = getIntent().getStringExtra(EXTRA_VIDEO_PIC);

        // The order matters: setupListeners registers callbacks on adapters that setupAdapters
        // creates, and showInitialData needs the managers created in initViews.
        initViews();
        setupAdapters();
        setupListeners();
        showInitialData();

        // With no usable id, the poster and title from the intent stay on screen, and nothing is
        // fetched or listed.
        if (videoId > 0) {
            fetchVideoDetail();
        } else {
            Toast.makeText(this, "无效的视频ID", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews() {
        ivPoster = findViewById(R.id.iv_poster);
        ivBackgroundBlur = findViewById(R.id.iv_background_blur);
        tvTitle = findViewById(R.id.tv_title);
        tvMeta = findViewById(R.id.tv_meta);
        tvTag1 = findViewById(R.id.tv_tag1);
        tvTag2 = findViewById(R.id.tv_tag2);
        tvDescription = findViewById(R.id.tv_description);
        svDescription = findViewById(R.id.sv_description);
        llSourceRow = findViewById(R.id.ll_source_row);
        btnPlay = findViewById(R.id.btn_play);
        btnCollect = findViewById(R.id.btn_collect);
        tabEpisodes = findViewById(R.id.tab_episodes);
        tabIntro = findViewById(R.id.tab_intro);
        tabEpisodesText = findViewById(R.id.tab_episodes_text);
        tabIntroText = findViewById(R.id.tab_intro_text);
        tabEpisodesIndicator = findViewById(R.id.tab_episodes_indicator);
        tabIntroIndicator = findViewById(R.id.tab_intro_indicator);
        rvSources = findViewById(R.id.rv_sources);
        rvEpisodes = findViewById(R.id.rv_episodes);
        rvEpisodePages = findViewById(R.id.rv_episode_pages);
        progressLoading = findViewById(R.id.progress_loading);

        btnSort = findViewById(R.id.btn_sort);
        btnHistory = findViewById(R.id.btn_history);

        favoritesManager = new FavoritesManager(this);
        historyManager = new PlaybackHistoryManager(this);

        // 非TV设备按屏幕宽高比调整上部区域位置
        if (!DeviceUtils.isTV(this)) {
            // On phones and tablets the top-section guideline depends on the screen's
            // long-to-short side ratio, taken regardless of orientation. For example, 2400x1080
            // gives 2.22, which is above 2, so the section uses 25% instead of 32%.
            Guideline guideline = findViewById(R.id.guideline_top_section);
            if (guideline != null) {
                // 获取屏幕尺寸
                android.util.DisplayMetrics dm = getResources().getDisplayMetrics();
                float ratio = (float) Math.max(dm.widthPixels, dm.heightPixels)
                        / Math.min(dm.widthPixels, dm.heightPixels);
                if (ratio > 2.0f) {
                    guideline.setGuidelinePercent(0.25f); // 宽屏
                } else {
                    guideline.setGuidelinePercent(0.32f);
                }
            }

            // 隐藏Tag标签
            if (this.tvTag1 != null)
                this.tvTag1.setVisibility(View.GONE);
            if (this.tvTag2 != null)
                this.tvTag2.setVisibility(View.GONE);
        }
    }

    private void setupAdapters() {
        sourceAdapter = new SourceAdapter();
        rvSources.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSources.setAdapter(sourceAdapter);

        // 网格显示集数，默认5列
        int spanCount = 5;
        // Width in dp decides the grid columns: above 600dp the grid has 8 columns, otherwise 5.
        // The chosen count is captured in the final variable `columns` for the focus rule below.
        if (getResources().getConfiguration().screenWidthDp > 600) {
            spanCount = 8; // 宽屏增加列数
        }

        episodeAdapter = new EpisodeAdapter();
        final int columns = spanCount;
        // Overrides focus search so that a remote's DOWN press on the bottom row keeps focus on
        // the current cell instead of leaving the grid.
        rvEpisodes.setLayoutManager(new GridLayoutManager(this, columns) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                int position = getPosition(focused);
                int count = getItemCount();

                // 焦点向下且位于最后一行时，锁定焦点
                if (direction == View.FOCUS_DOWN) {
                    // 计算最后一行起始位置
                    int lastRowFirstPosition = ((count - 1) / columns) * columns;
                    // lastRowFirstPosition is the first adapter position of the final row. For
                    // example, with 13 items and 5 columns, (12/5)*5 = 10, so positions 10 to 12
                    // keep focus on DOWN.
                    if (position >= lastRowFirstPosition) {
                        return focused; // 拦截，不移动
                    }
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        });
        rvEpisodes.setAdapter(episodeAdapter);

        // 集数页选择器 - 横向滑动
        episodePageAdapter = new EpisodePageAdapter();
        // Page chips report inclusive start and end indices, which updateEpisodeListForPage
        // expects.
        rvEpisodePages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvEpisodePages.setAdapter(episodePageAdapter);

        // 点击集数页后更新集数列表
        episodePageAdapter.setOnPageClickListener((pageIndex, startIndex, endIndex) -> updateEpisodeListForPage(startIndex, endIndex));
    }

    private void setupListeners() {
        btnPlay.setOnClickListener(v -> playFirstEpisode());
        btnCollect.setOnClickListener(v -> toggleFavorite());
        btnHistory.setOnClickListener(v -> resumeFromHistory());

        // 选集/介绍 Tab 切换
        tabEpisodes.setOnClickListener(v -> showEpisodes());
        tabIntro.setOnClickListener(v -> showIntro());

        // TV 上获得焦点时放大
        tabEpisodes.setOnFocusChangeListener((v, hasFocus) -> {
            if (DeviceUtils.isTV(this)) {
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        });

        tabIntro.setOnFocusChangeListener((v, hasFocus) -> {
            if (DeviceUtils.isTV(this)) {
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        });

        // 源选择
        sourceAdapter.setOnSourceClickListener((index, name) -> {
            // Switching source rebuilds the paging and grid for that source. isReversed is kept,
            // so the new list shows in the same order.
            currentSourceIndex = index;
            updateEpisodeList();
        });

        // 集数选择
        episodeAdapter.setOnEpisodeClickListener((index, url, name) -> playEpisode(index));

        // 排序
        btnSort.setOnClickListener(v -> toggleSortOrder());
        btnSort.setOnFocusChangeListener((v, hasFocus) -> {
            if (DeviceUtils.isTV(this)) {
                if (hasFocus) {
                    v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(100).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                }
            }
        });
    }

    /**
     * Flips the display order and redraws only what is visible. With paging, the current page's
     * slice is reversed; otherwise copies of the whole source list are reversed. The names and
     * URLs are reversed together so positions stay paired, and the stored lists are never
     * reordered.
     */
    private void toggleSortOrder() {
        isReversed = !isReversed;
        btnSort.setText(isReversed ? "倒序 ↑" : "正序 ↓");

        // 刷新列表显示
        if (episodePageAdapter.hasPaging()) {
            // The page range comes from the page adapter's current page, so sorting does not
            // change which page is shown.
            updateEpisodeListForPage(episodePageAdapter.getCurrentPageStartIndex(), episodePageAdapter.getCurrentPageEndIndex());
        } else {
            // Before any data is parsed the index is out of range, and the sort press only changes
            // the button text.
            if (currentSourceIndex < allEpisodeNames.size()) {
                List<String> names = allEpisodeNames.get(currentSourceIndex);
                List<String> urls = allPlayUrls.get(currentSourceIndex);

                // 反转数据
                List<String> newNames = new ArrayList<>(names);
                List<String> newUrls = new ArrayList<>(urls);
                if (isReversed) {
                    java.util.Collections.reverse(newNames);
                    java.util.Collections.reverse(newUrls);
                }
                episodeAdapter.setData(newNames, newUrls);
            }
        }
    }

    private void setupButtonFocus(View button) {
        button.setOnFocusChangeListener((v, hasFocus) -> {
            if (DeviceUtils.isTV(this)) {
                if (hasFocus) {
                    v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(100).start();
                    v.setElevation(10f);
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    v.setElevation(0f);
                }
            }
        });
    }

    /**
     * Fills the title and poster from the intent right away so the screen is not blank while the
     * fetch runs. The poster is only loaded when a non-empty URL was passed.
     */
    private void showInitialData() {
        if (videoName != null)
            tvTitle.setText(videoName);
        if (videoPic != null && !videoPic.isEmpty()) {
            Glide.with(this)
                    .load(videoPic)
                    .placeholder(R.drawable.placeholder_poster)
                    .error(R.drawable.placeholder_poster)
                    .into(ivPoster);
        }

        // 初始化收藏按钮状态
        updateFavoriteButton();
    }

    /**
     * Episodes tab: the indicator moves to this tab, the description is hidden, and the source
     * row, sort button and grid are shown. The page selector appears only when the current source
     * needs more than one page.
     */
    private void showEpisodes() {
        showingIntro = false;
        tabEpisodesText.setTextColor(0xFFFFFFFF);
        tabIntroText.setTextColor(0xFF888888);
        tabEpisodesIndicator.setBackgroundColor(0xFF00A0E9);
        tabIntroIndicator.setBackgroundColor(0x00000000);

        // 隐藏简介，显示源选择、排序和集数
        if (svDescription != null) {
            svDescription.setVisibility(View.GONE);
        } else if (tvDescription != null) {
            tvDescription.setVisibility(View.GONE);
        }

        if (llSourceRow != null)
            llSourceRow.setVisibility(View.VISIBLE);
        if (btnSort != null)
            btnSort.setVisibility(View.VISIBLE);

        // 根据是否有分页来显示集数页选择器
        if (episodePageAdapter != null && episodePageAdapter.hasPaging()) {
            // Without paging the selector is left in whatever state updateEpisodeList last set,
            // which is GONE.
            rvEpisodePages.setVisibility(View.VISIBLE);
        }
        rvEpisodes.setVisibility(View.VISIBLE);
    }

    /**
     * Intro tab: mirrors showEpisodes. All episode controls are hidden and the description is
     * shown, either its scroll container or, if that view is missing, the bare TextView.
     */
    private void showIntro() {
        showingIntro = true;
        tabIntroText.setTextColor(0xFFFFFFFF);
        tabEpisodesText.setTextColor(0xFF888888);
        tabIntroIndicator.setBackgroundColor(0xFF00A0E9);
        tabEpisodesIndicator.setBackgroundColor(0x00000000);

        // 隐藏集数列表、集数页选择器和源选择行，显示简介
        rvEpisodes.setVisibility(View.GONE);
        if (rvEpisodePages != null)
            rvEpisodePages.setVisibility(View.GONE);

        if (llSourceRow != null)
            llSourceRow.setVisibility(View.GONE);

        if (btnSort != null)
            btnSort.setVisibility(View.GONE);

        if (svDescription != null) {
            svDescription.setVisibility(View.VISIBLE);
        } else if (tvDescription != null) {
            tvDescription.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the network call on a new plain Thread. Results reach the UI through mainHandler posts,
     * either inside parseVideoDetail or through showError. The method can call itself again, from
     * the search callback, after videoId has been corrected.
     */
    private void fetchVideoDetail() {
        progressLoading.setVisibility(View.VISIBLE);

        new Thread(() -> {
            try {
                String jsonResponse = CMSApiService.getInstance().fetchVideoDetail(videoId);
                boolean validResponse = false;
                if (jsonResponse != null) {
                    try {
                        // 检查响应中是否包含具体视频信息
                        JSONObject checkObj = new JSONObject(jsonResponse);
                        // A response counts as valid only if its "list" array has at least one
                        // element. Null, unparsable JSON or an empty list all lead on to the
                        // name-search fallback.
                        JSONArray checkList = checkObj.optJSONArray("list");
                        if (checkList != null && checkList.length() > 0) {
                            validResponse = true;
                            // 如果响应有效，直接解析
                            parseVideoDetail(jsonResponse);
                            // Returning here skips the fallback. parseVideoDetail then handles the
                            // UI update or its own error.
                            return;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error checking response", e);
                    }
                }

                // 如果响应无效（可能是ID错误），尝试通过名称搜索自动修复
                if (!validResponse && videoName != null && !videoName.isEmpty()) {
                    Log.d(TAG, "Video ID " + videoId + " looks invalid. Trying fallback search for: " + videoName);
                    // Fallback: searches by the known name and, on a match with a different id,
                    // stores that id and starts a fresh fetch. Every failing branch ends in the
                    // same "not found" toast.
                    CMSApiService.getInstance().searchVideos(videoName, 1, new CMSApiService.ApiCallback<List<VideoBean>>() {
                        @Override
                        public void onSuccess(List<VideoBean> videos) {
                            if (videos != null && !videos.isEmpty()) {
                                boolean found = false;
                                // 1. 尝试精确匹配名称
                                for (VideoBean v : videos) {
                                    if (v.getVodName() != null && v.getVodName().equals(videoName)) {
                                        int correctId = v.getVodId();
                                        // A result whose id equals the current one is passed over,
                                        // so a search that only returns the failing id ends in the
                                        // error rather than refetching it.
                                        if (correctId != videoId) {
                                            Log.d(TAG, "Auto-heal success: " + videoId + " -> " + correctId);
                                            videoId = correctId;
                                            // 递归调用，使用正确的ID重新获取详情
                                            fetchVideoDetail();
                                            found = true;
                                            break;
                                        }
                                    }
                                }
                                // The second pass accepts a containment match in either direction.
                                // For example, the stored name "Show" matches "Show S2", and "Show
                                // S2" matches "Show". The first such result with a new id wins.
                                if (!found) {
                                    // 2. 尝试包含匹配（防止微小差异）
                                    for (VideoBean v : videos) {
                                        // If only an exact match with the same id existed, found
                                        // is still false, so it can also be picked up here; since
                                        // its id is unchanged it is skipped again.
                                        if (v.getVodName() != null && (v.getVodName().contains(videoName) || videoName.contains(v.getVodName()))) {
                                            int correctId = v.getVodId();
                                            if (correctId != videoId) {
                                                Log.d(TAG, "Auto-heal partial success: " + videoId + " -> " + correctId);
                                                videoId = correctId;
                                                fetchVideoDetail();
                                                return;
                                            }
                                        }
                                    }
                                }

                                // Reached when neither pass found a usable new id. found can only
                                // be true after a refetch has been started.
                                if (!found) {
                                    mainHandler.post(() -> showError("未找到视频信息"));
                                }
                            } else {
                                mainHandler.post(() -> showError("未找到视频信息"));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            mainHandler.post(() -> showError("未找到视频信息"));
                        }
                    });
                } else if (!validResponse) {
                    // 既没有有效响应，也没有视频名称可供搜索
                    mainHandler.post(() -> showError("未找到视频信息"));
                }
            } catch (Exception e) {
                // Any exception from the service call lands here, and its message is appended to
                // the toast.
                Log.e(TAG, "Error fetching video detail", e);
                mainHandler.post(() -> showError("网络错误: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Called on the fetch thread. It parses the first entry of "list" into fields and the parallel
     * source lists, then posts every view update to the main thread. Parse errors and an empty
     * list are reported through showError, which posts as well.
     */
    private void parseVideoDetail(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray list = jsonObject.optJSONArray("list");

            if (list == null || list.length() == 0) {
                showError("未找到视频信息");
                return;
            }

            // Only the first entry is used, even if the response carries several.
            JSONObject detail = list.getJSONObject(0);

            // 基本信息
            String vodName = detail.optString("vod_name", "");
            String vodPic = detail.optString("vod_pic", "");

            // 分类ID
            typeId = detail.optInt("type_id", 0);
            String vodYear = detail.optString("vod_year", "");
            String vodArea = detail.optString("vod_area", "");
            String vodClass = detail.optString("vod_class", "");
            vodRemarks = detail.optString("vod_remarks", "");
            String vodDirector = detail.optString("vod_director", "");
            String vodActor = detail.optString("vod_actor", "");
            String vodContent = detail.optString("vod_content", "");
            String vodBlurb = detail.optString("vod_blurb", "");

            // 播放源和地址
            String vodPlayFrom = detail.optString("vod_play_from", "");
            String vodPlayUrl = detail.optString("vod_play_url", "");
            
            // 调试日志：打印原始播放URL
            Log.d(TAG, "=== RAW VOD_PLAY_URL ===");
            Log.d(TAG, "vod_play_from: " + vodPlayFrom);
            Log.d(TAG, "vod_play_url (first 500 chars): " + (vodPlayUrl.length() > 500 ? vodPlayUrl.substring(0, 500) + "..." : vodPlayUrl));
            Log.d(TAG, "========================");

            // 解析播放源
            String[] playFromArray = vodPlayFrom.split("\\$\\$\\$");
            // Sources are split on the literal "$$$" in both fields, and the two arrays are paired
            // by index. For example, from "A$$$B" and url "E1$u1#E2$u2$$$E1$v1", A gets
            // [E1,E2]/[u1,u2] and B gets [E1]/[v1].
            String[] playUrlArray = vodPlayUrl.split("\\$\\$\\$");

            // 临时存储解析后的源（用于排序）
            class ParsedSource {
                String name;
                List<String> episodeNames;
                List<String> playUrls;
                int priority;
            }
            List<ParsedSource> parsedSources = new ArrayList<>();

            // The number of sources follows vod_play_from. A from-entry without a matching url
            // segment gets no episodes and is dropped below. A blank name becomes "线路" plus its
            // 1-based position.
            for (int i = 0; i < playFromArray.length; i++) {
                String sourceName = playFromArray[i].trim();
                if (sourceName.isEmpty())
                    sourceName = "线路" + (i + 1);

                List<String> episodeNames = new ArrayList<>();
                List<String> playUrls = new ArrayList<>();

                if (i < playUrlArray.length) {
                    String[] episodes = playUrlArray[i].split("#");
                    for (String episode : episodes) {
                        // Each "#"-separated entry is "name$url", split at the first "$" only, so
                        // a URL may itself contain "$". An entry that is only "E1$" yields an
                        // empty URL, which playEpisode later rejects with a toast.
                        if (episode.contains("$")) {
                            String[] parts = episode.split("\\$", 2);
                            episodeNames.add(parts[0].trim());
                            playUrls.add(parts.length > 1 ? parts[1].trim() : "");
                        } else if (!episode.trim().isEmpty()) {
                            // An entry with no "$" is treated as a bare URL under the generic name
                            // "播放". Blank entries, such as the one left by a trailing "#", are
                            // skipped.
                            episodeNames.add("播放");
                            playUrls.add(episode.trim());
                        }
                    }
                }

                // Sources with no parsed episodes are left out entirely, so source indices count
                // only sources that have at least one episode.
                if (!episodeNames.isEmpty()) {
                    ParsedSource ps = new ParsedSource();
                    ps.name = sourceName;
                    ps.episodeNames = episodeNames;
                    ps.playUrls = playUrls;
                    // 计算优先级 (基于名称和URL)
                    String firstUrl = playUrls.isEmpty() ? "" : playUrls.get(0);
                    // The priority uses the source name and only the first episode's URL.
                    ps.priority = getSourcePriority(sourceName, firstUrl);

                    parsedSources.add(ps);
                }
            }

            // 按优先级降序排序 (数值大的在前)
            java.util.Collections.sort(parsedSources,
                    (s1, s2) -> Integer.compare(s2.priority, s1.priority));

            // 填充最终数据
            sourceNames.clear();
            // Collections.sort is stable, so sources with equal priority keep their server order.
            // The shared lists are cleared and refilled on this background thread before the UI
            // post reads them.
            allEpisodeNames.clear();
            allPlayUrls.clear();

            for (ParsedSource ps : parsedSources) {
                sourceNames.add(ps.name);
                allEpisodeNames.add(ps.episodeNames);
                allPlayUrls.add(ps.playUrls);
            }

            // 处理简介（优先使用 vod_blurb，回退到 vod_content）
            description = vodBlurb.isEmpty() ? vodContent : vodBlurb;
            // 清理HTML标签
            description = description.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").trim();
            // vod_blurb is preferred over vod_content. Tags are stripped and &nbsp; becomes a
            // space before the empty check, so HTML-only text also ends up as the placeholder.
            if (description.isEmpty()) {
                description = "暂无简介";
            }

            final String finalTitle = vodName;
            final String finalPic = vodPic;
            final String finalYear = vodYear;
            final String finalArea = vodArea;
            final String finalRemarks = vodRemarks;
            // Only the first two comma-separated class values are used, each trimmed. An empty
            // vod_class gives one empty element, which leaves both tags untouched.
            final String[] finalTags = vodClass.split(",");

            // Everything below touches views, so it runs on the main thread. It ends by selecting
            // source 0 and moving focus to the play button.
            mainHandler.post(() -> {
                progressLoading.setVisibility(View.GONE);

                // 更新标题
                tvTitle.setText(finalTitle);
                // 只带 id 打开时，名称和海报取自详情
                if (videoName == null) videoName = finalTitle;
                if (videoPic == null) videoPic = finalPic;

                // 更新海报和背景
                if (!finalPic.isEmpty()) {
                    Glide.with(this)
                            .load(finalPic)
                            .placeholder(R.drawable.placeholder_poster)
                            .error(R.drawable.placeholder_poster)
                            .into(ivPoster);
                    Glide.with(this)
                            .load(finalPic)
                            .placeholder(R.drawable.placeholder_poster)
                            .error(R.drawable.placeholder_poster)
                            .into(ivBackgroundBlur);
                }

                // 更新年份 | 地区 | 备注
                StringBuilder meta = new StringBuilder();
                // Segments are joined with " | ". Year "2020", empty area and remarks "HD" give
                // "2020 | HD"; if the year is missing the text starts with " | ".
                if (!finalYear.isEmpty())
                    meta.append(finalYear);
                if (!finalArea.isEmpty())
                    meta.append(" | ").append(finalArea);
                if (!finalRemarks.isEmpty())
                    meta.append(" | ").append(finalRemarks);
                tvMeta.setText(meta.toString());

                // 更新标签
                if (finalTags.length > 0 && !finalTags[0].trim().isEmpty()) {
                    // These make the tags visible even on non-TV devices, where initViews had
                    // hidden them.
                    tvTag1.setText(finalTags[0].trim());
                    tvTag1.setVisibility(View.VISIBLE);
                }
                if (finalTags.length > 1 && !finalTags[1].trim().isEmpty()) {
                    tvTag2.setText(finalTags[1].trim());
                    tvTag2.setVisibility(View.VISIBLE);
                }

                // 更新简介
                tvDescription.setText(VideoDetailActivity.this.description);

                // 更新源列表
                sourceAdapter.setData(sourceNames);
                // A new parse always restarts at the top-priority source.
                currentSourceIndex = 0;
                updateEpisodeList();

                updateHistoryButton();

                // 自动聚焦到播放按钮（适配电视遥控器）
                btnPlay.requestFocus();
            });

        } catch (Exception e) {
            Log.e(TAG, "Error parsing", e);
            showError("解析视频详情失败");
        }
    }

    /**
     * Rebuilds the page selector and grid for the current source. With paging, only the adapter's
     * current page is shown; without it, the full list is shown, in reverse when isReversed is
     * set.
     */
    private void updateEpisodeList() {
        if (currentSourceIndex >= allEpisodeNames.size())
            return;

        List<String> names = allEpisodeNames.get(currentSourceIndex);
        List<String> urls = allPlayUrls.get(currentSourceIndex);

        // 更新集数页信息
        int totalEpisodes = names.size();
        // The page adapter derives its pages from this total. hasPaging and the current page
        // bounds are read only after this call.
        episodePageAdapter.setTotalEpisodes(totalEpisodes);

        // 如果有多页，显示页选择器
        if (episodePageAdapter.hasPaging()) {
            // 仅在非简介模式下显示
            if (!showingIntro) {
                rvEpisodePages.setVisibility(View.VISIBLE);
            } else {
                rvEpisodePages.setVisibility(View.GONE);
            }
            // 显示当前页的集数
            updateEpisodeListForPage(episodePageAdapter.getCurrentPageStartIndex(), episodePageAdapter.getCurrentPageEndIndex());
        } else {
            rvEpisodePages.setVisibility(View.GONE);

            // 显示全部集数 (应用反转)
            List<String> newNames = new ArrayList<>(names);
            List<String> newUrls = new ArrayList<>(urls);
            if (isReversed) {
                java.util.Collections.reverse(newNames);
                java.util.Collections.reverse(newUrls);
            }
            episodeAdapter.setData(newNames, newUrls);
        }
    }

    /**
     * startIndex and endIndex are inclusive indices into the stored (server-order) list. The end
     * is clamped to the list size, so a last page of 0-49 over 30 episodes shows 0 to 29. Reversal
     * is applied to the copied slice only.
     */
    private void updateEpisodeListForPage(int startIndex, int endIndex) {
        if (currentSourceIndex >= allEpisodeNames.size())
            return;

        List<String> names = allEpisodeNames.get(currentSourceIndex);
        List<String> urls = allPlayUrls.get(currentSourceIndex);

        // The +1 turns the inclusive end into subList's exclusive bound.
        int endIdx = Math.min(endIndex + 1, names.size());
        List<String> pageNames = new ArrayList<>(names.subList(startIndex, endIdx));
        List<String> pageUrls = new ArrayList<>(urls.subList(startIndex, endIdx));

        // 应用反转
        if (isReversed) {
            java.util.Collections.reverse(pageNames);
            java.util.Collections.reverse(pageUrls);
        }

        episodeAdapter.setData(pageNames, pageUrls);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the resume button each time the screen returns, for example after the player
        // has written new history.
        updateHistoryButton();
    }

    /**
     * The play button prefers resuming when the history has a resume point. Otherwise it starts
     * stored index 0 of the current source, provided that source has episodes.
     */
    private void playFirstEpisode() {
        // 检查是否有播放记录
        PlaybackHistoryManager.HistoryEntry history = historyManager.getHistory(videoId);
        // Both the entry and the resume-point check are required; an entry without a resume point
        // falls through to episode one.
        if (history != null && historyManager.hasResumePoint(videoId)) {
            // 有播放记录，继续播放
            resumeFromHistory();
        } else if (!allPlayUrls.isEmpty() && !allPlayUrls.get(currentSourceIndex).isEmpty()) {
            // The first episode is stored index 0, whatever the display order or page.
            startPlayer(0);
        }
    }

    /**
     * Maps a grid position back to a stored index. It uses the current page's inclusive bounds, or
     * 0 to size-1 without paging, and mirrors the position within them when the list is reversed.
     */
    private void playEpisode(int positionInList) {
        if (currentSourceIndex >= allPlayUrls.size())
            return;

        List<String> urls = allPlayUrls.get(currentSourceIndex);
        List<String> names = allEpisodeNames.get(currentSourceIndex);

        // Calculate actual episode index based on paging
        int pageStart = 0;
        // The non-paging end matches the inclusive convention of the page adapter's end index.
        int pageEnd = urls.size() - 1;
        if (episodePageAdapter.hasPaging()) {
            pageStart = episodePageAdapter.getCurrentPageStartIndex();
            pageEnd = episodePageAdapter.getCurrentPageEndIndex();
        }

        // Example: page 50-99 reversed gives pageSize 49, so position 0 maps to 99 and position 49
        // maps to 50. Unpaged with 12 episodes reversed, position 0 maps to 11.
        int pageSize = pageEnd - pageStart;
        int targetIndex;

        // 计算实际索引
        if (isReversed) {
            // 反转时，position 0 对应 pageSize
            targetIndex = pageStart + (pageSize - positionInList);
        } else {
            targetIndex = pageStart + positionInList;
        }

        // Guards against a position outside the stored list before any lookup.
        if (targetIndex < 0 || targetIndex >= urls.size())
            return;

        String url = urls.get(targetIndex);
        String epName = names.get(targetIndex);

        if (url.isEmpty()) {
            Toast.makeText(this, "播放地址无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 更新选中状态(传递列表中的位置以正确显示选中状态)
        episodeAdapter.setSelectedPosition(positionInList);
        // The highlight uses the on-screen position, but the player receives the stored index.
        startPlayer(targetIndex);
    }

    /**
     * Starts the player on targetIndex, an index into the stored (server order) list of the
     * current source.
     */
    private void startPlayer(int targetIndex) {
        // The caller must have validated targetIndex for the current source; no range check is
        // done here.
        List<String> urls = allPlayUrls.get(currentSourceIndex);
        List<String> names = allEpisodeNames.get(currentSourceIndex);
        String url = urls.get(targetIndex);
        String epName = names.get(targetIndex);

        // 构建各源该集的 URL 列表
        ArrayList<String> sourceUrls = new ArrayList<>();

        // Builds, for each source in order, that source's URL at the same episode index, or ""
        // when the source is shorter. For example, with sources of 3 and 2 episodes, index 2 gives
        // [url, ""].
        for (int i = 0; i < allPlayUrls.size(); i++) {
            List<String> currentSrcUrls = allPlayUrls.get(i);
            if (targetIndex < currentSrcUrls.size()) {
                sourceUrls.add(currentSrcUrls.get(targetIndex));
            } else {
                sourceUrls.add("");
            }
        }

        // 启动播放器
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", videoName + " - " + epName);
        intent.putExtra("vod_id", videoId);
        intent.putExtra("vod_name", videoName);
        intent.putExtra("vod_pic", videoPic);
        intent.putExtra("vod_remarks", vodRemarks);
        intent.putExtra("type_id", typeId);
        intent.putExtra("episode_index", targetIndex); // 传递原始索引
        intent.putExtra("episode_name", epName);

        // 检查是否有该集的播放记录
        PlaybackHistoryManager.HistoryEntry history = historyManager.getHistory(videoId);
        // A resume position is passed only when history is for this same stored index and is past
        // 5000 ms; otherwise playback starts from the beginning.
        if (history != null && history.episodeIndex == targetIndex && history.position > 5000) {
            intent.putExtra("resume_position", history.position);
        }

        // 传递源信息
        Log.d(TAG, "Preparing source info for player:");
        Log.d(TAG, "All Source Names: " + sourceNames);
        Log.d(TAG, "Current Source Index: " + currentSourceIndex);
        Log.d(TAG, "Source URLs for this episode: " + sourceUrls);

        // The player receives the current source's lists plus every source's full lists as
        // Serializable extras, so it can switch episodes and sources without this screen.
        intent.putStringArrayListExtra("source_names", new ArrayList<>(sourceNames));
        intent.putStringArrayListExtra("source_urls", sourceUrls);
        intent.putExtra("current_source_index", currentSourceIndex);

        // 传递集列表，以便在播放器中切换集数
        intent.putStringArrayListExtra("episode_list_urls", new ArrayList<>(urls));
        intent.putStringArrayListExtra("episode_list_names", new ArrayList<>(names));
        // 各线路的完整集列表，播放器切换线路或集数时据此重建
        intent.putExtra("all_play_urls", new ArrayList<>(allPlayUrls));
        intent.putExtra("all_episode_names", new ArrayList<>(allEpisodeNames));

        startActivity(intent);
    }

    // ==================== 收藏功能 ====================

    private void toggleFavorite() {
        // Without a valid id there is nothing to key the favorite on, so the press is ignored.
        if (videoId <= 0) {
            return;
        }

        // Toggles membership in the favorites store and refreshes the button from the store
        // afterwards.
        if (favoritesManager.isFavorite(videoId)) {
            // 取消收藏
            favoritesManager.removeFavorite(videoId);
            Toast.makeText(this, "已取消收藏", Toast.LENGTH_SHORT).show();
        } else {
            // 添加收藏
            VideoBean video = new VideoBean();
            video.setVodId(videoId);
            video.setVodName(videoName);
            video.setVodPic(videoPic);
            video.setTypeId(typeId);
            // The remarks field is stored from the composite meta text (year | area | remarks),
            // not from vodRemarks.
            video.setVodRemarks(tvMeta.getText().toString());
            favoritesManager.addFavorite(video);
            Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
        }

        updateFavoriteButton();
    }

    /**
     * Reads favorite state for the current videoId, so after a fallback id change it reflects the
     * corrected id. Filled heart with a red colour means saved; outline with white means not
     * saved.
     */
    private void updateFavoriteButton() {
        boolean isFav = favoritesManager.isFavorite(videoId);
        TextView btnText = btnCollect.findViewById(android.R.id.text1);

        // When no child with android.R.id.text1 is found, btnCollect itself is styled.
        if (btnText == null) {
            // 尝试直接设置文本
            if (btnCollect instanceof TextView) {
                btnCollect.setText(isFav ? "♥ 已收藏" : "♡ 收藏");
                btnCollect.setTextColor(isFav ? 0xFFFF6B6B : 0xFFFFFFFF);
            }
        } else {
            btnText.setText(isFav ? "♥ 已收藏" : "♡ 收藏");
            btnText.setTextColor(isFav ? 0xFFFF6B6B : 0xFFFFFFFF);
        }
    }

    // 更新历史按钮显示
    private void updateHistoryButton() {
        // Shows "continue episode N (mm:ss)" only when the history for this id has a resume point;
        // otherwise the button is hidden.
        if (historyManager == null)
            return;
        PlaybackHistoryManager.HistoryEntry history = historyManager.getHistory(videoId);
        if (history != null && historyManager.hasResumePoint(videoId)) {
            long position = history.position;
            // Position is in milliseconds. For example, 125000 gives 2 minutes and 5 seconds,
            // shown as "02:05".
            long minutes = position / 60000;
            long seconds = (position % 60000) / 1000;
            String timeStr = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);

            // The stored index is 0-based, so 1 is added for display.
            String buttonText = "🕐 继续 第" + (history.episodeIndex + 1) + "集 (" + timeStr + ")";

            // 尝试直接设置文本
            if (btnHistory instanceof TextView) {
                btnHistory.setText(buttonText);
            }
            btnHistory.setVisibility(View.VISIBLE);
        } else {
            btnHistory.setVisibility(View.GONE);
        }
    }

    // 从历史记录继续播放
    private void resumeFromHistory() {
        // Resumes the stored episode index at the stored position, but on the currently selected
        // source, not on the source that was used before. The player extras are built the same way
        // as in startPlayer, except that resume_position is always passed.
        PlaybackHistoryManager.HistoryEntry history = historyManager.getHistory(videoId);
        if (history == null) {
            Toast.makeText(this, "无播放记录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 播放对应集数
        if (currentSourceIndex >= allPlayUrls.size())
            return;

        // Before data arrives the index guard above returns silently, so the resume button does
        // nothing until parsing is done.
        List<String> urls = allPlayUrls.get(currentSourceIndex);
        List<String> names = allEpisodeNames.get(currentSourceIndex);
        // An index beyond the current source's length, for example a shorter source, is rejected
        // with a toast instead of falling back.
        int episodeIndex = history.episodeIndex;

        if (episodeIndex < 0 || episodeIndex >= urls.size()) {
            Toast.makeText(this, "播放记录无效", Toast.LENGTH_SHORT).show();
            return;
        }

        String url = urls.get(episodeIndex);
        String epName = names.get(episodeIndex);

        if (url.isEmpty()) {
            Toast.makeText(this, "播放地址无效", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建各源该集的 URL 列表
        ArrayList<String> sourceUrls = new ArrayList<>();
        for (int i = 0; i < allPlayUrls.size(); i++) {
            List<String> currentSrcUrls = allPlayUrls.get(i);
            if (episodeIndex < currentSrcUrls.size()) {
                sourceUrls.add(currentSrcUrls.get(episodeIndex));
            } else {
                sourceUrls.add("");
            }
        }

        // 启动播放器
        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", videoName + " - " + epName);
        intent.putExtra("vod_id", videoId);
        intent.putExtra("vod_name", videoName);
        intent.putExtra("vod_pic", videoPic);
        intent.putExtra("vod_remarks", vodRemarks);
        intent.putExtra("type_id", typeId);
        intent.putExtra("episode_index", episodeIndex);
        intent.putExtra("episode_name", epName);
        intent.putExtra("resume_position", history.position);

        // 传递源信息
        intent.putStringArrayListExtra("source_names", new ArrayList<>(sourceNames));
        intent.putStringArrayListExtra("source_urls", sourceUrls);
        intent.putExtra("current_source_index", currentSourceIndex);

        // 传递集列表
        intent.putStringArrayListExtra("episode_list_urls", new ArrayList<>(urls));
        intent.putStringArrayListExtra("episode_list_names", new ArrayList<>(names));
        // 各线路的完整集列表，播放器切换线路或集数时据此重建
        intent.putExtra("all_play_urls", new ArrayList<>(allPlayUrls));
        intent.putExtra("all_episode_names", new ArrayList<>(allEpisodeNames));

        startActivity(intent);
    }

    /**
     * Posts to the main thread itself, so it can be called from the fetch thread, from callbacks
     * or from the UI.
     */
    private void showError(String msg) {
        mainHandler.post(() -> {
            progressLoading.setVisibility(View.GONE);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        });
    }

    // Helper for priority
    private int getSourcePriority(String sourceName, String url) {
        // Scores a source by case-insensitive substrings of its name, and for some groups its
        // first URL: 100, 80 or 10, otherwise 50. The checks run in that order, so a name matching
        // several groups gets the first one's score. For example, "mt-ik" scores 100.
        String name = sourceName != null ? sourceName.toLowerCase() : "";
        String u = url != null ? url.toLowerCase() : "";

        // 1. MT / Maotai (Priority: 100)
        if (name.contains("mt") || name.contains("maotai") || name.contains("茅台") ||
                name.contains("秒播") || name.contains("极速") ||
                u.contains("mtm3u8") || u.contains("maotai") || u.contains("xluuss")) {
            return 100;
        }

        // 2. YZ / Youzhi / XL / XinLang (Priority: 80)
        if (name.contains("yz") || name.contains("优质") ||
                name.contains("xl") || name.contains("新浪") ||
                name.contains("hn") || name.contains("红牛") ||
                name.contains("lz") || name.contains("量子") ||
                name.contains("sn") || name.contains("索尼") ||
                name.contains("wj") || name.contains("万佳")) {
            // This group looks only at the name, never the URL.
            return 80;
        }

        // 3. IK / Ikun (Priority: 10)
        if (name.contains("ik") || name.contains("ikun") || u.contains("ikun") || u.contains("ikzy")) {
            // Only reached when neither higher group matched, so the low score applies just to
            // sources with no better marker.
            return 10;
        }

        // Default priority
        return 50;
    }

    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        // A Back key press finishes this screen directly on key-down and consumes the event, so
        // the matching key-up is not passed on either.
        if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}

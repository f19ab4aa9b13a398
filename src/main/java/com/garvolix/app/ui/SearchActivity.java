/*
 * Runs a video search screen that takes input from an on-screen key grid, the system input method
 * or a phone through remote input. Each non-empty text change schedules a search 300 ms later,
 * while explicit search actions run at once and record the term in history. onCreate binds views,
 * builds adapters and wires listeners, then applies the stored keyboard mode, which on TV swaps
 * the result list between a horizontal row and a three-column grid. performSearch and
 * loadMoreResults share searchRequestId, currentKeyword, currentPage, isLoadingMore and
 * hasMoreData: a new search takes a fresh id and resets paging, and any reply whose id no longer
 * matches is dropped. A scroll listener pulls further pages near the end of the list, and D-pad
 * key listeners move focus between the search box, the mode button, the results and the hot
 * ranking list.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.adapter.HotRankAdapter;
import com.garvolix.app.adapter.KeyboardAdapter;
import com.garvolix.app.adapter.SearchHistoryAdapter;
import com.garvolix.app.adapter.SearchResultAdapter;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.server.RemoteInputServer;
import com.garvolix.app.util.DeviceUtils;
import com.garvolix.app.util.RemoteInputHelper;
import com.garvolix.app.util.SearchHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * SearchActivity —— 搜索页
 * 支持内置键盘与系统输入法切换、搜索历史、防抖搜索、无限滚动分页加载
 */
public class SearchActivity extends AppCompatActivity {

    // ==================== 视图组件 ====================

    private EditText etSearch;                          // 搜索输入框
    private RecyclerView rvHistory;                     // 搜索历史列表
    private RecyclerView rvResults;                     // 搜索结果列表
    private RecyclerView rvHotRank;                     // 热门排行列表
    private RecyclerView rvKeyboard;                    // 虚拟键盘网格
    private Button btnClearHistory;                     // 清空历史按钮
    private TextView tvResultTitle;                     // 结果标题（显示搜索词）
    private ProgressBar pbSearchLoading;                // 搜索中进度指示
    private ImageView ivSearchIcon;                     // 搜索图标

    // ==================== 虚拟键盘相关视图 ====================

    private View keyboardContainer;                     // 键盘容器
    private View btnQrCode;                             // 二维码输入按钮
    private TextView btnToggleKeyboard;                 // 键盘模式切换按钮
    private View btnToggleKeyboardBottom;               // 底部浮动切换按钮

    // ==================== 适配器 ====================

    private KeyboardAdapter keyboardAdapter;            // 键盘适配器
    private SearchHistoryAdapter historyAdapter;        // 搜索历史适配器
    private SearchResultAdapter resultAdapter;          // 搜索结果适配器
    private HotRankAdapter hotRankAdapter;              // 热门排行适配器

    // ==================== 网络与数据 ====================

    private CMSApiService apiService;                   // CMS接口服务
    private SearchHistoryManager historyManager;        // 搜索历史管理器

    // ==================== 防抖搜索 ====================

    private Handler searchHandler = new Handler(Looper.getMainLooper()); // 主线程Handler，用于防抖搜索
    private Runnable searchRunnable;                    // 防抖搜索任务
    /**
     * Only performSearch and the empty-text branch of the TextWatcher increment it;
     * loadMoreResults reads it without changing it, so a page request stays valid until the next
     * new search or clear.
     */
    private int searchRequestId = 0;                    // 搜索请求ID，用于丢弃过期结果

    // ==================== 分页加载 ====================

    private int currentPage = 1;                        // 当前页码
    private boolean isLoadingMore = false;              // 是否正在加载下一页
    private String currentKeyword = "";                 // 当前搜索关键词
    /**
     * Set false only when a page comes back empty, which stops the scroll listener from asking for
     * more until performSearch resets it.
     */
    private boolean hasMoreData = true;                 // 是否还有更多数据

    // ==================== 布局管理器 ====================

    private LinearLayoutManager resultLayoutManager;    // 搜索结果布局管理器（用于分页加载监听）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtils.applyDeviceOrientation(this, false);
        setContentView(R.layout.activity_search);

        // Order matters: initViews fills the view fields every later step uses, and
        // applyKeyboardMode runs after initAdapters because in TV mode it replaces the result
        // layout manager that initAdapters installed.
        initViews();
        initAdapters();
        setupListeners();
        applyKeyboardMode();
        // Runs last so the history and hot-ranking adapters already exist when their data is set.
        loadInitialData();
    }

    /**
     * 绑定视图组件
     */
    private void initViews() {
        etSearch = findViewById(R.id.et_search);
        rvHistory = findViewById(R.id.rv_history);
        rvResults = findViewById(R.id.rv_results);
        rvHotRank = findViewById(R.id.rv_hot_rank);
        rvKeyboard = findViewById(R.id.rv_keyboard);
        btnClearHistory = findViewById(R.id.btn_clear_history);
        tvResultTitle = findViewById(R.id.tv_result_title);
        pbSearchLoading = findViewById(R.id.pb_search_loading);
        ivSearchIcon = findViewById(R.id.iv_search_icon);
        keyboardContainer = findViewById(R.id.ll_keyboard_container);
        ImageButton btnBack = findViewById(R.id.btn_back);
        btnQrCode = findViewById(R.id.btn_qr_code);
        btnToggleKeyboard = findViewById(R.id.btn_toggle_keyboard);
        btnToggleKeyboardBottom = findViewById(R.id.btn_toggle_keyboard_bottom);

        btnBack.setOnClickListener(v -> finish());
        apiService = CMSApiService.getInstance(this);
        historyManager = new SearchHistoryManager(this);
    }

    /**
     * 应用键盘模式
     */
    private void applyKeyboardMode() {
        // On phones the method returns here, so the stored mode is ignored and the three-column
        // grid from initAdapters stays in place.
        if (!DeviceUtils.isTV(this)) {
            // Mobile: always use system keyboard, hide TV keyboard
            keyboardContainer.setVisibility(View.GONE);
            if (btnToggleKeyboard != null) btnToggleKeyboard.setVisibility(View.GONE);
            // Phones keep touch-mode focus so a tap on the box can raise the system input method.
            etSearch.setFocusableInTouchMode(true);
            return;
        }

        android.content.SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // Any stored value other than "system", including a missing key, is treated as built-in
        // mode.
        String mode = prefs.getString("search_keyboard_mode", "builtin");

        if ("system".equals(mode)) {
            // 系统输入法模式：隐藏内置键盘，使用 EditText 获取焦点以唤起输入法
            keyboardContainer.setVisibility(View.GONE);
            if (btnToggleKeyboard != null) {
                btnToggleKeyboard.setText("\u2328\uFE0F 切回内置键盘");
                btnToggleKeyboard.setVisibility(View.VISIBLE);
            }
            etSearch.setFocusableInTouchMode(true);
            // IME_ACTION_SEARCH asks the input method for a search action key, which the editor
            // action listener below handles.
            etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

            // 系统输入法模式下，结果列表使用 GridLayout
            resultLayoutManager = new GridLayoutManager(this, 3);
            rvResults.setLayoutManager(resultLayoutManager);
        } else {
            // 内置键盘模式：显示内置键盘，禁止 EditText 在触摸模式下获取焦点
            keyboardContainer.setVisibility(View.VISIBLE);
            if (btnToggleKeyboard != null) {
                btnToggleKeyboard.setVisibility(View.GONE);
            }
            // Without touch-mode focus the box doesn't take focus on a tap, so characters come
            // from the key grid instead.
            etSearch.setFocusableInTouchMode(false);
            resultLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rvResults.setLayoutManager(resultLayoutManager);
            // 强制收起系统输入法
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        }
    }

    /**
     * 切换键盘模式：内置键盘 ↔ 系统输入法
     */
    private void toggleKeyboardMode() {
        android.content.SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        String currentMode = prefs.getString("search_keyboard_mode", "builtin");
        // Flips between the two values; any value other than "system" becomes "system".
        String newMode = "system".equals(currentMode) ? "builtin" : "system";
        // apply() updates the in-memory preferences at once, so applyKeyboardMode on the next line
        // already reads newMode even though the disk write happens later.
        prefs.edit().putString("search_keyboard_mode", newMode).apply();
        applyKeyboardMode();
        Toast.makeText(this, "已切换为: " + ("system".equals(newMode) ? "系统输入法 (Gboard)" : "内置遥控键盘"), Toast.LENGTH_SHORT).show();
        
        if ("system".equals(newMode)) {
            // Focus is requested first because showSoftInput works on the focused view.
            etSearch.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            // Handing focus to the key grid lets the remote's D-pad move over the keys straight
            // away.
            if (rvKeyboard != null) rvKeyboard.requestFocus();
        }
    }

    /**
     * 初始化适配器并配置 RecyclerView
     */
    private void initAdapters() {
        // 键盘适配器（GridLayout 10 列）
        keyboardAdapter = new KeyboardAdapter();
        rvKeyboard.setLayoutManager(new GridLayoutManager(this, 10));
        rvKeyboard.setAdapter(keyboardAdapter);

        // 搜索历史适配器（GridLayout 2 列）
        historyAdapter = new SearchHistoryAdapter();
        rvHistory.setLayoutManager(new GridLayoutManager(this, 2));
        rvHistory.setAdapter(historyAdapter);

        // 搜索结果适配器（TV / 手机差异化布局）
        resultAdapter = new SearchResultAdapter();
        if (DeviceUtils.isTV(this)) {
            // TV starts with a horizontal row, the same manager built-in mode installs;
            // applyKeyboardMode may swap it for a grid right after.
            resultLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        } else {
            resultLayoutManager = new GridLayoutManager(this, 3);
        }
        rvResults.setLayoutManager(resultLayoutManager);
        rvResults.setHasFixedSize(true);
        rvResults.setAdapter(resultAdapter);

        // 添加滚动监听，实现分页加载
        rvResults.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 最后一个可见项的位置
                int lastVisiblePosition = resultLayoutManager.findLastVisibleItemPosition();
                // resultLayoutManager is read from the field on every call, so the listener
                // follows whichever manager applyKeyboardMode installed last.
                int totalItemCount = resultAdapter.getItemCount();

                // 当滚动到倒数第5个项目时，加载下一页
                if (!isLoadingMore && hasMoreData && totalItemCount >= 10 &&
                    lastVisiblePosition >= totalItemCount - 5 && !currentKeyword.isEmpty()) {
                    // Fires only when no page is in flight, more data is expected, the list holds
                    // at least 10 items and a keyword is set; with 20 items and the last visible
                    // at position 15, 15 >= 20 - 5 triggers the next page. onScrolled runs many
                    // times per scroll, so isLoadingMore keeps one page from being requested
                    // twice.
                    loadMoreResults();
                }
            }
        });

        // 热门排行适配器（LinearLayoutManager）
        hotRankAdapter = new HotRankAdapter();
        rvHotRank.setLayoutManager(new LinearLayoutManager(this));
        rvHotRank.setAdapter(hotRankAdapter);

        // 布局刷新后保持焦点
        rvResults.setPreserveFocusAfterLayout(true);
    }

    /**
     * 设置各适配器的交互监听
     */
    private void setupListeners() {
        // 键盘按键监听
        keyboardAdapter.setOnKeyClickListener(key -> {
            // Every branch below that calls setText also fires the TextWatcher, so typing on the
            // grid schedules a debounced search just as the system input method does.
            String currentText = etSearch.getText().toString();
            switch (key) {
                // Removes the last character and does nothing when the box is empty; the selection
                // call keeps the cursor at the end after the text is replaced.
                case "\u232B":
                    if (currentText.length() > 0) {
                        etSearch.setText(currentText.substring(0, currentText.length() - 1));
                        etSearch.setSelection(etSearch.getText().length());
                    }
                    break;
                // The search key cancels any pending debounce, records the trimmed term and
                // reloads the history list from the manager, then searches with autoFocus so the
                // first result takes focus; a blank box does nothing.
                case "\uD83D\uDD0D":
                    // 立即执行搜索前，取消可能正在防抖的搜索任务
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }
                    String keyword = etSearch.getText().toString().trim();
                    if (!keyword.isEmpty()) {
                        historyManager.addHistory(keyword);
                        historyAdapter.setHistoryList(historyManager.getHistory());
                        performSearch(keyword, true);
                    }
                    break;
                // Clearing fires the TextWatcher's empty branch, which empties the results and
                // retires any in-flight search.
                case "CLR":
                    etSearch.setText("");
                    break;
                // The TextWatcher trims a trailing space, so "ab " still searches "ab" until
                // another character follows.
                case "\u2423":
                    etSearch.setText(currentText + " ");
                    etSearch.setSelection(etSearch.getText().length());
                    break;
                // Any other key's label is appended as given.
                default:
                    etSearch.setText(currentText + key);
                    etSearch.setSelection(etSearch.getText().length());
                    break;
            }
        });

        // 历史标签点击监听
        historyAdapter.setOnHistoryClickListener(keyword -> {
            // 立刻取消之前的防抖搜索
            if (searchRunnable != null) {
                searchHandler.removeCallbacks(searchRunnable);
            }
            // A history tap searches at once with autoFocus but, unlike the search key, doesn't
            // add the term to history again.
            etSearch.setText(keyword);
            etSearch.setSelection(keyword.length());
            performSearch(keyword, true);
        });

        // 搜索结果点击监听
        resultAdapter.setOnResultClickListener((video, position) -> openVideoDetail(video));

        // 热门排行点击监听
        hotRankAdapter.setOnHotRankClickListener(video -> openVideoDetail(video));

        // 清空搜索历史
        btnClearHistory.setOnClickListener(v -> clearSearchHistory());

        // 二维码按钮：打开远程输入，供手机扫码输入
        if (btnQrCode != null) {
            btnQrCode.setOnClickListener(v -> showQrInput());
        }

        // 搜索输入框文字变化监听（带防抖）
        etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Each change cancels the previous pending search, so only the last text within
                // 300 ms is searched; typing "a", "b", "c" 100 ms apart gives one search for "abc"
                // about 300 ms after the "c".
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                String keyword = s.toString().trim();
                // Whitespace-only text counts as empty: the results are cleared, the title shows a
                // zero count, the spinner is hidden and phones switch back to suggestions.
                if (keyword.isEmpty()) {
                    searchRequestId++;  // 递增请求ID，丢弃之后可能返回的旧结果
                    resultAdapter.setVideos(new ArrayList<>());
                    tvResultTitle.setText("\u641C\u7D22\u7ED3\u679C (0)");
                    showSearchLoading(false);
                    updateSearchLayout(false);
                    return;
                }
                updateSearchLayout(true);
                // The lambda captures the trimmed keyword as it is now; the debounced search
                // passes autoFocus false so focus stays in the box while typing, and it leaves
                // history alone.
                searchRunnable = () -> performSearch(keyword, false);
                searchHandler.postDelayed(searchRunnable, 300);
            }
        });

        // 键盘模式切换按钮：拦截方向键切换焦点
        if (btnToggleKeyboard != null) {
            btnToggleKeyboard.setOnClickListener(v -> toggleKeyboardMode());
            // Handles only key-down: LEFT always returns to the search box, DOWN goes to hot
            // ranking only when it has items, and any other key returns false so the framework's
            // own focus search runs.
            btnToggleKeyboard.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        etSearch.requestFocus();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && hotRankAdapter.getItemCount() > 0) {
                        rvHotRank.requestFocus();
                        return true;
                    }
                }
                return false;
            });
            // Focus is shown by black text and a 5% scale-up, undone on blur by restoring
            // 0xFF00D4FF and a scale of 1.
            btnToggleKeyboard.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    btnToggleKeyboard.setTextColor(0xFF000000);
                    btnToggleKeyboard.setScaleX(1.05f);
                    btnToggleKeyboard.setScaleY(1.05f);
                } else {
                    // 恢复原本的主题色
                    btnToggleKeyboard.setTextColor(0xFF00D4FF);
                    btnToggleKeyboard.setScaleX(1.0f);
                    btnToggleKeyboard.setScaleY(1.0f);
                }
            });
        }

        // 底部浮动切换按钮
        if (btnToggleKeyboardBottom != null) {
            // Both toggle buttons call toggleKeyboardMode, so they always flip the same stored
            // preference.
            btnToggleKeyboardBottom.setOnClickListener(v -> toggleKeyboardMode());
        }

        // 搜索输入框按键拦截：处理 D-Pad 方向键切换焦点
        etSearch.setOnKeyListener((v, keyCode, event) -> {
            // Key-up events and unhandled keys return false, which leaves default handling and
            // typing untouched.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            
            // D-Pad RIGHT (22): 尝试聚焦到切换键盘按钮
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // The mode button is GONE on phones and in built-in mode, so RIGHT then falls
                // through to default focus movement.
                if (btnToggleKeyboard != null && btnToggleKeyboard.getVisibility() == View.VISIBLE) {
                    btnToggleKeyboard.requestFocus();
                    return true;
                }
            }
            
            // D-Pad DOWN (20): 尝试聚焦到搜索结果列表
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // DOWN prefers the results list and falls back to hot ranking; when both are empty
                // it returns false.
                if (resultAdapter.getItemCount() > 0) {
                    rvResults.requestFocus();
                    return true;
                } else if (hotRankAdapter.getItemCount() > 0) {
                    rvHotRank.requestFocus();
                    return true;
                }
            }
            
            return false;
        });

        // 搜索框获取焦点/点击：根据键盘模式决定是否弹出系统输入法
        etSearch.setOnClickListener(v -> {
            // The mode is read on every tap because toggleKeyboardMode can change it while the
            // screen is open.
            android.content.SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
            String mode = prefs.getString("search_keyboard_mode", "builtin");
            // Mobile always shows keyboard; TV only in system mode
            if (!DeviceUtils.isTV(this) || "system".equals(mode)) {
                etSearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        
        // Applies the same rule when focus arrives by D-pad, so in system mode the input method
        // appears without a tap.
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                android.content.SharedPreferences prefs = getSharedPreferences("app_settings", Context.MODE_PRIVATE);
                String mode = prefs.getString("search_keyboard_mode", "builtin");
                if (!DeviceUtils.isTV(this) || "system".equals(mode)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // 处理键盘 "搜索" 按钮
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Accepts the IME search or done action, or an Enter key-down from a hardware keyboard
            // or remote, where event is non-null.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                String keyword = etSearch.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    // 取消防抖直接执行
                    if (searchRunnable != null) {
                        searchHandler.removeCallbacks(searchRunnable);
                    }
                    // Works like the key grid's search key: history is updated and the search runs
                    // with autoFocus.
                    historyManager.addHistory(keyword);
                    historyAdapter.setHistoryList(historyManager.getHistory());
                    performSearch(keyword, true);
                }
                // 收起输入法
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                
                // 搜索后如果有结果，自动跳转到结果列表
                if (resultAdapter.getItemCount() > 0) {
                    // The count checked here is what the list already holds, because performSearch
                    // replies asynchronously; its own autoFocus moves focus once new results
                    // arrive.
                    rvResults.requestFocus();
                }
                // Returning true consumes these actions, even when the keyword is blank.
                return true;
            }
            return false;
        });
    }

    /**
     * 手机端在搜索结果与搜索建议之间切换显示，TV 端不处理
     */
    private void updateSearchLayout(boolean isSearching) {
        // On TV the containers are left as they are; on phones both are looked up by id on every
        // call, and nothing changes if either is missing.
        if (!DeviceUtils.isTV(this)) {
            View resultsContainer = findViewById(R.id.ll_results_container);
            View suggestionsContainer = findViewById(R.id.ll_suggestions_container);
            if (resultsContainer != null && suggestionsContainer != null) {
                if (isSearching) {
                    resultsContainer.setVisibility(View.VISIBLE);
                    suggestionsContainer.setVisibility(View.GONE);
                } else {
                    resultsContainer.setVisibility(View.GONE);
                    suggestionsContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        // 加载搜索历史
        historyAdapter.setHistoryList(historyManager.getHistory());
        // 加载热门排行
        loadHotRanking("movie");
        // 默认页面状态 (搜索未执行时)
        updateSearchLayout(false);
    }

    /**
     * 加载热门排行
     */
    private void loadHotRanking(String type) {
        // The hot parameter takes the type passed in, here only "movie"; the two numbers after
        // params go to getVideos unchanged.
        String params = "?ac=hot&hot=" + type;
        apiService.getVideos(params, 1, 10, new CMSApiService.ApiCallback<List<VideoBean>>() {
            @Override
            public void onSuccess(List<VideoBean> data) {
                hotRankAdapter.setVideoList(data);
            }

            // On error the hot list keeps what it held, empty at start, and D-pad DOWN then skips
            // it because its item count is zero.
            @Override
            public void onError(String error) {
                // ignore
            }
        });
    }

    /**
     * 执行搜索操作
     */
    private void performSearch(String keyword, final boolean autoFocus) {
        // Null or blank keywords return before any state changes, so the previous results and
        // request id stay.
        if (keyword == null || keyword.trim().isEmpty()) return;
        keyword = keyword.trim();

        updateSearchLayout(true);

        // Pre-incrementing gives this search its own id; if "a" takes id 1 and "ab" takes id 2
        // before the first reply arrives, that reply sees 1 != 2 and is dropped.
        final int currentRequestId = ++searchRequestId;
        showSearchLoading(true);
        tvResultTitle.setText("\u641C\u7D22: " + keyword);

        // 重置分页状态
        currentKeyword = keyword;
        currentPage = 1;
        isLoadingMore = false;
        hasMoreData = true;

        apiService.searchVideos(keyword, currentPage, new CMSApiService.ApiCallback<List<VideoBean>>() {
            @Override
            public void onSuccess(List<VideoBean> data) {
                // Stale replies return before touching the spinner, so the newest search keeps
                // control of the loading state.
                if (currentRequestId != searchRequestId) return;
                showSearchLoading(false);
                // setVideos replaces the whole list, while loadMoreResults appends to it.
                resultAdapter.setVideos(data);
                tvResultTitle.setText("\u641C\u7D22\u7ED3\u679C (" + data.size() + ")");

                // 仅在主动搜索时，才把焦点转给结果第一位，方便遥控操作
                if (autoFocus && !data.isEmpty()) {
                    // Posting waits until the RecyclerView has laid out the new items, so
                    // getChildAt(0), the first attached child, exists to take focus.
                    rvResults.post(() -> {
                        View firstChild = rvResults.getChildAt(0);
                        if (firstChild != null) {
                            firstChild.requestFocus();
                        }
                    });
                }
            }

            @Override
            public void onError(String error) {
                if (currentRequestId != searchRequestId) return;
                showSearchLoading(false);
                // On error the earlier results stay in the list; only the title and spinner
                // change.
                tvResultTitle.setText("\u641C\u7D22\u5931\u8D25");
            }
        });
    }

    /**
     * One of the search icon and the progress bar is visible and the other is gone, depending on
     * loading.
     */
    private void showSearchLoading(boolean loading) {
        if (loading) {
            ivSearchIcon.setVisibility(View.GONE);
            pbSearchLoading.setVisibility(View.VISIBLE);
        } else {
            pbSearchLoading.setVisibility(View.GONE);
            ivSearchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 加载下一页搜索结果
     */
    private void loadMoreResults() {
        // Guards against overlapping page requests and paging without a keyword, on top of the
        // scroll listener's own checks.
        if (isLoadingMore || currentKeyword.isEmpty()) return;

        // The flag is set and the page advanced before the request. Both callbacks clear the flag
        // so paging can resume; a failure steps the page back so the retry asks for it again.
        // A newer search takes a new id, and this page's answer is then dropped.
        isLoadingMore = true;
        currentPage++;
        // The id is read, not incremented, so a page request doesn't invalidate the search it
        // extends.
        final int currentRequestId = searchRequestId;

        apiService.searchVideos(currentKeyword, currentPage, new CMSApiService.ApiCallback<List<VideoBean>>() {
            @Override
            public void onSuccess(List<VideoBean> data) {
                if (currentRequestId != searchRequestId) return;
                isLoadingMore = false;
                // An empty page ends paging for this keyword; isLoadingMore is cleared first, so
                // both branches leave it false.
                if (!data.isEmpty()) {
                    // 保存当前焦点位置
                    View focusedChild = rvResults.getFocusedChild();
                    // Focus is recorded before addVideos because appending can rebind views; the
                    // saved adapter position is refocused after layout through post.
                    int focusedPosition = -1;
                    if (focusedChild != null) {
                        focusedPosition = rvResults.getChildAdapterPosition(focusedChild);
                    }

                    resultAdapter.addVideos(data);
                    // The title shows the running total, so 20 items plus a page of 10 gives 30.
                    tvResultTitle.setText("\u641C\u7D22\u7ED3\u679C (" + resultAdapter.getItemCount() + ")");

                    // 恢复焦点位置
                    if (focusedPosition >= 0) {
                        final int targetPosition = focusedPosition;
                        rvResults.post(() -> {
                            // holder is null when that position isn't attached after layout, and
                            // focus is then left as it is.
                            RecyclerView.ViewHolder holder = rvResults.findViewHolderForAdapterPosition(targetPosition);
                            if (holder != null && holder.itemView != null) {
                                holder.itemView.requestFocus();
                            }
                        });
                    }
                } else {
                    // 无更多数据
                    hasMoreData = false;
                }
            }

            @Override
            public void onError(String error) {
                if (currentRequestId != searchRequestId) return;
                isLoadingMore = false;
                currentPage--;
            }
        });
    }

    /**
     * 打开视频详情页
     */
    private void openVideoDetail(VideoBean video) {
        // The video's name is also stored as a history term, then the detail screen gets its id,
        // name and picture as extras.
        historyManager.addHistory(video.getVodName());
        Intent intent = new Intent(this, VideoDetailActivity.class);
        intent.putExtra("video_id", video.getVodId());
        intent.putExtra("video_name", video.getVodName());
        intent.putExtra("video_pic", video.getVodPic());
        startActivity(intent);
    }

    /**
     * 清空搜索历史记录
     */
    private void clearSearchHistory() {
        // The adapter is reloaded from the manager so the shown list matches what is stored after
        // clearing.
        historyManager.clearHistory();
        historyAdapter.setHistoryList(historyManager.getHistory());
    }

    /**
     * 显示远程输入，手机扫码输入
     */
    private void showQrInput() {
        RemoteInputHelper.showRemoteInput(this, new RemoteInputServer.OnInputListener() {
            @Override
            public void onTextReceived(String text) {
                // Remote text replaces the whole box and, through the TextWatcher, schedules a
                // debounced search; the cursor is moved to the end.
                etSearch.setText(text);
                etSearch.setSelection(etSearch.getText().length());
            }

            @Override
            public void onCommand(String command) {
                // Only the "ENTER" command acts, doing what the search key does; other commands
                // are ignored.
                if ("ENTER".equals(command)) {
                    String keyword = etSearch.getText().toString().trim();
                    if (!keyword.isEmpty()) {
                        historyManager.addHistory(keyword);
                        historyAdapter.setHistoryList(historyManager.getHistory());
                        performSearch(keyword, true);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending debounce keeps a search from starting after the screen is
        // destroyed.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }

    // 记录上次按返回键的时间
    private long lastBackPressTime = 0;
    /**
     * In milliseconds, compared against differences of System.currentTimeMillis().
     */
    private static final int BACK_PRESS_INTERVAL = 2000; // 2秒内连续按两次返回才退出

    @Override
    public void onBackPressed() {
        if (DeviceUtils.isTV(this)) {
            // TV版：需要按两次返回键才退出
            long currentTime = System.currentTimeMillis();
            // With a first press at 10000 ms, a second at 11500 ms gives 1500 < 2000 and leaves; a
            // second at 12500 ms gives 2500, which shows the hint again and restarts the window.
            if (currentTime - lastBackPressTime < BACK_PRESS_INTERVAL) {
                // 2秒内连续按两次，退出
                super.onBackPressed();
            } else {
                // 第一次按返回键，显示提示
                lastBackPressTime = currentTime;
                Toast.makeText(SearchActivity.this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 移动端：直接退出
            super.onBackPressed();
        }
    }
}

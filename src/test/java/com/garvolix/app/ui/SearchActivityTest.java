/*
 * Drives SearchActivity in a landscape TV configuration against the CmsServer that TestEnv.setUp
 * returns. It covers the built-in keyboard, the debounced typing search, remote text over a
 * WebSocket, keyboard-mode persistence, history limits and result paging. Helpers read the
 * attached RecyclerView rows and the search box. They also count server requests whose path
 * contains wd=, so each test can check how many searches it caused.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.util.SearchHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 搜索页（TV：内置键盘） */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SearchActivityTest {
    private CmsServer server;
    private SearchActivity activity;
    private long searchesBefore;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        // Leanback is switched on before the activity is built, so it comes up with the built-in
        // keyboard. The last part of toggleButtonsSwitchAndKeepTheKeyboardMode shows that without
        // leanback the keyboard controls are hidden.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // searches() subtracts searchesBefore, which is still 0 here, so this stores the raw count
        // of searches made while the activity was being created; later calls exclude them.
        searchesBefore = searches();
    }

    /**
     * Clicks keys by their label, in order, looking only at rows currently attached to the
     * keyboard list. If a label matched twice, the last match would be clicked. If no row matches,
     * found stays null and performClick throws NullPointerException, failing the test.
     */
    private void press(String... keys) {
        RecyclerView rv = activity.findViewById(R.id.rv_keyboard);
        for (String key : keys) {
            View found = null;
            for (int i = 0; i < rv.getChildCount(); i++) {
                if (key.equals(((TextView) rv.getChildAt(i)).getText().toString())) found = rv.getChildAt(i);
            }
            found.performClick();
        }
    }

    /**
     * Returns the text of the given child view for each attached row only, so rows scrolled out of
     * view are not included.
     */
    private List<String> shown(int listId, int textId) {
        RecyclerView rv = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private String box() {
        return ((EditText) activity.findViewById(R.id.et_search)).getText().toString();
    }

    /**
     * A request counts as a search when its path contains wd=. The baseline from setUp is
     * subtracted.
     */
    private long searches() {
        return server.requests().stream().filter(r -> r.path.contains("wd=")).count() - searchesBefore;
    }

    @Test
    public void builtInKeyboardSearchShowsMatchesRecordsHistoryAndOpensDetail() {
        // The hot ranking loads asynchronously, so the test waits until at least three rows are
        // attached before checking their order.
        TestEnv.waitFor(() -> shown(R.id.rv_hot_rank, R.id.tv_title).size() >= 3);
        assertEquals(Arrays.asList("量子边境", "铁拳风暴", "开心旅馆"), shown(R.id.rv_hot_rank, R.id.tv_title).subList(0, 3));

        // Types the letters one key at a time; the last key submits the search.
        press("Q", "I", "N", "G", "Y", "U", "N", "\uD83D\uDD0D");
        TestEnv.waitFor(() -> shown(R.id.rv_results, R.id.tv_title).equals(Collections.singletonList("青云志异")));
        assertEquals("QINGYUN", box());
        // TV 上结果与历史/热门同时显示：第一张海报完整落在结果列表里
        RecyclerView results = activity.findViewById(R.id.rv_results);
        // Requires the first result's bottom edge to lie within the list's height, so the whole
        // poster is visible.
        assertTrue(results.getChildAt(0).getBottom() <= results.getHeight());
        // The submitted keyword becomes the only history entry.
        assertEquals(Collections.singletonList("QINGYUN"), shown(R.id.rv_history, R.id.tv_history));

        // Clicking a result starts VideoDetailActivity with the id and name the server gave for
        // that result.
        results.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("video_id", 0));
        assertEquals("青云志异", next.getStringExtra("video_name"));

        // Clearing empties both the shown history list and what SearchHistoryManager has stored.
        activity.findViewById(R.id.btn_clear_history).performClick();
        TestEnv.waitFor(() -> shown(R.id.rv_history, R.id.tv_history).isEmpty());
        assertTrue(new SearchHistoryManager(activity).getHistory().isEmpty());
    }

    @Test
    public void keysEditTheBoxAndTypingSearchesOnceAfterThePause() {
        // The space key appends a blank, giving "AB "; the next key erases one character, giving
        // "AB".
        press("A", "B", "\u2423");
        assertEquals("AB ", box());
        press("\u232B");
        assertEquals("AB", box());
        press("CLR", "\u2423", "\uD83D\uDD0D");
        assertEquals(" ", box());
        // CLR, then space, then submit leaves a single blank in the box. Even 400 ms of idle
        // looper time produces no request, so a blank keyword is never searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, searches());

        // Seven keystrokes arrive with no looper time between them. At 299 ms there is still no
        // request; at 300 ms there is exactly one, so the keystrokes collapse into a single
        // delayed search.
        press("CLR", "X", "I", "N", "G", "H", "A", "I");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, searches());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        TestEnv.waitFor(() -> shown(R.id.rv_results, R.id.tv_title).equals(Collections.singletonList("星海拾光")));
        assertEquals(1, searches());
        // The delayed search sends the typed keyword and asks for page 1.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.contains("wd=XINGHAI&pg=1")));
    }

    @Test
    public void phoneRemoteTextFillsTheBoxAndEnterSearches() {
        activity.findViewById(R.id.btn_qr_code).performClick();
        new OkHttpClient().newWebSocket(new Request.Builder().url("ws://localhost:8888/ws").build(), new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, Response response) {
                ws.send("TEXT:星海");
                ws.send("CMD:ENTER");
            }
        });
        TestEnv.waitFor(() -> shown(R.id.rv_results, R.id.tv_title).equals(Collections.singletonList("星海拾光")));
        // The remote text replaces the box contents, and the submitted keyword enters history just
        // as with a keyboard search.
        assertEquals("星海", box());
        assertEquals(Collections.singletonList("星海"), shown(R.id.rv_history, R.id.tv_history));
    }

    @Test
    public void toggleButtonsSwitchAndKeepTheKeyboardMode() {
        // On TV the built-in keyboard starts visible and the top toggle starts hidden.
        View keyboard = activity.findViewById(R.id.ll_keyboard_container);
        View toggle = activity.findViewById(R.id.btn_toggle_keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, toggle.getVisibility());

        // The bottom toggle hides the keyboard, reveals the top toggle and writes
        // search_keyboard_mode=system to app_settings.
        activity.findViewById(R.id.btn_toggle_keyboard_bottom).performClick();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("system", activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("search_keyboard_mode", null));

        // 重新打开仍是系统输入法模式
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A freshly built activity reads the stored mode, so it starts with the keyboard hidden.
        assertEquals(View.GONE, again.findViewById(R.id.ll_keyboard_container).getVisibility());

        // The top toggle brings the keyboard back and stores builtin.
        toggle.performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals("builtin", activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .getString("search_keyboard_mode", null));

        // 手机上没有内置键盘：底部切换按钮随键盘容器一起隐藏
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_LEANBACK, false);
        // After leanback is turned off, a new activity does not show the bottom toggle.
        SearchActivity phone = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertFalse(phone.findViewById(R.id.btn_toggle_keyboard_bottom).isShown());
    }

    @Test
    public void historyKeepsNewestFirstWithoutDuplicatesUpToTwenty() {
        // Adds k1 to k22 newest-first, capped at 20, giving k22 down to k3. Adding " k5 " trims it
        // and moves k5 to the front instead of duplicating it: k5, k22, k21 … k6, k4, k3. That is
        // 20 entries, with k3 last.
        SearchHistoryManager history = new SearchHistoryManager(activity);
        for (int i = 1; i <= 22; i++) history.addHistory("k" + i);
        history.addHistory(" k5 ");
        List<String> list = history.getHistory();
        assertEquals(20, list.size());
        assertEquals(Arrays.asList("k5", "k22", "k21"), list.subList(0, 3));
        assertEquals("k3", list.get(19));
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Submitting "a" through the editor action loads a first page of 24 items.
        EditText box = activity.findViewById(R.id.et_search);
        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.rv_results);
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() == 24);

        // Because the next request goes to this path, cms_url must be read again for each request
        // and not only when the activity was created.
        setCmsUrl(server.baseUrl() + "/down-search");  // 替身服务器对此路径答 404
        // Scrolling to the last item triggers loading more. The wait lasts until the failing
        // request has been made and isLoadingMore is false again.
        results.scrollToPosition(23);
        TestEnv.waitFor(() -> requested("/down-search/") && !loadingMore());
        setCmsUrl(server.baseUrl());
        // Scrolling back to the top, idling the looper, and then returning to the end triggers a
        // fresh load-more attempt.
        results.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        results.scrollToPosition(23);
        // Three searches are expected: page 1, the failed page 2 and the retry. The retry asks for
        // pg=2 again, so the failure did not move the page counter forward.
        TestEnv.waitFor(() -> searches() == 3 && !loadingMore());
        assertTrue(requested("/api.php/provide/vod/?ac=detail&wd=a&pg=2&"));
    }

    @Test
    public void aNextPageAnswerForThePreviousKeywordLeavesTheNewSearchAlone() {
        // This is the request index before this test searches anything; searchesFor only looks at
        // requests after it.
        int from = server.requests().size();
        EditText box = activity.findViewById(R.id.et_search);
        box.setText("a");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.rv_results);
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() == 24);

        // 「a」的第 2 页失败，其回调还没处理时已搜索「e」
        setCmsUrl(server.baseUrl() + "/gone-search");
        results.scrollBy(10000, 0);
        // Waits in real time, up to 10 s, for the failing request to reach the server. Plain
        // sleeps do not run the main looper, so the failure callback for "a" stays queued while
        // the search for "e" starts.
        long end = System.currentTimeMillis() + 10_000;
        while (!requested("/gone-search/") && System.currentTimeMillis() < end) sleep(20);
        sleep(300);  // 失败回调已投递到主线程，但还没处理
        setCmsUrl(server.baseUrl());
        box.setText("e");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The keyword "e" yields 17 items on its first page.
        TestEnv.waitFor(() -> results.getAdapter().getItemCount() == 17);

        // 「e」的下一页是第 2 页，而不是再要一次第 1 页
        results.scrollBy(10000, 0);
        // The stale failure for "a" must not reset paging for "e": the second request for "e" asks
        // for pg=2, and the list still holds 17 items.
        TestEnv.waitFor(() -> searchesFor(from, "wd=e&").size() >= 2 && !loadingMore());
        assertTrue(searchesFor(from, "wd=e&").get(1).contains("wd=e&pg=2&"));
        assertEquals(17, results.getAdapter().getItemCount());
    }

    /**
     * An interrupt during a sleep becomes a test failure.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** 第 from 个请求之后、路径含 part 的请求 */
    private List<String> searchesFor(int from, String part) {
        List<String> paths = new ArrayList<>();
        List<CmsServer.Recorded> requests = server.requests();
        for (CmsServer.Recorded r : requests.subList(from, requests.size())) {
            if (r.path.contains(part)) paths.add(r.path);
        }
        return paths;
    }

    /**
     * Matches by path prefix, which tells apart requests sent to the normal base path and to the
     * failing ones.
     */
    private boolean requested(String prefix) {
        return server.requests().stream().anyMatch(r -> r.path.startsWith(prefix));
    }

    /**
     * commit() writes synchronously, so the activity's next request already sees the new URL.
     */
    private void setCmsUrl(String url) {
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("cms_url", url).commit();
    }

    /**
     * Reads the private isLoadingMore field by reflection to tell when a load-more round has
     * finished. If the field is renamed, these tests fail with an AssertionError.
     */
    private boolean loadingMore() {
        try {
            java.lang.reflect.Field f = SearchActivity.class.getDeclaredField("isLoadingMore");
            f.setAccessible(true);
            return f.getBoolean(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

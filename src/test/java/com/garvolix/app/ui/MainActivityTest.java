/*
 * Robolectric tests of MainActivity, the home screen, against the CmsServer returned by
 * TestEnv.setUp. Each child of rows_container is one row with a title and a horizontal
 * RecyclerView, and rowsLoaded counts a row as ready only once its adapter has items, so it can be
 * polled through TestEnv.waitFor. Server traffic is inspected through recorded request paths:
 * listRequests counts list calls, and pagesOfMovies extracts, in request order, the page numbers
 * asked for the movie lists. settle runs the main looper for a real second, so that results
 * delivered from background threads get processed.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 首页：Tab 与各行、卡片进详情、公告、顶栏、返回确认、设置变更后重载 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CmsServer server;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
    }

    private static LinearLayout rows(MainActivity activity) {
        return activity.findViewById(R.id.rows_container);
    }

    /**
     * Row i is the i-th child of the rows container; its cards live in that child's rv_videos
     * list.
     */
    private static RecyclerView row(MainActivity activity, int i) {
        return rows(activity).getChildAt(i).findViewById(R.id.rv_videos);
    }

    private static String rowTitle(MainActivity activity, int i) {
        return ((TextView) rows(activity).getChildAt(i).findViewById(R.id.tv_row_title)).getText().toString();
    }

    /**
     * Returns false instead of throwing while the container is missing, has fewer than n rows, or
     * any of the first n rows is still empty; rows past n are not checked.
     */
    private static boolean rowsLoaded(MainActivity activity, int n) {
        LinearLayout rows = rows(activity);
        if (rows == null || rows.getChildCount() < n) return false;
        for (int i = 0; i < n; i++) {
            if (row(activity, i).getAdapter().getItemCount() == 0) return false;
        }
        return true;
    }

    /**
     * Counts every request whose path contains "ac=list", whatever the category or page, so it
     * measures how many list loads have been issued in total.
     */
    private int listRequests() {
        int n = 0;
        for (CmsServer.Recorded r : server.requests()) if (r.path.contains("ac=list")) n++;
        return n;
    }

    @Test
    public void homeTabRowsAndCardOpensDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.category_tabs);
        assertEquals("精选", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The first tab is selected on start, so the rows below belong to it.
        assertTrue(tabs.getChildAt(0).isSelected());

        TestEnv.waitFor(() -> rowsLoaded(activity, 3));
        assertEquals("最新更新", rowTitle(activity, 0));
        // 最新更新 去掉综艺（25、26）：最新 12 条里的 2 条综艺不显示
        assertEquals(10, row(activity, 0).getAdapter().getItemCount());
        assertEquals(10, row(activity, 1).getAdapter().getItemCount());   // 电影及其子类
        assertEquals(9, row(activity, 2).getAdapter().getItemCount());    // 电视剧

        RecyclerView movies = row(activity, 1);
        // A RecyclerView gets no layout pass in this test until it is measured and laid out
        // explicitly; a 1920-pixel width makes the first cards exist as children so child 0 can be
        // clicked.
        movies.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        movies.layout(0, 0, 1920, 600);
        movies.getChildAt(0).performClick();
        // getNextStartedActivity returns the oldest unread started intent and removes it, so each
        // call sees a new one.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(9, detail.getIntExtra("video_id", 0));  // 按更新时间最新的电影：量子边境
        assertEquals("量子边境", detail.getStringExtra("video_name"));
    }

    @Test
    public void categoryTabShowsOneRowPerSubtype() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.category_tabs);
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        // Idling runs the work posted by the tab click before the rows are polled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestEnv.waitFor(() -> rowsLoaded(activity, 3));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(activity).getChildCount(); i++) titles.add(rowTitle(activity, i));
        // A category tab shows an "all" row first, then one row per subtype; the second row, the
        // first subtype, has three items.
        assertEquals(List.of("全部", "动作片", "喜剧片"), titles);
        assertEquals(3, row(activity, 1).getAdapter().getItemCount());
    }

    @Test
    public void aFailedCategoryPageIsAskedForAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) activity.findViewById(R.id.category_tabs)).getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestEnv.waitFor(() -> rowsLoaded(activity, 1));
        RecyclerView all = row(activity, 0);
        // A narrow 400-pixel width leaves most cards off screen, so a small horizontal scroll
        // reaches the end of the loaded items and asks for the next page.
        all.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        all.layout(0, 0, 400, 600);

        // 下一页请求失败（服务器不可达），恢复后再次滚动应重新请求同一页
        settle();
        int asked = pagesOfMovies().size();
        // The expected page is one past the highest page requested so far: if pages 1 and 2 have
        // been asked, page 3 is expected.
        int page = java.util.Collections.max(pagesOfMovies()) + 1;
        android.content.SharedPreferences prefs = activity.getSharedPreferences("app_settings", 0);
        // Pointing cms_url at an unreachable address makes the next page request fail, and it
        // never reaches the server, so it is not recorded.
        prefs.edit().putString("cms_url", "http://localhost:1").commit();
        all.scrollBy(50, 0);
        settle();
        prefs.edit().putString("cms_url", server.baseUrl()).commit();
        all.scrollBy(50, 0);
        TestEnv.waitFor(() -> pagesOfMovies().size() > asked);
        // The first recorded request after the failure must be for the same page number, which
        // shows the failed page was not counted as loaded.
        assertEquals(page, (int) pagesOfMovies().get(asked));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land")
    public void leavingATabWithRowsPendingWithinHalfASecondDoesNotCrash() {
        // TV 每批 2 行：精选与电影 Tab 各有 1 行待加载；500 ms 内连换两次 Tab
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout tabs = activity.findViewById(R.id.category_tabs);
        tabs.getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tabs.getChildAt(2).performClick();
        // Advancing one second lets the delayed batches of the tabs already left run after their
        // rows were replaced.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestEnv.waitFor(() -> rowsLoaded(activity, 2));
    }

    /** 请求过的 &t=1 页码（首页「热门电影」行与电影「全部」行），按请求顺序 */
    private List<Integer> pagesOfMovies() {
        List<Integer> pages = new ArrayList<>();
        for (CmsServer.Recorded r : server.requests()) {
            // The regular expression keeps only the digits of pg: a path containing "&pg=3&"
            // yields 3. pg must be followed by another parameter, or the whole path is left
            // unchanged and parseInt throws.
            if (r.path.contains("&pagesize=12&t=1&")) pages.add(Integer.parseInt(r.path.replaceAll(".*&pg=(\\d+)&.*", "$1")));
        }
        return pages;
    }

    /**
     * Idling only runs what is already queued, so it is repeated for a real second to pick up
     * callbacks that background network work posts later.
     */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerTopBarBackAndSettingsReload() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView banner = activity.findViewById(R.id.tv_announcement);
        TestEnv.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("欢迎使用本地测试服务器，所有影片与直播均为测试数据。", banner.getText().toString());

        // The buttons and screens arrays are paired by index; each click must start exactly the
        // screen at the same position.
        int[] buttons = {R.id.nav_live, R.id.nav_iptv, R.id.btn_search, R.id.btn_filter,
                R.id.btn_history, R.id.btn_favorites, R.id.btn_settings};
        Class<?>[] screens = {LiveActivity.class, IptvActivity.class, SearchActivity.class, FilterActivity.class,
                PlaybackHistoryActivity.class, FavoritesActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // 返回先确认，确认后退出
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertTrue(activity.isFinishing());

        // 从设置返回且有变更：清缓存并重新请求当前 Tab
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        TestEnv.waitFor(() -> rowsLoaded(again.get(), 3));
        int before = listRequests();
        // settingsChanged is a static flag, so it is set between pause and resume to look like a
        // return from settings; resume must clear it and issue at least one new list request for
        // each of the three rows.
        again.pause();
        SettingsActivity.settingsChanged = true;
        again.resume();
        assertTrue(!SettingsActivity.settingsChanged);
        TestEnv.waitFor(() -> listRequests() >= before + 3 && rowsLoaded(again.get(), 3));
    }
}

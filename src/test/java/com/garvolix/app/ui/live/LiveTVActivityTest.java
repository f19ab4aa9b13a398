package com.garvolix.app.ui.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.ui.LiveActivity;
import com.garvolix.app.util.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 看球直播：{cms}/live/config 的三个源各自列出替身赛事、线路可播；OneBall 分类与联赛筛选；JZB 已结束比赛不显示 */
@RunWith(RobolectricTestRunner.class)
public class LiveTVActivityTest {
    private CmsServer server;
    private LiveTVActivity a;
    /**
     * Filled by launch from the view ids and reused after every tab or match change, since pick
     * and the clicks only swap the adapters inside these lists.
     */
    private RecyclerView tabs, subs, matches, lines;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
    }

    /** 启动后等 {cms}/live/config 替换掉 assets 里的 Tab */
    private void launch() {
        launch(null);
    }

    private void launch(Intent intent) {
        a = Robolectric.buildActivity(LiveTVActivity.class, intent).setup().get();
        tabs = a.findViewById(R.id.rv_category_filter);
        subs = a.findViewById(R.id.rv_oneball_sub_filter);
        matches = a.findViewById(R.id.tv_live_recycler_view_title);
        lines = a.findViewById(R.id.tv_live_recycler_view_sub_title);
        // Passes only once the server's config has taken over: exactly three tabs, with the
        // OneBall tab first. The asset-only test builds the activity itself to skip this wait.
        TestEnv.waitFor(() -> tabs.getChildCount() == 3 && text(tabs, 0).equals("🏀 OneBall 体育"));
    }

    /** 换了适配器的列表要到下一帧才布局出条目 */
    private static View item(RecyclerView rv, int pos) {
        // idleFor runs queued main-looper work and moves the clock 20 ms so pending layout passes
        // finish. findViewHolderForAdapterPosition gives null for a row that is not laid out,
        // which is why callers scroll to a row first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String text(RecyclerView rv, int pos) {
        return ((TextView) item(rv, pos)).getText().toString();
    }

    /** 点一个 Tab/分类，等赛事列表换成 n 场 */
    private void pick(RecyclerView rv, int pos, int n) {
        // Keeping the old adapter makes the wait need a fresh one, not just a matching count. For
        // example, picking tab 2 after tab 0 would otherwise pass at once on the old list's 11
        // matches.
        Object before = matches.getAdapter();
        item(rv, pos).performClick();
        TestEnv.waitFor(() -> matches.getAdapter() != before && matches.getAdapter().getItemCount() == n);
    }

    private List<String> homeTeams() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < matches.getAdapter().getItemCount(); i++) {
            matches.scrollToPosition(i);
            out.add(((TextView) item(matches, i).findViewById(R.id.tv_home_name)).getText().toString());
        }
        return out;
    }

    private List<String> lineNames() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lines.getAdapter().getItemCount(); i++) {
            lines.scrollToPosition(i);
            out.add(text(lines, i));
        }
        return out;
    }

    private int requestsTo(String path) {
        int n = 0;
        // Matches the recorded path plus raw query exactly, so a query string must list its
        // parameters in the order the app sends them.
        for (CmsServer.Recorded r : server.requests()) if (r.path.equals(path)) n++;
        return n;
    }

    private String osd() {
        // Joins title and stream with ' / ' so one endsWith covers both, e.g. '阿森纳 vs 切尔西 / 备用 ·
        // 硬解/EXO'.
        return ((TextView) a.findViewById(R.id.tv_osd_title)).getText() + " / "
                + ((TextView) a.findViewById(R.id.tv_osd_stream)).getText();
    }

    /**
     * The land qualifier starts the activity in landscape, which is why the orientation button at
     * the end is expected to request portrait.
     */
    @Test
    @Config(qualifiers = "land")
    public void eachSourceListsStandInMatchesAndALinePlays() {
        // 首页「直播」进入 LiveActivity，它转到 LiveTVActivity 并自行结束
        LiveActivity entry = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // The intent LiveActivity started is passed on to launch, so the activity opens exactly as
        // that entry point opened it.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(LiveTVActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());
        launch(next);
        pick(tabs, 0, 11);
        assertEquals("🔥 全部 (11)", text(subs, 0));
        assertEquals(List.of("高清", "超清", "备用"), lineNames());
        // Picking 备用 hides the menu, shows the line on the OSD and is expected to fetch m1-b1. The
        // request log is what proves the stream was opened.
        item(lines, 2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tv_live_menu).getVisibility());
        assertTrue(osd(), osd().endsWith("阿森纳 vs 切尔西 / 备用 · 硬解/EXO"));
        TestEnv.waitFor(() -> requestsTo("/live/stream/m1-b1.m3u8") > 0);

        // The line click hid the menu, and layout skips GONE views, so the menu is shown again
        // before its lists are used.
        a.findViewById(R.id.tv_live_menu).setVisibility(View.VISIBLE);
        pick(tabs, 1, 12);
        assertEquals(List.of("高清主线路", "高清", "超清", "备用"), lineNames());
        lines.scrollToPosition(0);
        item(lines, 0).performClick();
        TestEnv.waitFor(() -> requestsTo("/live/stream/m1-main.m3u8") > 0);

        a.findViewById(R.id.tv_live_menu).setVisibility(View.VISIBLE);
        pick(tabs, 2, 11);
        matches.scrollToPosition(8);
        item(matches, 8).performClick();
        assertEquals(List.of("高清", "英语原声"), lineNames());
        item(lines, 1).performClick();
        assertTrue(osd(), osd().endsWith("凯尔特人 vs 尼克斯 / 英语原声 · 硬解/EXO"));
        TestEnv.waitFor(() -> requestsTo("/live/stream/m11-2.m3u8") > 0);

        // 播放器切到 IJK：surface 由系统创建后重播当前流；IJK 下切软解再重播
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("LiveSettings", Context.MODE_PRIVATE);
        a.findViewById(R.id.btn_switch_player).performClick();
        assertEquals("IJK", sp.getString("player_type", ""));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surface_play)).getFakeSurfaceHolder();
        int sent = requestsTo("/live/stream/m11-2.m3u8");
        // The fake holder fires no callbacks by itself, so surfaceCreated is called by hand. sent
        // is taken beforehand so the wait needs a new request.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        TestEnv.waitFor(() -> requestsTo("/live/stream/m11-2.m3u8") > sent);
        int sentIjk = requestsTo("/live/stream/m11-2.m3u8");
        a.findViewById(R.id.btn_switch_decoder).performClick();
        assertEquals("⚙️ 软解", ((TextView) a.findViewById(R.id.btn_switch_decoder)).getText().toString());
        assertFalse(sp.getBoolean("use_hardware_decoder", true));
        TestEnv.waitFor(() -> requestsTo("/live/stream/m11-2.m3u8") > sentIjk);

        // 语言切换保存并重新加载当前源；横屏下方向按钮切到竖屏
        int pages = requestsTo("/");
        a.findViewById(R.id.btn_switch_language).performClick();
        assertEquals("🌐 EN", ((TextView) a.findViewById(R.id.btn_switch_language)).getText().toString());
        assertEquals("en", sp.getString("live_language", ""));
        TestEnv.waitFor(() -> requestsTo("/") == pages + 1);
        a.findViewById(R.id.btn_switch_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void oneBallSubFiltersAndLeaguePicker() {
        launch();
        pick(tabs, 0, 11);
        matches.scrollToPosition(8);
        item(matches, 8).performClick();
        pick(subs, 5, 3);
        assertEquals(List.of("湖人", "凯尔特人", "广东宏远"), homeTeams());

        // 99 = 联赛选择框：全部在首位，其后按场次从多到少
        item(subs, 6).performClick();
        // The league dialog's rows are plain TextViews in dialog_list_container. Row 0 is the
        // current choice, marked ▶, and row 2 is NBA with its 2 matches.
        LinearLayout options = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        assertEquals("▶ 🔥 全部赛事 (11)", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("NBA (2场)", ((TextView) options.getChildAt(2)).getText().toString());
        Object before = matches.getAdapter();
        options.getChildAt(2).performClick();
        TestEnv.waitFor(() -> matches.getAdapter() != before);
        assertEquals(List.of("湖人", "凯尔特人"), homeTeams());

        // 换分类、联赛后显示的是首场的线路，点它播首场，而不是之前选中的第 9 场
        item(lines, 0).performClick();
        assertTrue(osd(), osd().endsWith("湖人 vs 勇士 / 高清 · 硬解/EXO"));
        TestEnv.waitFor(() -> requestsTo("/live/stream/m10-1.m3u8") > 0);
    }

    @Test
    public void jzbLeavesOutFinishedMatchesAndQueriesTypeAndCid() {
        launch();
        pick(tabs, 1, 12);
        List<String> teams = homeTeams();
        assertFalse(teams.contains("国际米兰"));
        // 未开赛的排在最后，只有一条提示线路
        assertEquals("拜仁慕尼黑", teams.get(11));
        assertEquals("未开赛", ((TextView) item(matches, 11).findViewById(R.id.tv_status_badge)).getText().toString());
        item(matches, 11).performClick();
        item(lines, 0).performClick();
        assertEquals("⏰ 该场比赛尚未开播（直播流将在赛前15分钟上线）", ShadowToast.getTextOfLatestToast());

        pick(subs, 4, 2);
        assertEquals(List.of("湖人", "凯尔特人"), homeTeams());
        // Exactly one request with type=2 and cid=1 shows that sub-filter 4 sent its type and cid
        // once, with the parameters in this order.
        assertEquals(1, requestsTo("/prod-api/match/list/new?pid=1&ishot=-1&type=2&cid=1&pn=1&ps=100"));
    }

    /**
     * An empty cms_url leaves only the app's bundled config, so no server tabs replace the asset
     * ones and the built-in sub-filters are used.
     */
    @Test
    public void withOnlyTheAssetConfigTheBuiltInSubFiltersApply() {
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE)
                .edit().putString("cms_url", "").commit();
        // 记下请求的地址；外部主机照旧在 DNS 处失败
        List<String> asked = new CopyOnWriteArrayList<>();
        // TestEnv.setStatic swaps NetworkUtils' static client for a copy of the DoH client with a
        // recording interceptor, so every URL the activity asks for lands in asked.
        TestEnv.setStatic("com.garvolix.app.util.NetworkUtils", "client",
                NetworkUtils.getDoHClient().newBuilder().addInterceptor(chain -> {
                    asked.add(chain.request().url().toString());
                    return chain.proceed(chain.request());
                }).build());
        a = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        tabs = a.findViewById(R.id.rv_category_filter);
        subs = a.findViewById(R.id.rv_oneball_sub_filter);
        assertEquals("JZB", text(tabs, 1));

        item(tabs, 1).performClick();
        // The built-in JZB list has 11 entries. The second, ending in 英超, is expected to query
        // type=1 and cid=82.
        assertEquals(11, subs.getAdapter().getItemCount());
        assertTrue(text(subs, 1), text(subs, 1).endsWith(" 英超"));
        item(subs, 1).performClick();
        TestEnv.waitFor(() -> asked.stream().anyMatch(u -> u.endsWith("/prod-api/match/list/new?pid=1&ishot=-1&type=1&cid=82&pn=1&ps=100")));

        item(tabs, 2).performClick();
        assertEquals(List.of("🔥 全部", "🏸 羽毛球", "⚽ 足球", "🏀 篮球"),
                List.of(text(subs, 0), text(subs, 1), text(subs, 2), text(subs, 3)));
    }
}

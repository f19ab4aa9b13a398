/*
 * Robolectric tests of PlayerActivity, mostly started through the detail page so that its intent
 * carries the same extras as in normal use. waitPrepared counts playback as ready only once the
 * loading overlay is gone and the IJK surface is visible; it advances the main-looper clock while
 * sleeping in real time so that player messages and network threads both make progress. Requests
 * under /media/ are recorded with their user agent, so the tests can tell which engine, line and
 * episode was fetched. Most checks advance the simulated clock to move playback forward and then
 * read the on-screen time, title and toasts.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.util.CategoryHelper;
import com.garvolix.app.util.PlaybackHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 播放页：Exo 出错转 IJK、进度保存与续播、控制条、换线路与上下集、播完自动下一集 */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private CmsServer server;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        // The API service and category helper are set up with the application before any activity
        // is built.
        CMSApiService.getInstance(RuntimeEnvironment.getApplication());
        CategoryHelper.init(RuntimeEnvironment.getApplication());
    }

    /** 详情页点第 position 集，用它发出的 Intent 打开播放页并等到起播 */
    private static ActivityController<PlayerActivity> play(int vodId, String name, int position) {
        // Opens the detail page, clicks the episode row at position, and launches the player with
        // exactly the intent that click started.
        VideoDetailActivity d = VideoDetailActivityTest.open(vodId, name);
        ((RecyclerView) d.findViewById(R.id.rv_episodes)).getChildAt(position).performClick();
        return start(shadowOf(d).getNextStartedActivity());
    }

    private static ActivityController<PlayerActivity> start(Intent intent) {
        ActivityController<PlayerActivity> c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        waitPrepared(c.get());
        return c;
    }

    /** Exo 的内部消息按（模拟）时钟调度，所以等待时让主线程时钟前进 */
    private static void waitPrepared(PlayerActivity p) {
        // Gives up after 10 s of real time. Each round advances the main looper 50 ms and sleeps
        // 20 ms, so clock-driven player work and real network work can both advance.
        long end = System.currentTimeMillis() + 10_000;
        do {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (p.findViewById(R.id.loading_overlay).getVisibility() != View.GONE
                || p.findViewById(R.id.ijk_surface_view).getVisibility() != View.VISIBLE);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(PlayerActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private List<String> mediaRequests() {
        List<String> out = new ArrayList<>();
        for (CmsServer.Recorded r : server.requests()) {
            // Segment requests are left out, so each entry is one playlist load, written as the
            // path followed by its user-agent header, in request order.
            if (r.path.startsWith("/media/") && !r.path.contains("/seg/")) out.add(r.path + " " + r.headers.get("user-agent"));
        }
        return out;
    }

    @Test
    public void exoErrorSwitchesToIjkAndSavedProgressIsOfferedForResume() {
        ActivityController<PlayerActivity> c = play(12, "青云志异", 2);
        PlayerActivity p = c.get();
        // Exo（完整 Chrome UA）先请求，出错后 IJK 重新请求并起播
        List<String> requests = mediaRequests();
        // The first load, with the longer user agent containing Chrome/120, is Exo's; the last
        // one, ending in AppleWebKit/537.36, is the IJK retry after Exo failed, and the Exo view
        // is then hidden.
        assertTrue(requests.get(0), requests.get(0).startsWith("/media/12/1/2.m3u8") && requests.get(0).contains("Chrome/120"));
        assertTrue(requests.get(requests.size() - 1).endsWith("AppleWebKit/537.36"));
        assertEquals(View.GONE, p.findViewById(R.id.exo_player_view).getVisibility());

        // Advancing 12 s plays about 12 s of the 30 s episode before the activity is destroyed,
        // which is when the checked progress is saved.
        idle(12_000);
        assertEquals("00:30", text(p, R.id.tv_duration));
        c.pause().stop().destroy();
        PlaybackHistoryManager.HistoryEntry h = new PlaybackHistoryManager(p).getHistory(12);
        assertEquals(2, h.episodeIndex);
        assertEquals(2, h.parentTypeId);
        assertEquals("60集全", h.vodRemarks);
        assertTrue(String.valueOf(h.position), h.position >= 12_000 && h.position < 13_000);

        VideoDetailActivity d = VideoDetailActivityTest.open(12, "青云志异");
        TextView btnHistory = d.findViewById(R.id.btn_history);
        assertEquals(View.VISIBLE, btnHistory.getVisibility());
        // The saved episode index 2 is shown 1-based, as episode 3, together with the 12 s
        // position.
        assertEquals("🕐 继续 第3集 (00:12)", btnHistory.getText().toString());
        d.findViewById(R.id.btn_play).performClick();
        Intent resume = shadowOf(d).getNextStartedActivity();
        assertEquals(2, resume.getIntExtra("episode_index", -1));
        // Play on the detail page resumes the saved episode and position instead of starting the
        // episode from the beginning.
        assertEquals(h.position, resume.getLongExtra("resume_position", 0));
        start(resume);
        assertEquals("已为您定位至 00:12 继续播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void controlsChangeSpeedSeekEngineAndRatio() {
        PlayerActivity p = play(12, "青云志异", 0).get();
        p.findViewById(R.id.btn_speed).performClick();
        // One click moves the speed from normal to 1.25x.
        assertEquals("1.25x", text(p, R.id.btn_speed));

        // 按钮与方向键快进累积：10 s 两次，1 秒后一次提交
        p.findViewById(R.id.btn_forward).performClick();
        p.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One button press and one right key add 10 s each, so the target shown is 00:20 before
        // any seek is made.
        assertEquals("快进至 00:20", text(p, R.id.tv_seek_time));
        assertEquals(View.VISIBLE, p.findViewById(R.id.seek_overlay).getVisibility());
        idle(1600);
        assertEquals(View.GONE, p.findViewById(R.id.seek_overlay).getVisibility());
        idle(1000);
        // The range 00:20 to 00:22 allows for playback continuing around the committed seek.
        assertTrue(text(p, R.id.tv_current), text(p, R.id.tv_current).matches("00:2[012]"));

        // 拖动进度条：10% of 30 s
        SeekBar seekBar = p.findViewById(R.id.seek_bar);
        // Progress 10 is 10% of the 30 s episode, a 3 s target; 00:03 to 00:05 allows for playback
        // after the seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 10, true);
        idle(1000);
        assertTrue(text(p, R.id.tv_current), text(p, R.id.tv_current).matches("00:0[345]"));

        // 比例只对 ExoPlayer
        p.findViewById(R.id.btn_ratio).performClick();
        // The engine is IJK at this point, so the ratio button only shows a toast.
        assertEquals("IJK播放器暂不支持比例切换", ShadowToast.getTextOfLatestToast());

        // 手机上的方向按钮（竖屏 → 横屏）
        p.findViewById(R.id.btn_orientation).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, p.getRequestedOrientation());

        // 引擎按钮：IJK → Exo（Exo 又出错时回到 IJK）
        p.findViewById(R.id.btn_player).performClick();
        // The label changes to ExoPlayer at once; waitPrepared then waits until playback is ready
        // again.
        assertEquals("ExoPlayer", text(p, R.id.btn_player));
        waitPrepared(p);
        // 新建的播放器仍按 1.25x 播放：12 秒里走过 13 秒以上（1x 最多 12 秒）
        idle(12_000);
        assertTrue(text(p, R.id.tv_current), text(p, R.id.tv_current).matches("00:1[345]"));
    }

    @Test
    public void sourceSwitchKeepsTheEpisodeAndPrevNextFollowTheNewLine() {
        PlayerActivity p = play(12, "青云志异", 2).get();
        p.findViewById(R.id.btn_source).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container)).getChildAt(1).performClick();
        waitPrepared(p);
        p.findViewById(R.id.btn_next).performClick();
        waitPrepared(p);
        // Next moves from episode index 2 to 3, shown as 第04集, on the newly chosen line.
        assertEquals("青云志异 - 第04集", text(p, R.id.tv_title));
        assertTrue(mediaRequests().get(mediaRequests().size() - 1).startsWith("/media/12/0/3.m3u8"));

        p.findViewById(R.id.btn_source).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container)).getChildAt(0).performClick();
        waitPrepared(p);
        assertTrue(mediaRequests().get(mediaRequests().size() - 1).startsWith("/media/12/1/3.m3u8"));
        p.findViewById(R.id.btn_prev).performClick();
        waitPrepared(p);
        assertEquals("青云志异 - 第03集", text(p, R.id.tv_title));
        assertTrue(mediaRequests().get(mediaRequests().size() - 1).startsWith("/media/12/1/2.m3u8"));
    }

    @Test
    public void ijkErrorShowsTheErrorAndRetryPlaysAgain() {
        // The intent carries only a URL and a title, with no video id; the server serves nothing
        // for this path, so playback fails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("url", server.baseUrl() + "/media/99/0/0.m3u8").putExtra("title", "无此片");
        PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        View error = p.findViewById(R.id.error_overlay);
        TestEnv.waitFor(() -> {
            idle(50);
            return error.getVisibility() == View.VISIBLE;
        });
        assertTrue(text(p, R.id.tv_error).startsWith("播放失败: "));
        int before = mediaRequests().size();
        p.findViewById(R.id.btn_retry).performClick();
        // Retry hides the error at once; it reappears only after a new playlist request that fails
        // again.
        assertEquals(View.GONE, error.getVisibility());
        TestEnv.waitFor(() -> {
            idle(50);
            return error.getVisibility() == View.VISIBLE;
        });
        assertTrue(mediaRequests().size() > before);
    }

    @Test
    public void completionPlaysTheNextEpisodeAfterTwoSeconds() {
        PlayerActivity p = play(12, "青云志异", 2).get();
        // 31 s passes the 30 s end of the episode, but the title stays on episode 3 until the 2 s
        // delay has passed.
        idle(31_000);
        assertEquals("青云志异 - 第03集", text(p, R.id.tv_title));
        idle(2_000);
        assertEquals("青云志异 - 第04集", text(p, R.id.tv_title));
        waitPrepared(p);
        // The next episode, index 3, is requested on the same line as before.
        assertTrue(mediaRequests().get(mediaRequests().size() - 1).startsWith("/media/12/1/3.m3u8"));
    }
}

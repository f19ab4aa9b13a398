/*
 * Opens VideoDetailActivity for ids the CmsServer knows and checks source order by priority,
 * paging of episodes in blocks of 50, reversed order, the extras passed to PlayerActivity, and the
 * fallback that finds a video by name when its id is unknown. The open helper waits until episode
 * rows exist, and the texts helper waits for layout before reading visible labels; both are
 * package-private static.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.api.CMSApiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 详情页对替身 CMS：线路排序、分页与倒序、播放参数、按名称自动修复 */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    private String base;

    @Before
    public void setUp() {
        // TestEnv.setUp returns the server, and its base URL prefixes every expected media URL.
        base = TestEnv.setUp().baseUrl();
        // 应用里先经过首页，CMSApiService 已初始化
        CMSApiService.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the activity with video_id and video_name, then blocks until the episode adapter has
     * items and at least one row is attached.
     */
    static VideoDetailActivity open(int id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("video_id", id).putExtra("video_name", name);
        VideoDetailActivity a = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_episodes);
        TestEnv.waitFor(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        return a;
    }

    static List<String> texts(RecyclerView rv) {
        // Waits for pending layout so the attached rows reflect the latest adapter change; only
        // those rows are returned.
        TestEnv.waitFor(() -> !rv.isLayoutRequested());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i)).getText().toString());
        return out;
    }

    @Test
    public void showsSourcesAndEpisodesAndStartsPlayerWithTheChosenEpisode() {
        VideoDetailActivity a = open(12, "青云志异");
        // 服务器顺序 ffm3u8, mtm3u8；mt 优先
        assertEquals(Arrays.asList("mtm3u8", "ffm3u8"), texts(a.findViewById(R.id.rv_sources)));
        // Sixty episodes split into 1-50 and 51-60. The first page is shown, so the adapter holds
        // 50 items and the third row is 第03集.
        assertEquals(Arrays.asList("1-50集", "51-60集"), texts(a.findViewById(R.id.rv_episode_pages)));
        RecyclerView eps = a.findViewById(R.id.rv_episodes);
        assertEquals(50, eps.getAdapter().getItemCount());
        assertEquals("第03集", texts(eps).get(2));

        eps.getChildAt(2).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        // mtm3u8 is second in server order, so its URLs sit under /1/. The third row has episode
        // index 2, which gives /media/12/1/2.m3u8.
        assertEquals(base + "/media/12/1/2.m3u8", i.getStringExtra("url"));
        assertEquals("青云志异 - 第03集", i.getStringExtra("title"));
        assertEquals(2, i.getIntExtra("episode_index", -1));
        assertEquals("60集全", i.getStringExtra("vod_remarks"));
        // Every displayed source passes the same episode's URL, in displayed order, so ffm3u8
        // contributes its /0/ URL.
        assertEquals(Arrays.asList("mtm3u8", "ffm3u8"), i.getStringArrayListExtra("source_names"));
        assertEquals(Arrays.asList(base + "/media/12/1/2.m3u8", base + "/media/12/0/2.m3u8"),
                i.getStringArrayListExtra("source_urls"));
        // The player gets the full 60-episode list of the current source, not only the page shown.
        assertEquals(60, i.getStringArrayListExtra("episode_list_urls").size());
        assertEquals("第60集", i.getStringArrayListExtra("episode_list_names").get(59));

        // 换到第二条线路，集数跟着换
        RecyclerView sources = a.findViewById(R.id.rv_sources);
        sources.getChildAt(1).performClick();
        // texts is called only to wait for the rebuilt episode list to lay out; its result is
        // discarded.
        texts(eps).get(0);
        eps.getChildAt(0).performClick();
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(base + "/media/12/0/0.m3u8", i.getStringExtra("url"));
        // current_source_index is the displayed position: 1 for ffm3u8, whose URLs are under /0/.
        assertEquals(1, i.getIntExtra("current_source_index", -1));

        // 简介页签
        a.findViewById(R.id.tab_intro).performClick();
        // The intro tab shows the description and hides the episode list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.sv_description).getVisibility());
        assertEquals(View.GONE, eps.getVisibility());
        assertEquals("少年拜入青云门，卷入正邪之争。", ((TextView) a.findViewById(R.id.tv_description)).getText().toString());
    }

    @Test
    public void reversedPagesMapBackToStoredEpisodesAndPlayStartsAtTheFirst() {
        VideoDetailActivity a = open(12, "青云志异");
        RecyclerView eps = a.findViewById(R.id.rv_episodes);
        // Sorting reverses the order, and the second page chip then lists 第60集 down to 第51集, ten
        // rows.
        a.findViewById(R.id.btn_sort).performClick();
        ((RecyclerView) a.findViewById(R.id.rv_episode_pages)).getChildAt(1).performClick();
        List<String> shown = texts(eps);
        assertEquals(Arrays.asList("第60集", "第59集"), shown.subList(0, 2));
        assertEquals(10, shown.size());

        eps.getChildAt(1).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The second row there is 第59集, and it maps back to stored index 58 with URL /1/58.m3u8.
        assertEquals(58, i.getIntExtra("episode_index", -1));
        assertEquals(base + "/media/12/1/58.m3u8", i.getStringExtra("url"));

        // 播放按钮（无记录）总是从第1集开始
        a.findViewById(R.id.btn_play).performClick();
        // The play button ignores both the reversed order and the selected page.
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(0, i.getIntExtra("episode_index", -1));
        assertEquals(base + "/media/12/1/0.m3u8", i.getStringExtra("url"));
    }

    @Test
    public void sourcesSortByPriorityMtFirstIkLast() {
        VideoDetailActivity a = open(1, "铁拳风暴");
        // 服务器顺序 ikm3u8, ffm3u8, mtm3u8
        assertEquals(Arrays.asList("mtm3u8", "ffm3u8", "ikm3u8"), texts(a.findViewById(R.id.rv_sources)));
        // Two episodes fit on one page.
        assertEquals(Arrays.asList("HD国语", "HD粤语"), texts(a.findViewById(R.id.rv_episodes)));
        // With a single page, the page row is GONE.
        assertEquals(View.GONE, a.findViewById(R.id.rv_episode_pages).getVisibility());
    }

    @Test
    public void unknownIdIsHealedBySearchingTheName() {
        VideoDetailActivity a = open(999, "青云志异");
        // Id 999 is unknown, yet the sources for 青云志异 appear: the activity found the video by
        // searching its name.
        assertEquals(Arrays.asList("mtm3u8", "ffm3u8"), texts(a.findViewById(R.id.rv_sources)));
        ((RecyclerView) a.findViewById(R.id.rv_episodes)).getChildAt(0).performClick();
        // The player receives the matched id 12, not the 999 the activity was opened with.
        assertEquals(12, shadowOf(a).getNextStartedActivity().getIntExtra("vod_id", -1));
    }
}

/*
 * Exercises FilterActivity on a 960x540 dp landscape screen. The first page of results loads in
 * setUp, and each chip opens a dialog of options. Chosen values show as removable tags and rebuild
 * the list query. Helpers read the laid-out chip, tag and card texts, pick options through the
 * latest dialog, and find the newest list request on the server. Each test can therefore check
 * both the screen and the query behind it.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.adapter.FilterChipAdapter;
import com.garvolix.app.config.HomeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 筛选页 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class FilterActivityTest {
    private CmsServer server;
    private FilterActivity activity;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        activity = Robolectric.buildActivity(FilterActivity.class).setup().get();
    }

    /**
     * Only children currently laid out are read, so off-screen items are missing from the result.
     */
    private List<String> shown(int listId, int textId) {
        RecyclerView rv = activity.findViewById(listId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            texts.add(((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** 点开某个 Chip，在弹出的列表里选一项 */
    private List<String> choose(String chipLabel, String option) {
        // Clicks every chip whose label matches and then uses whichever dialog opened last. The
        // full option list is returned so callers can assert it.
        RecyclerView chips = activity.findViewById(R.id.rv_filter_chips);
        for (int i = 0; i < chips.getChildCount(); i++) {
            View chip = chips.getChildAt(i);
            if (chipLabel.equals(((TextView) chip.findViewById(R.id.tv_chip_label)).getText().toString())) {
                chip.performClick();
            }
        }
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        List<String> options = new ArrayList<>();
        View pick = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i)).getText().toString();
            options.add(text);
            if (text.equals(option)) pick = list.getChildAt(i);
        }
        pick.performClick();
        return options;
    }

    private void waitForTitles(String... titles) {
        TestEnv.waitFor(() -> shown(R.id.rv_videos, R.id.tv_title).equals(Arrays.asList(titles)));
    }

    private String lastListQuery() {
        List<CmsServer.Recorded> requests = server.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            String path = requests.get(i).path;
            // Requests with pagesize=1 are skipped, so only the grid's page loads count; an empty
            // string means none was found.
            if (path.contains("ac=list&pg=") && !path.contains("pagesize=1&")) return path;
        }
        return "";
    }

    @Test
    public void typeAndYearShowOnlyMatchingVideosAndClearingShowsAll() {
        RecyclerView grid = activity.findViewById(R.id.rv_videos);
        // The unfiltered first page holds 24 videos.
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 24);
        assertEquals("搜索结果 (24)", ((TextView) activity.findViewById(R.id.tv_result_count)).getText().toString());
        assertEquals(17, HomeConfig.getInstance(activity).getAllCategories().size());

        assertEquals(Arrays.asList("全部", "电影", "电视剧", "综艺", "动漫"), choose("类型", "电影"));
        choose("年份", "2024");  // 类型那一页还在加载时就换了条件
        // Only the three titles matching both the type and the year are expected.
        waitForTitles("量子边境", "铁拳风暴", "开心旅馆");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_tags_section).getVisibility());
        assertEquals(2, shown(R.id.rv_filter_tags, R.id.tv_tag_label).size());
        // There is one tag per chosen value, in any order.
        assertTrue(shown(R.id.rv_filter_tags, R.id.tv_tag_label).containsAll(Arrays.asList("电影", "2024")));

        // The second card is the video with id 1.
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("video_id", 0));

        activity.findViewById(R.id.btn_clear_all).performClick();
        // Clear all reloads the unfiltered 24 videos and hides the tags.
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 24);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tags_section).getVisibility());
        // The 剧情 chip added for a type is gone again, leaving the five base chips.
        assertEquals(Arrays.asList("类型", "地区", "语言", "年份", "排序"), shown(R.id.rv_filter_chips, R.id.tv_chip_label));
    }

    @Test
    public void chosenValuesBuildTheQueryAndClassOverridesType() {
        TestEnv.waitFor(() -> shown(R.id.rv_videos, R.id.tv_title).size() > 0);
        choose("类型", "电影");
        // Choosing a type adds a 剧情 chip, whose options are that type's classes once they load.
        TestEnv.waitFor(() -> shown(R.id.rv_filter_chips, R.id.tv_chip_label).contains("剧情"));
        assertEquals(Arrays.asList("全部", "动作片", "喜剧片", "爱情片", "科幻片", "恐怖片"), choose("剧情", "动作片"));
        choose("地区", "香港");
        choose("语言", "粤语");
        choose("排序", "最热");
        waitForTitles("铁拳风暴");
        String query = lastListQuery();
        // The query carries t=6 rather than the type's t=1, so the chosen class replaces the type.
        // Area and lang follow URL-encoded, and 最热 becomes by=hits.
        assertTrue(query, query.contains("pagesize=24&t=6&area=%E9%A6%99%E6%B8%AF&lang=%E7%B2%A4%E8%AF%AD&by=hits"));
    }

    @Test
    public void aChipClickGivesItsPositionAfterTheClassChipIsInserted() {
        TestEnv.waitFor(() -> shown(R.id.rv_videos, R.id.tv_title).size() > 0);
        choose("类型", "电影");
        RecyclerView chips = activity.findViewById(R.id.rv_filter_chips);
        TestEnv.waitFor(() -> shown(R.id.rv_filter_chips, R.id.tv_chip_label).contains("剧情"));
        // Replacing the adapter's listener captures the raw position without opening a dialog.
        int[] clicked = {-1};
        ((FilterChipAdapter) chips.getAdapter()).setOnChipClickListener((chip, position) -> clicked[0] = position);
        // 地区原在第 1 位，插入剧情后在第 2 位
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("地区".equals(((TextView) chips.getChildAt(i).findViewById(R.id.tv_chip_label)).getText().toString())) {
                chips.getChildAt(i).performClick();
            }
        }
        assertEquals(2, clicked[0]);
    }

    @Test
    public void removingTheTypeTagAlsoDropsTheClassTag() {
        TestEnv.waitFor(() -> shown(R.id.rv_videos, R.id.tv_title).size() > 0);
        choose("类型", "电影");
        TestEnv.waitFor(() -> shown(R.id.rv_filter_chips, R.id.tv_chip_label).contains("剧情"));
        choose("剧情", "动作片");
        // Three titles are expected for the chosen class before the tag is removed.
        waitForTitles("铁拳风暴", "深海营救", "夜行追踪");

        RecyclerView tags = activity.findViewById(R.id.rv_filter_tags);
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            if ("电影".equals(((TextView) tag.findViewById(R.id.tv_tag_label)).getText().toString())) {
                // Removing the type tag also clears the class, so no tag remains and the list
                // returns to the unfiltered 24.
                tag.findViewById(R.id.btn_remove_tag).performClick();
            }
        }
        RecyclerView grid = activity.findViewById(R.id.rv_videos);
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 24);
        assertEquals(0, tags.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_tags_section).getVisibility());
        assertEquals(Arrays.asList("类型", "地区", "语言", "年份", "排序"), shown(R.id.rv_filter_chips, R.id.tv_chip_label));
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() {
        RecyclerView grid = activity.findViewById(R.id.rv_videos);
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 24);
        setCmsUrl(server.baseUrl() + "/down-filter");  // 替身服务器对此路径答 404
        // Scrolling to the last of 24 items asks for page 2, which fails against the 404 path.
        grid.scrollToPosition(23);
        // Waits for the failed request to be recorded and for the loading indicator to be hidden.
        TestEnv.waitFor(() -> server.requests().stream().anyMatch(r -> r.path.startsWith("/down-filter/"))
                && activity.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
        setCmsUrl(server.baseUrl());
        // Scrolling back up and then down again asks for page 2 anew, this time with the restored
        // address.
        grid.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        grid.scrollToPosition(23);
        // 24 items plus 6 more from page 2 makes 30, which shows that the failed page was
        // requested again rather than skipped.
        TestEnv.waitFor(() -> grid.getAdapter().getItemCount() == 30);
        assertTrue(lastListQuery().contains("pg=2&pagesize=24&_t="));
    }

    private void setCmsUrl(String url) {
        // commit writes synchronously, so the next page request already uses the new address.
        activity.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("cms_url", url).commit();
    }
}

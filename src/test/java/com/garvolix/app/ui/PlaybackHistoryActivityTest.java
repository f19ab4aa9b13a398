/*
 * Seeds playback history through PlaybackHistoryManager, then opens PlaybackHistoryActivity and
 * checks that the activity reads the same stored history. The activity shows the number of titles,
 * the entry list, a filter by category, opening an entry as a VideoDetailActivity intent,
 * long-press removal and clear-all, each removal going through a confirm dialog. After each action
 * the test checks both the screen and the manager, so the activity must write its changes back to
 * the shared history store.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.model.VideoBean;
import com.garvolix.app.util.PlaybackHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.garvolix.app.ui.FavoritesActivityTest.titles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 播放历史：列表、分类筛选、打开详情、长按移除、清空 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackHistoryActivityTest {

    /**
     * Saves one progress entry for a minimal VideoBean holding only id and name, with a fixed 30 s
     * duration. The episode label is "第0" followed by ep + 1, so ep 1 gives "第02集".
     */
    private static void watched(PlaybackHistoryManager m, int id, String name, int typeId, int parent, int ep, long pos) {
        VideoBean v = new VideoBean();
        v.setVodId(id);
        v.setVodName(name);
        m.savePlaybackProgress(v, ep, "第0" + (ep + 1) + "集", pos, 30_000, typeId, parent);
    }

    @Test
    public void listsFiltersOpensRemovesAndClears() {
        PlaybackHistoryManager m = new PlaybackHistoryManager(RuntimeEnvironment.getApplication());
        watched(m, 1, "铁拳风暴", 6, 1, 0, 5_000);
        watched(m, 12, "青云志异", 13, 2, 1, 65_000);
        watched(m, 1, "铁拳风暴", 6, 1, 0, 20_000);   // 同一部只留一条，移到最前

        PlaybackHistoryActivity a = Robolectric.buildActivity(PlaybackHistoryActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_history);
        // Three saves produce only two entries, because the second save of id 1 replaced its first
        // entry.
        assertEquals("2 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(Arrays.asList("铁拳风暴", "青云志异"), titles(rv));
        // The second row shows its episode label followed by the 65_000 ms position formatted as
        // minutes and seconds, 01:05.
        assertEquals("第02集 01:05", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_remarks)).getText().toString());

        a.findViewById(R.id.filter_tv).performClick();
        // filter_tv leaves only the entry saved with parent category 2.
        assertEquals(Arrays.asList("青云志异"), titles(rv));
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(12, i.getIntExtra("video_id", 0));

        rv.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals("1 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        // After removal the filtered list is empty, so the empty state shows while the count still
        // reports the one remaining title.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());
        assertEquals(null, m.getHistory(12));

        a.findViewById(R.id.filter_all).performClick();
        assertEquals(Arrays.asList("铁拳风暴"), titles(rv));
        a.findViewById(R.id.btn_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        // Clear-all empties both the screen and the manager.
        assertEquals("0 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(0, m.getAllHistory().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());
    }
}

/*
 * Runs one long scenario across two screens. Favourites are added through
 * VideoDetailActivityTest.open and the collect button. FavoritesActivity is then checked for its
 * count, its newest-first order, its category filters, opening a detail page, removal by long
 * press, and clear all. titles reads the card titles once the RecyclerView has settled.
 */
package com.garvolix.app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.api.CMSApiService;
import com.garvolix.app.util.CategoryHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 收藏：详情页加入/取消，收藏页列表、分类筛选、打开详情、长按移除、清空 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
        // Creates the service singleton and initialises CategoryHelper with the application before
        // any screen is built in this test.
        CMSApiService.getInstance(RuntimeEnvironment.getApplication());
        CategoryHelper.init(RuntimeEnvironment.getApplication());
    }

    private static void collect(int id, String name) {
        VideoDetailActivity d = VideoDetailActivityTest.open(id, name);
        TextView btn = d.findViewById(R.id.btn_collect);
        btn.performClick();
        // The label switching to the collected text is the only check that the click took effect.
        assertEquals("♥ 已收藏", btn.getText().toString());
    }

    @Test
    public void addFromDetailListFilterOpenRemoveAndClear() {
        collect(1, "铁拳风暴");
        collect(12, "青云志异");
        // 详情页再点一次取消，再点加回
        VideoDetailActivity d = VideoDetailActivityTest.open(25, "山海少年");
        // The two clicks cancel out and the label ends on the uncollected text, so this title is
        // not among the favourites counted below.
        d.findViewById(R.id.btn_collect).performClick();
        d.findViewById(R.id.btn_collect).performClick();
        assertEquals("♡ 收藏", ((TextView) d.findViewById(R.id.btn_collect)).getText().toString());

        FavoritesActivity a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_favorites);
        assertEquals("2 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        // The order is newest first: 青云志异 was collected after 铁拳风暴.
        assertEquals(Arrays.asList("青云志异", "铁拳风暴"), titles(rv));

        a.findViewById(R.id.filter_movie).performClick();
        assertEquals(Arrays.asList("铁拳风暴"), titles(rv));
        a.findViewById(R.id.filter_anime).performClick();
        // No favourite falls under the anime filter, so only the empty state is expected.
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());
        a.findViewById(R.id.filter_tv).performClick();
        assertEquals(Arrays.asList("青云志异"), titles(rv));

        // With the TV filter on, the first card is id 12, and its click passes the id and name as
        // extras.
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(12, i.getIntExtra("video_id", 0));
        assertEquals("青云志异", i.getStringExtra("video_name"));

        rv.getChildAt(0).performLongClick();
        // Confirming removes the card, so the count drops to 1 and the TV filter has nothing left
        // to show.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals("1 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());

        a.findViewById(R.id.filter_all).performClick();
        assertEquals(Arrays.asList("铁拳风暴"), titles(rv));
        a.findViewById(R.id.btn_clear_all).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_positive).performClick();
        assertEquals("0 部", ((TextView) a.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_state).getVisibility());
        // After clear all, the list itself is hidden and not just emptied.
        assertEquals(View.GONE, rv.getVisibility());
    }

    /** 布局后各卡片的标题 */
    static java.util.List<String> titles(RecyclerView rv) {
        // Waits until layout is done and every adapter item has a child view, which works only
        // while all cards fit on screen.
        TestEnv.waitFor(() -> !rv.isLayoutRequested() && rv.getChildCount() == rv.getAdapter().getItemCount());
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }
}

/*
 * Robolectric tests that drive IptvActivity against the CmsServer returned by TestEnv.setUp, with
 * a playlist slot in the "IptvPrefs" preferences pointed at the server's playlist before the
 * activity is built. The checks read views and the server's recorded request paths, so a channel
 * counts as playing once its stream path has been requested, not when frames are decoded. Wherever
 * a RecyclerView row is read after an asynchronous load, the main looper is idled first so the
 * rows are laid out and bound. The preferences are both seeded and read back, because engine,
 * decoder, slot choice and edited addresses are all persisted there.
 */
package com.garvolix.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** IPTV：槽位指向替身播放列表 → 分组/频道 → 播放、切换 IJK/解码、D-pad 切台与 OSD、断线重连；槽位编辑与恢复默认 */
@RunWith(RobolectricTestRunner.class)
public class IptvActivityTest {
    private CmsServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        // Uses the same preference name and mode as the activity, so values committed here are
        // visible to the activity built afterwards and values it saves can be asserted here.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("IptvPrefs", Context.MODE_PRIVATE);
    }

    /**
     * A row is either a bare TextView or a layout holding tv_name, so the label is taken from
     * whichever applies. findViewHolderForAdapterPosition returns null for a row that has not been
     * laid out, so callers must idle the main looper first or this throws.
     */
    private static String text(RecyclerView rv, int pos) {
        View item = rv.findViewHolderForAdapterPosition(pos).itemView;
        return ((TextView) (item instanceof TextView ? item : item.findViewById(R.id.tv_name))).getText().toString();
    }

    private static String text(IptvActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Matches the path exactly, so a path carrying a query string does not count. Callers take a
     * count before an action and wait for it to grow, which detects a fresh request rather than an
     * old one.
     */
    private int requestsTo(String path) {
        int n = 0;
        for (CmsServer.Recorded r : server.requests()) if (r.path.equals(path)) n++;
        return n;
    }

    @Test
    public void slotOnStandInListsGroupsAndChannelsAndAChannelPlays() {
        String playlist = server.baseUrl() + "/iptv/playlist.m3u";
        prefs.edit().putString("custom_url_0", playlist).commit();
        IptvActivity a = Robolectric.buildActivity(IptvActivity.class).setup().get();
        RecyclerView groups = a.findViewById(R.id.rv_groups);
        RecyclerView channels = a.findViewById(R.id.rv_channels);
        // Waits until the playlist has been fetched and split into four groups, then idles so both
        // lists bind their rows before text() reads them.
        TestEnv.waitFor(() -> groups.getAdapter().getItemCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("央视 卫视 香港 未分组", text(groups, 0) + " " + text(groups, 1) + " " + text(groups, 2) + " " + text(groups, 3));
        // Before any group is clicked, the channel list shows the first group's channels, and its
        // third row is checked here.
        assertEquals("CCTV-5 体育", text(channels, 2));

        // Selecting group 2 refills the channel list with that group's two channels.
        groups.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, channels.getAdapter().getItemCount());
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a channel closes the menu panel and fills the on-screen display; the info line
        // joins the group name with the decoder and engine, which start as hardware decoding on
        // Exo.
        assertEquals(View.GONE, a.findViewById(R.id.menu_panel).getVisibility());
        assertEquals("翡翠台", text(a, R.id.tv_osd_channel));
        assertEquals("香港 · 硬解/EXO", text(a, R.id.tv_osd_info));
        TestEnv.waitFor(() -> requestsTo("/live/stream/jade.m3u8") > 0);

        // 切到 IJK：SurfaceView 由 GONE 变为可见，系统随后创建 surface，IJK 在此时开播
        a.findViewById(R.id.btn_switch_player).performClick();
        assertEquals("🎬 IJK", text(a, R.id.btn_switch_player));
        assertEquals("IJK", prefs.getString("player_type", ""));
        // Robolectric's fake holder never creates a surface by itself, so surfaceCreated is
        // delivered to every registered callback by hand, which is the point at which IJK starts.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surface_play)).getFakeSurfaceHolder();
        // Snapshot taken so the wait below only passes on a request made after the engine switch,
        // not on the earlier Exo one.
        int sent = requestsTo("/live/stream/jade.m3u8");
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        TestEnv.waitFor(() -> requestsTo("/live/stream/jade.m3u8") > sent && a.findViewById(R.id.progress).getVisibility() == View.GONE);

        // 软解在 IJK 下重新起播
        int sentIjk = requestsTo("/live/stream/jade.m3u8");
        a.findViewById(R.id.btn_switch_decoder).performClick();
        assertEquals("⚡ 软解", text(a, R.id.btn_switch_decoder));
        TestEnv.waitFor(() -> requestsTo("/live/stream/jade.m3u8") > sentIjk);

        // 点播式列表 30 s 后结束：当作断流立即重连
        int sentSoft = requestsTo("/live/stream/jade.m3u8");
        // Each poll moves the main-looper clock 31 s, past the 30 s end of the list, and the poll
        // repeats until a new request for the same stream appears. The end of playback can be
        // detected off the main thread, so one advance may not be enough.
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            return requestsTo("/live/stream/jade.m3u8") > sentSoft;
        });

        // 菜单隐藏时 D-pad：下 = 下一频道，右 = 下一分组的首个频道（循环）
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // The number is the channel's 1-based position within its group, zero-padded to two
        // digits: the second channel of the group shows "02".
        assertEquals("02 明珠台", text(a, R.id.tv_osd_num) + " " + text(a, R.id.tv_osd_channel));
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("01 测试频道", text(a, R.id.tv_osd_num) + " " + text(a, R.id.tv_osd_channel));
        // The soft decoder and IJK chosen earlier survive the channel change, so the info line for
        // the new group shows both.
        assertEquals("未分组 · 软解/IJK", text(a, R.id.tv_osd_info));
        TestEnv.waitFor(() -> requestsTo("/live/stream/test.m3u8") > 0);
    }

    @Test
    public void ijkPausedWhenTheAppIsLeftPlaysOnWhenItComesBack() {
        // The engine is stored as IJK before launch, so the activity starts on IJK and needs only
        // the surface callback below to begin playback.
        prefs.edit().putString("custom_url_0", server.baseUrl() + "/iptv/playlist.m3u").putString("player_type", "IJK").commit();
        ActivityController<IptvActivity> c = Robolectric.buildActivity(IptvActivity.class).setup();
        IptvActivity a = c.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.surface_play)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        RecyclerView channels = a.findViewById(R.id.rv_channels);
        // Three channels means the first group of the playlist has been bound.
        TestEnv.waitFor(() -> channels.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        channels.findViewHolderForAdapterPosition(0).itemView.performClick();
        TestEnv.waitFor(() -> a.findViewById(R.id.progress).getVisibility() == View.GONE);

        // 离开再回来：onStop 暂停的播放继续走，30 s 的列表播完后照常重连
        c.pause().stop().restart().resume();
        int sent = requestsTo("/live/stream/cctv1.m3u8");
        TestEnv.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            return requestsTo("/live/stream/cctv1.m3u8") > sent;
        });
    }

    @Test
    public void sourceSelectorPicksSlotEditsItsUrlAndRestoresDefault() {
        IptvActivity a = Robolectric.buildActivity(IptvActivity.class).setup().get();
        a.findViewById(R.id.btn_source_selector).performClick();
        LinearLayout items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        // The selector dialog has six entries; clicking index 2 selects that slot, updates the
        // button label and stores 2 as current_source, while the last entry opens the address
        // editor for the current slot.
        assertEquals(6, items.getChildCount());
        items.getChildAt(2).performClick();
        assertEquals("🌐 Hong ▾", text(a, R.id.btn_source_selector));
        assertEquals(2, prefs.getInt("current_source", 0));

        // 最后一项编辑当前槽位的地址
        String playlist = server.baseUrl() + "/iptv/playlist.m3u";
        a.findViewById(R.id.btn_source_selector).performClick();
        items = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        items.getChildAt(5).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow returns the view set on the dialog, which here is the EditText holding the
        // slot address.
        EditText url = (EditText) shadowOf(edit).getView();
        // With no custom address stored for slot 2, the editor is prefilled with the slot's
        // built-in default.
        assertEquals("https://iptv-lists.example/tv/ipv4/categories/hong_kong.m3u", url.getText().toString());
        // The surrounding spaces check trimming: the saved value must equal the playlist address
        // without them.
        url.setText(" " + playlist + " ");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(playlist, prefs.getString("custom_url_2", ""));
        RecyclerView groups = a.findViewById(R.id.rv_groups);
        // Four groups prove that saving the address also reloaded the channel lists from the new
        // playlist.
        TestEnv.waitFor(() -> groups.getAdapter().getItemCount() == 4);

        a.findViewById(R.id.btn_source_selector).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container)).getChildAt(5).performClick();
        // The neutral button restores the default, and the key ends up holding the default address
        // rather than the edited one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://iptv-lists.example/tv/ipv4/categories/hong_kong.m3u", prefs.getString("custom_url_2", ""));
    }
}

/*
 * Exercises the rows of SettingsActivity that open list or input dialogs, answering them through
 * ShadowDialog's latest dialog. It then checks the values stored in the shared app_settings
 * preferences, the labels shown, the static settingsChanged flag, and that the update check opens
 * UpdateActivity.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 设置页：添加并切换 CMS 源（cms_url 与 settingsChanged）；DNS、键盘、内核各写其设置；检查更新打开更新页 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private CmsServer server;
    private SharedPreferences prefs;
    private SettingsActivity activity;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        // settingsChanged is static, so it is reset before each test; otherwise a value set by an
        // earlier test would carry over.
        SettingsActivity.settingsChanged = false;
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Clicks a row of the newest dialog by index, so the indices depend on the order in which the
     * activity adds rows.
     */
    private static void pick(int index) {
        LinearLayout list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_container);
        list.getChildAt(index).performClick();
    }

    /**
     * Always targets the newest dialog, so two calls in a row answer two successive prompts.
     */
    private static void input(String text) {
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_edit);
        edit.setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_confirm).performClick();
    }

    private String shown(int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void addedSourceChosenBecomesCmsUrlAndSetsSettingsChanged() {
        assertEquals("默认源", shown(R.id.tv_cms_url));
        activity.findViewById(R.id.setting_cms_url).performClick();
        // Adding a source asks for a name and then a URL.
        pick(1);                              // ＋ 添加源
        input("备用源");
        input("http://backup.example");
        // Adding a source does not select it, so settingsChanged stays false.
        assertFalse(SettingsActivity.settingsChanged);

        activity.findViewById(R.id.setting_cms_url).performClick();
        // The added source is now at index 1. Its menu comes next, and that menu's first entry
        // selects the source.
        pick(1);                              // 备用源
        pick(0);                              // 使用此源
        // Selecting the source writes its URL to cms_url, shows its name on the row and sets
        // settingsChanged.
        assertEquals("http://backup.example", prefs.getString("cms_url", ""));
        assertEquals("备用源", shown(R.id.tv_cms_url));
        assertTrue(SettingsActivity.settingsChanged);
    }

    @Test
    public void dnsKeyboardAndEngineRowsWriteTheirPrefs() {
        assertEquals("DNS-over-HTTPS", shown(R.id.tv_dns));
        activity.findViewById(R.id.setting_dns).performClick();
        pick(1);
        activity.findViewById(R.id.setting_keyboard_mode).performClick();
        pick(1);
        activity.findViewById(R.id.setting_player_engine).performClick();
        pick(1);
        // Index 1 in each of the three dialogs stores system, system and ijk respectively, and
        // updates the DNS and engine labels.
        assertEquals("system", prefs.getString("dns_mode", ""));
        assertEquals("system", prefs.getString("search_keyboard_mode", ""));
        assertEquals("ijk", prefs.getString("player_engine", ""));
        assertEquals("系统 DNS", shown(R.id.tv_dns));
        assertEquals("IjkPlayer", shown(R.id.tv_player_engine));
        // None of these three rows sets settingsChanged.
        assertFalse(SettingsActivity.settingsChanged);
    }

    @Test
    public void checkUpdateOpensUpdateScreen() {
        assertEquals("当前版本 v1.5.4", shown(R.id.tv_version));
        activity.findViewById(R.id.setting_check_update).performClick();
        Intent[] started = new Intent[1];
        // The update check finishes asynchronously, so the test polls for the started activity.
        // The version and APK URL come from the server's update answer.
        TestEnv.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("9.9.9", started[0].getStringExtra(UpdateActivity.EXTRA_VERSION));
        assertEquals(server.baseUrl() + "/app/download.apk", started[0].getStringExtra(UpdateActivity.EXTRA_APK_URL));
    }
}

package com.garvolix.app.util;

import android.content.Context;

import com.garvolix.app.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 版本比较按数字逐段；替身服务器的 9.9.9 是可选更新；跳过某版本只管 24 小时 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 10 beats 9. A missing part counts as 0, so 1.5 equals
        // 1.5.0, and a leading v is ignored.
        assertTrue(UpdateChecker.isNewerVersion("1.5.10", "1.5.9"));
        assertTrue(UpdateChecker.isNewerVersion("1.6", "1.5.9"));
        assertTrue(UpdateChecker.isNewerVersion("v2.0.0", "1.5.4"));
        assertFalse(UpdateChecker.isNewerVersion("1.5.4", "1.5.4"));
        assertFalse(UpdateChecker.isNewerVersion("1.5", "1.5.0"));
        assertFalse(UpdateChecker.isNewerVersion("1.4.99", "1.5"));
    }

    @Test
    public void standInOffersOptionalUpdateAndSnoozeLastsADay() {
        TestEnv.setUp();
        Context context = RuntimeEnvironment.getApplication();
        UpdateChecker.UpdateInfo info = UpdateChecker.check(context);
        assertEquals("9.9.9", info.version);
        assertFalse(info.forceUpdate);
        assertTrue(info.apkUrl.endsWith("/app/download.apk"));

        UpdateChecker.snoozeVersion(context, "9.9.9");
        assertTrue(UpdateChecker.shouldSkipVersion(context, "9.9.9", false));
        // Moving snooze_time back 25 hours puts it past the 24-hour window, so the same version is
        // offered again.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putLong("snooze_time", System.currentTimeMillis() - 25L * 60 * 60 * 1000).commit();
        assertFalse(UpdateChecker.shouldSkipVersion(context, "9.9.9", false));
    }
}

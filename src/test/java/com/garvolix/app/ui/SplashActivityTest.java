/*
 * Covers SplashActivity's launch flow against the CmsServer: an update check first, then the
 * activation check, which sends a device that is not activated to AuthActivity. Each test keeps
 * the first started intent in an AtomicReference that the polling lambda can set. Results from
 * UpdateActivity are fed back with receiveResult to move the splash on.
 */
package com.garvolix.app.ui;

import android.app.Activity;
import android.content.Intent;

import com.garvolix.app.TestEnv;
import com.garvolix.app.auth.AuthManager;
import com.garvolix.app.util.UpdateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 启动页：先更新页（未暂缓时），再过激活门槛；未激活的设备停在激活页 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherOffersUpdateThenEndsOnActivationScreen() {
        CmsServer server = TestEnv.setUp();
        // The package's launch intent must resolve to SplashActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes what it returns, so updateAndGet keeps an intent once it
        // has been found and polls again only while none has been found.
        TestEnv.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(UpdateActivity.class.getName(), next.get().getComponent().getClassName());
        assertEquals("9.9.9", next.get().getStringExtra(UpdateActivity.EXTRA_VERSION));

        // 稍后提醒后回到启动页，继续到激活检查
        shadowOf(splash).receiveResult(next.get(), Activity.RESULT_CANCELED, null);
        // The reference is cleared after RESULT_CANCELED is delivered, so the next poll captures
        // the following screen.
        next.set(null);
        TestEnv.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), next.get().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(new AuthManager(splash).isActivated());
        // The activation check sent the device id to auth/check, and AuthManager still reports the
        // device as not activated.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.startsWith("/api.php/auth/check?device_id=")));
    }

    @Test
    public void closingAForcedUpdateEndsTheApp() {
        TestEnv.setUp().forceUpdate = true;
        // The server flags the update as forced, so the update screen is offered with
        // EXTRA_FORCE_UPDATE even though 9.9.9 is snoozed.
        UpdateChecker.snoozeVersion(RuntimeEnvironment.getApplication(), "9.9.9");  // 强制更新不看暂缓
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        TestEnv.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(next.get().getBooleanExtra(UpdateActivity.EXTRA_FORCE_UPDATE, false));

        // 更新页按返回：启动页结束，不进入激活页或首页
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next.get()).setup().get();
        update.onBackPressed();
        assertTrue(update.isFinishing());
        // Passing the forced screen's result code back finishes the splash, and no further
        // activity is started.
        shadowOf(splash).receiveResult(next.get(), shadowOf(update).getResultCode(), null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void snoozedUpdateIsSkipped() {
        TestEnv.setUp();
        // With 9.9.9 snoozed and the update optional, the splash goes straight to AuthActivity.
        UpdateChecker.snoozeVersion(RuntimeEnvironment.getApplication(), "9.9.9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AtomicReference<Intent> next = new AtomicReference<>();
        TestEnv.waitFor(() -> next.updateAndGet(i -> i != null ? i : shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(AuthActivity.class.getName(), next.get().getComponent().getClassName());
    }
}

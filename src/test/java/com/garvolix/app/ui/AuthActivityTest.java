/*
 * Drives AuthActivity with its real layout. The test types an invite code and the CmsServer
 * address, taps activate and waits until the button is enabled again. It then checks the toast and
 * the POST that was sent, and that nothing was stored or started after the refusal.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.auth.AuthManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 激活页对替身授权服务器：拒绝时显示服务器原因，设备仍未激活 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    @Test
    public void refusalShowsServerMessageAndStaysNotActivated() {
        CmsServer server = TestEnv.setUp();
        Context context = RuntimeEnvironment.getApplication();
        // The test starts without a saved cms_url, so the final check shows that a refused
        // activation does not save the typed address.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().remove("cms_url").commit();
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();

        activity.<EditText>findViewById(R.id.et_invite_code).setText("ABC123");
        // Even with the trailing slash, the request goes to the single-slash path asserted below.
        activity.<EditText>findViewById(R.id.et_cms_url).setText(server.baseUrl() + "/");
        Button btn = activity.findViewById(R.id.btn_activate);
        btn.performClick();
        // The button becoming enabled again signals that the request has finished.
        TestEnv.waitFor(btn::isEnabled);

        assertEquals("Activation Failed: 激活码无效", ShadowToast.getTextOfLatestToast());
        CmsServer.Recorded sent = server.requests().get(server.requests().size() - 1);
        assertEquals("POST /api.php/auth/activate", sent.method + " " + sent.path);
        assertTrue(sent.body.startsWith("code=ABC123&device_id="));
        assertFalse(new AuthManager(context).isActivated());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertFalse(context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).contains("cms_url"));
    }
}

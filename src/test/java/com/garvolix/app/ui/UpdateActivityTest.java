/*
 * Tests UpdateActivity against the CmsServer, using UpdateChecker.check to fill the intent extras.
 * The now button downloads the APK into the cache directory and then starts an install intent
 * through the app's FileProvider. Results are compared byte for byte. The cases are a fresh
 * download, resuming with a Range header, a server that ignores Range, and the later button, which
 * snoozes only optional updates.
 */
package com.garvolix.app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garvolix.app.R;
import com.garvolix.app.TestEnv;
import com.garvolix.app.util.UpdateChecker;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import stubs.CmsServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 更新页对替身服务器：立即更新下载整个 APK（含暂停后续传）并请求安装；稍后提醒；强制更新 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    private CmsServer server;
    private Context context;
    private UpdateChecker.UpdateInfo info;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.setUp();
        // FileProvider 把各根目录缓存在静态表里，而每个测试的数据目录不同
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // Reaches the private sCache field by reflection; if that field is renamed, setUp fails
        // before any test runs.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        context = RuntimeEnvironment.getApplication();
        // Update info is fetched once per test. A test may change info.apkUrl before calling
        // start.
        info = UpdateChecker.check(context);
        assertNotNull(info);
    }

    /**
     * Builds the activity with all four extras; force decides whether the later button is offered.
     */
    private UpdateActivity start(boolean force) {
        Intent intent = new Intent(context, UpdateActivity.class)
                .putExtra(UpdateActivity.EXTRA_VERSION, info.version)
                .putExtra(UpdateActivity.EXTRA_CHANGELOG, info.changelog)
                .putExtra(UpdateActivity.EXTRA_APK_URL, info.apkUrl)
                .putExtra(UpdateActivity.EXTRA_FORCE_UPDATE, force);
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Each byte depends only on its index, so apkBytes(100000) is an exact prefix of
     * apkBytes(204800). The full download is compared against apkBytes(204800), which is what the
     * server serves for the APK.
     */
    private static byte[] apkBytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 31 + 7);
        return b;
    }

    /**
     * The download target is named after the server's version, 9.9.9.
     */
    private File apkFile() {
        return new File(context.getCacheDir(), "GarvoLix_9.9.9.apk");
    }

    /**
     * Clicks the now button and polls for the install intent; once it arrives, the download has
     * finished.
     */
    private Intent downloadAndWaitForInstall(UpdateActivity activity) {
        activity.findViewById(R.id.update_btn_now).performClick();
        Intent[] started = new Intent[1];
        TestEnv.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void nowDownloadsWholeApkAndAsksToInstall() throws Exception {
        UpdateActivity activity = start(false);
        assertTrue(activity.<android.widget.TextView>findViewById(R.id.update_tv_message).getText().toString()
                .startsWith("1. "));

        Intent install = downloadAndWaitForInstall(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views a content URI from the app's fileprovider authority, with the
        // APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.garvolix.app.fileprovider", install.getData().getAuthority());
        assertArrayEquals(apkBytes(204800), Files.readAllBytes(apkFile().toPath()));
        // Progress ends at 100%.
        assertEquals("100%", activity.<android.widget.TextView>findViewById(R.id.update_tv_progress_percent)
                .getText().toString());
    }

    @Test
    public void nowResumesFromWhatAPauseLeftOnDisk() throws Exception {
        // A 100000-byte partial file on disk must make the download send Range bytes=100000- and
        // append the rest.
        try (FileOutputStream out = new FileOutputStream(apkFile())) {
            out.write(apkBytes(100000));
        }
        UpdateActivity activity = start(false);
        downloadAndWaitForInstall(activity);

        assertArrayEquals(apkBytes(204800), Files.readAllBytes(apkFile().toPath()));
        boolean ranged = false;
        for (CmsServer.Recorded r : server.requests()) {
            // Any request for the APK with that exact range header satisfies the check.
            ranged |= r.path.equals("/app/download.apk") && "bytes=100000-".equals(r.headers.get("range"));
        }
        assertTrue(ranged);

        // 文件已完整时再下载：服务器答 416，算作完成，其内容不写进文件
        downloadAndWaitForInstall(start(false));
        // A second activity runs the download again; the file must still be exactly the
        // 204800-byte pattern.
        assertArrayEquals(apkBytes(204800), Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void nowStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        // 分片地址不理会 Range，答 200 与整个内容：从头写，不接在已有部分后面
        info.apkUrl = server.baseUrl() + "/media/seg/0.ts";
        // The segment is read directly first, to know its full body, and its first 1000 bytes are
        // saved as the partial file.
        byte[] whole;
        try (InputStream in = new URL(info.apkUrl).openStream()) {
            whole = in.readAllBytes();
        }
        try (FileOutputStream out = new FileOutputStream(apkFile())) {
            out.write(whole, 0, 1000);
        }
        downloadAndWaitForInstall(start(false));
        // The file must equal the whole body, not the 1000-byte prefix followed by the whole body.
        assertArrayEquals(whole, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void laterSnoozesOnlyAnOptionalUpdate() {
        // Before any snooze, version 9.9.9 is not skipped.
        assertFalse(UpdateChecker.shouldSkipVersion(context, "9.9.9", false));
        UpdateActivity activity = start(false);
        // Later finishes the screen and snoozes exactly 9.9.9; 9.9.10 is still offered.
        activity.findViewById(R.id.update_btn_later).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(UpdateChecker.shouldSkipVersion(context, "9.9.9", false));
        assertFalse(UpdateChecker.shouldSkipVersion(context, "9.9.10", false));
        // 强制更新：不提供稍后提醒，已跳过的版本也照样提示
        assertFalse(UpdateChecker.shouldSkipVersion(context, "9.9.9", true));
        // With force set, the later button is GONE.
        assertEquals(View.GONE, start(true).findViewById(R.id.update_btn_later).getVisibility());
    }
}

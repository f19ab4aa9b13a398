/*
 * Runs the app under Robolectric against the CmsServer that TestEnv starts, launching either the
 * package's launch activity or a named activity in the ui package. Each activity is fully set up
 * and the main looper runs for a while. Any activity it started is then launched next, as the
 * system would. The last activity's visible text is printed as an indented tree, and its window is
 * drawn to target/screen.png.
 */
package com.garvolix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.CmsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 启动命令（见 README），不是测试：替身服务器跑在空闲端口，cms_url 指向它，Robolectric 作为宿主
 * 打开清单里的启动页（或 -Dstart.activity=home / 其它 ui 下的类名），像系统那样接着打开它启动的页面，
 * 打印屏幕上的文字并把截图存到 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        CmsServer server = TestEnv.setUp();
        System.out.println("CMS stand-in: " + server.baseUrl());
        String name = System.getProperty("start.activity", "");
        // An empty start.activity uses the manifest launch intent. "home" maps to MainActivity,
        // and any other value is taken as a simple class name in com.garvolix.app.ui.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        "com.garvolix.app.ui." + ("home".equals(name) ? "MainActivity" : name));
        Activity activity = null;
        // The loop ends when an activity starts nothing, so activity holds the last screen
        // reached.
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start " + cls.getSimpleName());
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The bitmap matches the laid-out decor view, whose size follows the screen qualifiers in
        // @Config.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/screen.png");
    }

    /** 网络回调投递到主线程：跑几秒消息循环 */
    private static void settle() throws InterruptedException {
        // There are thirty rounds of 100 ms. Each round advances the main looper clock and then
        // really sleeps, which gives network threads time to post their results back.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view is skipped together with its whole subtree, and each level of nesting adds
        // two spaces of indent.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}

/*
 * Holds the shared setup for the Robolectric tests. setUp must run at the start of each test
 * before any app singleton is created, and it returns the running CmsServer. setStatic writes
 * private static fields by reflection, and waitFor drives the main looper until a condition holds.
 */
package com.garvolix.app;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import stubs.CmsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试环境：替身服务器只启动一次；每个测试开始时 cms_url 指向它，并清掉上个测试留下的单例
 * （它们持有上个测试的 Application）。共用的 OkHttpClient 只解析 localhost：代码里写死的外部主机
 * （直播源默认地址、DoH 服务器）在测试里立即失败，不产生任何外部流量。
 */
public final class TestEnv {
    private static CmsServer server;

    private TestEnv() {}

    public static synchronized CmsServer setUp() {
        // Port 0 lets the system pick a free port, and the server then lives for the whole JVM.
        // forceUpdate is reset so that one test's setting does not carry into the next.
        if (server == null) server = CmsServer.start(0);
        server.forceUpdate = false;
        setStatic("com.garvolix.app.util.NetworkUtils", "client", new OkHttpClient.Builder().dns(host -> {
            if (!"localhost".equals(host)) throw new UnknownHostException("no outside hosts in tests: " + host);
            return java.util.List.of(InetAddress.getLoopbackAddress());
        }).build());
        for (String cls : new String[]{"com.garvolix.app.api.CMSApiService",
                "com.garvolix.app.util.DiskCache", "com.garvolix.app.config.HomeConfig"}) {
            setStatic(cls, "instance", null);
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the app reads the new cms_url as soon as setUp returns.
        ctx.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit()
                .putString("cms_url", server.baseUrl()).commit();
        return server;
    }

    public static void setStatic(String cls, String field, Object value) {
        try {
            Field f = Class.forName(cls).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing class or field fails the test at once instead of being ignored.
            throw new AssertionError(e);
        }
    }

    /** 主线程消息循环跑到条件成立为止（网络回调从其它线程投递到主线程） */
    public static void waitFor(BooleanSupplier condition) {
        // There is a ten-second deadline. Each pass runs all due main-looper tasks and then sleeps
        // 20 ms so that other threads can post to it.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Checks CMSApiService against the local CmsServer. Each test resets the environment through
 * TestEnv and turns callback calls into plain values with await or errorOf. It then inspects what
 * was sent through the server's recorded requests. The cases cover the list request and its disk
 * cache, detail, search, filtered lists, categories, and how a malformed server address is
 * reported.
 */
package com.garvolix.app.api;

import android.content.Context;

import com.garvolix.app.TestEnv;
import com.garvolix.app.model.CategoryBean;
import com.garvolix.app.model.VideoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** CMSApiService 对替身 CMS：列表、详情、搜索、筛选、分类，以及缓存 */
@RunWith(RobolectricTestRunner.class)
public class CMSApiServiceTest {
    private CmsServer server;
    private Context context;

    @Before
    public void setUp() {
        server = TestEnv.setUp();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Blocks by running the main looper until one callback fires, fails if onError was called, and
     * returns the success value.
     */
    private <T> T await(java.util.function.Consumer<CMSApiService.ApiCallback<T>> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        call.accept(new CMSApiService.ApiCallback<T>() {
            @Override public void onSuccess(T r) { result.set(r); }
            @Override public void onError(String e) { error.set(e); }
        });
        TestEnv.waitFor(() -> result.get() != null || error.get() != null);
        assertEquals(null, error.get());
        return result.get();
    }

    private <T> String errorOf(java.util.function.Consumer<CMSApiService.ApiCallback<T>> call) {
        AtomicReference<String> error = new AtomicReference<>();
        call.accept(new CMSApiService.ApiCallback<T>() {
            // A success also ends the wait, and the marker "success" never starts with "Exception:
            // ", so the callers' checks fail on it.
            @Override public void onSuccess(T r) { error.set("success"); }
            @Override public void onError(String e) { error.set(e); }
        });
        TestEnv.waitFor(() -> error.get() != null);
        return error.get();
    }

    private static List<Integer> ids(List<VideoBean> videos) {
        List<Integer> ids = new ArrayList<>();
        for (VideoBean v : videos) ids.add(v.getVodId());
        return ids;
    }

    /**
     * Counts the recorded requests whose path contains part, to tell whether a call reached the
     * network.
     */
    private int requestsTo(String part) {
        int n = 0;
        for (CmsServer.Recorded r : server.requests()) if (r.path.contains(part)) n++;
        return n;
    }

    @Test
    public void listOfParentCategorySendsDeviceIdAndIsCachedOnDisk() {
        // Uses filter string "&t=2", page 1 and 12 per page; the assertions expect 9 videos, all
        // with type ids from 13 to 16.
        List<VideoBean> videos = await(cb -> CMSApiService.getInstance(context).getVideos("&t=2", 1, 12, cb));
        assertEquals(9, videos.size());
        for (VideoBean v : videos) assertTrue(v.getTypeId() >= 13 && v.getTypeId() <= 16);
        CmsServer.Recorded sent = server.requests().get(server.requests().size() - 1);
        // The filter is appended after pagesize, and the path ends with a _t= parameter.
        assertTrue(sent.path.startsWith("/api.php/provide/vod/?ac=list&pg=1&pagesize=12&t=2&_t="));
        assertNotNull(sent.headers.get("device-id"));

        // 新实例没有内存缓存：15 分钟内的磁盘缓存直接作答，不再请求网络
        TestEnv.setUp();
        // The count is taken after the reset, so only a request from the second call could change
        // it.
        int before = requestsTo("t=2");
        List<VideoBean> again = await(cb -> CMSApiService.getInstance(context).getVideos("&t=2", 1, 12, cb));
        assertEquals(ids(videos), ids(again));
        assertEquals(before, requestsTo("t=2"));
    }

    @Test
    public void detailSearchFilterAndCategories() throws Exception {
        // fetchVideoDetail returns the response text directly instead of through a callback, so it
        // is parsed here rather than awaited.
        JSONObject detail = new JSONObject(CMSApiService.getInstance(context).fetchVideoDetail(1))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("铁拳风暴", detail.getString("vod_name"));
        assertEquals("ikm3u8$$$ffm3u8$$$mtm3u8", detail.getString("vod_play_from"));

        List<VideoBean> found = await(cb -> CMSApiService.getInstance(context).searchVideos("青云", 1, cb));
        assertEquals(List.of(12), ids(found));

        // 电影 + 香港 + 2024，按热度
        List<VideoBean> filtered = await(cb -> CMSApiService.getInstance(context)
                .getFilteredVideos(1, "香港", "2024", "全部", "最热", 1, 24, cb));
        assertEquals(List.of(1), ids(filtered));
        // "全部" adds no lang parameter, "最热" becomes by=hits, and the area appears URL-encoded
        // right after t=1.
        assertTrue(server.requests().get(server.requests().size() - 1).path
                .contains("&t=1&area=%E9%A6%99%E6%B8%AF&year=2024&by=hits&_t="));

        List<CategoryBean> categories = await(cb -> CMSApiService.getInstance(context).getCategories(cb));
        assertEquals(17, categories.size());
        assertEquals(1, categories.get(4).getTypePid());
    }

    @Test
    public void malformedServerAddressAnswersWithAnError() {
        // This is written before the first getInstance call in this test, and setUp has already
        // cleared the singleton.
        context.getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString("cms_url", "not a url").commit();
        CMSApiService api = CMSApiService.getInstance(context);
        // 构建请求时抛出的异常交给回调，工作线程不崩
        assertTrue(this.<VideoBean>errorOf(cb -> api.getVideoDetail(1, cb)).startsWith("Exception: "));
        assertTrue(this.<List<VideoBean>>errorOf(cb -> api.searchVideos("青云", 1, cb)).startsWith("Exception: "));
        assertTrue(this.<List<VideoBean>>errorOf(cb -> api.getFilteredVideos(1, null, null, null, null, 1, 24, cb))
                .startsWith("Exception: "));
    }
}

package com.garvolix.app.util;

import com.garvolix.app.TestEnv;
import com.garvolix.app.model.MatchBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.CmsServer;

import static org.junit.Assert.assertEquals;

/** 90直播列表页解析：分类页的每个 <li>，空线路的比赛丢弃；未知分类报错 */
@RunWith(RobolectricTestRunner.class)
public class Zhibo90ParserTest {

    @Test
    public void categoryPageParsesMatchesAndDropsThoseWithoutLinks() {
        CmsServer server = TestEnv.setUp();
        Zhibo90Parser.setBaseUrl(server.baseUrl() + "/");
        AtomicReference<List<MatchBean.DataBean.ListBean>> result = new AtomicReference<>();
        AtomicReference<String> error = new AtomicReference<>();
        Zhibo90Parser.FetchMatchesCallback cb = new Zhibo90Parser.FetchMatchesCallback() {
            // The callbacks may run on another thread, hence the AtomicReferences that the waits
            // poll.
            @Override public void onSuccess(List<MatchBean.DataBean.ListBean> matches) { result.set(matches); }
            @Override public void onError(String e) { error.set(e); }
        };

        Zhibo90Parser.fetchCategoryMatches("zuqiu", cb);
        TestEnv.waitFor(() -> result.get() != null);
        List<MatchBean.DataBean.ListBean> matches = result.get();
        // 1–9 为足球，4（已结束）与 5（未开赛）线路为空
        assertEquals(7, matches.size());
        MatchBean.DataBean.ListBean first = matches.get(0);
        assertEquals("英超|阿森纳|切尔西|01-18 20:30", first.getLeague_name() + "|" + first.getHteam_name()
                + "|" + first.getAteam_name() + "|" + first.getMatchtime());
        // Index 1 is the second link of the first match; its URL is expected under the server
        // base, so links come out absolute.
        assertEquals("超清", first.getLive_urls().get(1).getName());
        assertEquals(server.baseUrl() + "/live/stream/m1-2.m3u8", first.getLive_urls().get(1).getUrl());
        assertEquals("皇家马德里", matches.get(2).getHteam_name());
        assertEquals(2, matches.get(2).getLive_urls().size());

        Zhibo90Parser.fetchCategoryMatches("f1", cb);
        TestEnv.waitFor(() -> error.get() != null);
        // The failure text carries the HTTP status the parser received; the server answers 404
        // because it knows no f1 category.
        assertEquals("网络请求失败 (404)", error.get());
    }
}

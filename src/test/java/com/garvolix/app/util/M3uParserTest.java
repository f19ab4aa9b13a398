/*
 * Feeds M3uParser.parse one playlist mixing CRLF and LF endings, blank lines, option lines and
 * broken entries, then checks the resulting map from group title to channels. Groups appear in
 * first-seen order. Entries missing a URL or a comma-separated name are dropped, and an empty
 * group-title falls into 未分组.
 */
package com.garvolix.app.util;

import com.garvolix.app.model.M3uChannel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class M3uParserTest {
    /**
     * Renders each channel as name|url so one list comparison checks both.
     */
    private static List<String> names(List<M3uChannel> channels) {
        List<String> out = new ArrayList<>();
        for (M3uChannel c : channels) out.add(c.getName() + "|" + c.getUrl());
        return out;
    }

    @Test
    public void groupsInPlaylistOrderWithTaggedUntaggedAndMalformedLines() {
        String m3u = "#EXTM3U x-tvg-url=\"http://epg\"\r\n"
                + "#EXTINF:-1 tvg-name=\"A, B\" group-title=\"新闻\",A, B 台\r\n"
                + "http://h/a.m3u8\r\n"
                + "\n"
                + "#EXTINF:-1,无分组\n"
                + "#EXTVLCOPT:http-user-agent=x\n"
                + "http://h/u.m3u8\n"
                + "#EXTINF:-1 group-title=\"体育\",丢失地址\n"
                + "#EXTINF:-1 group-title=\"体育\" 没有逗号\n"
                + "http://h/no-name.m3u8\n"
                + "http://h/orphan.m3u8\n"
                + "#EXTINF:-1 group-title=\"\",空分组\n"
                + "http://h/e.m3u8\n"
                + "#EXTINF:-1 group-title=\"新闻\",B\n"
                + "  http://h/b.m3u8  \n"
                + "#EXTINF:-1 group-title=\"体育\",尾部无地址";
        // The 体育 key is absent because each of its three entries lacks a URL or a name; the orphan
        // URL with no #EXTINF is ignored as well.
        Map<String, List<M3uChannel>> groups = M3uParser.parse(m3u);
        assertEquals(List.of("新闻", "未分组"), new ArrayList<>(groups.keySet()));
        // The comma inside the quoted tvg-name does not split the display name, and the second 新闻
        // URL is trimmed of its surrounding spaces.
        assertEquals(List.of("A, B 台|http://h/a.m3u8", "B|http://h/b.m3u8"), names(groups.get("新闻")));
        assertEquals(List.of("无分组|http://h/u.m3u8", "空分组|http://h/e.m3u8"), names(groups.get("未分组")));
        assertEquals(0, M3uParser.parse("").size());
        assertEquals(0, M3uParser.parse("<html>not a playlist</html>").size());
    }
}

/*
 * Single-pass line parser that keeps the last #EXTINF's name and group pending until the next
 * address line, which uses or discards them. Channels are appended to a LinkedHashMap keyed by
 * group.
 */
package com.garvolix.app.util;

import com.garvolix.app.model.M3uChannel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * m3u 播放列表解析：#EXTINF 行取 group-title 与逗号后的频道名，下一条非注释行为播放地址。
 * 分组按在列表中首次出现的顺序返回。
 */
public class M3uParser {
    private static final String DEFAULT_GROUP = "未分组";
    private static final Pattern GROUP_PATTERN = Pattern.compile("group-title=\"([^\"]*)\"");

    public static Map<String, List<M3uChannel>> parse(String content) {
        Map<String, List<M3uChannel>> groups = new LinkedHashMap<>();
        // Null input gives an empty map, never null.
        if (content == null) return groups;
        String group = null;
        String name = null;
        // The optional carriage return handles both LF and CRLF files.
        for (String raw : content.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty()) continue;
            // Any other # line, such as #EXTM3U, matches neither branch and leaves the pending
            // name in place.
            if (line.startsWith("#EXTINF")) {
                // 频道名在属性之后的第一个引号外逗号之后；没有逗号的行视为无效
                int comma = -1;
                boolean quoted = false;
                // Example: #EXTINF:-1 tvg-name="A,B" group-title="News",Channel 1 skips the quoted
                // comma and gives name "Channel 1" in group "News".
                for (int i = 0; i < line.length() && comma < 0; i++) {
                    char c = line.charAt(i);
                    if (c == '"') quoted = !quoted;
                    else if (c == ',' && !quoted) comma = i;
                }
                name = comma < 0 ? null : line.substring(comma + 1).trim();
                // Searched only before the name comma, so a group-title inside the channel name is
                // ignored.
                Matcher m = GROUP_PATTERN.matcher(comma < 0 ? line : line.substring(0, comma));
                group = m.find() && !m.group(1).trim().isEmpty() ? m.group(1).trim() : DEFAULT_GROUP;
            } else if (!line.startsWith("#")) {
                // 没有前置 #EXTINF 的地址行丢弃
                if (name != null && !name.isEmpty()) {
                    List<M3uChannel> list = groups.get(group);
                    if (list == null) {
                        list = new ArrayList<>();
                        groups.put(group, list);
                    }
                    list.add(new M3uChannel(name, line));
                }
                // Cleared after every address line, so one #EXTINF yields at most one channel and
                // a second address line is dropped.
                name = null;
            }
        }
        return groups;
    }
}

/*
 * Immutable pair of a channel name and its play URL, which M3uParser builds from an #EXTINF line
 * and the address line after it.
 */
package com.garvolix.app.model;

/**
 * m3u 播放列表中的一个频道：#EXTINF 逗号后的名称 + 下一行的播放地址
 */
public class M3uChannel {
    private final String name;
    private final String url;

    public M3uChannel(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() { return name; }
    public String getUrl() { return url; }
}

/*
 * Nested beans follow the JSON shape data → list → match entries. Each entry holds the two teams,
 * the league, the kickoff time, a status code and two lists of named stream URLs. Most fields have
 * setters so entries can also be built by hand. video_url and mirror_live_urls have getters only,
 * so hand-built entries always leave them null.
 */
package com.garvolix.app.model;

import java.util.List;

/**
 * 看球直播赛事模型（Gson 解析 JZB 接口 {"data":{"list":[…]}}；OneBall / 90直播 手动填充）
 */
public class MatchBean {
    /**
     * Stays null when the data object is absent, so getData().getList() needs a null check at each
     * level.
     */
    private DataBean data;

    public DataBean getData() { return data; }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            /**
             * Field names match the JSON keys verbatim, underscores included, so renaming a field
             * stops that key from being read into it.
             */
            private String league_name;
            private String hteam_name;
            private String ateam_name;
            private String matchtime;   // yyyy-MM-dd HH:mm:ss
            private String hteam_logo;
            private String ateam_logo;
            private int status_up;      // 10 = 已结束
            private String video_url;
            /**
             * Each UrlBean pairs a display name with a stream address; either list can be null or
             * empty.
             */
            private List<UrlBean> live_urls;
            private List<UrlBean> mirror_live_urls;

            public String getLeague_name() { return league_name; }
            public void setLeague_name(String league_name) { this.league_name = league_name; }
            public String getHteam_name() { return hteam_name; }
            public void setHteam_name(String hteam_name) { this.hteam_name = hteam_name; }
            public String getAteam_name() { return ateam_name; }
            public void setAteam_name(String ateam_name) { this.ateam_name = ateam_name; }
            public String getMatchtime() { return matchtime; }
            public void setMatchtime(String matchtime) { this.matchtime = matchtime; }
            public String getHteam_logo() { return hteam_logo; }
            public void setHteam_logo(String hteam_logo) { this.hteam_logo = hteam_logo; }
            public String getAteam_logo() { return ateam_logo; }
            public void setAteam_logo(String ateam_logo) { this.ateam_logo = ateam_logo; }
            /**
             * Reads 0 when the value was never set, which differs from the finished code 10.
             */
            public int getStatus_up() { return status_up; }
            public void setStatus_up(int status_up) { this.status_up = status_up; }
            public String getVideo_url() { return video_url; }
            public List<UrlBean> getLive_urls() { return live_urls; }
            public void setLive_urls(List<UrlBean> live_urls) { this.live_urls = live_urls; }
            public List<UrlBean> getMirror_live_urls() { return mirror_live_urls; }

            /**
             * Shared element type of both URL lists, with name and url both settable so
             * hand-filled entries can be built.
             */
            public static class UrlBean {
                private String name;
                private String url;

                public String getName() { return name; }
                public void setName(String name) { this.name = name; }
                public String getUrl() { return url; }
                public void setUrl(String url) { this.url = url; }
            }
        }
    }
}

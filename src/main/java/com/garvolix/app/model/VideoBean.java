/*
 * Plain mutable holder for one video entry. The no-argument constructor and the setters let it be
 * filled field by field, and the getters hand the values to callers. Play sources and episodes are
 * packed into two delimited strings rather than lists, so consumers have to split them.
 */
package com.garvolix.app.model;

/**
 * CMS 视频条目（对应 provide/vod 接口 list 中的一项）
 */
public class VideoBean {
    /**
     * The int fields read 0 when never set, so they cannot signal a missing value the way the null
     * String fields can.
     */
    private int vodId;          // 视频ID
    private String vodName;     // 名称
    private String vodPic;      // 海报地址
    private String vodRemarks;  // 备注（更新至/完结等）
    private String vodYear;     // 年份
    private String vodArea;     // 地区
    private String vodActor;    // 主演
    private String vodDirector; // 导演
    private String vodContent;  // 简介
    private String vodPlayFrom; // 播放源，$$$ 分隔
    /**
     * Example from these delimiters: "e1#e2$$$e3" holds two sources, the first with two episodes
     * and the second with one.
     */
    private String vodPlayUrl;  // 播放地址，$$$ 分隔源，# 分隔剧集
    private int typeId;         // 分类ID

    /**
     * Needed so an instance can be created empty and filled through the setters afterwards.
     */
    public VideoBean() {}

    public int getVodId() { return vodId; }
    public String getVodName() { return vodName; }
    public String getVodPic() { return vodPic; }
    public String getVodRemarks() { return vodRemarks; }
    public String getVodYear() { return vodYear; }
    public String getVodArea() { return vodArea; }
    public String getVodActor() { return vodActor; }
    public String getVodDirector() { return vodDirector; }
    public String getVodContent() { return vodContent; }
    public String getVodPlayFrom() { return vodPlayFrom; }
    public String getVodPlayUrl() { return vodPlayUrl; }
    public int getTypeId() { return typeId; }

    public void setVodId(int vodId) { this.vodId = vodId; }
    public void setVodName(String vodName) { this.vodName = vodName; }
    public void setVodPic(String vodPic) { this.vodPic = vodPic; }
    public void setVodRemarks(String vodRemarks) { this.vodRemarks = vodRemarks; }
    public void setVodYear(String vodYear) { this.vodYear = vodYear; }
    public void setVodArea(String vodArea) { this.vodArea = vodArea; }
    public void setVodActor(String vodActor) { this.vodActor = vodActor; }
    public void setVodDirector(String vodDirector) { this.vodDirector = vodDirector; }
    public void setVodContent(String vodContent) { this.vodContent = vodContent; }
    public void setVodPlayFrom(String vodPlayFrom) { this.vodPlayFrom = vodPlayFrom; }
    public void setVodPlayUrl(String vodPlayUrl) { this.vodPlayUrl = vodPlayUrl; }
    public void setTypeId(int typeId) { this.typeId = typeId; }
}

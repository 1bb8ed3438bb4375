/*
 * Holds one advertisement entry as plain fields with getters and setters and no checks on any
 * value; an instance starts either empty through the no-argument constructor or fully set through
 * the five-argument one.
 */
package com.branolor.woxiao_teacher.entity;

/**
 * 广告列表
 */
public class ADListEntity {
    private int adID;//ID
    private int adType;//类型:1 图片,2超链接
    private int adPlayTime;//播放时长，类型=2时有意义
    private String adImageURL;//图片地址
    private String adURL;//超链接地址

    /**
     * Leaves the three ints at 0 and both URL strings null until the setters run; an adType of 0
     * matches neither of the listed type codes.
     */
    public ADListEntity() {
    }

    /**
     * Parameters follow the field order, so adImageURL comes before adURL; both are Strings, so
     * swapping them still compiles.
     */
    public ADListEntity(int adID, int adType, int adPlayTime, String adImageURL, String adURL) {
        this.adID = adID;
        this.adType = adType;
        this.adPlayTime = adPlayTime;
        this.adImageURL = adImageURL;
        this.adURL = adURL;
    }

    public int getAdID() {
        return adID;
    }

    public void setAdID(int adID) {
        this.adID = adID;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdPlayTime() {
        return adPlayTime;
    }

    public void setAdPlayTime(int adPlayTime) {
        this.adPlayTime = adPlayTime;
    }

    public String getAdImageURL() {
        return adImageURL;
    }

    public void setAdImageURL(String adImageURL) {
        this.adImageURL = adImageURL;
    }

    public String getAdURL() {
        return adURL;
    }

    public void setAdURL(String adURL) {
        this.adURL = adURL;
    }
}

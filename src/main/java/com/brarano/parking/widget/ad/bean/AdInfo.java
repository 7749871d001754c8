package com.brarano.parking.widget.ad.bean;

/**
 * One ad of the ad dialog: its picture url, its index in the server's list and the page it opens.
 */
public class AdInfo {
    private String activityImg;
    private int activityImgId;
    private String url;

    public String getActivityImg() {
        return activityImg;
    }

    public void setActivityImg(String activityImg) {
        this.activityImg = activityImg;
    }

    public void setActivityImgId(int activityImgId) {
        this.activityImgId = activityImgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.brarano.parking.common;

/**
 * A left-menu row: its text and its icon's resource id.
 */
public class LeftMenuRecord {
    private String title;
    private int intImg;

    public LeftMenuRecord(String title, int intImg) {
        this.title = title;
        this.intImg = intImg;
    }

    public String getTitle() {
        return title;
    }

    public int getIntImg() {
        return intImg;
    }
}

/*
 * Holds one list entry as strings: a large title, a small title, money and an icon. The record is
 * serializable and has no setters.
 */
package com.brarano.parking.common;

import java.io.Serializable;

public class XiuManageRecord implements Serializable {
    private String big_title;
    private String small_title;
    private String money;
    private String icon;

    public XiuManageRecord(String big_title, String small_title, String money, String icon) {
        this.big_title = big_title;
        this.small_title = small_title;
        this.money = money;
        this.icon = icon;
    }

    public String get_big_title() {
        return big_title;
    }
    public String get_small_title() {
        return small_title;
    }
    public String get_money() {
        return money;
    }
    public String get_icon() {
        return icon;
    }

}

/*
 * Holds the display data for one coupon as strings: name, number, amount, deadline, title image,
 * background and text colours, and description. Values are set once in the constructor and exposed
 * only through getters, so an instance never changes after it is built. Serializable lets the
 * whole record be written with Java serialization.
 */
package com.brarano.parking.common;

import java.io.Serializable;

public class CouponRecord implements Serializable {
    private String coupon_name;
    private String coupon_num;
    private String coupon_amount;
    private String coupon_deadline;
    private String coupon_title_img;
    private String coupon_back_color;
    private String coupon_text_color;
    private String coupon_describe;

    /**
     * Stores each argument exactly as given, without parsing or null checks. Amount, deadline and
     * colour strings therefore keep whatever format the caller supplied, and each getter returns
     * exactly that.
     */
    public CouponRecord(String coupon_name, String coupon_num, String coupon_amount, String coupon_deadline, String coupon_title_img,
                        String coupon_back_color, String coupon_text_color, String coupon_describe) {
        this.coupon_name = coupon_name;
        this.coupon_num = coupon_num;
        this.coupon_amount = coupon_amount;
        this.coupon_deadline = coupon_deadline;
        this.coupon_title_img = coupon_title_img;
        this.coupon_back_color = coupon_back_color;
        this.coupon_text_color = coupon_text_color;
        this.coupon_describe = coupon_describe;
    }

    public String get_coupon_name() {
        return coupon_name;
    }
    public String get_coupon_num() {
        return coupon_num;
    }
    public String get_coupon_amount() {
        return coupon_amount;
    }
    public String get_coupon_deadline() {
        return coupon_deadline;
    }
    public String get_coupon_title_img() {
        return coupon_title_img;
    }
    public String get_coupon_back_color() {
        return coupon_back_color;
    }
    public String get_coupon_text_color() {
        return coupon_text_color;
    }
    public String get_coupon_describe() {
        return coupon_describe;
    }
}

/*
 * Holds one payment record and derives display strings while it is built. The duration is
 * multiplied by 1000, formatted with CommonFunction.calculateTime, and then cut into hour and
 * minute parts. The exit time is shortened to its first ten characters with '-' changed to '.',
 * and allexitTime keeps the full text. Each derivation falls back to a raw input when parsing or
 * substring fails, so construction never throws from these steps.
 */
package com.brarano.parking.common;

import com.brarano.parking.utils.CommonFunction;

import java.io.Serializable;

public class PayRecord implements Serializable {
    private String rid;
    private String platenum;
    private String parkId;
    private String parkName;
    private String payType;
    private String money;
    private String couponAmount;
    private String actualFee;
    private String parkLong;
    private String hour;
    private String minute;
    private String enterTime;
    private String exitTime;
    private String allexitTime;

    public PayRecord(String rid, String platenum, String parkId, String parkName, String payType, String money, String couponAmount, String actualFee, String parkLong, String enterTime, String exitTime) {
        this.rid = rid;
        this.platenum = platenum;
        this.parkId = parkId;
        this.parkName = parkName;
        this.payType = payType;
        this.money = money;
        this.couponAmount = couponAmount;
        this.actualFee = actualFee;
        // Non-numeric or null input makes parseInt throw, and the raw string is kept instead.
        // Inputs over 2147483 overflow int when multiplied by 1000, before the call is made.
        try {
            this.parkLong = CommonFunction.calculateTime(Integer.parseInt(parkLong) * 1000);
        }catch (Exception e){
            this.parkLong =parkLong;
        }
        // If the formatted text were "02:35", hour would be "02" and minute "35". Text shorter
        // than two characters, or null, makes the fallback store the raw parkLong argument rather
        // than the field.
        try {
            this.hour=this.parkLong.substring(0, 2);
        }catch (Exception e){
            this.hour=parkLong;
        }
        // Reads characters 3 and 4, skipping index 2 as a separator. Text shorter than five
        // characters falls back to the raw argument.
        try {
            this.minute=this.parkLong.substring(3, 5);
        }catch (Exception e){
            this.minute=parkLong;
        }
        this.enterTime = enterTime;
        try {
            // "yyyy-MM-dd HH:mm:ss" becomes "yyyy.MM.dd". Input shorter than ten characters, or
            // null, is kept unchanged.
            this.exitTime = exitTime.substring(0, 10).replace("-", ".");
        }catch (Exception e){
            this.exitTime=exitTime;
        }
        // Keeps the untrimmed exit time for callers that need the full value.
        this.allexitTime = exitTime;

    }

    public String getrid() {
        return rid;
    }
    public String getplatenum() {
        return platenum;
    }
    public String getparkId(){
        return parkId;
    }
    public String getparkName() {
        return parkName;
    }
    public String getpayType() {
        return payType;
    }
    public String getmoney() {
        return money;
    }
    public String getcouponAmount() {
        return couponAmount;
    }
    public String getactualFee() {
        return actualFee;
    }
    public String getparkLong() {
        return parkLong;
    }
    public String getenterTime() { return enterTime; }
    public String getexitTime() {
        return exitTime;
    }
    public String getallexitTime() {
        return allexitTime;
    }
    public String gethour() {
        return hour;
    }
    public String getminute() {
        return minute;
    }
}

/*
 * Holds either a coupon option or a parking session, depending on which constructor builds it. The
 * four-argument constructor fills only the coupon name, id, money and end date. The ten-argument
 * constructor fills only the session fields and the coupon count, used value and flag. Fields the
 * chosen constructor leaves unset stay null, and IsCoupon stays 0. Callers must read only the
 * getters that match the constructor they used.
 */
package com.brarano.parking.common;

public class ParkingInfo {
    private String Tips;
    private String ParkID;
    private String ParkName;
    private String Licence;
    private String Timing;
    private String date;
    private String Money;
    private String CouponNum;
    private String Couponname;
    private String Couponid;
    private String CouponMoney;
    private String EndDate;
    private String UsedCouponValue;//优惠金额
    /**
     * The only non-string field, so it reads as 0, not null, when the coupon constructor is used.
     */
    private int IsCoupon;

    /**
     * Coupon-option form: Tips, ParkID, Money and the other session getters return null on such an
     * instance.
     */
    public ParkingInfo(String couponname, String couponid, String couponMoney, String endDate) {
        CouponMoney =couponMoney;
        EndDate =endDate;
        Couponname=couponname;
        Couponid=couponid;
    }

    /**
     * Session form: Couponname, Couponid, CouponMoney and EndDate are left null. The parameter
     * Date is stored in the lowercase field date.
     */
    public ParkingInfo(String tips, String parkID, String parkName, String licence, String Timing, String Date,
                       String money, String couponNum, String usedCouponValue, int isCoupon) {
        this.Tips = tips;
        this.ParkID = parkID;
        this.ParkName = parkName;
        this.Licence = licence;
        this.Timing = Timing;
        this.date = Date;
        this.Money = money;
        this.CouponNum=couponNum;
        UsedCouponValue=usedCouponValue;
        IsCoupon=isCoupon;
    }
    public String getTips() {
        return Tips;
    }

    public String getParkID() {
        return ParkID;
    }
    public String getParkName() {
        return ParkName;
    }
    public String getLicence() {
        return Licence;
    }
    public String getTiming() {
        return Timing;
    }
    public String getDate() {
        return date;
    }
    public String getMoney() {
        return Money;
    }
    public String getCouponNum() {
        return CouponNum;
    }
    public String getCouponname() {
        return Couponname;
    }
    public String getCouponid() {
        return Couponid;
    }
    public String getCouponMoney() {
        return CouponMoney;
    }
    public String getEndDate() {
        return EndDate;
    }
    public String getUsedCouponValue() {
        return UsedCouponValue;
    }
    public int getIsCoupon() {
        return IsCoupon;
    }
}

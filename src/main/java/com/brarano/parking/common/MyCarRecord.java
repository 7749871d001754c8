/*
 * Holds one car together with its linked payment card as strings. The car part has the plate,
 * picture, auto-pay flag, card number, unpaid flag and VIN; the card part has bank, type, logo,
 * background, font colour and limit amount. Unlike the other records in this package it is not
 * Serializable. Every field except platenum and pic has a setter, so a record can be updated after
 * it is built. The constructor's parameter order differs from the field order, so arguments must
 * be matched by position.
 */
package com.brarano.parking.common;

public class MyCarRecord {
    private String platenum;
    private String pic;
    private String isautopay;//0非 1是
    private String cardnum;
    /**
     * Flag string kept as given; unlike isautopay, no value meanings are recorded for it.
     */
    private String isexistunpay;
    private String carvin;
    private String card_bank;
    private String card_type;
    private String card_logo;
    private String card_back;
    private String card_font_color;
    /**
     * Kept as a string like every amount here; nothing in this class parses it.
     */
    private String limit_amount;

    /**
     * VIN comes second here but is stored in carvin.
     */
    public MyCarRecord(String platenum, String VIN, String pic, String isautopay, String cardnum,
                       String isexistunpay, String card_bank, String card_type, String card_logo,
                       String card_back, String card_font_color, String limit_amount)
    {
        // Assignments follow field order rather than parameter order, so check each name when
        // adding a parameter.
        this.platenum = platenum;
        this.pic = pic;
        this.isautopay = isautopay;
        this.cardnum = cardnum;
        this.isexistunpay = isexistunpay;
        this.carvin=VIN;
        this.card_bank = card_bank;
        this.card_type = card_type;
        this.card_logo = card_logo;
        this.card_back = card_back;
        this.card_font_color = card_font_color;
        this.limit_amount = limit_amount;
    }
    public String getcard_bank() {
        return card_bank;
    }
    public String getcard_type() {
        return card_type;
    }
    public String getcard_logo() {
        return card_logo;
    }
    public String getcard_back() {
        return card_back;
    }
    public String getcard_font_color() {
        return card_font_color;
    }
    public String getlimit_amount() {
        return limit_amount;
    }

    public String getPlatenum(){
        return platenum;
    }
    public String getPic(){
        return pic;
    }
    /**
     * Returns the raw flag string rather than a boolean, so callers compare it with "0" or "1".
     */
    public String getIsAutoPay(){
        return isautopay;
    }
    public String getCardNum(){
        return cardnum;
    }
    public String getIsExistUnpay(){
        return isexistunpay;
    }
    public String getCarvin(){
        return carvin;
    }
    /**
     * Setters overwrite without checks, so null or any string is accepted.
     */
    public void setCarvin(String ss){
        carvin = ss;
    }
    /**
     * "0" means no and "1" means yes.
     */
    public void setIsAutoPay(String ss){
        isautopay = ss;
    }
    public void setCardNum(String cardnum) {
        this.cardnum = cardnum;
    }
    public void setIsExistUnpay(String isexistunpay) {
        this.isexistunpay = isexistunpay;
    }
    public void setcard_bank(String ss){
        card_bank = ss;
    }
    public void setcard_type(String ss){
        card_type = ss;
    }
    public void setcard_logo(String ss){
        card_logo = ss;
    }
    public void setcard_back(String ss){
        card_back = ss;
    }
    public void setcard_font_color(String ss){
        card_font_color = ss;
    }
    public void setlimit_amount(String ss){
        limit_amount = ss;
    }
}

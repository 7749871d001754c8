/*
 * Holds one unpaid parking item as strings: plate, park name, total fee, duration, entry time and
 * unpaid id. The record is serializable. The duration is reformatted once at construction and
 * cannot change afterwards.
 */
package com.brarano.parking.common;

import com.brarano.parking.utils.CommonFunction;

import java.io.Serializable;

public class RePay implements Serializable{
    private String platenum;
    private String parkname;
    private String totalfee;
    private String parklong;
    private String entertime;
    private String unpayid;

    public RePay(String platenum, String parkname, String totalfee, String parklong, String entertime, String unpayid) {
        this.platenum = platenum;
        this.parkname = parkname;
        this.totalfee = totalfee;
        // The value is multiplied by 1000 and formatted by CommonFunction.calculateTime, as in
        // PayRecord. Non-numeric or null input makes parseInt throw, and the raw string is kept
        // instead.
        try{this.parklong = CommonFunction.calculateTime(Integer.parseInt(parklong) * 1000);} catch (Exception e){
            this.parklong = parklong;
        }
        this.entertime = entertime;
        this.unpayid = unpayid;
    }

    public String get_platenum() {
        return platenum;
    }
    public String get_parkname() {
        return parkname;
    }
    public String get_totalfee() {
        return totalfee;
    }
    public String get_parklong() {
        return parklong;
    }
    public String get_entertime() {
        return entertime;
    }
    public String get_unpayid() {
        return unpayid;
    }

}

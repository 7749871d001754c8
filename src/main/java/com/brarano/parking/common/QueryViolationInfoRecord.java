/*
 * Holds one traffic-violation entry as strings: plate, car type, time, place, behaviour, score,
 * fine and handling office. The record is serializable and has no setters.
 */
package com.brarano.parking.common;

import java.io.Serializable;

public class QueryViolationInfoRecord implements Serializable {
    private String platenum;
    private String cartype;
    private String time;
    private String place;
    private String behavior;
    private String score;
    private String money;
    private String findoffice;

    /**
     * Score and money stay unparsed, so totals or comparisons need conversion by the caller; null
     * is stored as given.
     */
    public QueryViolationInfoRecord(String platenum, String cartype, String time, String place, String behavior, String score, String money, String findoffice) {
        this.platenum = platenum;
        this.cartype = cartype;
        this.time = time;
        this.place = place;
        this.behavior = behavior;
        this.score = score;
        this.money = money;
        this.findoffice = findoffice;
    }

    public String get_platenum() {
        return platenum;
    }
    public String get_cartype() {
        return cartype;
    }
    public String get_time() {
        return time;
    }
    public String get_place() {
        return place;
    }
    public String get_behavior() {
        return behavior;
    }
    public String get_score() {
        return score;
    }
    public String get_money() {
        return money;
    }
    public String get_findoffice() {
        return findoffice;
    }

}

/*
 * Holds a named location as strings: longitude, latitude, a space count and a rule URL. The record
 * is serializable and has no setters.
 */
package com.brarano.parking.common;

import java.io.Serializable;

public class MapRecord implements Serializable {
    private String name;
    private String longitude;
    private String latitude;
    private String spacenum;
    private String ruleurl;

    /**
     * Coordinates and the count stay as unparsed strings, so numeric use needs parsing by the
     * caller.
     */
    public MapRecord(String name, String longitude, String latitude, String spacenum, String ruleurl) {
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.spacenum = spacenum;
        this.ruleurl = ruleurl;
    }

    public String get_name() {
        return name;
    }
    public String get_longitude() {
        return longitude;
    }
    public String get_latitude() {
        return latitude;
    }
    public String get_spacenum() {
        return spacenum;
    }
    public String get_ruleurl() {
        return ruleurl;
    }

}

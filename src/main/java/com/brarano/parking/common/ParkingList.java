/*
 * Pairs a name with a space count, both kept as unparsed strings and fixed at construction.
 */
package com.brarano.parking.common;

public class ParkingList {
    private String name;
    private String spaceNum;

    public ParkingList(String name, String spaceNum) {
        this.name = name;
        this.spaceNum = spaceNum;
    }
    public String getName() {
        return name;
    }
    public String getSpaceNum() {
        return spaceNum;
    }
}

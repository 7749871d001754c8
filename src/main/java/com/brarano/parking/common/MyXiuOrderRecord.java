/*
 * Holds one order as strings: id, service, order time, amount, status and creation time. All
 * values are fixed by the constructor and read through getters. Serializable allows the whole
 * record to be written with Java serialization.
 */
package com.brarano.parking.common;

import java.io.Serializable;

public class MyXiuOrderRecord implements Serializable {
    private String orderid;
    private String orderservice;
    private String ordertime;
    private String orderamount;
    private String orderstatus;
    private String createtime;

    /**
     * Two separate time strings are stored, ordertime and createtime. Neither is parsed or
     * checked, so any format or null passes through unchanged to the getters.
     */
    public MyXiuOrderRecord(String orderid, String orderservice, String ordertime, String orderamount, String orderstatus, String createtime) {
        this.orderid = orderid;
        this.orderservice = orderservice;
        this.ordertime = ordertime;
        this.orderamount = orderamount;
        this.orderstatus = orderstatus;
        this.createtime = createtime;
    }

    public String get_orderid() {
        return orderid;
    }
    public String get_orderservice() {
        return orderservice;
    }
    public String get_ordertime() {
        return ordertime;
    }
    public String get_orderamount() {
        return orderamount;
    }
    public String get_orderstatus() {
        return orderstatus;
    }
    public String get_createtime() {
        return createtime;
    }
}

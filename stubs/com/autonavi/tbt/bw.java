// Stand-in for the AMap navigation SDK's cell-info holder (obfuscated name bw): only the fields and the accessor that by.java uses.
package com.autonavi.tbt;

import android.telephony.CellLocation;

final class bw {

    String b;
    boolean i;
    int j;
    boolean k;
    int o;
    int p;
    long t;
    CellLocation x;

    // Splits a network operator string such as "46000" into MCC "460" and MNC "00".
    static String[] access$5100(String operator) {
        return new String[] { operator.substring(0, 3), operator.substring(3) };
    }
}

// Stand-in for the AMap navigation SDK's polling owner (obfuscated name bk): only the fields and the accessor that ch.java uses.
package com.autonavi.tbt;

final class bk {

    boolean k;
    Object D;
    long p;

    // One polling pass; the stand-in has nothing to poll.
    static void access$4900(bk owner, Object data, int kind, long time) {
    }
}

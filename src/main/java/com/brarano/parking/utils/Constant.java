package com.brarano.parking.utils;

import com.brarano.parking.widget.ad.bean.AdInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and the values the server hands out while the app runs.
 */
public class Constant {
    // Backend base address, ending in "/". The system property parking.url points it elsewhere.
    public static String Url = System.getProperty("parking.url", "http://api.parkservice.example/parkapi/");

    public static boolean isDebugMode = false;

    // Request headers, filled in by StartActivity.
    public static String PHONE_NUM = "";
    public static String APP_VERSION = "";
    public static String DEVICE_VERSION = "";
    public static String DEVICE_TYPE = "";
    public static String MOBILE_OS = "android";
    public static String Cookie = "";

    public static String user;
    public static String InviteCode;

    // Activity info from the car list reply; "1" means on.
    public static String is_activity = "0";
    public static String activity_name;
    public static String activity_is_open = "0";
    public static String activity_pic;
    public static String activity_pic_press;

    public static String completeinfo;

    // Update check; "null" means no download address.
    public static boolean isNeedUpdate = false;
    public static String updateApkUrl = "null";
    public static String updateInfo;
    public static String updateSerVersion;

    // Pay channels; 0 means closed.
    public static int alipay;
    public static int wechatpay;
    public static int unionpay;

    public static List<AdInfo> advList = new ArrayList<AdInfo>();
}

/*
 * Turns JSON replies from the server into app state, return values and on-screen messages. Most
 * methods read an integer "act" field and treat 1 as success; on success they build record objects
 * or write static fields of Constant, which other screens then read, and on failure they often
 * show the reply's "tips" text in a Toast. Methods that return several things pack them into an
 * Object or String array whose slot positions the caller must know. Each method catches
 * JSONException itself, so a missing or mistyped key yields a default result (false, null, "", an
 * empty or partly filled list) rather than an exception.
 */
package com.brarano.parking.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.brarano.parking.common.CouponRecord;
import com.brarano.parking.common.MapRecord;
import com.brarano.parking.common.MyCarRecord;
import com.brarano.parking.common.MyXiuOrderRecord;
import com.brarano.parking.common.ParkingInfo;
import com.brarano.parking.common.PayRecord;
import com.brarano.parking.common.QueryViolationInfoRecord;
import com.brarano.parking.common.RePay;
import com.brarano.parking.widget.ad.bean.AdInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJson {
    /**
     * Set only by the Activity constructor and used for every Toast except the one in
     * getRepayMyReceiver, so an instance built from a plain Context leaves this null.
     */
    private Activity con;
    /**
     * Set only by the Context constructor; getRepayMyReceiver is the only method here that shows
     * its Toast through this field.
     */
    private Context context;


    public MyJson(Activity con){
        this.con=con;
    }
    public MyJson(Context con){
        this.context=con;
    }
    /**
     * Appends one AdInfo per entry of "list" to Constant.advList, using the entry's position in
     * the array as its image id, so the third entry gets id 2.
     */
    public void getAdList(JSONObject result) {
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                JSONArray ja = result.getJSONArray("list");
                for (int i = 0; i < ja.length(); i++) {
                    AdInfo adInfo = new AdInfo();
                    adInfo.setActivityImg(ja.getJSONObject(i).getString("pictureurl"));
                    adInfo.setActivityImgId(i);
                    adInfo.setUrl(ja.getJSONObject(i).getString("pointingurl"));
                    Constant.advList.add(adInfo);
                }
            }
        } catch (JSONException e) {
            //什么也不干
        }
    }
    /**
     * Only an act of 1 changes anything; any other act leaves the Constant update fields as they
     * were.
     */
    public void isNeedUpdate(JSONObject result) {
        try {
            int act = result.getInt("act");
            if(act==1) {
                Constant.isNeedUpdate=true;
                Constant.updateApkUrl=result.getString("url");
                Constant.updateInfo=result.getString("remark");
                Constant.updateSerVersion=result.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads which payment channels are enabled into Constant and returns true only when act is 1
     * and every list entry parsed.
     */
    public boolean setPayChoose(JSONObject result){
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                Constant.completeinfo=result.getString("completeinfo");
                JSONArray data = result.getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json=data.getJSONObject(i);
                    // Entries with any other name are skipped, so a channel missing from the list
                    // keeps whatever value Constant already held.
                    switch (json.getString("name")) {
                        case "alipay":
                            Constant.alipay=json.getInt("isopen");
                            break;
                        case "wechatpay":
                            Constant.wechatpay=json.getInt("isopen");
                            break;
                        case "unionpay":
                            Constant.unionpay=json.getInt("isopen");
                            break;
                    }
                }
                // Reached only after all entries parsed; if an exception hits midway, the fields
                // already written keep their new values but the method returns false.
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("获取支付方式错误",e.getMessage());

        }
        return false;
    }
    /**
     * Stores the session cookie in Constant.Cookie on success; otherwise shows the server's tips
     * text and returns false. A reply without "act", or a failure reply without "tips", also
     * returns false with no message.
     */
    public boolean autoLogin(JSONObject result){
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                Constant.Cookie=result.getString("cookie");
                return true;
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Works the same way as autoLogin: an act of 1 saves the cookie and returns true, anything
     * else returns false.
     */
    public boolean doLogin(JSONObject result){
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                Constant.Cookie=result.getString("cookie");
                return true;
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * The result depends only on act; the reply's tips text is never shown here, just one of two
     * fixed messages.
     */
    public boolean sendMsg(JSONObject result){
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                Toast.makeText(con,"验证码已发送到手机注意查收",Toast.LENGTH_LONG).show();
                return true;
            }else{
                Toast.makeText(con,"验证码发送失败",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns a four-slot array: slot 1 holds the is_activity string and slot 3 the car list,
     * while slots 0 and 2 are never written and stay null. If act is not 1 or parsing fails, slots
     * 1 and 3 stay null as well.
     */
    public Object[] getMyCar(JSONObject result){
        int act;
        Object[] objects=new Object[4];
        ArrayList<MyCarRecord> banners=new ArrayList<>();
        try {
            act = result.getInt("act");
            if(act==1) {
                Constant.InviteCode=result.getString("invite_code");
                // Only the first element of activity_list is read; an empty array throws, which
                // skips the car list and leaves slot 3 null.
                JSONArray activityInfo=result.getJSONArray("activity_list");
                Constant.activity_name=activityInfo.getJSONObject(0).getString("name");
                Constant.activity_is_open=activityInfo.getJSONObject(0).getString("is_open");
                Constant.activity_pic=activityInfo.getJSONObject(0).getString("pic");
                Constant.activity_pic_press=activityInfo.getJSONObject(0).getString("pic_press");
                objects[1]= result.getString("is_activity");
                JSONArray data = result.getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json=data.getJSONObject(i);
                    // A card number longer than four characters counts as a bound card. With
                    // cardnum "" the six card fields become "" and the limit "0"; with a
                    // sixteen-digit number all six are read from the entry, and any of them
                    // missing aborts the whole parse.
                    String cardnum=json.getString("cardnum").toString();
                    banners.add(new MyCarRecord(
                            json.getString("platenum"),
                            json.getString("carvin"),
                            json.getString("pic").toString(),
                            json.getString("isautopay").toString(),
                            cardnum,
                            json.getString("is_exist_unpay").toString(),
                            cardnum.length()>4?json.getString("card_bank"):"",
                            cardnum.length()>4?json.getString("card_type"):"",
                            cardnum.length()>4?json.getString("card_logo"):"",
                            cardnum.length()>4?json.getString("card_back"):"",
                            cardnum.length()>4?json.getString("card_font_color"):"",
                            cardnum.length()>4?json.getString("limitamount"):"0"
                    ));
                }
                // After the real cars, one placeholder record with the plate text "null" and an
                // unpay flag of "0" is always appended, so a successful list holds one more entry
                // than the server sent.
                banners.add(new MyCarRecord("null",
                        "",
                        "",
                        "",
                        "",
                        "0",
                        "","","","","","")
                );
                objects[3]=banners;
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Unlike most methods here, parse errors are shown to the user with the exception
            // message.
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return objects;
    }
    /**
     * Returns a RePay built from top-level fields when act is 1, and null otherwise, including
     * when any of the six fields is missing.
     */
    public RePay getRepay(JSONObject result){
        int act=0;
        try {
            act = result.getInt("act");
            if(act==1) {
                return new RePay(
                        result.getString("platenum"),
                        result.getString("parkname"),
                        result.getString("totalfee"),
                        result.getString("parklong"),
                        result.getString("entertime"),
                        result.getString("unpayid")
                );
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same parse as getRepay, but the failure Toast uses the Context field, so this is the variant
     * to call on an instance built with the Context constructor.
     */
    public RePay getRepayMyReceiver(JSONObject result){
        int act=0;
        try {
            act = result.getInt("act");
            if(act==1) {
                return new RePay(
                        result.getString("platenum"),
                        result.getString("parkname"),
                        result.getString("totalfee"),
                        result.getString("parklong"),
                        result.getString("entertime"),
                        result.getString("unpayid")
                );
            }else{
                Toast.makeText(context,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Slot 0 is true only when ispay is 1; slot 1 holds the records, or null when none were built.
     * With ispay 1 the list has a single parking record; otherwise the parking record comes first
     * and a coupon record follows for each entry of "list".
     */
    public Object[] isInPark(JSONObject result,String platenum){
        int act;
        Object[] objects=new Object[2];
        objects[0]=false;
        ArrayList<ParkingInfo> mDataSource=new ArrayList<>();//创建数据源
        try {
            act = result.getInt("act");
            if(act==1) {
                if(result.getInt("ispay")==1){//已支付
                    objects[0]=true;
                    mDataSource.add(new ParkingInfo(
                            result.getString("tips").toString(),
                            result.getString("parkid").toString(),
                            result.getString("parkname").toString(),
                            platenum,
                            CommonFunction.calculateTime(result.getInt("parklong")*1000),
                            result.getString("starttime").toString(),
                            result.getString("fee").toString(),
                            result.getString("num").toString(),
                            result.getString("usedcouponvalue").toString(),
                            result.getInt("iscoupon")
                    ));
                }else{
                    mDataSource.add(new ParkingInfo(
                            result.getString("tips").toString(),
                            result.getString("parkid").toString(),
                            result.getString("parkname").toString(),
                            platenum,
                            CommonFunction.calculateTime(result.getInt("parklong")*1000),
                            result.getString("starttime").toString(),
                            result.getString("fee").toString(),
                            result.getString("num").toString(),
                            result.getString("usedcouponvalue").toString(),
                            result.getInt("iscoupon")
                    ));

                    // A failure inside this loop leaves the parking record and earlier coupons in
                    // the list, so callers may receive a partial list with no sign of the error.
                    JSONArray data = result.getJSONArray("list");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json=data.getJSONObject(i);
                        mDataSource.add(new ParkingInfo(
                                json.getString("couponname").toString(),
                                json.getString("couponid").toString(),
                                json.getString("couponvalue").toString(),
                                json.getString("couponvalid").toString()
                        ));
                    }
                }
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Turns an empty list into null, which happens when act is not 1 or the first record
        // failed to parse.
        if(mDataSource.size()>0){
            objects[1]=mDataSource;
        }else{
            objects[1]=null;
        }
        return objects;
    }
    /**
     * Builds one map record per parking lot; the list stays empty when act is not 1 and may be
     * partial if an entry lacks a key.
     */
    public ArrayList<MapRecord> getParkingList(JSONObject result){
        int act;
        ArrayList<MapRecord> mDataSource=new ArrayList<>();
        try {
            act = result.getInt("act");
            if(act==1) {
                JSONArray ja=result.getJSONArray("list");
                for (int i = 0; i < ja.length(); i++) {
                    String name=ja.getJSONObject(i).getString("name");
                    // The location string is split on a comma, and its two parts are passed in
                    // swapped order: for "120.1,30.2", "30.2" goes in as the second argument and
                    // "120.1" as the third.
                    String []location=ja.getJSONObject(i).getString("location").split(",");
                    String spaceNum=ja.getJSONObject(i).getString("spacenum");
                    mDataSource.add(new MapRecord(
                            name,
                            location[1],
                            location[0],
                            spaceNum,//剩余车位
                            ja.getJSONObject(i).getString("ruleurl")//停车规则URL
                    ));
                }
            }
        } catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return mDataSource;
    }
    /**
     * Same record layout as isInPark, but act is not checked and slot 1 is never null: a reply
     * without ispay returns false with an empty list, and errors are silently ignored.
     */
    public Object[] getParkInfo(JSONObject result,String platenum){
        Object[] objects=new Object[2];
        objects[0]=false;
        ArrayList<ParkingInfo> mDataSource=new ArrayList<>();//创建数据源
        try {
            if(result.getInt("ispay")==1){//已支付
                objects[0]=true;
                mDataSource.add(new ParkingInfo(
                        result.getString("tips").toString(),
                        result.getString("parkid").toString(),
                        result.getString("parkname").toString(),
                        platenum,
                        CommonFunction.calculateTime(result.getInt("parklong")*1000),
                        result.getString("starttime").toString(),
                        result.getString("fee").toString(),
                        result.getString("num").toString(),
                        result.getString("usedcouponvalue").toString(),
                        result.getInt("iscoupon")
                ));
            }else{
                mDataSource.add(new ParkingInfo(
                        result.getString("tips").toString(),
                        result.getString("parkid").toString(),
                        result.getString("parkname").toString(),
                        platenum,
                        CommonFunction.calculateTime(result.getInt("parklong")*1000),
                        result.getString("starttime").toString(),
                        result.getString("fee").toString(),
                        result.getString("num").toString(),
                        result.getString("usedcouponvalue").toString(),
                        result.getInt("iscoupon")
                ));

                JSONArray data = result.getJSONArray("list");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json=data.getJSONObject(i);
                    mDataSource.add(new ParkingInfo(
                            json.getString("couponname").toString(),
                            json.getString("couponid").toString(),
                            json.getString("couponvalue").toString(),
                            json.getString("couponvalid").toString()
                    ));
                }
            }
        } catch (JSONException ignored) {

        }
        objects[1]=mDataSource;
        return objects;
    }
    /**
     * Returns the "tn" string on success; any failure, parse error included, returns "", so
     * callers should check for an empty result.
     */
    public String doUnionPay(JSONObject result){
        int act=0;
        try {
            act = result.getInt("act");
            if(act==1) {
                return result.getString("tn");
            }else{
                Toast.makeText(con,result.getString("tips"),Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Slot 0 is the success flag and slot 2 the tips text on a failure reply; slot 1 is never set.
     */
    public Object[] isAddCouponSucc(JSONObject result){
        Object[] objects= new Object[3];
        objects[0]=false;
        try {
            int act = result.getInt("act");
            if(act==1) {
                objects[0]=true;
            }else{
                objects[2]= result.getString("tips");
            }
        }catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return objects;
    }
    /**
     * True only for an act of 1; the reply's other fields are not read.
     */
    public boolean isUseCouponSucc(JSONObject result){
        int act=0;
        try {
            act = result.getInt("act");
            if(act==1) {
                return true;
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return  false;
    }
    /**
     * Slot 0 is never set to true here, so callers see false; slot 1 always holds the list, which
     * is empty when act is not 1.
     */
    public Object[] getMyCoupon(JSONObject result){
        Object[] objects=new Object[2];
        objects[0]=false;
        ArrayList<CouponRecord> mDataSource=new ArrayList<>();//创建数据源
        try {
            int act=result.getInt("act");
            if(act==1) {
                // Both values are discarded, but each call still throws when its key is absent,
                // which skips the list and goes to the Toast.
                result.getString("tips");
                result.getString("list");
                JSONArray data = result.getJSONArray("list");
                mDataSource.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject json=data.getJSONObject(i);
                    mDataSource.add(new CouponRecord(
                            json.getString("coupon_name"),//优惠码名称
                            json.getString("coupon_num"),//优惠券编号
                            json.getString("coupon_amount"),//优惠金额
                            json.getString("coupon_deadline"),//有效期
                            json.getString("coupon_title_img"),//券名称后面图片URL
                            json.getString("coupon_back_color"),//背景颜色
                            json.getString("coupon_text_color"),//文字颜色
                            json.getString("coupon_describe")//券使用说明
                    ));
                }
            }
        } catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        objects[1]=mDataSource;
        return objects;
    }
    /**
     * Slot 0 is true when the server reports zero orders, slot 2 holds the tips text when act is
     * not 1, and slot 1 always holds the list. With num 0 the "list" field is never read.
     */
    public Object[] getXiuOrder(JSONObject result){
        Object[] objects=new Object[3];
        objects[0]=false;
        ArrayList<MyXiuOrderRecord> mDataSource=new ArrayList<>();//创建数据源
        try {
            if(result.getInt("act")==1) {
                if(result.getInt("num")==0){
                    objects[0]=true;
                }else{
                    JSONArray data = result.getJSONArray("list");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json=data.getJSONObject(i);
                        mDataSource.add(new MyXiuOrderRecord(
                                json.getString("orderid").toString(),
                                json.getString("orderservice").toString(),
                                json.getString("ordertime").toString(),
                                json.getString("orderamount").toString(),
                                json.getString("orderstatus").toString(),
                                json.getString("createtime").toString()
                        ));
                    }
                }
            }else{
                objects[2]=result.getString("tips");
            }
        } catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        objects[1]=mDataSource;
        return objects;
    }
    /**
     * Same layout as getXiuOrder without the tips slot: when act is not 1 the method returns false
     * with an empty list and shows nothing.
     */
    public Object[] getPayRecord(JSONObject result){
        Object[] objects=new Object[2];
        objects[0]=false;
        ArrayList<PayRecord> mDataSource=new ArrayList<>();//创建数据源
        try {
            if(result.getInt("act")==1) {
                if(result.getInt("num")==0){
                    objects[0]=true;
                }else{
                    JSONArray data = result.getJSONArray("list");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json=data.getJSONObject(i);
                        mDataSource.add(new PayRecord(
                                json.getString("rid").toString(),
                                json.getString("platenum").toString(),
                                json.getString("parkid").toString(),
                                json.getString("parkname").toString(),
                                json.getString("paytype").toString(),
                                json.getString("totalfee").toString(),
                                json.getString("couponamount").toString(),
                                json.getString("actualfee").toString(),
                                json.getString("parklong").toString(),
                                json.getString("entertime").toString(),
                                json.getString("exittime").toString()
                        ));
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        objects[1]=mDataSource;
        return objects;
    }
    /**
     * Slot 0 marks a reply with zero violations, letting the caller show a normal notice instead
     * of a list; slot 1 always holds the records.
     */
    public Object[] getQueryViolationRecord(JSONObject result){
        Object[] objects=new Object[2];
        objects[0]=false;
        ArrayList<QueryViolationInfoRecord> mDataSource=new ArrayList<>();
        try {
            if(result.getInt("act")==1) {
                if(result.getInt("num")==0){
                    objects[0]=true;//没有违章记录，普通通知提示
                }else{
                    JSONArray data = result.getJSONArray("list");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject json = data.getJSONObject(i);
                        mDataSource.add(new QueryViolationInfoRecord(
                                json.getString("platenum"),//车牌号
                                json.getString("cartype"),//车辆类型
                                json.getString("time"),//发生时间
                                json.getString("place"),//地点
                                json.getString("behavior"),//违章行为
                                json.getString("score"),//记分
                                json.getString("money"),//罚款
                                json.getString("findoffice")//处理地点电话
                        ));
                    }
                }
            }
        } catch (JSONException e) {
            Toast.makeText(con,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        objects[1]=mDataSource;
        return objects;
    }
    /**
     * Returns bank name, card type and tips in slots 0 to 2; a failure reply puts "not found" in
     * the first two. When parsing fails, any slot not yet filled stays null.
     */
    public String[] getBankCardInfo(JSONObject result) {
        int act;
        String [] objects=new String[3];
        try {
            act = result.getInt("act");
            if(act==1) {
                objects[0]=result.getString("bank");
                objects[1]=result.getString("type");
                objects[2]=result.getString("tips");
            }else{
                objects[0]="not found";
                objects[1]="not found";
                objects[2]=result.getString("tips");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }
    /**
     * Success is reported by returning null, and failure by returning the failure message text,
     * which is also what a parse error returns.
     */
    public String getBankCardCode(JSONObject result){
        int act;
        try {
            act = result.getInt("act");
            if(act==1) {
                Toast.makeText(con,"验证码已发送到手机注意查收",Toast.LENGTH_LONG).show();
                return null;
            }else{
                Toast.makeText(con,"验证码发送失败",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "验证码发送失败";
    }
    /**
     * Returns act and tips as strings in slots 0 and 1, and card_logo, card_back and
     * card_font_color in slots 2 to 4 when the reply has them. The whole array becomes null only
     * when act or tips is missing.
     */
    public String[] bindBankCard(JSONObject result){
        String[] res = new String[5];
        try {
            res[0]=result.getString("act");
            res[1]=result.getString("tips");
            // The card fields are read in order and the inner catch stops at the first missing
            // one, so a reply with only card_logo fills slot 2 and leaves slots 3 and 4 null.
            try {
                res[2]=result.getString("card_logo");
                res[3] = result.getString("card_back");
                res[4] = result.getString("card_font_color");
            }catch (Exception e){

            }
        } catch (JSONException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }
    /**
     * Returns act and tips as strings, with act not checked, or null when either key is missing.
     */
    public String[] carLimitMoney(JSONObject result){
        String[] res = new String[2];
        try {
            res[0]=result.getString("act");
            res[1]=result.getString("tips");
        } catch (JSONException e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }
}

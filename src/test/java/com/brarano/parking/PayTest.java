/*
 * Drives the parking payment screens against the test backend through Robolectric. It covers the
 * preview of the current stay, paying it through the payment plugin screen, spending a coupon,
 * reopening by plate with and without a reachable backend, settling unpaid stays, and the MyJson
 * parsers on refusals and partial replies. Most tests first sign in a phone and plate through the
 * base class. Expected values are read from the records the backend holds for that user or plate,
 * not written as fixed text.
 */
package com.brarano.parking;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {

    /**
     * Signs in PHONE with PLATE and reaches the pay screen the way a user does, through the home
     * screen's pay button, then returns the started Pay2Activity; later tests use it as their
     * setup and rely on the signed-in state it leaves.
     */
    private Pay2Activity preview() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        click(main, R.id.imgBtnPay);
        waitForStart(main, Pay2Activity.class);
        return next(main, Pay2Activity.class);
    }

    /** Pay2Activity opened for plate, as a screen started with only the plate in its extras. */
    private static Pay2Activity open(String plate) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Pay2Activity.class).putExtra("platenum", plate);
        // setup() takes the activity through create, start and resume, so the screen has run its
        // own loading before it is returned.
        return Robolectric.buildActivity(Pay2Activity.class, intent).setup().get();
    }

    private static String dialogText() {
        // The cast assumes the latest dialog is a SweetAlertDialog, so calling this after any
        // other kind of dialog fails with ClassCastException.
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void payStayThroughUnionPay() throws Exception {
        // The success text is read from the backend's pay-choice config into the shared Constant
        // field first, so the final assertion can compare the pay screen's dialog against it.
        Constant.completeinfo = call("sysconfig.php?act=paychoose").getString("completeinfo");
        Pay2Activity pay = preview();
        // The expected fee comes from the backend's record of the plate's current stay, so the
        // test follows whatever fee the backend computes.
        String fee = backend.plate(PLATE).getJSONObject("current").getString("fee");
        assertEquals(fee, text(pay, R.id.tvParkMoney));

        click(pay, R.id.btnPay);
        SelectPayActivity select = next(pay, SelectPayActivity.class);
        assertEquals("确认支付" + fee + "元", text(select, R.id.btnPay));
        // The select screen is expected to pop a reminder to pay five minutes before leaving; the
        // test waits until the latest dialog is that one before pressing pay.
        waitFor("reminder", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "请您在离场前5分钟完成支付！".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        click(select, R.id.btnPay);
        waitForStart(select, PayActivity.class);
        // The start intent is kept so that a second result can later be delivered for the same
        // request.
        Intent started = shadowOf(select).peekNextStartedActivity();
        PayActivity union = next(select, PayActivity.class);
        // Left alone, the payment screen's result carries pay_result cancel; handing it back to
        // the select screen and then to the pay screen makes the pay screen show the cancellation
        // text.
        assertEquals("cancel", shadowOf(union).getResultIntent().getStringExtra("pay_result"));
        handBack(select, union);
        handBack(pay, select);
        assertEquals("你已取消了本次订单的支付！", dialogText());

        // A success result is injected on the select screen for the same start intent and passed
        // on, after which the pay screen must show the completeinfo text read at the top.
        shadowOf(select).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        handBack(pay, select);
        assertEquals(Constant.completeinfo, dialogText());
    }

    @Test
    public void useCouponThenOpenFeeRule() throws Exception {
        Pay2Activity pay = preview();
        ListView list = (ListView) pay.findViewById(R.id.lvList);
        // The list first holds one row per coupon the backend stores for the user.
        int coupons = backend.user(PHONE).getJSONArray("coupons").length();
        assertEquals(coupons, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        // Only the first row is used; its amount is captured before the click because the list is
        // emptied right after confirming.
        String value = ((TextView) row.findViewById(R.id.tvCouponMoney)).getText().toString();
        row.findViewById(R.id.rlCoupon).performClick();
        // Tapping a coupon opens a confirmation popup, found as the application's latest popup
        // window.
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btnConfirm).performClick();
        // Confirming clears the list at once; it is refilled only after the preview is fetched
        // again, which the wait detects by the coupon button reading 优惠 plus the amount plus 元.
        assertEquals(0, list.getAdapter().getCount());
        waitFor("refreshed preview", () -> text(pay, R.id.btnCoupon).equals("优惠" + value + "元"));
        // After the refresh both the screen and the backend hold one coupon fewer.
        assertEquals(coupons - 1, list.getAdapter().getCount());
        assertEquals(coupons - 1, backend.user(PHONE).getJSONArray("coupons").length());

        click(pay, R.id.tvPayRule);
        ParkingRuleActivity rule = next(pay, ParkingRuleActivity.class);
        // The fee rule screen shows the park id of the plate's current stay.
        assertEquals(backend.plate(PLATE).getJSONObject("current").getString("parkid"), text(rule, R.id.tvParkingId));
    }

    @Test
    public void openWithoutCacheShowsReplyWithUsedCoupon() throws Exception {
        signIn(PHONE, PLATE);
        JSONObject coupon = backend.user(PHONE).getJSONArray("coupons").getJSONObject(0);
        // The coupon is spent through the API before the screen exists, so the screen, opened with
        // nothing but the plate extra, can only learn of it from the server's preview reply.
        call("mycoupon.php?act=use&platenum=" + URLEncoder.encode(PLATE, "UTF-8") + "&couponnum=" + coupon.getString("couponid"));
        Pay2Activity pay = open(PLATE);
        waitFor("preview", () -> text(pay, R.id.btnCoupon).equals("优惠" + coupon.getString("amount") + "元"));
        assertEquals(backend.plate(PLATE).getJSONObject("current").getString("fee"), text(pay, R.id.tvParkMoney));
    }

    @Test
    public void reopenShowsCacheOnlyForItsPlate() throws Exception {
        // Runs only for its side effects; the screen it returns is not used.
        preview();
        String other = "京B67890";
        // Registers a second plate with auto-pay off, so the backend keeps a current stay and fee
        // for it as well.
        call("mycar.php?act=add&version=2.1&autopay=0&platenum=" + URLEncoder.encode(other, "UTF-8"));
        String fee = backend.plate(other).getJSONObject("current").getString("fee");
        Pay2Activity pay = open(other);
        waitFor("other plate", () -> text(pay, R.id.tvParkMoney).equals(fee));
        // The licence label wraps the plate in round brackets.
        assertEquals("(" + other + ")", text(pay, R.id.tvLicence));

        // With the backend stopped, a new screen for the same plate can only show what was
        // obtained before the stop, so a matching fee and coupon count show that the earlier reply
        // for this plate is reused, not the one for PLATE.
        backend.stop();
        Pay2Activity again = open(other);
        assertEquals(fee, text(again, R.id.tvParkMoney));
        assertEquals(((ListView) pay.findViewById(R.id.lvList)).getAdapter().getCount(),
                ((ListView) again.findViewById(R.id.lvList)).getAdapter().getCount());
    }

    @Test
    public void repayClearsUnpaidMark() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        View menu = menu(main);
        // The pay entry's red dot is visible at first, matching the unpaid stays the backend holds
        // for PLATE.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ivRedPointPay).getVisibility());
        JSONObject unpaid = backend.plate(PLATE).getJSONArray("unpaid").getJSONObject(0);
        menu.findViewById(R.id.imgBtnPay).performClick();
        waitForStart(main, RepayActivity.class);
        RepayActivity repay = next(main, RepayActivity.class);
        assertEquals(unpaid.getString("actualfee"), text(repay, R.id.rlpay));
        // Expected stay length of the first unpaid record, as hours and minutes.
        assertEquals("03:20", text(repay, R.id.tvTiming));

        click(repay, R.id.rlpay);
        // Paying shows a toast with the total and empties the backend's unpaid list.
        waitForToast("补缴成功，共" + unpaid.getString("actualfee") + "元");
        assertEquals(0, backend.plate(PLATE).getJSONArray("unpaid").length());
        // Returning to home refreshes the menu: the red dot is gone and the label reads 停车结算.
        handBack(main, repay);
        assertEquals(View.GONE, menu.findViewById(R.id.ivRedPointPay).getVisibility());
        assertEquals("停车结算", ((TextView) menu.findViewById(R.id.tvBtnPay)).getText().toString());
    }

    @Test
    public void parsersOnRefusalsAndMissingKeys() throws Exception {
        String away = "京C00001";
        // Replies for the second plate are used as refusals: each carries a tips text that the
        // parser shows as the latest toast.
        signIn(PHONE, PLATE, away);
        String a = URLEncoder.encode(away, "UTF-8");
        String p = URLEncoder.encode(PLATE, "UTF-8");
        // MyJson only needs a context; a bare created Activity is enough for its toasts.
        MyJson json = new MyJson(Robolectric.buildActivity(Activity.class).create().get());

        JSONObject refusal = call("mypay.php?act=preview&version=2.0&platenum=" + a);
        // isInPark returns an array whose second slot is null on a refusal, while getParkInfo
        // returns an empty list there.
        assertNull(json.isInPark(refusal, away)[1]);
        assertEquals(refusal.getString("tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((List<?>) json.getParkInfo(refusal, away)[1]).size());
        refusal = call("mypay.php?act=pay&platenum=" + a);
        // doUnionPay gives an empty string when refused, and getRepay gives null.
        assertEquals("", json.doUnionPay(refusal));
        assertEquals(refusal.getString("tips"), ShadowToast.getTextOfLatestToast());
        refusal = call("mypay.php?act=getunpay&platenum=" + a);
        assertNull(json.getRepay(refusal));
        assertEquals(refusal.getString("tips"), ShadowToast.getTextOfLatestToast());
        assertFalse(json.isUseCouponSucc(call("mycoupon.php?act=use&platenum=" + a + "&couponnum=CP1")));
        // getPayRecord returns a flag and a list; for the refused history the flag is true and the
        // list is empty.
        Object[] none = json.getPayRecord(call("mycar.php?act=historylist&num=10&platenum=" + a));
        assertEquals(true, none[0]);
        assertEquals(0, ((List<?>) none[1]).size());

        JSONObject stay = call("mypay.php?act=preview&version=2.0&platenum=" + p);
        // PLATE's real replies are then stripped of keys: without list, isInPark still yields one
        // entry, and without fee it yields null, so fee is required and list is not.
        stay.remove("list");
        assertEquals(1, ((List<?>) json.isInPark(stay, PLATE)[1]).size());
        stay.remove("fee");
        assertNull(json.isInPark(stay, PLATE)[1]);
        JSONObject debt = call("mypay.php?act=getunpay&platenum=" + p);
        // Without unpayid getRepay returns null; a reply with act 1 and nothing else makes
        // doUnionPay return an empty string; an empty object is not a successful coupon use.
        debt.remove("unpayid");
        assertNull(json.getRepay(debt));
        assertEquals("", json.doUnionPay(new JSONObject().put("act", 1)));
        assertFalse(json.isUseCouponSucc(new JSONObject()));
        JSONObject page = call("mycar.php?act=historylist&num=2&platenum=" + p);
        // With the second of two history rows missing exittime, getPayRecord keeps the first row,
        // reports false and toasts the JSONException message.
        page.getJSONArray("list").getJSONObject(1).remove("exittime");
        Object[] partial = json.getPayRecord(page);
        assertEquals(false, partial[0]);
        assertEquals(1, ((List<?>) partial[1]).size());
        assertEquals("No value for exittime", ShadowToast.getTextOfLatestToast());
    }
}

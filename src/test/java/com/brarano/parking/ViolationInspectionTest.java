/*
 * Runs two flows that start from the home screen's menu after signIn has made an account owning
 * PLATE. The first enters a VIN through QueryViolationAddActivity, started with request code 98.
 * It checks the length rule and that the VIN comes back upper-cased, then follows the violation
 * list to one record's details. It then hands the result back to home, so the next query goes
 * straight to the list. The second books an annual inspection: it picks a car-age band and a date,
 * reaches the pay screen, cancels in UnionPay's PayActivity, then refreshes the order list and
 * opens the order.
 */
package com.brarano.parking;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViolationInspectionTest extends AppTest {
    /**
     * Seventeen characters; the test derives both its too-short input and its lower-case input
     * from this value.
     */
    private static final String VIN = "LSVAU2180N2123456";

    /**
     * Depth-first search from v itself for the first TextView whose text equals text, or null when
     * the tree holds none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Checking instanceof in the loop condition makes a plain view end the loop before any
        // child is read.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks row pos of the screen's lvList and returns the row. */
    private static View row(Activity a, int pos) {
        ListView list = (ListView) a.findViewById(R.id.lvList);
        // Builds the row straight from the adapter, so no layout pass is needed; performItemClick
        // passes pos as both position and id, which fires the list's item listener.
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        return row;
    }

    @Test
    public void violationsAfterAddingTheVin() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        View menu = menu(main);
        menu.findViewById(R.id.imgBtnQueryViolation).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(98, asked.requestCode);
        QueryViolationAddActivity add = Robolectric.buildActivity(QueryViolationAddActivity.class, asked.intent)
                .setup().get();

        EditText vin = (EditText) add.findViewById(R.id.etCarvin);
        // Sixteen lower-case characters, one short, so the add screen answers with its popup and
        // sends no query.
        vin.setText(VIN.substring(1).toLowerCase());
        click(add, R.id.btnSearch);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("车架号长度有误", ((TextView) popup.findViewById(R.id.tvinfo)).getText().toString());

        // The full VIN in lower case; the asserts below show that both the result extra and the
        // backend's stored car hold it upper-cased.
        vin.setText(VIN.toLowerCase());
        click(add, R.id.btnSearch);
        waitForStart(add, QueryViolationRecordActivity.class);
        // The loading dialog must be closed by the time the list screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        assertEquals(VIN, result.getStringExtra("carvin"));
        assertTrue(add.isFinishing());
        assertEquals(VIN, backend.user(PHONE).getJSONArray("cars").getJSONObject(0).getString("carvin"));

        QueryViolationRecordActivity list = next(add, QueryViolationRecordActivity.class);
        // The backend data holds two violations for this VIN; the list row shows a shortened
        // behaviour text ending in "...", while the detail screen shows it in full.
        assertEquals(2, ((ListView) list.findViewById(R.id.lvList)).getAdapter().getCount());
        View second = row(list, 1);
        assertEquals("机动车在禁止停车的地...", ((TextView) second.findViewById(R.id.tvBehavior)).getText().toString());
        assertEquals("2016-04-02", ((TextView) second.findViewById(R.id.tvTime)).getText().toString());
        QueryViolationRecordInfoActivity info = next(list, QueryViolationRecordInfoActivity.class);
        assertEquals("机动车在禁止停车的地点停放且驾驶人不在现场的", text(info, R.id.tvBehavior));
        assertEquals("示例环路辅路", text(info, R.id.tvPlace));
        assertEquals("150", text(info, R.id.tvMoney));
        assertEquals("示例交警大队 010-00000002", text(info, R.id.tvFindOffice));

        // home keeps the returned VIN, so the next query skips the add screen
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result);
        menu.findViewById(R.id.imgBtnQueryViolation).performClick();
        waitForStart(main, QueryViolationRecordActivity.class);
        // waitForStart only peeks, so this call takes the started intent off the queue and reads
        // the VIN home passed on.
        assertEquals(VIN, shadowOf(main).getNextStartedActivity().getStringExtra("carvin"));
    }

    @Test
    public void annualInspectionOrder() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgXiuManage).performClick();
        XiuManageListActivity services = next(main, XiuManageListActivity.class);
        ListView lv = (ListView) services.findViewById(R.id.lvList);
        // Clicks the llItem view inside row 0, not the row itself, because that child holds the
        // click listener.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.llItem).performClick();
        XiuManageAnnualActivity annual = next(services, XiuManageAnnualActivity.class);

        click(annual, R.id.btnTime);
        // The age-band choices live in the latest dialog, so the option is found by its text in
        // that dialog's view tree.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "1-5年").performClick();
        assertEquals("1-5年", text(annual, R.id.btnTime));
        click(annual, R.id.btnNext);
        XiuManageAnnualNextActivity order = next(annual, XiuManageAnnualNextActivity.class);

        click(order, R.id.btnConfirm);
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        click(order, R.id.btnDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 7 is August, which gives "2026-08-20" below.
        picker.updateDate(2026, 7, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the date callback posted, so btnConfirm sees the chosen date.
        shadowOf(Looper.getMainLooper()).idle();
        click(order, R.id.btnConfirm);
        XiuManageSelectPayActivity pay = next(order, XiuManageSelectPayActivity.class);
        Bundle extras = pay.getIntent().getExtras();
        // Joins five extras with spaces so that one assert covers money, type, order time, service
        // name and plate.
        assertEquals("68元 1 2026-08-20 六年内年检服务 " + PLATE, extras.getString("money") + " " + extras.getString("type")
                + " " + extras.getString("ordertime") + " " + extras.getString("info") + " " + extras.getString("platenum"));
        assertEquals("确认支付68元", text(pay, R.id.btnPay));

        click(pay, R.id.btnPay);
        waitForStart(pay, PayActivity.class);
        // Takes the for-result intent that waitForStart only peeked, so it can be replayed below.
        Intent upPay = shadowOf(pay).getNextStartedActivityForResult().intent;
        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, upPay).setup().get();
        // PayActivity is finished without any input, and its result is handed straight back; the
        // pay screen answers with its cancellation dialog.
        shadowOf(pay).receiveResult(upPay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("你已取消了本次订单的支付！", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());

        // The services screen is still open under the later screens, so its "my orders" link can
        // be tapped directly.
        click(services, R.id.tvMyOrder);
        waitForStart(services, XiuOrderListActivity.class);
        XiuOrderListActivity orders = next(services, XiuOrderListActivity.class);
        orders.onRefresh(); // a pull to refresh empties the list and fetches the orders again
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh empties the list first, so the wait ends only when the one booked order has
        // been fetched again.
        waitFor("orders again", () -> ((ListView) orders.findViewById(R.id.lvList)).getCount() == 1);
        View first = row(orders, 0);
        // The order list shows the amount with two decimals, unlike the "68元" extra passed to the
        // pay screen.
        assertEquals("68.00元", ((TextView) first.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals("已预约", ((TextView) first.findViewById(R.id.tvStatus)).getText().toString());
        MyXiuOrderInfoActivity detail = next(orders, MyXiuOrderInfoActivity.class);
        assertEquals(PLATE, text(detail, R.id.tvPlatenum));
        assertEquals("六年内年检服务", text(detail, R.id.tvOrderName));
        assertEquals("2026-08-20", text(detail, R.id.tvOrderTime));
        assertEquals("68.00元", text(detail, R.id.tvMoney));
        assertEquals("已预约", text(detail, R.id.tvOrderStatus));
    }
}

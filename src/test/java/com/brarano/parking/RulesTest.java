/*
 * Covers helpers and widgets that need no full screen flow: card masking, the duration and MD5
 * helpers, RSA card numbers sent to the backend, the plate keyboard, the phased seek bar, a
 * phone-state listener reached by reflection, the short toast helper, and several MyJson parsers
 * fed hand-written replies. The parsers return Object or String arrays whose slots are checked one
 * by one, showing how each reports a refusal, a partial list or a missing key. Most tests build a
 * bare Activity only to have a context.
 */
package com.brarano.parking;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.common.MapRecord;
import com.brarano.parking.common.QueryViolationInfoRecord;
import com.brarano.parking.customcontrls.ui.phasedseekbar.PhasedSeekBar;
import com.brarano.parking.customcontrls.ui.phasedseekbar.SimplePhasedAdapter;
import com.brarano.parking.net.MyHttp;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.utils.Rsa;
import com.brarano.parking.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {

    private static JSONObject json(String s) throws Exception {
        // org.json parses leniently, so the tests can write single-quoted strings and unquoted
        // keys.
        return new JSONObject(s);
    }

    @Test
    public void cardMaskDurationAndMd5() {
        // The masked card keeps the first and last four digits and hides the middle; empty and
        // null input give a short string instead of throwing.
        String masked = CommonFunction.getBankCardWithInv("6227001234567890123");
        assertTrue(masked, masked.length() > 10 && masked.startsWith("6227") && masked.endsWith("0123"));
        assertFalse(masked, masked.contains("12345678"));
        assertTrue(CommonFunction.getBankCardWithInv("").length() <= 10);
        assertTrue(CommonFunction.getBankCardWithInv(null).length() <= 10);

        assertEquals("00:00", CommonFunction.calculateTime(0));
        // 9300 s is 2 h 35 min; in the third case the trailing 59 seconds are dropped.
        assertEquals("02:35", CommonFunction.calculateTime(9300 * 1000));
        assertEquals("26:05", CommonFunction.calculateTime((26 * 3600 + 5 * 60 + 59) * 1000));

        // Digests come back as 32 lowercase hex characters.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CommonFunction.MD5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonFunction.MD5("abc"));
    }

    @Test
    public void backendDecryptsTheAppsRsa() throws Exception {
        // Card numbers are encrypted with the app's public key and posted to the backend, which
        // must decrypt them to name the bank; replies arrive through the handler on the main
        // looper.
        signIn(PHONE);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<JSONObject> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Both requests use what 1, so replies are only told apart after parsing.
                replies.add((JSONObject) msg.obj);
            }
        };
        for (String card : new String[]{"6227001234567890123", "6228481234567890"}) {
            RequestParams params = new RequestParams();
            params.add("cardnum", Rsa.encryptByPublic(card).trim());
            new MyHttp(a).getJsonByPost(handler, 1, "unionpay_bind.php?act=gettype", params, 10000, true);
        }
        waitFor("card types", () -> replies.size() == 2);
        List<String> banks = new ArrayList<>();
        for (JSONObject r : replies) {
            String[] info = new MyJson(a).getBankCardInfo(r);
            banks.add(info[0] + " " + info[1]);
        }
        // Replies can arrive in either order, so the bank names are sorted before comparing.
        Collections.sort(banks);
        assertEquals(Arrays.asList("农业银行 借记卡", "建设银行 借记卡"), banks);
    }

    /** Presses the key labelled label on the keyboard now shown. */
    private static void press(KeyboardView kv, String label) {
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            if (key.label != null && label.equals(key.label.toString())) {
                // Sends the key's first code together with its full code array, as KeyboardView
                // reports a press to its listener.
                keys(kv).onKey(key.codes[0], key.codes);
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    private static KeyboardView.OnKeyboardActionListener keys(KeyboardView kv) {
        // getOnKeyboardActionListener is protected in KeyboardView, so it is called by reflection.
        return ReflectionHelpers.callInstanceMethod(kv, "getOnKeyboardActionListener");
    }

    private static String firstKey(KeyboardView kv) {
        // The first key's label shows which layout is up: 京 for provinces, 1 for letters and
        // digits.
        return kv.getKeyboard().getKeys().get(0).label.toString();
    }

    @Test
    public void plateKeyboardTypesProvinceFirst() {
        CarAdd2Activity add = Robolectric.buildActivity(CarAdd2Activity.class).setup().get();
        EditText plate = (EditText) add.findViewById(R.id.tvPlatenum);
        // A touch on the plate field shows the custom keyboard, starting on the province layout.
        plate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        KeyboardView kv = (KeyboardView) add.findViewById(R.id.keyboard_view);
        assertEquals(View.VISIBLE, kv.getVisibility());
        assertEquals("京", firstKey(kv));

        press(kv, "京");
        // Choosing a province switches to the letter and digit layout.
        assertEquals("1", firstKey(kv));
        press(kv, "A");
        press(kv, "8");
        assertEquals("京A8", plate.getText().toString());

        // Deleting the digit and the letter keeps the second layout; deleting the province as well
        // empties the field and brings the province layout back.
        keys(kv).onKey(Keyboard.KEYCODE_DELETE, null);
        keys(kv).onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("1", firstKey(kv));
        keys(kv).onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("", plate.getText().toString());
        assertEquals("京", firstKey(kv));
    }

    private static void touch(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // Down then up at the same point and time counts as a tap at x.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void phasedSeekBarReportsTouchedPhasesOnly() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        PhasedSeekBar bar = new PhasedSeekBar(a, null);
        bar.setAdapter(new SimplePhasedAdapter(a.getResources(), new int[]{R.drawable.limit_img,
                R.drawable.limit_img, R.drawable.limit_img, R.drawable.limit_img}));
        // Four phases laid out across 400 px; of three taps and two setPosition calls, the
        // listener must receive exactly 1 and then 0, so not every change reaches it.
        bar.layout(0, 0, 400, 40);
        List<Integer> picked = new ArrayList<>();
        bar.setListener(picked::add);

        bar.setPosition(3);
        touch(bar, 380);
        touch(bar, 150);
        touch(bar, 0);
        bar.setPosition(2);
        assertEquals(Arrays.asList(1, 0), picked);
    }

    @Test
    public void signalAndOperatorConversion() throws Exception {
        // Both classes and their fields are reached by name; the test pins the values left in
        // fields of bw after each callback on by.
        Class<?> bwClass = Class.forName("com.autonavi.tbt.bw");
        Object bw = ReflectionHelpers.callConstructor(bwClass);
        PhoneStateListener by = ReflectionHelpers.callConstructor(
                Class.forName("com.autonavi.tbt.by").asSubclass(PhoneStateListener.class),
                ClassParameter.from(bwClass, bw), ClassParameter.from(byte.class, (byte) 0));

        by.onSignalStrengthsChanged(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build()));
        assertEquals(-93, (int) ReflectionHelpers.getField(bw, "j"));
        by.onSignalStrengthsChanged(signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(CellInfo.UNAVAILABLE).build()));
        assertEquals(-1, (int) ReflectionHelpers.getField(bw, "j"));
        // With i set to true, the CDMA input makes j take -75, its first constructor argument.
        ReflectionHelpers.setField(bw, "i", true);
        by.onSignalStrengthsChanged(signal(new CellSignalStrengthCdma(-75, -90, -80, -100, 5)));
        assertEquals(-75, (int) ReflectionHelpers.getField(bw, "j"));

        // After b is set and an in-service state arrives, k is true and o and p hold 460 and 1;
        // going out of service turns k false.
        ReflectionHelpers.setField(bw, "b", "46001");
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        by.onServiceStateChanged(state);
        assertTrue((boolean) ReflectionHelpers.getField(bw, "k"));
        assertEquals(460, (int) ReflectionHelpers.getField(bw, "o"));
        assertEquals(1, (int) ReflectionHelpers.getField(bw, "p"));
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        by.onServiceStateChanged(state);
        assertFalse((boolean) ReflectionHelpers.getField(bw, "k"));
    }

    @Test
    public void secondShortToastShowsItsText() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Two short toasts in a row: after idling, the latest one shows the second text and is not
        // cancelled.
        ToastUtil.showShortToast(a, "已复制");
        ToastUtil.showShortToast(a, "已保存");
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("已保存", ((TextView) toast.getView()).getText().toString());
        assertFalse(shadowOf(toast).isCancelled());
    }

    private static SignalStrength signal(CellSignalStrength s) {
        // Wraps one cell strength into a SignalStrength, the type the listener callbacks take.
        return SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(s)).build();
    }

    @Test
    public void parsersOnRefusalsAndMissingKeys() throws Exception {
        MyJson my = new MyJson(Robolectric.buildActivity(Activity.class).setup().get());

        // On a refusal getXiuOrder puts the tips text in slot 2 and an empty list in slot 1; with
        // act 1 and num 0 its slot 0 is true.
        Object[] orders = my.getXiuOrder(json("{act:0,tips:'该车辆暂无订单'}"));
        assertEquals("该车辆暂无订单", orders[2]);
        assertTrue(((List<?>) orders[1]).isEmpty());
        assertEquals(true, my.getXiuOrder(json("{act:1,num:0}"))[0]);

        // On a refusal getQueryViolationRecord reports false with an empty list.
        Object[] violations = my.getQueryViolationRecord(json("{act:0,tips:'请先登录'}"));
        assertEquals(false, violations[0]);
        assertTrue(((List<?>) violations[1]).isEmpty());
        // Of two rows, the second has nothing but platenum; only the full row is kept, and the
        // toast names the missing cartype key.
        violations = my.getQueryViolationRecord(json("{act:1,num:2,list:[{platenum:'京A12345',cartype:'小型汽车',"
                + "time:'t',place:'p',behavior:'b',score:'3',money:'200',findoffice:'f'},{platenum:'京A12345'}]}"));
        assertEquals("200", ((QueryViolationInfoRecord) ((List<?>) violations[1]).get(0)).get_money());
        assertEquals(1, ((List<?>) violations[1]).size());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("cartype"));

        // On a refusal getBankCardInfo fills not found into both name slots and the tips into slot
        // 2; on success only the bank is set here because the reply lacks the other keys.
        assertArrayEquals(new String[]{"not found", "not found", "暂不支持该银行卡"},
                my.getBankCardInfo(json("{act:0,tips:'暂不支持该银行卡'}")));
        assertArrayEquals(new String[]{"建设银行", null, null}, my.getBankCardInfo(json("{act:1,bank:'建设银行'}")));

        // bindBankCard returns act, tips and logo first with missing values as null, and null when
        // act is 0; carLimitMoney returns act and tips, and null when act is missing.
        assertArrayEquals(new String[]{"1", "签约成功", "logo", null, null},
                my.bindBankCard(json("{act:1,tips:'签约成功',card_logo:'logo'}")));
        assertNull(my.bindBankCard(json("{act:0}")));
        assertArrayEquals(new String[]{"0", "请先绑定银行卡"}, my.carLimitMoney(json("{act:0,tips:'请先绑定银行卡'}")));
        assertNull(my.carLimitMoney(json("{tips:'x'}")));

        // getParkingList drops a lot without spacenum and ruleurl, keeping only complete entries.
        assertTrue(my.getParkingList(json("{act:0,tips:'请先登录'}")).isEmpty());
        List<MapRecord> lots = my.getParkingList(json("{act:1,list:[{name:'一号',location:'116.40,39.91',spacenum:'5',"
                + "ruleurl:'u'},{name:'二号',location:'116.41,39.92'}]}"));
        assertEquals(1, lots.size());
        assertEquals("5", lots.get(0).get_spacenum());
    }
}

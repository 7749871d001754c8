/*
 * Robolectric tests for the car screens: adding a car with the plate keyboard, appealing a plate
 * held by another account, changing or refusing the auto-pay limit, deleting a car, binding and
 * unbinding a bank card, and the verification-code countdown. Each test signs in through AppTest
 * helpers, drives real activities with touches and clicks, and then checks both the views and the
 * records in the fake backend. The signing helpers chain together: sign runs cardType and then
 * sendCode, and handBack passes each finished screen's result down the stack, so the starting
 * screen gets the signing outcome. signInBound sets up a bound card by calling the backend
 * endpoints directly instead of going through the UI.
 */
package com.brarano.parking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarano.parking.utils.Rsa;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CarTest extends AppTest {
    /**
     * Test card number used for every bind; cardType asserts that the backend resolves it to a
     * named bank and a debit card type.
     */
    private static final String CARD = "6227001234567890";

    /**
     * Sends a down and then an up at the same point, in view-local coordinates, then idles the
     * main looper so click handlers and posted work run before the caller goes on.
     */
    private static void touch(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches phase i of the screen's four-phase psbLimit. */
    private static void limit(Activity a, int i) {
        View bar = a.findViewById(R.id.psbLimit);
        // Phases 0 to 3 map to x = width*i/3, touched at mid height; for example, i = 1 on a
        // 300-pixel bar touches x = 100 and i = 3 touches the right edge.
        touch(bar, bar.getWidth() * i / 3f, bar.getHeight() / 2f);
    }

    /** Types the plate through the plate keyboard, touching each key, and waits for the bind check. */
    private void type(CarAdd2Activity a, String plate) throws Exception {
        // The plate field is touched near its top-left corner before any key is looked up.
        touch(a.findViewById(R.id.tvPlatenum), 1, 1);
        KeyboardView kv = a.findViewById(R.id.keyboard_view);
        for (char c : plate.toCharArray()) {
            Keyboard.Key key = null;
            for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
                // Matches the key's first code against the character; the loop does not break, so
                // if two keys share a code the last one wins.
                if (k.codes[0] == c) {
                    key = k;
                }
            }
            assertNotNull("no key " + c, key);
            // Key coordinates are relative to the keyboard's content area, so the padding is added
            // to hit the key's centre.
            touch(kv, kv.getPaddingLeft() + key.x + key.width / 2f, kv.getPaddingTop() + key.y + key.height / 2f);
        }
        // Confirms that every touched key reached the plate field, in order.
        assertEquals(plate, text(a, R.id.tvPlatenum));
        // Typing the plate starts a bind check that shows the loading dialog; later steps would
        // race it without this wait.
        waitFor("bind check", () -> !a.loadingDialog.isShowing());
    }

    /** The add-car screen, created with the intent MainActivity's add card sends. */
    private static CarAdd2Activity addScreen() {
        return Robolectric.buildActivity(CarAdd2Activity.class, new Intent()).setup().get();
    }

    /**
     * Scans the user's cars array in the backend for the first entry with this plate. Returning
     * null is what lets the tests assert that a car was deleted or never added.
     */
    private JSONObject car(String plate) throws Exception {
        JSONArray cars = backend.user(PHONE).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("platenum").equals(plate)) {
                return cars.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Reads the message line of the app's info popup, which both prompts and server errors use.
     */
    private static String info(View popup) {
        return ((TextView) popup.findViewById(R.id.tvinfo)).getText().toString();
    }

    /**
     * Encrypts with the app's public key, trims surrounding whitespace from the result and
     * URL-encodes it so it fits in a query string.
     */
    private static String rsa(String s) throws Exception {
        return URLEncoder.encode(Rsa.encryptByPublic(s).trim(), "UTF-8");
    }

    private static void confirmSweetAlert() {
        // Assumes the SweetAlert dialog is the most recent dialog shown; it clicks that dialog's
        // confirm button.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    /** Gives the signing screen the test card; returns the next screen it opens. */
    private SignContractNewNextActivity cardType(SignContractNewActivity sign) throws Exception {
        ((EditText) sign.findViewById(R.id.etBankCard)).setText(CARD);
        ((EditText) sign.findViewById(R.id.etUserName)).setText("张三");
        ((CheckBox) sign.findViewById(R.id.cbIsAgree)).setChecked(true);
        click(sign, R.id.btnNext);
        // The card check goes through the backend, so the test waits for the next screen to start
        // before taking it.
        waitForStart(sign, SignContractNewNextActivity.class);
        SignContractNewNextActivity next = next(sign, SignContractNewNextActivity.class);
        // The second screen shows the bank name and card type that the backend resolved from the
        // card number.
        assertEquals("建设银行", text(next, R.id.tvBankName));
        assertEquals("借记卡", text(next, R.id.tvBankCardType));
        return next;
    }

    private void sendCode(SignContractNewNextActivity next) throws Exception {
        ((EditText) next.findViewById(R.id.etPhone)).setText(PHONE);
        click(next, R.id.btnSendCode);
        // the test gives the countdown's ticks itself
        next.timer.cancel();
        // The toast confirms that the server accepted the code request; only then does
        // backend.lastCode hold a code.
        waitForToast("验证码已发送到手机注意查收");
    }

    /** Signs the test card from the screen's btnAddBankCard through both signing screens. */
    private void sign(Activity from) throws Exception {
        click(from, R.id.btnAddBankCard);
        SignContractNewActivity sign = next(from, SignContractNewActivity.class);
        SignContractNewNextActivity next = cardType(sign);
        sendCode(next);
        ((EditText) next.findViewById(R.id.etPassword)).setText(backend.lastCode(PHONE));
        click(next, R.id.btnOk);
        // The second screen finishes itself only when the bind succeeds.
        waitFor("bind", next::isFinishing);
        // Delivers the second screen's result to the first signing screen, which then finishes and
        // passes its own result back to the starting screen.
        handBack(sign, next);
        assertTrue(sign.isFinishing());
        handBack(from, sign);
    }

    @Test
    public void addCarWithPlateKeyboard() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        // The add card is the carousel page labelled with the add-car text and not a plate.
        card(main, "点击添加车辆").performClick();
        CarAdd2Activity add = next(main, CarAdd2Activity.class);
        type(add, "京C54321");
        click(add, R.id.btnAdd);
        waitFor("add", add::isFinishing);
        // Checks the server side: the backend now records PHONE as the holder of the new plate.
        assertEquals(PHONE, backend.plate("京C54321").getString("holder"));
        handBack(main, add);
        // The carousel rebuilds after the add screen's result, so the new plate card appears next
        // to PLATE.
        waitFor("carousel", () -> card(main, "京C54321") != null);
        assertNotNull(card(main, PLATE));
    }

    @Test
    public void plateHeldByAnotherOffersAppeal() throws Exception {
        signIn(PHONE);
        CarAdd2Activity add = addScreen();
        // This plate is held by another number in the backend data (see the holder check at the
        // end), so the bind check answers with the appeal popup instead of letting the car be
        // added.
        type(add, "京N99999");
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("该车辆已被他人绑定，是否找回车辆?", info(popup));
        popup.findViewById(R.id.btnConfirm).performClick();
        // Confirming the popup finishes the add screen and opens the appeal screen with the same
        // plate.
        assertTrue(add.isFinishing());
        AppealBakActivity appeal = next(add, AppealBakActivity.class);
        assertEquals("京N99999", text(appeal, R.id.tvPlatenum));

        // Each image button starts a picker for a result, and its whatdo extra names a path under
        // external storage. The test writes an 8x8 JPEG there and returns its path, standing in
        // for a photo.
        for (int button : new int[]{R.id.imgBtnDriveCard, R.id.imgBtnCarPhoto}) {
            click(appeal, button);
            Intent pick = shadowOf(appeal).getNextStartedActivityForResult().intent;
            File f = new File(Environment.getExternalStorageDirectory(), pick.getStringExtra("whatdo"));
            f.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
            shadowOf(appeal).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", f.getPath()));
        }
        click(appeal, R.id.btnUpload);
        // The upload is asynchronous, so the test waits until a first picture count appears and
        // then requires exactly 2, one per button.
        waitFor("appeal", () -> backend.plate("京N99999").getInt("appeal_pictures") > 0);
        assertEquals(2, backend.plate("京N99999").getInt("appeal_pictures"));
        assertEquals(PHONE, backend.plate("京N99999").getString("appeal_by"));
        // An appeal records who made it but leaves the holder unchanged.
        assertEquals("13900000001", backend.plate("京N99999").getString("holder"));
    }

    /** Signs in with PLATE bound to the test card through the backend, with a limit of 200. */
    private void signInBound() throws Exception {
        signIn(PHONE, PLATE);
        // Asks for a code first, so that lastCode has a value for the bind call.
        call("unionpay_bind.php?act=getcode&phonenum=" + rsa(PHONE));
        // The plate is URL-encoded before encryption and the result is encoded again by rsa; the
        // limit of 200 is what the later tests expect as the bound value.
        call("unionpay_bind.php?act=bind&cardnum=" + rsa(CARD) + "&phonenum=" + rsa(PHONE) + "&limitamount=" + rsa("200")
                + "&verifycode=" + rsa(backend.lastCode(PHONE)) + "&platenum=" + rsa(URLEncoder.encode(PLATE, "UTF-8")));
    }

    @Test
    public void carDetailsChangeLimitAndDelete() throws Exception {
        signInBound();
        MainActivity main = home();
        card(main, PLATE).performClick();
        CarInfo2Activity info = next(main, CarInfo2Activity.class);
        // With a card bound, the limit section is visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlLimitGone).getVisibility());
        // Phase 1 of the limit bar stores a limit of 50 on the server.
        limit(info, 1);
        waitFor("limit 50", () -> "50".equals(car(PLATE).getString("limitamount")));

        click(info, R.id.btnDelete);
        // The first confirm accepts the delete prompt; the result intent is set once the server
        // has removed the car.
        confirmSweetAlert();
        waitFor("delete", () -> shadowOf(info).getResultIntent() != null);
        assertNull(car(PLATE));
        // The second confirm closes the success alert, which finishes the screen.
        confirmSweetAlert();
        assertTrue(info.isFinishing());
        handBack(main, info);
        waitFor("carousel", () -> card(main, "点击添加车辆") != null && card(main, PLATE) == null);
    }

    @Test
    public void refusedLimitIsNotKept() throws Exception {
        signInBound();
        MainActivity main = home();
        card(main, PLATE).performClick();
        CarInfo2Activity info = next(main, CarInfo2Activity.class);
        // the card is ended elsewhere, so the server refuses the next limit
        call("unionpay_bind.php?act=remove&cardnum=" + rsa(CARD));
        limit(info, 1);
        waitFor("refusal", () -> {
            PopupWindow error = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return error != null && "请先绑定银行卡".equals(info(error.getContentView()));
        });
        // The bar's private position goes back to 3, the phase of the bound limit of 200, instead
        // of staying on the refused phase 1.
        assertEquals(3, (int) ReflectionHelpers.getField(info.psbLimit, "mPosition"));
        click(info, R.id.back_image);
        Intent back = shadowOf(info).getResultIntent();
        // Leaving returns the kept limit of 200 and auto-pay mode "1" to the home screen.
        assertEquals("200", back.getStringExtra("limitamount"));
        assertEquals("1", back.getStringExtra("autoPayMode"));
    }

    @Test
    public void bindCardFromAddCarScreen() throws Exception {
        signIn(PHONE);
        CarAdd2Activity add = addScreen();
        type(add, "京C54321");
        // Phase 2 selects a limit of 100; the car record and the result intent both confirm this
        // after signing.
        limit(add, 2);
        click(add, R.id.btnAddBankCard);
        SignContractNewActivity left = next(add, SignContractNewActivity.class);
        // back leaves the signing screen without a result
        left.onBackPressed();
        handBack(add, left);
        // Backing out of signing must leave the add screen open so the user can try again.
        assertFalse(add.isFinishing());
        sign(add);
        JSONObject car = car("京C54321");
        // Signing from the add screen binds the card to the typed plate with the limit chosen
        // before signing.
        assertEquals(CARD, car.getString("cardnum"));
        assertEquals("100", car.getString("limitamount"));
        Intent result = shadowOf(add).getResultIntent();
        assertEquals("100", result.getStringExtra("limitamount"));
        assertEquals(CARD, result.getStringExtra("cardnum"));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The success popup stays up until its confirm button is clicked, and only that click
        // finishes the add screen.
        assertEquals("签约成功!", info(popup));
        popup.findViewById(R.id.btnConfirmforinfo).performClick();
        assertTrue(add.isFinishing());
    }

    @Test
    public void bindCardFromCarDetailsAndUnbind() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        card(main, PLATE).performClick();
        CarInfo2Activity info = next(main, CarInfo2Activity.class);
        // Without a card, the bank row is hidden and the add-card button is offered instead.
        assertEquals(View.GONE, info.findViewById(R.id.rlBank).getVisibility());
        sign(info);
        assertEquals(CARD, car(PLATE).getString("cardnum"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.rlBank).getVisibility());
        assertEquals("建设银行", text(info, R.id.tvBankName));

        // Tapping the bank row opens an unbind prompt; confirming it removes cardnum from the car
        // and switches the views back.
        click(info, R.id.rlBank);
        confirmSweetAlert();
        waitForToast("解约成功");
        assertFalse(car(PLATE).has("cardnum"));
        assertEquals(View.GONE, info.findViewById(R.id.rlBank).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnAddBankCard).getVisibility());
    }

    @Test
    public void cardSigningRefusalsAndCodeCountdown() throws Exception {
        signIn(PHONE, PLATE);
        SignContractNewActivity sign = Robolectric.buildActivity(SignContractNewActivity.class, new Intent()
                .putExtra("platenum", PLATE).putExtra("act", "签约").putExtra("from", "info").putExtra("limitamount", "0"))
                .setup().get();
        ((EditText) sign.findViewById(R.id.etBankCard)).setText("6200001234567890");
        click(sign, R.id.btnNext);
        // The agreement checkbox is checked first and locally, so this toast is set at once and
        // needs no wait.
        assertEquals("请勾选代扣服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) sign.findViewById(R.id.cbIsAgree)).setChecked(true);
        click(sign, R.id.btnNext);
        // Once the agreement is ticked, the backend refuses this card number, and no next screen
        // is started.
        waitForToast("暂不支持该银行卡");
        assertNull(shadowOf(sign).getNextStartedActivity());

        SignContractNewNextActivity next = cardType(sign);
        ((EditText) next.findViewById(R.id.etPhone)).setText("1380000000");
        click(next, R.id.btnSendCode);
        assertEquals("手机号位数有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(next.timer);
        sendCode(next);
        // the reply must not count as a tick
        TextView send = next.findViewById(R.id.btnSendCode);
        // After the code is sent, the button is disabled and keeps its label until the first tick.
        assertEquals("验证", send.getText().toString());
        assertFalse(send.isEnabled());
        for (String left : new String[]{"59", "58"}) {
            // Each run of the task counts down one step, so the first two runs show 59 and 58.
            next.task.run();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, send.getText().toString());
        }

        ((EditText) next.findViewById(R.id.etPassword)).setText("000000".equals(backend.lastCode(PHONE)) ? "111111" : "000000");
        click(next, R.id.btnOk);
        waitFor("refusal", () -> {
            PopupWindow error = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return error != null && "验证码错误".equals(info(error.getContentView()));
        });
        // A wrong code keeps the screen open and saves no card.
        assertFalse(next.isFinishing());
        assertFalse(car(PLATE).has("cardnum"));
    }

    @Test
    public void codeCountdownStopsWithTheScreen() throws Exception {
        signIn(PHONE, PLATE);
        ActivityController<SignContractNewNextActivity> screen = Robolectric.buildActivity(SignContractNewNextActivity.class,
                new Intent().putExtra("platenum", PLATE).putExtra("bankCard", CARD).putExtra("act", "签约").putExtra("from", "info")).setup();
        SignContractNewNextActivity next = screen.get();
        ((EditText) next.findViewById(R.id.etPhone)).setText(PHONE);
        click(next, R.id.btnSendCode);
        waitForToast("验证码已发送到手机注意查收");
        click(next, R.id.back_image);
        // Takes the screen through back, pause, stop and destroy while the countdown is still
        // running.
        screen.pause().stop().destroy();
        String left = text(next, R.id.btnSendCode);
        // Waits 1.5 seconds of real time, more than one one-second step of the countdown, and then
        // runs any posted work; the text must not have changed.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(left, text(next, R.id.btnSendCode));
    }

    @Test
    public void oldCarScreenPutsRefusedSwitchBack() throws Exception {
        signIn(PHONE, PLATE);
        CarInfoActivity info = Robolectric.buildActivity(CarInfoActivity.class,
                new Intent().putExtra("platenum", PLATE).putExtra("cardnum", "").putExtra("isautopay", "0")).setup().get();
        // the car is deleted elsewhere, so the server refuses to open auto-pay
        call("mycar.php?act=del&version=2.1&platenum=" + URLEncoder.encode(PLATE, "UTF-8"));
        CheckBox box = info.findViewById(R.id.switch1);
        // The switch turns on at once when tapped, before the server answers.
        tap(box);
        assertTrue(box.isChecked());
        // The refusal turns the switch back off, and leaving returns auto-pay mode "0".
        waitFor("switch back", () -> !box.isChecked());
        click(info, R.id.back_image);
        assertEquals("0", shadowOf(info).getResultIntent().getStringExtra("autoPayMode"));
    }
}

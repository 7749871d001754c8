/*
 * Drives the splash and login screens against the backend that AppTest starts on each test. One
 * test stores a saved login in the "userinfo" preferences and checks that the splash reaches
 * MainActivity with the user, the completion text and two ads loaded. Another checks that with no
 * saved login the splash goes to LoginActivity. The third walks the SMS-code login through a
 * number that is too short, a wrong code and then the right one.
 */
package com.brarano.parking;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StartLoginTest extends AppTest {

    /**
     * Builds StartActivity and moves the main looper's clock on by 1600 ms, past the fade-in, so
     * the work queued at its end runs; callers then wait for the next screen to start.
     */
    private StartActivity splash() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the splash asks for the pay methods when its fade-in ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return start;
    }

    @Test
    public void splashWithSavedLoginGoesHome() throws Exception {
        // Asks for a code first, because the stored hash is built from the code the backend last
        // issued to PHONE, the same way signIn builds it.
        call("login.ajax.php?act=getcode&username=" + PHONE);
        String hash = CommonFunction.MD5(CommonFunction.MD5(backend.lastCode(PHONE)) + "joo.me");
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
                .edit().putString("username", PHONE).putString("passwordmd5", hash).commit();
        StartActivity start = splash();
        waitForStart(start, MainActivity.class);
        assertEquals(PHONE, Constant.user);
        assertEquals("支付成功，请在15分钟内驶离停车场", Constant.completeinfo);
        assertEquals(2, Constant.advList.size());
        // The backend's request log must not contain the stored hash as it stands.
        assertFalse(backend.requests().toString().contains(hash));
    }

    @Test
    public void splashWithoutLoginGoesToLogin() throws Exception {
        StartActivity start = splash();
        waitForStart(start, LoginActivity.class);
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("1380000000");
        click(login, R.id.btnSendCode);
        assertEquals("手机号位数有误，请重新输入", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.etPhone)).setText(PHONE);
        click(login, R.id.btnSendCode);
        waitForToast("验证码已发送到手机注意查收");
        ((EditText) login.findViewById(R.id.etPassword)).setText("000000".equals(backend.lastCode(PHONE)) ? "111111" : "000000");
        click(login, R.id.btnLogin);
        waitForToast("验证码错误");

        ((EditText) login.findViewById(R.id.etPassword)).setText(backend.lastCode(PHONE));
        click(login, R.id.btnLogin);
        waitForStart(login, MainActivity.class);
        assertEquals(PHONE, Constant.user);
        // No request sent during the login may contain the text "password".
        assertFalse(backend.requests().toString().contains("password"));
    }
}

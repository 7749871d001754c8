package com.brarano.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.UIUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import backend.ParkingBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the backend stand-in on a free port of 127.0.0.1 and points Constant.Url at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800000001";
    protected static final String PLATE = "京A12345";
    protected ParkingBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new ParkingBackend("stubs/backend/data.json");
        Constant.Url = "http://127.0.0.1:" + backend.start(0) + "/parkapi/";
        Constant.Cookie = "";
        Constant.user = null;
        Constant.advList.clear();
        Pay2Activity.objects = null;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until cond holds, while the app's requests are answered. */
    protected void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.nanoTime() + 15_000_000_000L;
        while (!cond.call()) {
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected void waitForToast(String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Checks the screen that from started last and creates it with that intent. */
    protected <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> void waitForStart(Activity from, Class<T> screen) throws Exception {
        waitFor(screen.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && screen.getName().equals(i.getComponent().getClassName());
        });
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /** A tap that comes well after the last one, so UIUtils.isFastClick lets it through. */
    protected static void tap(View v) {
        ReflectionHelpers.setStaticField(UIUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        v.performClick();
    }

    /** MainActivity once its car list has come. */
    protected MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("car list", () -> main.findViewById(R.id.btnHome).isEnabled());
        return main;
    }

    /** Taps home's menu button and returns the menu that opens. */
    protected static View menu(MainActivity main) {
        click(main, R.id.btnHome);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }

    /** The carousel card (among the pages built) that shows text, or null. */
    protected static View card(MainActivity main, String text) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.myViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View card = pager.getChildAt(i);
            if (text.equals(((TextView) card.findViewById(R.id.view_flow_licence)).getText().toString())) {
                return card;
            }
        }
        return null;
    }

    /** Hands the result of the finished screen back to the one that started it. */
    protected static void handBack(Activity from, Activity finished) {
        shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Logs in through the backend, as LoginActivity does, and adds the plates to the account. */
    protected void signIn(String phone, String... plates) throws Exception {
        call("login.ajax.php?act=getcode&username=" + phone);
        String hash = CommonFunction.MD5(CommonFunction.MD5(backend.lastCode(phone)) + "joo.me");
        Constant.Cookie = call("login.ajax.php?username=" + phone + "&password=" + hash).getString("cookie");
        Constant.user = Constant.PHONE_NUM = phone;
        for (String plate : plates) {
            call("mycar.php?act=add&version=2.1&autopay=0&platenum=" + URLEncoder.encode(plate, "UTF-8"));
        }
    }

    /** A GET to the backend with the session cookie. */
    protected JSONObject call(String suffix) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.Url + suffix).openConnection();
        c.setRequestProperty("cookie", "PHPSESSID=" + Constant.Cookie);
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }
}

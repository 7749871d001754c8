/*
 * Tests for the home screen: the carousel with one page per car plus the add card, the add screen
 * opening by itself for an account with no car, the side menu's unpaid mark and the double-back
 * exit, an advertisement dialog built from backend data, and the result from the violation screen.
 * Each test signs in, builds MainActivity through Robolectric or the home helper, and checks
 * started intents, dialogs and menu views.
 */
package com.brarano.parking;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brarano.parking.utils.MyJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    @Test
    public void carouselShowsCarsAndAddCard() throws Exception {
        signIn(PHONE, PLATE, "京B67890");
        MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.myViewPager);
        // Two plates give three pages, one for each car plus the add card.
        assertEquals(3, pager.getAdapter().getCount());
        // Moves to the second page before the cards are looked up.
        pager.setCurrentItem(1);
        card(main, PLATE);
        card(main, "京B67890");
        card(main, "点击添加车辆").performClick();
        // The add card starts CarAdd2Activity for a result with request code 1.
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CarAdd2Activity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(1, add.requestCode);
    }

    @Test
    public void accountWithoutCarOpensAddCar() throws Exception {
        signIn(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no car, MainActivity opens the add screen by itself, using the same request code 1
        // as the add card.
        waitForStart(main, CarAdd2Activity.class);
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void menuShowsUnpaidMarkAndBackTwiceExits() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        View menu = menu(main);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ivRedPointPay).getVisibility());
        assertEquals("补缴", ((TextView) menu.findViewById(R.id.tvBtnPay)).getText().toString());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows the exit hint; the second one finishes the activity and
        // kills the process.
        main.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void adFromBackendOpensItsPage() throws Exception {
        signIn(PHONE, PLATE);
        // Ad data from the backend is parsed through MyJson before MainActivity is built, so the
        // ad dialog shows during its setup.
        new MyJson(RuntimeEnvironment.getApplication()).getAdList(call("advertisement.php?act=getlist"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(R.id.adViewPager)).getChildAt(0).performClick();
        assertFalse(ad.isShowing());
        ADActivity page = next(main, ADActivity.class);
        assertEquals("http://127.0.0.1/ad/park.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void vinFromViolationScreenKeepsUnpaidMark() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        View menu = menu(main);
        menu.findViewById(R.id.imgBtnQueryViolation).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(QueryViolationAddActivity.class.getName(), add.intent.getComponent().getClassName());
        // Returns a VIN as the violation screen's result; the unpaid mark and the repay label must
        // survive it.
        shadowOf(main).receiveResult(add.intent, MainActivity.RESULT_OK, new Intent().putExtra("carvin", "LSVAU2180N2123456"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.ivRedPointPay).getVisibility());
        assertEquals("补缴", ((TextView) menu.findViewById(R.id.tvBtnPay)).getText().toString());
        menu.findViewById(R.id.imgBtnPay).performClick();
        waitForStart(main, RepayActivity.class);
    }
}

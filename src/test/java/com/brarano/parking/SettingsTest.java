/*
 * Walks the settings area and screens reached only by direct launch, checking what each shows and
 * what reaches the backend. One flow goes from the home menu into settings, sends feedback, steps
 * back through the help page's web history, opens about and logs out. The other opens several
 * screens with chosen extras and checks titles, labels, auto-pay switching and feedback through
 * the older settings screen.
 */
package com.brarano.parking;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.brarano.parking.utils.Constant;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    private static Activity open(Class<? extends Activity> screen, String... extras) {
        // extras come as name and value pairs; an odd count fails on the missing value.
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void back(Activity a) {
        // A full press, down then up, as a hardware back key delivers it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void settingsFeedbackHelpAboutLogout() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgSettings).performClick();
        Settings2Activity settings = next(main, Settings2Activity.class);
        assertEquals("车(" + PLATE + ")", text(settings, R.id.tvCar));

        click(settings, R.id.rlFeedBack);
        FeedbackActivity feedback = next(settings, FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.etFeedback);
        // Four characters are under the five-character minimum, so the first submit only toasts;
        // after choosing rb3 the longer text is sent with type 支付问题 and the field is cleared.
        text.setText("抬杆太慢");
        click(feedback, R.id.btnSubmit);
        assertEquals("反馈内容不可以少于5个字哦", ShadowToast.getTextOfLatestToast());
        click(feedback, R.id.rb3);
        text.setText("缴费后抬杆太慢");
        click(feedback, R.id.btnSubmit);
        waitForToast("感谢您的反馈！");
        JSONArray sent = backend.user(PHONE).getJSONArray("feedback");
        assertEquals(1, sent.length());
        assertEquals("缴费后抬杆太慢", sent.getJSONObject(0).getString("des"));
        assertEquals("支付问题", sent.getJSONObject(0).getString("type"));
        assertEquals("", text.getText().toString());

        click(settings, R.id.rlHelp);
        HelpActivity help = next(settings, HelpActivity.class);
        assertEquals("帮助", text(help, R.id.title));
        WebView page = help.findViewById(R.id.webView);
        // The page's own URL and a followed link are pushed as history, so the first back goes one
        // page back instead of closing, and the second back finishes the screen.
        shadowOf(page).pushEntryToHistory(page.getUrl());
        shadowOf(page).pushEntryToHistory("http://forum.example/forum.php?mod=viewthread&tid=1"); // a link followed
        back(help);
        assertEquals("http://forum.example/forum.php?mod=forumdisplay&fid=2", page.getUrl());
        assertFalse(help.isFinishing());
        back(help);
        assertTrue(help.isFinishing());
        click(settings, R.id.rlAbout);
        assertEquals("2.3", text(next(settings, AboutUsActivity.class), R.id.tvVersionInfo));
        // Logout opens the login screen, clears the shared Cookie and finishes settings.
        click(settings, R.id.btnLoginOut);
        next(settings, LoginActivity.class);
        assertEquals("", Constant.Cookie);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void unopenedScreensShowTheirLayouts() throws Exception {
        signIn(PHONE, PLATE);
        assertEquals("添加车辆", text(open(CarAddActivity.class), R.id.title));
        // The car info screen takes the plate, card number and auto-pay flag as extras; tapping
        // the switch turns auto-pay on for the first car on the backend.
        Activity info = open(CarInfoActivity.class, "platenum", PLATE, "cardnum", "", "isautopay", "0");
        assertEquals("车辆信息", text(info, R.id.title));
        assertEquals(PLATE, text(info, R.id.tvPlatenum));
        tap(info.findViewById(R.id.switch1));
        waitFor("auto-pay on", () -> "1".equals(backend.user(PHONE).getJSONArray("cars").getJSONObject(0).getString("isautopay")));
        Activity old = open(SettingsActivity.class);
        assertEquals("设置", text(old, R.id.title));
        ((EditText) old.findViewById(R.id.etFeedback)).setText("抬杆慢 & 排队久");
        click(old, R.id.btnAdd);
        waitForToast("感谢您的反馈！");
        assertEquals("抬杆慢 & 排队久", backend.user(PHONE).getJSONArray("feedback").getJSONObject(0).getString("des"));
        Activity sign = open(SignContractActivity.class, "platenum", PLATE, "act", "签约");
        assertEquals("示例泊车签约", text(sign, R.id.title));
        // The contract page is loaded over https.
        assertTrue(((WebView) sign.findViewById(R.id.webView)).getUrl().startsWith("https://"));
        assertEquals("优惠券", text(open(Coupon2Activity.class), R.id.title));
        Activity appeal = open(AppealActivity.class, "platenum", PLATE);
        assertEquals("找回车辆", text(appeal, R.id.title));
        assertEquals("车牌号：" + PLATE, text(appeal, R.id.tvPlatenum));
    }
}

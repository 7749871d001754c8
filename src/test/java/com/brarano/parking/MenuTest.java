/*
 * Tests for the side-menu screens and the login screen: the parking list with free spaces,
 * LeftMenuAdapter rows after a scroll, the invite QR code and share result, the promotion,
 * message, agreement and bank-list screens, the drawer's call dialog, and the update prompt. Most
 * tests start on the home screen, open a screen from the menu and use opens to check its title and
 * leave it. noUpdate resets the static update fields in Constant after every test.
 */
package com.brarano.parking;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarano.parking.adapter.LeftMenuAdapter;
import com.brarano.parking.common.LeftMenuRecord;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.utils.MyJson;
import com.brarano.parking.widget.CustomTwoBtnDialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    @After
    public void noUpdate() {
        // Constant's update fields are static and outlive a test; they are reset to false and the
        // string "null" so the update prompt from loginScreensOpen does not appear in later tests.
        Constant.isNeedUpdate = false;
        Constant.updateApkUrl = "null";
    }

    /** Checks the screen from started last by its title, then leaves it by its back control. */
    private Activity opens(Activity from, Class<? extends Activity> screen, String title) {
        // Returns the finished activity so callers can still read its views after leaving it.
        Activity a = next(from, screen);
        assertEquals(title, text(a, R.id.title));
        click(a, R.id.back_image);
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void parkingLotsShowFreeSpaces() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgBtnMap).performClick();
        MapActivity map = next(main, MapActivity.class);
        ListView list = (ListView) map.findViewById(R.id.lvParking);
        // The lots load asynchronously, so the test waits until all three rows are built.
        waitFor("lots", () -> list.getChildCount() == 3);
        // capacity less the cars parked there now in data.json
        String[][] lots = {{"示例广场停车场", "119"}, {"示例大厦地下停车场", "59"}, {"示例路侧停车位", "2"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(lots[i][0], ((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
            assertEquals(lots[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tvSpaceNum)).getText().toString());
        }
    }

    @Test
    public void leftMenuScrollsPastTheUserRow() {
        ArrayList<LeftMenuRecord> rows = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Row 0 is the user row with the phone number; rows 1 to 11 are settings rows labelled
            // by their index.
            rows.add(new LeftMenuRecord(i == 0 ? PHONE : "设置" + i, R.mipmap.card_car));
        }
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new LeftMenuAdapter(RuntimeEnvironment.getApplication(), rows));
        // The list is measured and laid out at 480x400 so it builds child views; without a layout,
        // scrolling would have no rows to move.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 400);
        list.scrollListBy(300); // the user row leaves the top, settings rows come in below
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child's text must match its adapter position, which holds only if the rows that
        // came into view were bound for their own positions.
        assertEquals("设置" + list.getLastVisiblePosition(), ((TextView) last.findViewById(R.id.tvsetting)).getText().toString());
    }

    @Test
    public void inviteCodeInQrAndShareResult() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgShare).performClick();
        ShareActivity share = next(main, ShareActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivErweima)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // Copies the QR bitmap into an ARGB array so ZXing can decode it into the link text.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        // The link must end with the invite code that the backend stored for PHONE.
        assertEquals("http://invite.app-share.example/invite/" + backend.user(PHONE).getString("invite_code"), link);

        click(share, R.id.imgWeChat);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeScreensOpenAndDrawerCalls() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        View menu = menu(main);
        menu.findViewById(R.id.imgActivity).performClick();
        ImageView picture = opens(main, ActivityActivity.class, "建行活动").findViewById(R.id.ivActivity);
        // The promotion picture loads asynchronously; its top-left pixel is compared with the stub
        // image file.
        waitFor("promotion picture", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertEquals(ImageIO.read(new File("stubs/backend/img/activity.png")).getRGB(0, 0),
                ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        menu.findViewById(R.id.imgBtnMessage).performClick();
        opens(main, XiuxiquActivity.class, "咻消息");

        card(main, PLATE).performClick();
        CarInfo2Activity info = next(main, CarInfo2Activity.class);
        click(info, R.id.btnAddBankCard);
        SignContractNewActivity sign = next(info, SignContractNewActivity.class);
        click(sign, R.id.tvUserAgree);
        // The agreement screen must show some agreement text.
        assertFalse(text(opens(sign, UnionPayAgreementActivity.class, "代扣服务协议"), R.id.tvAgreement).isEmpty());
        click(sign, R.id.btnBankList);
        ListAdapter banks = ((ListView) opens(sign, BankSupportListActivity.class, "支持银行").findViewById(R.id.lvBank)).getAdapter();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < banks.getCount(); i++) {
            shown.add(banks.getItem(i));
        }
        // Every bank named in the backend data's card_prefixes must appear in the supported-bank
        // list.
        JSONArray prefixes = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getJSONArray("card_prefixes");
        for (int i = 0; i < prefixes.length(); i++) {
            assertTrue(shown.contains(prefixes.getJSONObject(i).getString("bank")));
        }

        // Tapping the user image opens the drawer; the phone row is checked to sit two levels
        // under leftDrawer before it is tapped.
        tap(main.findViewById(R.id.user_image));
        View row = main.findViewById(R.id.tv_phone);
        assertEquals(R.id.leftDrawer, ((View) row.getParent().getParent()).getId());
        tap(row);
        Dialog call = ShadowDialog.getLatestDialog();
        // Tapping the phone row shows a two-button dialog that offers the service call.
        assertTrue(call instanceof CustomTwoBtnDialog && call.isShowing());
        assertEquals("拨打示例客服电话", ((TextView) call.findViewById(R.id.dialog_message_text)).getText().toString());
    }

    @Test
    public void loginScreensOpen() throws Exception {
        // An update answer with act 1 is fed through MyJson, which is how the static update fields
        // get set before LoginActivity starts.
        new MyJson(RuntimeEnvironment.getApplication()).isNeedUpdate(new JSONObject()
                .put("act", 1).put("url", "http://127.0.0.1/app.apk").put("remark", "修复问题").put("version", "2.2"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Advances the main looper by one second so delayed work posted during start-up runs
        // before the prompt is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("发现新版本,是否现在升级?", ((TextView) prompt.getContentView().findViewById(R.id.tvinfo)).getText().toString());
        prompt.getContentView().findViewById(R.id.btnConfirm).performClick();
        // Confirming the prompt opens the update screen, which shows version 2.2 from the fed
        // answer.
        assertEquals("2.2", text(opens(login, UpdateActivity.class, "版本更新"), R.id.tvVersion));

        click(login, R.id.tvUserAgree);
        assertFalse(text(opens(login, UserAgreeActivity.class, "用户协议"), R.id.tvAgreement).isEmpty());
    }
}

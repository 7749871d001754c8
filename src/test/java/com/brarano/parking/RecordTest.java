/*
 * Exercises the parking history list, its detail screen and the two coupon screens against the
 * test backend, plus the helpers that split durations. History is paged: the first fetch fills ten
 * rows, and scrolling to the end while idle loads the rest, which is compared with the plate's
 * history on the backend. The coupon tests break the first load by pointing the shared base Url at
 * a closed local port, restore it, and use the return from the scanner screen to trigger a reload.
 * Clearing the shared Cookie then makes that reload come back refused and empties the view.
 */
package com.brarano.parking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarano.parking.common.PayRecord;
import com.brarano.parking.common.RePay;
import com.brarano.parking.utils.CommonFunction;
import com.brarano.parking.utils.Constant;
import com.brarano.parking.widget.fancy.FancyCoverFlow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTest {

    /**
     * Reads the TextView with the given id under any view, so it works on adapter rows built
     * outside a screen.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the scanner from a coupon screen and comes back from it. */
    private void scanAndBack(Activity coupons) {
        click(coupons, R.id.scan_image);
        CaptureActivity scan = next(coupons, CaptureActivity.class);
        click(scan, R.id.back_image);
        // handBack delivers the scanner's return to the coupon screen, which is what the coupon
        // tests use to trigger a reload.
        handBack(coupons, scan);
    }

    @Test
    public void historyWithSecondPageAndDetail() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgBtnParkRecord).performClick();
        waitForStart(main, PayRecordActivity.class);
        PayRecordActivity records = next(main, PayRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lvList);
        // The first page holds ten records; footer views are subtracted because the list counts
        // them too.
        assertEquals(10, list.getCount() - list.getFooterViewsCount());

        // Selecting the last row and idling the main looper moves the list to its end; the scroll
        // listener is then called by hand with the idle state, which starts the next page fetch.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        JSONArray history = backend.plate(PLATE).getJSONArray("history");
        // Loading is done when the list holds every record the backend keeps for the plate, that
        // is, both pages.
        waitFor("second page", () -> list.getCount() - list.getFooterViewsCount() == history.length());

        int last = history.length() - 1;
        View row = list.getAdapter().getView(last, null, list);
        // The oldest record's row shows its stay split into hours 01 and minutes 35, and the
        // detail screen shows the same length as 01:35.
        assertEquals("01", text(row, R.id.tvHour));
        assertEquals("35", text(row, R.id.tvMinute));
        // performItemClick with that row's position opens the detail screen for the oldest record.
        list.performItemClick(row, last, last);
        PayRecordInfoActivity info = next(records, PayRecordInfoActivity.class);
        JSONObject oldest = history.getJSONObject(last);
        assertEquals(oldest.getString("parkname"), text(info, R.id.tvParkNameInfo));
        assertEquals(oldest.getString("exittime"), text(info, R.id.tvExitTimeInfo));
        assertEquals(oldest.getString("actualfee"), text(info, R.id.tvActualFee));
        assertEquals("01:35", text(info, R.id.tvParkLong));
    }

    @Test
    public void homeHistoryButtonFetchesFirstPage() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        click(main, R.id.imgBtnParkRecord);
        PayRecordActivity records = next(main, PayRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lvList);
        // Opened from the home screen's own history button, not the menu, the list still loads ten
        // rows and the header shows the plate.
        waitFor("first page", () -> list.getCount() - list.getFooterViewsCount() == 10);
        assertEquals(PLATE, text(records, R.id.tvPlatenum));
    }

    @Test
    public void historyOpenedWithPlateAloneFetchesFirstPage() throws Exception {
        signIn(PHONE, PLATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayRecordActivity.class).putExtra("platenum", PLATE);
        PayRecordActivity records = Robolectric.buildActivity(PayRecordActivity.class, intent).setup().get();
        waitFor("first page", () -> {
            // The list is looked up inside the wait because it may be absent when the screen is
            // first set up; null counts as not yet loaded.
            ListView list = (ListView) records.findViewById(R.id.lvList);
            return list != null && list.getCount() - list.getFooterViewsCount() == 10;
        });
    }

    @Test
    public void couponFlowAfterFailedLoadAndEndedSession() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgCoupon).performClick();
        String url = Constant.Url;
        // A local address on port 1, where the first coupon load is expected to fail with the
        // network toast; Url is restored right after so later calls reach the backend.
        Constant.Url = "http://127.0.0.1:1/parkapi/";
        Coupon3Activity coupons = next(main, Coupon3Activity.class);
        waitForToast("网络不给力");
        Constant.Url = url;
        // Coming back from the scanner reloads the coupon kinds with the working Url, and the
        // cover flow gets one item per kind from the list API.
        scanAndBack(coupons);
        FancyCoverFlow flow = (FancyCoverFlow) coupons.findViewById(R.id.vp);
        int kinds = call("mycoupon.php?act=list").getJSONArray("list").length();
        waitFor("coupons", () -> flow.getAdapter() != null && flow.getAdapter().getCount() == kinds);

        // Clearing the shared Cookie ends the session, so the next reload is refused with the
        // toast else; after a layout pass and a second of looper time the flow has no children.
        Constant.Cookie = "";
        scanAndBack(coupons);
        waitForToast("else");
        flow.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, flow.getChildCount());
    }

    @Test
    public void couponPagerAfterFailedLoadAndEndedSession() throws Exception {
        signIn(PHONE, PLATE);
        String url = Constant.Url;
        Constant.Url = "http://127.0.0.1:1/parkapi/";
        // Same checks on the older pager screen, opened directly; here emptiness is read from the
        // adapter count rather than from child views.
        Coupon2Activity coupons = Robolectric.buildActivity(Coupon2Activity.class).setup().get();
        waitForToast("网络不给力");
        Constant.Url = url;
        scanAndBack(coupons);
        ViewPager vp = (ViewPager) coupons.findViewById(R.id.vp);
        int kinds = call("mycoupon.php?act=list").getJSONArray("list").length();
        waitFor("coupons", () -> vp.getAdapter() != null && vp.getAdapter().getCount() == kinds);

        Constant.Cookie = "";
        scanAndBack(coupons);
        waitForToast("else");
        vp.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, vp.getAdapter().getCount());
    }

    @Test
    public void couponsWithRecolouredBadgeReloadAfterScan() throws Exception {
        signIn(PHONE, PLATE);
        MainActivity main = home();
        menu(main).findViewById(R.id.imgCoupon).performClick();
        Coupon3Activity coupons = next(main, Coupon3Activity.class);
        FancyCoverFlow flow = (FancyCoverFlow) coupons.findViewById(R.id.vp);
        waitFor("coupons", () -> flow.getAdapter() != null);

        // The kinds shown must be exactly the names of the coupons held, and the per-kind counts
        // must add up to the number held.
        JSONArray held = backend.user(PHONE).getJSONArray("coupons");
        Set<String> names = new HashSet<>();
        for (int i = 0; i < held.length(); i++) {
            names.add(held.getJSONObject(i).getString("name"));
        }
        JSONArray kinds = call("mycoupon.php?act=list").getJSONArray("list");
        // The blue corner asset is the reference: each of its pixels with RGB 0x4A90E2 must carry
        // that kind's coupon_back_color in the shown badge, with alpha masked off on both sides.
        BufferedImage blue = ImageIO.read(new File("src/main/assets/blue.png"));
        Adapter adapter = flow.getAdapter();
        Set<String> shown = new HashSet<>();
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, flow);
            shown.add(text(item, R.id.tvName));
            // The count label reads like 3张; stripping 张 leaves the number to add.
            count += Integer.parseInt(text(item, R.id.rtvCouponNum).replace("张", ""));
            // Kinds from the list API are assumed to be in the same order as the adapter's items.
            int colour = Color.parseColor(kinds.getJSONObject(i).getString("coupon_back_color")) & 0xFFFFFF;
            Bitmap badge = ((BitmapDrawable) item.findViewById(R.id.ivCorner).getBackground()).getBitmap();
            int recoloured = 0;
            for (int y = 0; y < blue.getHeight(); y++) {
                for (int x = 0; x < blue.getWidth(); x++) {
                    if ((blue.getRGB(x, y) & 0xFFFFFF) == 0x4A90E2) {
                        assertEquals(colour, badge.getPixel(x, y) & 0xFFFFFF);
                        recoloured++;
                    }
                }
            }
            // At least one pixel must match, so the check cannot pass on a badge with no
            // recoloured area.
            assertTrue(recoloured > 0);
        }
        assertEquals(names, shown);
        assertEquals(held.length(), count);

        click(coupons, R.id.scan_image);
        CaptureActivity scan = next(coupons, CaptureActivity.class);
        // The last held coupon is spent while the scanner is open, so returning must reload and
        // show one kind fewer than the list API gave before.
        call("mycoupon.php?act=use&platenum=" + URLEncoder.encode(PLATE, "UTF-8") + "&couponnum="
                + held.getJSONObject(held.length() - 1).getString("couponid"));
        click(scan, R.id.back_image);
        handBack(coupons, scan);
        waitFor("reloaded coupons", () -> adapter.getCount() == kinds.length() - 1);
    }

    @Test
    public void durationsSplitIntoHoursAndMinutes() {
        // calculateTime takes milliseconds and drops partial minutes: 59999 ms is still 00:00, and
        // hours do not wrap at 24, so 26 h 5 min gives 26:05.
        assertEquals("00:00", CommonFunction.calculateTime(59999));
        assertEquals("00:01", CommonFunction.calculateTime(60000));
        assertEquals("26:05", CommonFunction.calculateTime((26 * 60 + 5) * 60000));
        // The ninth PayRecord argument is the stay in seconds: 9300 s is 2 h 35 min. The exit time
        // is reduced to its date with dots.
        PayRecord record = new PayRecord("1", PLATE, "P001", "", "", "", "", "", "9300", "", "2016-05-18 09:10:00");
        assertEquals("02", record.gethour());
        assertEquals("35", record.getminute());
        assertEquals("2016.05.18", record.getexitTime());
        // RePay's fourth argument of 12000 s is 3 h 20 min.
        assertEquals("03:20", new RePay(PLATE, "", "", "12000", "", "").get_parklong());
    }
}

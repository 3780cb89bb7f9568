/*
 * Exercises SearchActivity with the tab and job number it is started with. A given job number
 * opens the detail page at once. A typed search leads to a not-found toast, to a popup when
 * several jobs match, or to the signature screen on the take-car tab. The tests then follow into
 * WebViewActivity and SignatureTakeCar, checking that a drawn signature is stored on the server
 * against the pick-up. The QR path runs through CallingScan, whose scanner answer is relayed back
 * by hand.
 */
package com.solnenex.garage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solnenex.garage.GarageServerRule;
import com.solnenex.garage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public GarageServerRule garage = new GarageServerRule();

    private static SearchActivity open(String tab, String jobNo) {
        // nameType is set on every open. An empty job number starts nothing until the user
        // searches or scans.
        Intent intent = new Intent().putExtra("tab", tab).putExtra("nameType", "ค้นหา").putExtra("JobNo", jobNo);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().visible().get();
    }

    /** The next activity that the search starts, once the server has answered. */
    private static Intent started(Activity activity) {
        // peek leaves the intent queued, so the get that follows returns the same one.
        GarageServerRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SearchActivity search(String tab, String text) {
        SearchActivity activity = open(tab, "");
        ((EditText) activity.findViewById(R.id.car_number_edittext)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        // A single idle of the main looper lets the search's answer from the server be handled
        // before the test checks the result.
        GarageServerRule.waitFor(() -> true);
        return activity;
    }

    @Test
    public void jobNumberGivenOpensTheDetailPageAtOnce() {
        SearchActivity activity = open("1", "J6901");
        Intent detail = started(activity);
        assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
        // Job J6901 resolves to project 101. The tab 1 and user 0 are carried into the detail
        // path.
        assertEquals("MobilePJDetail.aspx?ProjectId=101&TabActive=1&UserId=0", detail.getStringExtra("url"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, detail).setup().get();
        assertEquals("Toyota Vios 1กข 1234", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.web_view);
        // The page loads the relative path prefixed with the server's base address.
        assertEquals("http://127.0.0.1:18089/MobilePJDetail.aspx?ProjectId=101&TabActive=1&UserId=0", shadowOf(webView).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }

    @Test
    public void noMatchSaysSo() {
        SearchActivity activity = search("1", "nothing-like-this");
        assertEquals("ไม่พบข้อมูล", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity gives null when nothing was started, so no screen opened for the
        // failed search.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void severalMatchesAreListedFilteredAndChosen() {
        SearchActivity activity = search("1", "toyota");
        Dialog popup = ShadowDialog.getLatestDialog();
        ListView list = popup.findViewById(R.id.popup_list_view);
        // The typed text matches two jobs, so a popup lists them instead of opening one.
        assertEquals(2, list.getCount());
        ((SearchView) popup.findViewById(R.id.tabListSearch)).setQuery("6903", false);
        // The popup's filter takes effect after setQuery, so the test polls until a single row
        // remains.
        GarageServerRule.waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("No.J6903", ((TextView) row.findViewById(R.id.showSector)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent detail = started(activity);
        assertEquals("MobilePJDetail.aspx?ProjectId=103&TabActive=1&UserId=0", detail.getStringExtra("url"));
        assertEquals("Toyota Yaris 3คง 9012", detail.getStringExtra("nameItem"));
    }

    @Test
    public void takeCarSavesTheSignatureForThePickUp() {
        SearchActivity activity = search("takeCar", "Yaris 3คง");
        Intent take = started(activity);
        assertEquals(SignatureTakeCar.class.getName(), take.getComponent().getClassName());
        // On the take-car tab the match opens the signature screen with the pick-up id, instead of
        // the detail page.
        assertEquals("103", take.getStringExtra("CarPickUpId"));

        SignatureTakeCar signature = Robolectric.buildActivity(SignatureTakeCar.class, take).setup().visible().get();
        // The drawing view is the first child of the signature area.
        View area = ((ViewGroup) signature.findViewById(R.id.signature_area)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down, a move and an up event draw one stroke from (10,10) through (80,40) to (120,60),
        // so there is something to save.
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 80, 40, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 120, 60, 0));
        signature.findViewById(R.id.save_button).performClick();
        GarageServerRule.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("บันทึกลายเซ็นสำเร็จ", ShadowToast.getTextOfLatestToast());
        // The newest entry in the server's images list is the saved signature, stored for pick-up
        // 103 with status 0.
        JsonElement saved = garage.server.list("images").get(garage.server.list("images").size() - 1);
        assertEquals(103, ((JsonObject) saved).get("PickupId").getAsInt());
        assertEquals(0, ((JsonObject) saved).get("StatusId").getAsInt());
    }

    /** Taps the QR image, lets CallingScan start the scanner and hands back what the scanner answers. */
    private static Intent scan(SearchActivity activity, int resultCode, Intent scannerResult) {
        // Tapping the QR image must start CallingScan, which the test then builds itself from the
        // recorded intent.
        activity.findViewById(R.id.qr_imageView).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallingScan.class.getName(), scanIntent.getComponent().getClassName());
        CallingScan scan = Robolectric.buildActivity(CallingScan.class, scanIntent).setup().get();
        Intent scanner = shadowOf(scan).getNextStartedActivity();
        // Answers the scanner intent that CallingScan started with the given code and data, which
        // makes CallingScan finish.
        shadowOf(scan).receiveResult(scanner, resultCode, scannerResult);
        assertTrue(scan.isFinishing());
        // Relays whatever result CallingScan set to SearchActivity, as the answer to the scan
        // intent.
        shadowOf(activity).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return scanIntent;
    }

    @Test
    public void scannedTextStartsTheSearch() {
        SearchActivity activity = open("1", "");
        // The scanned text is read from the SCAN_RESULT extra. It fills the field and starts the
        // same search as a typed job number.
        scan(activity, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "J6901"));
        assertEquals("J6901", ((EditText) activity.findViewById(R.id.car_number_edittext)).getText().toString());
        assertEquals("MobilePJDetail.aspx?ProjectId=101&TabActive=1&UserId=0", started(activity).getStringExtra("url"));
    }

    @Test
    public void cancelledScanChangesNothing() {
        SearchActivity activity = open("1", "");
        scan(activity, Activity.RESULT_CANCELED, null);
        assertEquals("", ((EditText) activity.findViewById(R.id.car_number_edittext)).getText().toString());
        // One idle makes sure no late search runs, before the test checks that nothing was
        // started.
        GarageServerRule.waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

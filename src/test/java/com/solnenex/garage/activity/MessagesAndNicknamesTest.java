/*
 * Covers two list screens fed by the seeded server. ListMsgActivity shows the messages for the
 * user id stored in preferences, filters them by a search query and opens a detail page for the
 * tapped row. ChooseActivity lists the nicknames of a model id and hands the chosen one back as
 * its activity result. Each screen is also checked with no data, and the message screen with a
 * server that does not answer.
 */
package com.solnenex.garage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;

import com.solnenex.garage.GarageServerRule;
import com.solnenex.garage.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndNicknamesTest {

    @Rule
    public GarageServerRule garage = new GarageServerRule();

    private static ListMsgActivity messagesOf(long userId) {
        // Writes the id to UserInfo under uId before the activity is built, because the screen
        // loads messages for the stored user.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putLong("uId", userId).commit();
        return Robolectric.buildActivity(ListMsgActivity.class).setup().visible().get();
    }

    @Test
    public void messagesAreListedFilteredAndOpenTheDetail() {
        ListMsgActivity activity = messagesOf(0);
        ListView list = activity.findViewById(R.id.msg_list_view);
        // The list has no adapter until the message load finishes, so the test waits for one
        // before counting rows.
        GarageServerRule.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount());
        ((SearchView) activity.findViewById(R.id.tabListSearch)).setQuery("yaris", false);
        // The filter does not take effect within setQuery, so the count is polled until only the
        // matching row is left.
        GarageServerRule.waitFor(() -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail path carries the message's project id, tab 4 and the stored user id, 0.
        assertEquals("MobilePJDetail.aspx?ProjectId=103&TabActive=4&UserId=0", detail.getStringExtra("url"));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userWithoutMessagesSeesTheNoDataText() {
        // User 7 has no messages in the seed, so the empty-state text becomes visible.
        ListMsgActivity activity = messagesOf(7);
        GarageServerRule.waitFor(() -> activity.findViewById(R.id.no_data_textView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void serverThatDoesNotAnswerGivesTheAlert() {
        // Stopping the server before the activity is built makes its very first load fail.
        garage.server.stop();
        messagesOf(0);
        GarageServerRule.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("เกิดข้อผิดพลาด กรุณาลองใหม่อีกครั้ง", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private static ChooseActivity nicknamesOf(String modelId) {
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class, new Intent().putExtra("IdModel", modelId)).setup().visible().get();
        // A single idle of the main looper lets the nickname load post its result before the test
        // reads the grid.
        GarageServerRule.waitFor(() -> true);
        return activity;
    }

    @Test
    public void chosenNicknameIsHandedBack() {
        ChooseActivity activity = nicknamesOf("5");
        GridView grid = activity.findViewById(R.id.choose_grid_view);
        assertEquals(3, grid.getCount());
        ((SearchView) activity.findViewById(R.id.tabListSearch)).setQuery("blue", false);
        GarageServerRule.waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // The chosen nickname comes back with result code 4 and its name, id and first image URL
        // as extras, and the screen then finishes.
        assertEquals(4, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Vios Blue", result.getStringExtra("Name"));
        assertEquals("2", result.getStringExtra("Id"));
        assertEquals("http://127.0.0.1:18089/images/car-blue.png", result.getStringExtra("ImageUrl1"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modelWithoutNicknamesShowsTheNoDataText() {
        ChooseActivity activity = nicknamesOf("9");
        // Model 9 has no nicknames in the seed, so the text takes the grid's place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodata_textView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_grid_view).getVisibility());
    }
}

/*
 * Starts whichever activity the app declares as its launcher, found through the package manager
 * rather than by class name, and checks its first screen against the seeded server. The board must
 * fill to three columns, and the first column's header must carry the expected text. The search
 * and messages menu items must exist, and the take-car item must start an activity whose tab extra
 * is takeCar.
 */
package com.solnenex.garage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Rule
    public GarageServerRule garage = new GarageServerRule();

    @Test
    public void launcherOpensWithBoardAndMenu() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match, so at least one launcher activity must resolve for this package.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().visible().get();

        ViewGroup board = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.board_scroll)).getChildAt(0);
        // The columns arrive from the server after setup, so the test waits for all three before
        // reading any of them.
        GarageServerRule.waitFor(() -> board.getChildCount() == 3);
        ViewGroup firstColumn = (ViewGroup) board.getChildAt(0);
        assertEquals("รอซ่อม", ((TextView) firstColumn.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_messages));
        shadowOf(activity).clickMenuItem(R.id.action_take_car);
        assertEquals("takeCar", shadowOf(activity).getNextStartedActivity().getStringExtra("tab"));
    }
}

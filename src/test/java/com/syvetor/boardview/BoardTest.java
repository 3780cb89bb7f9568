/*
 * Tests the job board that MainActivity shows. It covers the columns and cards built from the
 * seeded server, reassigning a card's staff through its dialog, the colour and label rules
 * JobBoardAdapter applies to each card, and how ScalableLinearLayout scales its measured size.
 * ownerOnServer reads the owner straight from the server's pickups list, which separates a change
 * shown on screen from one the server saved. The staff dialog helper waits until its chain of
 * progress dialogs has closed before any list in it is used.
 */
package com.syvetor.boardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.solnenex.garage.GarageServerRule;
import com.solnenex.garage.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

    @Rule
    public GarageServerRule garage = new GarageServerRule();

    private ViewGroup openBoard() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup board = (ViewGroup) ((HorizontalScrollView) activity.findViewById(R.id.board_scroll)).getChildAt(0);
        // The board fills from the server after setup, so the test waits for its three columns.
        GarageServerRule.waitFor(() -> board.getChildCount() == 3);
        return board;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private String ownerOnServer(int jobId) {
        // Scans every pickup for the matching Id and returns its OwnerId as text. A missing job
        // fails the test rather than returning null.
        for (JsonElement job : garage.server.list("pickups")) {
            if (job.getAsJsonObject().get("Id").getAsInt() == jobId) {
                return job.getAsJsonObject().get("OwnerId").getAsString();
            }
        }
        throw new AssertionError("no job " + jobId);
    }

    @Test
    public void boardShowsTheBranchColumnsAndCards() {
        ViewGroup column = (ViewGroup) openBoard().getChildAt(0);
        // Child 0 of a column is its header with the job count, followed by one view per card.
        // With a count of 2 the cards sit at children 1 and 2, and the footer at child 3.
        assertEquals("2", text(column.getChildAt(0), R.id.count_textView));
        View card = column.getChildAt(1);
        assertEquals("Toyota Vios 1กข 1234", text(card, R.id.textView));
        assertEquals("J6901", text(card, R.id.JobNumbertextView));
        assertEquals("เข้า :2026-12-01 ออก:2026-12-20", text(card, R.id.created_date_textView));
        assertEquals("11", text(card, R.id.OwnerId_textView));
        assertEquals("Urgent customer waits", text(card, R.id.tag_textView));
        assertEquals("Footer 0", text(column.getChildAt(3), R.id.textView));
    }

    /** The card of job 103, owned by person 21 of staff group 2, first in the second column. */
    private static View cardOf103(ViewGroup board) {
        return ((ViewGroup) board.getChildAt(1)).getChildAt(1);
    }

    /**
     * Opens the staff dialog of a card and waits for the people of the group it preselects: the dialog
     * and its progress dialogs, one for the groups and two for the people, as Robolectric's spinner
     * reports the selection both when it is set and when it is laid out.
     */
    private static Dialog openStaffDialog(View card) {
        // Counts the dialogs already shown, so the wait below looks for exactly four new ones.
        int shown = ShadowDialog.getShownDialogs().size();
        card.findViewById(R.id.staff_imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // It also requires that no progress dialog is still showing, so the people list is filled
        // by the time the wait ends.
        GarageServerRule.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 4
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        Spinner spinner = dialog.findViewById(R.id.type_spinner);
        assertEquals(3, spinner.getCount());
        // The spinner holds three groups and starts on the second, the one the card's owner
        // belongs to.
        assertEquals(1, spinner.getSelectedItemPosition());
        return dialog;
    }

    @Test
    public void assigningStaffChangesTheCardAndTheServer() {
        View card = cardOf103(openBoard());
        assertEquals("21", text(card, R.id.OwnerId_textView));
        Dialog dialog = openStaffDialog(card);
        ListView people = dialog.findViewById(R.id.list_view_staff);
        assertEquals(2, people.getCount());

        ((SearchView) dialog.findViewById(R.id.tabListSearch)).setQuery("anan", false);
        // The filter applies after setQuery, so the test polls until only the searched person
        // remains.
        GarageServerRule.waitFor(() -> people.getCount() == 1);
        View row = people.getAdapter().getView(0, null, people);
        assertEquals("Anan Phonsri", text(row, R.id.tv_1));
        people.performItemClick(row, 0, 0);

        // The card's owner label is polled until it reads 22, and then the server's record is
        // checked for the same owner.
        GarageServerRule.waitFor(() -> text(card, R.id.OwnerId_textView).equals("22"));
        assertEquals("22", ownerOnServer(103));
        // Opening a new board rebuilds it from the server, which shows the change was stored and
        // not only drawn.
        assertEquals("22", text(cardOf103(openBoard()), R.id.OwnerId_textView));
    }

    @Test
    public void failedAssignmentLeavesTheCardAsItWas() {
        View card = cardOf103(openBoard());
        Dialog dialog = openStaffDialog(card);
        ListView people = dialog.findViewById(R.id.list_view_staff);
        // The row is built before person 22 is removed, so the click still offers that person, and
        // the server then rejects the assignment.
        View row = people.getAdapter().getView(1, null, people);
        garage.server.list("people").remove(4);   // person 22 leaves the garage
        people.performItemClick(row, 1, 1);

        // After the failed assignment the dialog closes, and both the card and the server keep
        // owner 21.
        GarageServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("21", text(card, R.id.OwnerId_textView));
        assertEquals("21", ownerOnServer(103));
    }

    private static HashMap<String, String> job(String numDueDate, String qcPassed) {
        // Builds a job map with owner, repair type and id all set to 1, an empty note, and the
        // given due days and QC flag.
        HashMap<String, String> job = new HashMap<>();
        for (String key : new String[] {"OwnerId", "RepairTypeNPointId", "Id"}) {
            job.put(key, "1");
        }
        job.put("Note", "");
        job.put("numDueDate", numDueDate);
        job.put("QCpassed", qcPassed);
        return job;
    }

    @Test
    public void cardsShowDueDaysAndQcByTheRules() {
        ArrayList<HashMap<String, String>> jobs = new ArrayList<>();
        jobs.add(job("3", "NA"));
        jobs.add(job("1", "YES"));
        jobs.add(job("", "NO"));
        ArrayList<JobBoardAdapter.BoardColumn> columns = new ArrayList<>();
        columns.add(new JobBoardAdapter.BoardColumn("Stage", "1", jobs, "3"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableBaseAdapter adapter = new JobBoardAdapter(activity, columns, 1);
        // After buildColumns the first column's views hold one card per job, in job order.
        adapter.buildColumns();
        ArrayList<View> cards = adapter.columns.get(0).views;

        // The background follows the due days and QC flag. Three days with NA, one day with YES
        // and an empty due value with NO each give a different colour, the last plain white.
        assertEquals(Color.parseColor("#F4CE9C"), ((ColorDrawable) cards.get(0).getBackground()).getColor());
        assertEquals(Color.parseColor("#F89E9F"), ((ColorDrawable) cards.get(1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) cards.get(2).getBackground()).getColor());
        assertEquals("เหลืออีก 3 วันรถออก", text(cards.get(0), R.id.numDueDate_textView));
        // An empty due value appears as N/A in the countdown label.
        assertEquals("เหลืออีก N/A วันรถออก", text(cards.get(2), R.id.numDueDate_textView));
        // The QC icon is hidden for the NA job and shown for the YES job.
        assertEquals(View.GONE, cards.get(0).findViewById(R.id.qc_imageView).getVisibility());
        assertEquals(View.VISIBLE, cards.get(1).findViewById(R.id.qc_imageView).getVisibility());
    }

    @Test
    public void scaleMultipliesTheFirstLaidOutSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScalableLinearLayout layout = new ScalableLinearLayout(activity);
        int exactly400 = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        int exactly300 = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        // The first measure and layout fix a base size of 400 by 300.
        layout.measure(exactly400, exactly300);
        layout.layout(0, 0, 400, 300);
        layout.setScale(1.5f);
        layout.requestLayout();
        // After setScale(1.5) the next measure reports 400 × 1.5 = 600 wide and 300 × 1.5 = 450
        // high, even though the specs still say exactly 400 and 300.
        layout.measure(exactly400, exactly300);
        assertEquals(600, layout.getMeasuredWidth());
        assertEquals(450, layout.getMeasuredHeight());
    }
}

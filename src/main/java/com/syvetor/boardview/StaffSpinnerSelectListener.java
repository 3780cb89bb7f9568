/*
 * When the dialog's spinner selects a staff member, writes that member's id into the card's repair
 * type id view. It then reloads the job list for that member, using the member's name as the
 * search keyword.
 */
package com.syvetor.boardview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetor.boardview.model.StaffMember;

class StaffSpinnerSelectListener implements AdapterView.OnItemSelectedListener {

    final ListView jobListView;
    final StaffPickClickListener pickListener;

    StaffSpinnerSelectListener(StaffPickClickListener pickListener, ListView jobListView) {
        this.pickListener = pickListener;
        this.jobListView = jobListView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Spinner positions match staffAdapter's list because loadStaffSpinner installs that
        // adapter.
        StaffMember selectedItem = this.pickListener.adapter.staffAdapter.getItem(i);
        // StaffItemClickListener later sends this id as the repair type.
        this.pickListener.repairTypeIdView.setText(selectedItem.getId().toString());
        this.pickListener.adapter.loadJobList(this.jobListView, selectedItem.getId(), selectedItem.getName());
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}

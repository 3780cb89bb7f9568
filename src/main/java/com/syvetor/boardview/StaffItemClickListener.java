/*
 * Handles a tap in the picker dialog's job list. It takes the tapped row's hidden id as the new
 * staff id and parses the card's job id, repair type id and owner id from the views held by
 * StaffPickClickListener. It then calls assignStaff with these values and closes the dialog.
 */
package com.syvetor.boardview;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class StaffItemClickListener implements AdapterView.OnItemClickListener {

    final StaffPickClickListener pickListener;
    final Dialog dialog;

    StaffItemClickListener(StaffPickClickListener pickListener, Dialog dialog) {
        this.pickListener = pickListener;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        final TextView textViewid = (TextView) view.findViewById(R.id.textviewId);
        String StaffId = textViewid.getText().toString();
        // Integer.parseInt throws NumberFormatException if any of these texts is empty or not a
        // whole number.
        int JobID = Integer.parseInt(pickListener.jobIdView.getText().toString());
        int RepairTypePk = Integer.parseInt(pickListener.repairTypeIdView.getText().toString());
        int newStaffId = Integer.parseInt(StaffId);
        int ownerId = Integer.parseInt(pickListener.ownerIdView.getText().toString());
        pickListener.adapter.assignStaff(JobID, RepairTypePk, newStaffId, ownerId, pickListener.staffImageView, pickListener.ownerIdView);
        dialog.dismiss();
    }
}

/*
 * Opens a staff-pick dialog for one board card when its staff image is tapped. The constructor
 * captures the adapter, the card's column and row positions, and the card's text and image views.
 * onClick starts the staff load, shows the card photo and title, and wires the dialog's spinner,
 * search box and list to three listener classes, each of which reads these captured fields.
 */
package com.syvetor.boardview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

class StaffPickClickListener implements View.OnClickListener {

    final JobBoardAdapter adapter;
    final Context context;
    final TextView repairTypeIdView;
    final int groupPosition;
    final int childPosition;
    final TextView titleView;
    final TextView jobIdView;
    final TextView ownerIdView;
    final CircleImageView staffImageView;

    StaffPickClickListener(JobBoardAdapter adapter, Context context, TextView repairTypeIdView, int groupPosition, int childPosition, TextView titleView, TextView jobIdView, TextView ownerIdView, CircleImageView staffImageView) {
        this.adapter = adapter;
        this.context = context;
        this.repairTypeIdView = repairTypeIdView;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.titleView = titleView;
        this.jobIdView = jobIdView;
        this.ownerIdView = ownerIdView;
        this.staffImageView = staffImageView;
    }

    @Override
    public void onClick(View view) {
        final Dialog dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.staff_list);
        dialog.setCancelable(true);

        final TextView txtTitle = (TextView) dialog.findViewById(R.id.cat_title_textView);
        final ImageView imgView = (ImageView) dialog.findViewById(R.id.car_imageView);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.type_spinner);
        final ListView listView = (ListView) dialog.findViewById(R.id.list_view_staff);
        final SearchView searchView = (SearchView) dialog.findViewById(R.id.tabListSearch);

        // The card's repair type id is parsed here so the matching staff member is preselected
        // once the list arrives. Non-numeric text throws NumberFormatException before the dialog
        // opens.
        this.adapter.loadStaffSpinner(spinner, Integer.parseInt(this.repairTypeIdView.getText().toString()));

        // The photo is read from the adapter's column data using the positions captured when the
        // card was built, not from the card view.
        String imgUrlCar = this.adapter.columns.get(this.groupPosition).jobItems.get(this.childPosition).get("ImageURL");

        RequestBuilder<Drawable> requestBuilder = Glide.with(this.context).load(imgUrlCar);
        requestBuilder.thumbnail(0.5f);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.add_2);

        requestBuilder
                .apply(options)
                .into(imgView);

        txtTitle.setText(this.titleView.getText().toString());

        // The listeners are attached after the staff load is enqueued but within this same click.
        // The load's callback runs later on the main thread, so the spinner listener is already in
        // place to see its selection.
        spinner.setOnItemSelectedListener(new StaffSpinnerSelectListener(this, listView));
        searchView.setOnQueryTextListener(new StaffSearchQueryListener(this));
        listView.setOnItemClickListener(new StaffItemClickListener(this, dialog));
        dialog.show();
    }
}

/*
 * Drives a multi-column job board. Each BoardColumn supplies a header (title, id and count) and a
 * list of string-keyed maps, and createItemView turns each map into a job card with images,
 * due-day coloring and a QC image. Tapping a card's staff image hands the card's views to
 * StaffPickClickListener, whose dialog calls back into loadStaffSpinner, loadJobList and
 * assignStaff. Each of those three methods enqueues one Retrofit call behind a ProgressDialog, and
 * both callbacks dismiss that dialog. The callbacks store staffAdapter and searchAdapter in fields
 * that the dialog's spinner and search listeners read later, so those listeners depend on the
 * matching load having succeeded first.
 */
package com.syvetor.boardview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import data.remote.api.client.ApiClient;
import com.syvetor.boardview.request.JobAssignRequest;
import com.syvetor.boardview.request.JobListRequest;
import com.syvetor.boardview.model.AssignResponse;
import com.syvetor.boardview.model.JobItem;
import com.syvetor.boardview.model.JobListResponse;
import com.syvetor.boardview.model.StaffListResponse;
import com.syvetor.boardview.model.StaffMember;

import de.hdodenhof.circleimageview.CircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobBoardAdapter extends ExpandableBaseAdapter {

    /**
     * Holds the board data. The constructor replaces this default with the caller's list, and
     * every header, item and count method indexes it by column position.
     */
    ArrayList<BoardColumn> columns = new ArrayList<>();
    /**
     * Set only after a successful staff load that returns at least one member;
     * StaffSpinnerSelectListener reads members from it by spinner position.
     */
    StaffSpinnerAdapter staffAdapter;
    /**
     * Both layouts are fixed in the constructor, and the header layout is also reused for footers.
     */
    int columnHeaderLayout;
    int columnItemLayout;
    /**
     * Sent as the status of every job list request this adapter makes.
     */
    int jobStatus;

    /**
     * Replaced on each job list load that returns at least one job; StaffSearchQueryListener
     * filters through whatever instance is held here.
     */
    JobSearchAdapter searchAdapter;
    /**
     * Last successful job list body, overwritten by each successful load.
     */
    JobListResponse jobListResponse;
    private List<JobItem> listItems = new ArrayList<>();

    StaffListResponse staffListResponse;

    /**
     * Used only to turn request and response bodies into text for debug logging.
     */
    Gson gson = new Gson();

    public JobBoardAdapter(Context context, ArrayList<BoardColumn> columns, int jobStatus) {
        super(context);
        this.columns = columns;
        this.jobStatus = jobStatus;
        columnHeaderLayout = R.layout.column_header;
        columnItemLayout = R.layout.column_item;
    }

    /**
     * Fetches the whole staff list, since the call takes no filter. When the list is not empty, it
     * installs the list in the spinner through a new StaffSpinnerAdapter and selects the member
     * whose id equals repairTypeId. The loop does not stop at a match, so with duplicate ids the
     * last one wins, and with no match the spinner keeps its first position. A failed or empty
     * response leaves the spinner's adapter unchanged.
     */
    final void loadStaffSpinner(final Spinner spinner, final int repairTypeId) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.show();

        // A new list is built for each call, so each load creates its own adapter instead of
        // adding to an earlier one.
        final List<StaffMember> staffList = new ArrayList<>();
        ApiClient.getInstance(this.context).getApi().getStaffList().enqueue(new Callback<StaffListResponse>() {
            @Override
            public void onResponse(Call<StaffListResponse> call, Response<StaffListResponse> response) {
                if (response.isSuccessful()) {
                    staffListResponse = response.body();
                    for (StaffMember staffMember : staffListResponse.getData()) {
                        staffList.add(staffMember);
                    }
                    if (staffList.size() > 0) {
                        staffAdapter = new StaffSpinnerAdapter(context, android.R.layout.simple_spinner_dropdown_item, staffList);
                        spinner.setAdapter(staffAdapter);
                        for (int i = 0; i < staffList.size(); i++) {
                            if (staffList.get(i).getId() == repairTypeId) {
                                // Selecting here can fire the spinner's OnItemSelectedListener.
                                // StaffPickClickListener registers that listener before this
                                // callback runs, so the job list for the selected member gets
                                // loaded as a result.
                                spinner.setSelection(i);
                            }
                        }
                    }
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<StaffListResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sends one assignment for a job. Only when both the HTTP call and the body's success flag
     * succeed does it show the returned image in imgViewStaff and write staffId into
     * txtViewStaffId. The user id comes from the UserInfo preferences, and the other ids come from
     * the caller, which parses them from the card's text views.
     */
    final void assignStaff(final int JobID, final int RepairTypePk, final int staffId, final int ownerId, final CircleImageView imgViewStaff, final TextView txtViewStaffId) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.setMessage(Html.fromHtml("กำลังบันทึกข้อมูล..."));
        progressDialog.setIndeterminate(false);
        // Because back-press cancel is off, only the callbacks below close this dialog.
        progressDialog.setCancelable(false);
        progressDialog.show();

        SharedPreferences pref = this.context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // A missing uId reads as 0. The long is narrowed to int on the next line, so values
        // outside the int range would wrap.
        long userId = pref.getLong("uId", 0);

        JobAssignRequest jobAssignRequest = new JobAssignRequest();
        jobAssignRequest.setUserId((int) userId);
        jobAssignRequest.setRemark("");
        jobAssignRequest.setJobId(JobID);
        jobAssignRequest.setRepairTypeId(RepairTypePk);
        jobAssignRequest.setStaffId(staffId);
        jobAssignRequest.setOwnerId(ownerId);
        // The request's own preparation steps run in this order before it is sent; what each one
        // does is defined in JobAssignRequest.
        jobAssignRequest.prepare();
        jobAssignRequest.validate();
        jobAssignRequest.normalize();
        jobAssignRequest.sanitize();
        jobAssignRequest.finish();
        jobAssignRequest.finish();

        ApiClient.getInstance(this.context).getApi().assignJob(jobAssignRequest).enqueue(new Callback<AssignResponse>() {
            @Override
            public void onResponse(Call<AssignResponse> call, Response<AssignResponse> response) {
                if (response.isSuccessful()) {
                    AssignResponse assignResponse = response.body();
                    if (assignResponse.isSuccess()) {
                        // The avatar is reloaded from the URL in the assignment response. It shows
                        // the loading drawable while fetching and add_2 if the load fails.
                        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(assignResponse.getImageUrl());
                        requestBuilder.thumbnail(0.5f);

                        RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.add_2);


                        requestBuilder
                                .apply(options)
                                .into(imgViewStaff);

                        // StaffItemClickListener passes the card's owner id view here, so later
                        // picks on this card read the new staff id as the owner id. The column's
                        // map is not updated, so a card rebuilt by createItemView shows the map's
                        // OwnerId again.
                        txtViewStaffId.setText("" + staffId);
                    }
                }
                // the dialog is not cancelable, so it is closed on every outcome
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<AssignResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Clears the list view, then requests jobs for staffId, keyword and this board's status. A
     * fresh JobSearchAdapter is attached only when at least one job comes back. With zero jobs or
     * a failed call the list stays empty, and searchAdapter and listItems keep their previous
     * values.
     */
    final void loadJobList(final ListView listView, final int staffId, final String keyword) {
        final ProgressDialog progressDialog = new ProgressDialog(this.context);
        progressDialog.show();

        // Detaching first removes rows from an earlier staff member while this request runs.
        listView.setAdapter(null);

        JobListRequest jobListRequest = new JobListRequest();
        jobListRequest.setStaffId(staffId);
        jobListRequest.setKeyword(keyword);
        jobListRequest.setStatus(this.jobStatus);
        jobListRequest.prepare();
        jobListRequest.normalize();
        jobListRequest.validate();

        // Logged after preparation, so the log shows the body as it will be sent.
        Log.d("xxxlistJSONreq", gson.toJson(jobListRequest));

        final List<JobItem> jobs = new ArrayList<>();

        ApiClient.getInstance(this.context).getApi().getJobList(jobListRequest).enqueue(new Callback<JobListResponse>() {
            @Override
            public void onResponse(Call<JobListResponse> call, Response<JobListResponse> response) {
                if (response.isSuccessful()) {
                    jobListResponse = response.body();
                    for (JobItem job : jobListResponse.getJobs()) {
                        jobs.add(job);
                    }
                    Log.d("xxxlistJSONResultCount", gson.toJson(response.body()) + "");
                    Log.d("xxxlistResultsCount", jobs.size() + "");
                    if (jobs.size() > 0) {
                        // listItems and the new adapter share this same list object, so the
                        // adapter's unfiltered items are exactly this response's jobs.
                        listItems = jobs;
                        searchAdapter = new JobSearchAdapter(context, listItems);
                        searchAdapter.notifyDataSetChanged();
                        listView.setAdapter(searchAdapter);
                    }
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JobListResponse> call, Throwable t) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    /* FOOTER */
    @Override
    public Object getFooter(int position) {
        // Footer labels come from the position; for example, position 2 gives "Footer 2", which
        // createFooterView shows as text.
        return "Footer " + String.valueOf(position);
    }

    @Override
    public View createFooterView(Context context, Object item, int position) {
        // Reuses the header layout and fills only its title.
        View v = View.inflate(context, columnHeaderLayout, null);
        TextView title = (TextView) v.findViewById(R.id.textView);
        title.setText((String) item);
        return v;
    }
    /* FOOTER */

    /* HEADER */
    @Override
    public Object getHeader(int groupPosition) {
        // The header object is the column title. createHeaderView reads its column directly and
        // ignores the item passed in.
        return columns.get(groupPosition).title;
    }

    @Override
    public View createHeaderView(Context context, Object item, int groupPosition) {
        View v = View.inflate(context, columnHeaderLayout, null);

        TextView title = (TextView) v.findViewById(R.id.textView);
        TextView id_h_textView = (TextView) v.findViewById(R.id.id_h_textView);
        TextView count = (TextView) v.findViewById(R.id.count_textView);

        title.setText(columns.get(groupPosition).title);
        // id and count are strings, so the CharSequence overload of setText shows them as given
        // rather than treating them as resource ids.
        id_h_textView.setText(columns.get(groupPosition).id);
        count.setText(columns.get(groupPosition).count);
        return v;
    }
    /* HEADER */

    /* CHILD */
    @Override
    public Object getItem(int group, int position) {
        // Each item is the card's map from field names to string values, as stored in BoardColumn.
        return columns.get(group).jobItems.get(position);
    }

    /**
     * Inflates a new card on every call without reusing views, so visibility and colors set below
     * never carry over to another card. All values come from the card's map. A missing key yields
     * null, which setText shows as empty and string concatenation shows as the word null.
     */
    @Override
    public View createItemView(final Context context, Object group, Object item, final int group_pos, final int position) {
        View v = View.inflate(context, columnItemLayout, null);
        TextView title = (TextView) v.findViewById(R.id.textView);
        final TextView id_textView = (TextView) v.findViewById(R.id.id_textView);
        TextView created_date = (TextView) v.findViewById(R.id.created_date_textView);
        TextView jobdetail = (TextView) v.findViewById(R.id.detail_textView);
        final ImageView thumbnail = (ImageView) v.findViewById(R.id.thumbnail_imageView);
        TextView jobnumber = (TextView) v.findViewById(R.id.JobNumbertextView);
        LinearLayout mainlayout = (LinearLayout) v.findViewById(R.id.LinearLayout1);
        TextView updateby = (TextView) v.findViewById(R.id.UpdateByStr_textView);
        TextView numDueDateTxt = (TextView) v.findViewById(R.id.numDueDate_textView);
        TextView InusrnceStr = (TextView) v.findViewById(R.id.InusrnceStr_textView);
        TextView Note = (TextView) v.findViewById(R.id.tag_textView);
        final ImageView qc_imageView = (ImageView) v.findViewById(R.id.qc_imageView);
        final CircleImageView imgStaff = (CircleImageView) v.findViewById(R.id.staff_imageView);
        final TextView txtViewRepairTypeNPointName = (TextView) v.findViewById(R.id.repairTypeNPointName_textView);
        final TextView txtViewRepairTypeNPointId = (TextView) v.findViewById(R.id.repairTypeNPointId_textView);
        final TextView txtViewOwnerId = (TextView) v.findViewById(R.id.OwnerId_textView);

        // get value
        txtViewOwnerId.setText(columns.get(group_pos).jobItems.get(position).get("OwnerId"));
        // These text views hold the owner id, repair type id and job id. The staff-pick listeners
        // later parse them with Integer.parseInt, so these map values must be plain integers.
        txtViewRepairTypeNPointName.setText(columns.get(group_pos).jobItems.get(position).get("RepairTypeNPointName"));
        txtViewRepairTypeNPointId.setText(columns.get(group_pos).jobItems.get(position).get("RepairTypeNPointId"));

        String headerTitle = columns.get(group_pos).jobItems.get(position).get("JobTitle");
        title.setText(headerTitle);
        String jobnum = columns.get(group_pos).jobItems.get(position).get("JobNumber");
        jobnumber.setText(jobnum);
        id_textView.setText(columns.get(group_pos).jobItems.get(position).get("Id"));
        created_date.setText("เข้า :" + columns.get(group_pos).jobItems.get(position).get("AppointmentDateStr") + " ออก:" + columns.get(group_pos).jobItems.get(position).get("DueDateStr"));
        updateby.setText("รับรถโดย : " + columns.get(group_pos).jobItems.get(position).get("UpdateByStr"));
        InusrnceStr.setText("ประกัน : " + columns.get(group_pos).jobItems.get(position).get("InusrnceStr"));
        jobdetail.setText("รายละเอียด : " + columns.get(group_pos).jobItems.get(position).get("Detail"));
        String URL = columns.get(group_pos).jobItems.get(position).get("ImageURL");

        // Card photo: the loading drawable shows while fetching and no_image shows on failure.
        RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(URL);
        requestBuilder.thumbnail(0.5f);

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.no_image);

        requestBuilder
                .apply(options)
                .into(thumbnail);

        String getStaffUrl = columns.get(group_pos).jobItems.get(position).get("OwnerImageUrl");

        // The staff avatar falls back to add_2, the same error image assignStaff uses after a
        // reassignment.
        RequestBuilder<Drawable> requestBuilder2 = Glide.with(context).load(getStaffUrl);
        requestBuilder2.thumbnail(0.5f);

        RequestOptions options2 = new RequestOptions()
                .placeholder(R.drawable.loading)
                .error(R.drawable.add_2);

        requestBuilder2
                .apply(options2)
                .into(imgStaff);

        // The listener keeps references to this card's views and to its column and row positions,
        // which the pick dialog reads when the image is tapped.
        imgStaff.setOnClickListener(new StaffPickClickListener(this, context, txtViewRepairTypeNPointId, group_pos, position, title, id_textView, txtViewOwnerId, imgStaff));

        String numDueDateStr = columns.get(group_pos).jobItems.get(position).get("numDueDate");
        // Sentinel for a missing or non-numeric value. parseInt throws NumberFormatException for
        // null or for text such as "abc", the catch leaves 99999 in place, and the label below
        // then shows N/A.
        int numDueDate = 99999;
        try {
            numDueDate = Integer.parseInt(numDueDateStr);
        } catch (NumberFormatException nfe) {
        }

        // Due-day coloring: 3 or 2 gets the first color; 1, 0 or any negative value gets the
        // second; 4 or more, including the sentinel, keeps the layout's own background.
        if (numDueDate == 3 || numDueDate == 2) {
            mainlayout.setBackgroundColor(Color.parseColor("#F4CE9C"));
        }

        if (numDueDate < 2) {
            mainlayout.setBackgroundColor(Color.parseColor("#F89E9F"));
        }

        numDueDateTxt.setText((numDueDate == 99999) ? "เหลืออีก N/A วันรถออก" : "เหลืออีก " + numDueDate + " วันรถออก");

        String thisNote = columns.get(group_pos).jobItems.get(position).get("Note");
        // API 24 and up use the two-argument fromHtml in compact mode; older versions only have
        // the one-argument form.
        Note.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(thisNote, Html.FROM_HTML_MODE_COMPACT) : Html.fromHtml(thisNote));

        String checkQC = columns.get(group_pos).jobItems.get(position).get("QCpassed");
        // "NO" and "YES" both load the QC image, and "NA" hides the image view. Any other value
        // leaves the view as inflated without loading anything.
        switch (checkQC) {
            case "NO":
            case "YES":
                String URLQC = columns.get(group_pos).jobItems.get(position).get("QCImage");

                RequestBuilder<Drawable> requestBuilder3 = Glide.with(context).load(URLQC);
                requestBuilder3.thumbnail(0.5f);

                RequestOptions options3 = new RequestOptions()
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.no_image);

                requestBuilder3
                        .apply(options3)
                        .into(qc_imageView);
                break;
            case "NA":
                qc_imageView.setVisibility(View.GONE);
                break;
        }

        return v;
    }
    /* CHILD */

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    public int getItemCount(int group) {
        // The item count is the number of maps in that column's list.
        return columns.get(group).jobItems.size();
    }

    @Override
    public boolean isColumnLocked(int i) {
        // Columns are never locked and are always visible.
        return false;
    }

    @Override
    public boolean isColumnVisible(int i) {
        return true;
    }

    public boolean isItemSelectable(int position) {
        // Cards are never selectable, and only position 2 counts as a footer.
        return false;
    }

    public boolean isFooterPosition(int position) {
        return position == 2;
    }

    /* STAFF SPINNER ADAPTER */
    public class StaffSpinnerAdapter extends ArrayAdapter<StaffMember> {
        private List<StaffMember> staffMembers;

        public StaffSpinnerAdapter(Context context, int textViewResourceId, List<StaffMember> staffMembers) {
            super(context, textViewResourceId, staffMembers);
            this.staffMembers = staffMembers;
        }

        @Override
        public int getCount() {
            return staffMembers.size();
        }

        @Override
        public StaffMember getItem(int position) {
            return staffMembers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setTextColor(Color.BLACK);
            view.setText(staffMembers.get(position).getName());
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setTextColor(Color.BLACK);
            view.setText(staffMembers.get(position).getName());
            return view;
        }
    }
    /* STAFF SPINNER ADAPTER */

    /* JOB SEARCH ADAPTER */
    public class JobSearchAdapter extends BaseAdapter implements Filterable {
        private List<JobItem> visibleItems;
        private JobSearchFilter filter;
        private List<JobItem> items = new ArrayList<>();
        private Context context;

        public JobSearchAdapter(Context context, List<JobItem> listItems) {
            this.context = context;
            this.visibleItems = listItems;
            this.items = listItems;
        }

        private class JobSearchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<JobItem> filterList = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if ((items.get(i).getTitle().toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(items.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = items.size();
                    results.values = items;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. The cast holds because both branches produce ArrayLists,
                // the full list being the one built in loadJobList.
                visibleItems = (ArrayList<JobItem>) results.values;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            // The filter is created once and reused for every query.
            if (filter == null) {
                filter = new JobSearchFilter();
            }
            return filter;
        }

        @Override
        public View getView(int position, View child, ViewGroup parent) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses a recycled row when one is given and inflates popup_item_b only otherwise.
            if (child == null) {
                child = mInflater.inflate(R.layout.popup_item_b, null);
            }

            TextView title = (TextView) child.findViewById(R.id.tv_1);
            TextView suretitle = (TextView) child.findViewById(R.id.tv_2);
            TextView textviewId = (TextView) child.findViewById(R.id.textviewId);
            CircleImageView imagestaff = (CircleImageView) child.findViewById(R.id.thumbnail_imageView);

            JobItem jobItem = visibleItems.get(position);
            // The id stays hidden. StaffItemClickListener reads it from the tapped row and sends
            // it as the new staff id.
            textviewId.setVisibility(View.GONE);
            textviewId.setText(jobItem.getId().toString());
            title.setText(jobItem.getTitle());
            String url = jobItem.getImageUrl();

            RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(url);
            requestBuilder.thumbnail(0.5f);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.no_image);

            requestBuilder
                    .apply(options)
                    .into(imagestaff);

            return child;
        }
    }
    /* JOB SEARCH ADAPTER */

    public static class BoardColumn {

        public String title;
        public ArrayList<HashMap<String, String>> jobItems;
        public String id;
        public String count = "0";

        public BoardColumn(String title, String id, ArrayList<HashMap<String, String>> jobs, String count) {
            this.title = title;
            this.jobItems = jobs;
            this.id = id;
            this.count = count;
        }
    }
}

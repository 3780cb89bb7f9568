/*
 * Lists the signed-in user's notification messages with a search box and opens a project detail
 * page when one is tapped. onCreate reads the user id from the UserInfo preferences and calls
 * loadMessages. That method enqueues an asynchronous Retrofit call whose callbacks build
 * MsgListAdapter or show the no-data text. Text typed in the search view is passed to the
 * adapter's MsgFilter, which narrows the list by model. A tap reads the hidden project id from the
 * row and starts WebViewActivity with a relative detail URL that also carries the user id.
 */
package com.solnenex.garage.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.solnenex.garage.R;

import data.remote.api.client.ApiClient;
import data.remote.api.model.MsgItem;
import data.remote.api.model.MsgResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class ListMsgActivity extends AppCompatActivity {
    private ListView listView;
    private MsgListAdapter adapter;
    /**
     * Holds the body of the last successful response; written in onResponse.
     */
    MsgResponse response;
    private TextView noDataText;

    /**
     * The dialog cannot be cancelled, so it blocks the screen until one of the two callbacks
     * dismisses it.
     */
    private void loadMessages(String _userId){

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Html.fromHtml("Loading..."));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // A fresh list for each call, filled from the response and then handed to the adapter as
        // both its shown and its full list.
        final List<MsgItem> items = new ArrayList<>();

        Call<MsgResponse> msgsCall = ApiClient.getInstance(this).getApi().getMessagesByUser(_userId);

        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, which is why these callbacks can touch views directly.
        msgsCall.enqueue(new Callback<MsgResponse>() {
            @Override
            public void onResponse(Call<MsgResponse> call, Response<MsgResponse> httpResponse) {
                // A non-2xx status skips the adapter setup and leaves the list and the no-data
                // text as they were; only the dialog is closed.
                if( httpResponse.isSuccessful()){
                    response = httpResponse.body();
                    // Each MsgItem from the response is added as is, not copied.
                    for ( MsgItem item : response.getItems()) {
                        items.add(item);
                    }

                    if (items.size() > 0) {
                        adapter = new MsgListAdapter(ListMsgActivity.this, items);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                        noDataText.setVisibility(View.GONE);
                    }
                   else {
                        noDataText.setVisibility(View.VISIBLE);
                    }

                }

                // isShowing guards the dismiss so the dialog is closed only while it is still on
                // screen.
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MsgResponse> call, Throwable error) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                // On a network or conversion failure, the no-data text is shown along with an
                // alert. The alert's single button has an empty listener, so tapping it just
                // closes the alert.
                noDataText.setVisibility(View.VISIBLE);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListMsgActivity.this);
                alertDialogBuilder.setMessage("เกิดข้อผิดพลาด กรุณาลองใหม่อีกครั้ง");
                alertDialogBuilder.setNegativeButton("ตกลง",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        } );
    }

    /**
     * items is what the list view shows and allItems is the source each query filters from. Both
     * start as the list passed in, so an empty query restores that same list.
     */
    public class MsgListAdapter extends BaseAdapter implements Filterable  {
        private List<MsgItem> items = new ArrayList<MsgItem>();
        private List<MsgItem> allItems = new ArrayList<MsgItem>();
        private Context context;
        private MsgFilter filter;

        public MsgListAdapter(Context _context, List<MsgItem> _items) {
            this.context = _context;
            this.items = _items;
            this.allItems = _items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new MsgFilter();
            return filter;
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than the MsgItem, and getItemId returns the position
            // too.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View grid;

            if (convertView == null) // ถ้าไม่เคย set layout ให้สร้าง layout ใหม่ แต่หากไม่ใช่จะทำการ refresh layout ใหม่
                grid = inflater.inflate(R.layout.item_list2, null);
            else
                grid = convertView;

           TextView dateView = (TextView) grid.findViewById(R.id.date_textView);// วันที่ เวลา
            TextView bankBookView = (TextView) grid.findViewById(R.id.showBookBank);// ข้อความแสดงสมุดบัญชี
            TextView sectorView = (TextView) grid.findViewById(R.id.showSector); // ข้อความที่แสดงแผนก
            TextView textIdView = (TextView) grid.findViewById(R.id.textviewId);// projectId
            ImageView thumbnailimgv = (ImageView) grid.findViewById(R.id.thumbnail_imageView);
            ImageView staffImg = (ImageView) grid.findViewById(R.id.staff_imageView);// รูปพนักงาน

            // Taken from items, the filtered list, so positions here match the rows on screen.
            MsgItem msgItem = items.get(position);

                bankBookView.setText(msgItem.getBrand() + " " + msgItem.getModel());// ยี่ห้อ โมเดล
                sectorView.setText(msgItem.getSector()); // แผนก-พนักงานที่รับผิดชอบ
                textIdView.setText(msgItem.getProjectId()); // รหัส
                // The id view stays in the layout but hidden, so that onItemClick can read the
                // project id back from the row.
                textIdView.setVisibility(View.GONE);
                 thumbnailimgv.setVisibility(View.VISIBLE);

//-----------------------รูปภาพการแจ้งเตือน ยี่ห้อรถ (image1)-----------------------------------------------------------
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(getApplicationContext())
                    .load(msgItem.getThumbnailUrl())
                    .thumbnail(0.5f);

                // Shows the loading drawable while loading and no_image on failure, with a
                // half-size thumbnail requested alongside the full image.
                requestBuilder
                    .apply(
                            new RequestOptions()
                                    .error(R.drawable.no_image)
                                    .placeholder(R.drawable.loading)
                    )
                    .into(thumbnailimgv);

//-----------------------------รูปของพนักงาน (image2)------------------------------------------------------------------
            RequestBuilder<Drawable> requestBuilder2 =
                    Glide.with(getApplicationContext())
                            .load(msgItem.getStaffImageUrl())
                            .thumbnail(0.5f);

            requestBuilder2
                    .apply(
                            new RequestOptions()
                                    .error(R.drawable.no_image)
                                    .placeholder(R.drawable.loading)
                    )
                    .into(staffImg);

                // The date text is shown exactly as the server supplied it, with no formatting.
                dateView.setText(msgItem.getDate());

           return grid;
            }

        private class MsgFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence sequence) {

                FilterResults results = new FilterResults();

                // Make sure sequence is not null and its length > o
                if ((sequence != null) && (sequence.length() > 0)) {
                    List<MsgItem> filterList = new ArrayList<>();

                    for (int i = 0; i < allItems.size(); i++) {
                        // Case-insensitive substring match on model only, not brand: the query
                        // "ax" matches model "Maxima" because "MAXIMA" contains "AX".
                        if ((allItems.get(i).getModel()).toUpperCase()
                                .contains(sequence.toString().toUpperCase())) {
                                    // The filtered list holds the same MsgItem objects as allItems
                                    // rather than copies.
                                    filterList.add(allItems.get(i));
                              }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                }

                else {
                    results.count = allItems.size();
                    // A null or empty query restores allItems itself.
                    results.values = allItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence sequence, FilterResults results)
            {
                // Runs on the UI thread. Replacing items and notifying redraws the list, while
                // allItems stays untouched.
                items = (List<MsgItem>) results.values;
                notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_msg);

        listView = (ListView)findViewById(R.id.msg_list_view);
        noDataText = (TextView) findViewById(R.id.no_data_textView);

        setTitle("การแจ้งเตือน");
        // Enables the action-bar up arrow, which onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.tabListSearch);
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String text) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String text) {
                        // the adapter only exists once messages have been loaded
                        if (adapter != null) {
                            adapter.getFilter().filter(text);
                        }
                        return false;
                    }
                }
        );

        SharedPreferences sp = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
        // Defaults to 0 when no uId was stored. Concatenating with an empty string below turns the
        // value into text, for example 42 becomes "42".
        final long userId = sp.getLong("uId",0);

        // Called only from onCreate, and onResume does not reload, so the list reflects the
        // messages fetched when the screen was created.
        loadMessages(userId +"");

        //onListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the project id that getView put into this row's hidden text view.
                TextView itemId = (TextView) view.findViewById(R.id.textviewId);
                // Get value from TextViews
                String projectId = itemId.getText().toString();

                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                // For project 17 and user 42 this gives
                // MobilePJDetail.aspx?ProjectId=17&TabActive=4&UserId=42. The values are
                // concatenated as they are, without URL encoding.
                intent.putExtra("url", "MobilePJDetail.aspx?ProjectId=" + projectId + "&TabActive=4&UserId=" + userId);
                intent.putExtra("nameItem", "");
                startActivity(intent);

            }

        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break or return here, so after finish the call still falls through to
            // the superclass handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        // Only calls super, so returning to this screen does not refresh the messages.
        super.onResume();
    }
}

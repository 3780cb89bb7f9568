/*
 * Lets a user look up a car pick-up job by typing a job number or title, receiving one through the
 * launching intent, or scanning it through CallingScan, then opens that job. SearchJobTask calls
 * the web service for the user's branch and fills searchResults. With exactly one row,
 * LoadDetailTask opens it directly; with several, a filterable popup lets the user pick one; with
 * none, a toast is shown. LoadDetailTask fetches the chosen job's detail and starts
 * SignatureTakeCar or WebViewActivity, depending on the "tab" extra. The tasks and popup share
 * state through selectedId, jobTitle, tab, searchResults and adapter.
 */
package com.solnenex.garage.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solnenex.garage.R;
import com.solnenex.garage.commonclass.AppUtils;
import com.solnenex.garage.commonclass.WebServiceClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    private EditText carNumberEditText;
    private Button searchButton;
    private ImageView qrImageView;
    private TextView titleTextView;

    private ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
    private ArrayList<HashMap<String, String>> mylistPopup = new ArrayList<>();
    /**
     * Cleared and refilled by searchJobs on the background thread, then read in
     * SearchJobTask.onPostExecute to decide between opening the job directly, showing the popup,
     * or showing the not-found toast.
     */
    private ArrayList<HashMap<String, String>> searchResults =  new ArrayList<>();
    /**
     * Replaced each time the popup opens; the popup's query listener reads this field, so typing
     * filters the list of the most recently opened popup.
     */
    private SearchResultAdapter adapter;

    /**
     * selectedId comes from either searchJobs (the last parsed row) or a popup click, and builds
     * the detail and destination URLs; jobTitle is set by loadCarPickUpDetail and passed on as
     * nameItem; tab picks the destination screen in LoadDetailTask.
     */
    private String selectedId = "", jobNo = "", jobTitle = "", tab = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Makes the window full width but only as tall as its content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT > 9) {
            // With permitAll, StrictMode does not flag disk or network access on the UI thread;
            // the VM policy built from an empty builder enables no VM checks.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        setTitle("ค้นหา");

        qrImageView = (ImageView) findViewById(R.id.qr_imageView);
        searchButton = (Button) findViewById(R.id.search_button);
        titleTextView = (TextView) findViewById(R.id.title_textView);
        carNumberEditText = (EditText) findViewById(R.id.car_number_edittext);
        Intent intent = getIntent();
        try {
            tab = intent.getStringExtra("tab");
        } catch (Exception ex) {
            tab = "1";
        }

        try {
            // A missing JobNo extra leaves jobNo null, so equals throws and the empty catch skips
            // the automatic search; a non-empty value fills the field and searches at once.
            jobNo = intent.getStringExtra("JobNo");
            if (!jobNo.equals("")) {
                carNumberEditText.setText(jobNo);
                new  SearchJobTask().execute();
            }
        } catch (Exception ex) { }

        try{
            String nameType = intent.getStringExtra("nameType");
            titleTextView.setText(nameType);
        } catch (Exception ex) {
            titleTextView.setText("");
        }

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new  SearchJobTask().execute();
            }
        });

        qrImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is the one onActivityResult checks to accept the scanned value.
                Intent myIntent = new Intent(getApplicationContext(), CallingScan.class);
                startActivityForResult(myIntent, 0);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its text in the "data" extra; it replaces the field's
                    // content and is searched just as if the button had been pressed.
                    String contents = data.getStringExtra("data");
                    carNumberEditText.setText(contents);
                    new  SearchJobTask().execute();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Blocking network call, run only from SearchJobTask.doInBackground. BranchId defaults to 0
     * when it is not stored. For example, carNumber "AB12" with branch 3 requests path_webservice
     * + "GetCarPickUpByJobNoORJobTitleAndBranch/AB12/3".
     */
    private void searchJobs(String carNumber) {
        searchResults.clear();
        WebServiceClient webServiceClient = new WebServiceClient();
        String url = "";
        long uId;
        long branchId = 0;
        SharedPreferences pref = this.getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
        uId = pref.getLong("uId", 0);
        branchId = pref.getLong("BranchId", 0);

        url = this.getResources().getString(R.string.path_webservice) + "GetCarPickUpByJobNoORJobTitleAndBranch/" + carNumber + "/" + branchId;

        try {
            String response = webServiceClient.get(url);
            JSONObject rootObject = new JSONObject(response);
            JSONArray jsonArray = rootObject.getJSONArray("GetCarPickUpByJobNoORJobTitleAndBranchResult");

            // Each row becomes a map with the four keys the adapter and filter read. selectedId is
            // overwritten on every pass and ends as the last row's Id, which is the job opened
            // when exactly one row came back.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                HashMap<String, String> item = new HashMap<String, String>();
                item.put("JobTitle", json.getString("JobTitle"));
                item.put("JobNo", json.getString("JobNo"));
                item.put("Id", json.getString("Id"));
                item.put("ImageURL", json.getString("ImageURL"));

                selectedId = json.getString("Id");

                searchResults.add(item);
            }
        } catch (JSONException e) {
            Log.e("error", e.toString());
        }
        Log.d("xxx", url);
    }

    /**
     * Fetches the job named by selectedId and keeps JobNo and JobTitle from the last row. ImageURL
     * and CarId are read only to be dropped, but if either key is absent getString throws and the
     * loop stops.
     */
    private void loadCarPickUpDetail() {
        WebServiceClient webServiceClient = new WebServiceClient();
        String url = getResources().getString(R.string.path_webservice) + "GetCarPickUp/" + selectedId;
        try {
            String response = webServiceClient.get(url);
            JSONObject rootObject = new JSONObject(response);
            JSONArray jsonArray = rootObject.getJSONArray("GetCarPickUpByIdResult");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                json.getString("ImageURL");
                jobNo = json.getString("JobNo");
                jobTitle = json.getString("JobTitle");
                json.getString("CarId");
            }
        } catch (JSONException e) {
            Log.e("error", e.toString());
        }
    }

    /**
     * Shows a non-cancelable progress dialog while searchJobs runs, then routes the result on the
     * UI thread.
     */
    private class SearchJobTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(SearchActivity.this);

        @SuppressLint("WrongThread")
        @Override
        protected Void doInBackground(Void... params) {
            String carNumber = carNumberEditText.getText().toString();

            searchJobs(carNumber);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // 1 row opens the detail directly using the selectedId left by searchJobs; 2 or more
            // open the picker; 0 shows a not-found toast.
            if (searchResults.size() == 1) {
                new LoadDetailTask().execute();
            } else {
                if (searchResults.size() > 1) {
                    showResultPopup(searchResults);
                } else {
                    Toast.makeText(SearchActivity.this, "ไม่พบข้อมูล", Toast.LENGTH_SHORT).show();
                }
            }

            AppUtils.hideKeyboard(SearchActivity.this);
            progressDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * The parameter hides the field of the same name; callers pass searchResults itself, so the
     * adapter holds that same list rather than a copy.
     */
    public void showResultPopup(ArrayList<HashMap<String, String>>  mylistPopup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();

        final View view =  inflater.inflate(R.layout.popup_list, null);
        final ListView lv = (ListView) view.findViewById(R.id.popup_list_view);

        SearchView tabListSearch = (SearchView)view.findViewById(R.id.tabListSearch);
        tabListSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Refilters on every keystroke through the current adapter's JobFilter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        adapter = new SearchResultAdapter(getApplication(), mylistPopup);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);

        builder.setView(view);
        builder.setTitle("รายการที่พบ");
        final AlertDialog dialog = builder.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Id is read from the row's hidden TextView, not looked up by position, so the
                // choice stays correct after filtering reorders or shrinks the list.
                String value = ((TextView) view.findViewById(R.id.textviewId)).getText().toString();
                selectedId = value;
                dialog.dismiss();

                new LoadDetailTask().execute();
            }
        });
    }

    /**
     * items is what the list displays, and allItems is what JobFilter searches; both begin as the
     * same list, and only items is swapped by publishing filter results.
     */
    public class SearchResultAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        private JobFilter jobFilter;
        private ArrayList<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();

        public SearchResultAdapter(Context context, ArrayList<HashMap<String, String>> pickedList) {
            this.context = context;
            items = pickedList;
            allItems = pickedList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            if (jobFilter == null)
                jobFilter = new JobFilter();

            return jobFilter;
        }

        /**
         * Returns the position instead of the row map, so callers get the job data from the row's
         * views.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given; the Id is written to a hidden TextView so the
         * click handler can read it back.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.popup_item, null);
            }

            TextView showBookBank = (TextView) convertView.findViewById(R.id.showBookBank);
            TextView showSector = (TextView) convertView.findViewById(R.id.showSector);
            TextView textviewId = (TextView) convertView.findViewById(R.id.textviewId);
            ImageView thumbnailImageView = (ImageView) convertView.findViewById(R.id.thumbnail_imageView);

            showBookBank.setText(items.get(i).get("JobTitle"));
            // For example, JobNo "123" shows as "No.123".
            showSector.setText("No." + items.get(i).get("JobNo"));
            textviewId.setText(items.get(i).get("Id"));
            textviewId.setVisibility(View.GONE);

            thumbnailImageView.setVisibility(View.VISIBLE);

            // load the job image at half size, with loading and no-image placeholders
            RequestBuilder<Drawable> requestBuilder = Glide.with(getApplicationContext()).load(items.get(i).get("ImageURL"));
            requestBuilder.thumbnail(0.5f);
            requestBuilder.apply(new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image)).into(thumbnailImageView);

            return convertView;
        }

        //custom  class to handle record filtering
        private class JobFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                //check if user applied search filter else return full list
                if (constraint != null && constraint.length() > 0) {
                    //sub array to store matching jobs
                    ArrayList<HashMap<String, String>> subItems = new ArrayList<HashMap<String, String>>();

                    //iterate through full list of jobs
                    for (int i = 0; i < allItems.size(); i++) {
                        //check if search filter is in job title or job number
                        if (allItems.get(i).get("JobTitle").toUpperCase().contains(constraint.toString().toUpperCase()) ||
                                allItems.get(i).get("JobNo").toUpperCase().contains(constraint.toString().toUpperCase())) {
                            //match found so add in filter sub list
                            HashMap<String, String> m = new HashMap<String, String>();
                            // Copies the four keys into a new map, so the filtered list holds
                            // separate maps rather than the originals.
                            m.put("JobNo", allItems.get(i).get("JobNo"));
                            m.put("Id", allItems.get(i).get("Id"));
                            m.put("ImageURL", allItems.get(i).get("ImageURL"));
                            m.put("JobTitle", allItems.get(i).get("JobTitle"));
                            subItems.add(m);
                        }
                    }
                    //set the filtered result to return
                    results.count = subItems.size();
                    results.values = subItems;
                } else {
                    results.count = allItems.size();
                    results.values = allItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //set the Filtered result to return
                items = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads the chosen job's detail off the UI thread, then opens the next screen based on tab.
     */
    private class LoadDetailTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(SearchActivity.this);

        @Override
        protected Void doInBackground(Void... params) {
            loadCarPickUpDetail();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is closed before the next activity starts; this activity is not finished,
            // so going back returns to the search.
            progressDialog.dismiss();
            Intent intent;
            long uId;

            // For "takeCar", only the pick-up Id is passed. Otherwise a relative page URL is
            // built; for example, selectedId "42", tab "2" and uId 7 give
            // "MobilePJDetail.aspx?ProjectId=42&TabActive=2&UserId=7". uId is 0 when it is not
            // stored.
            if (tab.equals("takeCar")) {
                intent = new Intent(getApplicationContext(), SignatureTakeCar.class);
                intent.putExtra("CarPickUpId", selectedId);
                startActivity(intent);
            } else {
                SharedPreferences pref = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
                uId = pref.getLong("uId", 0);
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("url", "MobilePJDetail.aspx?ProjectId=" + selectedId + "&TabActive=" + tab + "&UserId=" + uId);
                intent.putExtra("nameItem", jobTitle);
                startActivity(intent);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tLoading...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}

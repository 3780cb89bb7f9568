/*
 * Shows a searchable grid of car nicknames for one car model and hands the tapped entry back to
 * the calling screen. onCreate reads the model id from the launching intent and starts
 * LoadCarNicknamesTask. That task fills the shared cars list through loadCars off the main thread,
 * then on the UI thread wraps the list in ChooseGridAdapter or shows the no-data text. Typing in
 * the search box drives the adapter's NameFilter, which swaps the visible item list. Tapping a
 * cell reads the name, both image URLs and the id back from that cell's text views and returns
 * them with result code 4.
 */
package com.solnenex.garage.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.solnenex.garage.R;
import com.solnenex.garage.commonclass.WebServiceClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    /**
     * Parsed rows, one map per car with keys Name, ImageUrl1, ImageUrl2 and Id. loadCars fills it
     * on the task's worker thread, and it is then passed by reference to the adapter, so the
     * adapter's full list is this same object.
     */
    private ArrayList<HashMap<String, String>> cars = new ArrayList<HashMap<String, String>>();
    private GridView gridView;
    private TextView noDataText;
    private ChooseGridAdapter adapter;
    private SearchView searchView;
    /**
     * Overwritten in onCreate by the IdModel intent extra before the load task starts.
     */
    private String modelId = "0";

    /**
     * Performs a blocking GET on the calling thread, so it is called from doInBackground. The id
     * becomes the last path segment: id 12 gives the webservice base path followed by
     * GetCarNickNameBycarmodelId/12.
     */
    private void loadCars(String id) {
        WebServiceClient webService = new WebServiceClient();
        String url = getResources().getString(R.string.path_webservice) + "GetCarNickNameBycarmodelId/" + id;
        try {
            JSONObject data = new JSONObject(webService.get(url));
            JSONArray datas = data.getJSONArray("GetCarNickNameBycarmodelIdResult");

            // Clearing happens only after the response has parsed and the result array was found.
            // A top-level parse failure therefore leaves the earlier rows intact, while a failure
            // on element i leaves rows 0 to i-1 in the list.
            cars.clear();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject c = datas.getJSONObject(i);

                HashMap<String, String> map = new HashMap<String, String>();
                // getString throws JSONException when a key is missing, which ends the loop early
                // through the catch below.
                map.put("Name", c.getString("Name"));
                map.put("ImageUrl1", c.getString("ImageUrl1"));
                map.put("ImageUrl2", c.getString("ImageUrl2"));
                map.put("Id", c.getString("Id"));

                cars.add(map);
            }
        } catch (JSONException e) {
            // Errors are only logged. The caller sees the outcome solely through cars, and an
            // empty list makes onPostExecute show the no-data text.
            Log.e("error", e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);

        // network access runs on the main thread as well
        if (Build.VERSION.SDK_INT > 9) {
            // permitAll switches off every StrictMode thread check for the main thread, so
            // blocking I/O there raises no policy violation.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        gridView = (GridView)findViewById(R.id.choose_grid_view);
        noDataText = (TextView) findViewById(R.id.nodata_textView);
        searchView = (SearchView) findViewById(R.id.tabListSearch);
        searchView.setOnQueryTextListener(this);

        Intent intent=getIntent();
        // getStringExtra returns null when the extra is absent, and that null replaces the default
        // of "0".
        modelId = intent.getStringExtra("IdModel");

        // Runs asynchronously, so onCreate returns at once and the grid stays empty behind the
        // progress dialog until onPostExecute attaches the adapter.
        new LoadCarNicknamesTask().execute();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read from the tapped cell's views rather than from a list. getView
                // writes the two image URLs and the id into the cell's text views, so this lookup
                // stays correct after filtering shifts positions.
                TextView itemNameView = (TextView) view.findViewById(R.id.item_grid_view_textView);
                TextView itemImageUrl1View = (TextView) view.findViewById(R.id.image_url1_textView);
                TextView itemImageUrl2View = (TextView) view.findViewById(R.id.image_url2_textView);
                TextView itemIdView = (TextView) view.findViewById(R.id.id_item_grid_textView);

                // Get value from TextViews
                String itemName = itemNameView.getText().toString();
                String itemImageUrl1 = itemImageUrl1View.getText().toString();
                String itemImageUrl2 = itemImageUrl2View.getText().toString();
                String itemId = itemIdView.getText().toString();

                Intent returnIntent = new Intent();
                returnIntent.putExtra("ImageUrl1",itemImageUrl1);
                returnIntent.putExtra("ImageUrl2",itemImageUrl2);
                returnIntent.putExtra("Name",itemName);
                returnIntent.putExtra("Id",itemId);
                // The caller receives result code 4 together with these four extras, and finish
                // closes the picker immediately afterwards.
                setResult(4,returnIntent);
                finish();
            }
        });
    }

    /**
     * Adapts a list of car maps to grid cells and supports filtering by name. items is what the
     * grid shows and allItems is the unfiltered source; both start as the very list passed in, so
     * an empty query restores that list itself.
     */
    public class ChooseGridAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        private ArrayList<HashMap<String, String>> allItems = new ArrayList<HashMap<String, String>>();
        private NameFilter filter;

        public ChooseGridAdapter(Context _context, ArrayList<HashMap<String, String>> _items) {
            this.context = _context;
            this.items = _items;
            allItems = _items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new NameFilter();
            return filter;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position rather than the row map, and getItemId likewise uses the
            // position as the id.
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
                grid = inflater.inflate(R.layout.item_grid3, null);
            else
                grid = convertView;

            // Besides the visible name, every cell holds the id and both image URLs as text, which
            // is the data onItemClick later reads back.
            TextView textView = (TextView) grid.findViewById(R.id.item_grid_view_textView);
            ImageView imageView = (ImageView) grid.findViewById(R.id.item_grid_imageView1);
            ImageView imageView2 = (ImageView) grid.findViewById(R.id.item_grid_imageView2);
            TextView textIdView = (TextView) grid.findViewById(R.id.id_item_grid_textView);

            TextView textImageUrl1View = (TextView) grid.findViewById(R.id.image_url1_textView);
            TextView textImageUrl2View = (TextView) grid.findViewById(R.id.image_url2_textView);

            textImageUrl1View.setText(items.get(position).get("ImageUrl1"));
            textImageUrl2View.setText(items.get(position).get("ImageUrl2"));

            textView.setText(items.get(position).get("Name"));
            textIdView.setText(items.get(position).get("Id"));

            //----------------------   image1------------------------------
            RequestBuilder<Drawable> requestBuilder =
                    Glide.with(getApplicationContext())
                            .load(items.get(position).get("ImageUrl1"))
                            .thumbnail(0.6f);

               // Glide shows the loading drawable first and loads a 60% size thumbnail alongside
               // the full image, falling back to no_image on failure. into replaces any earlier
               // request on a recycled ImageView, and the application context ties the load to the
               // app's lifecycle rather than this activity's.
               requestBuilder
                    .apply(
                            new RequestOptions()
                                    .error(R.drawable.no_image)
                                    .placeholder(R.drawable.loading)
                    )
                    .into(imageView);


            //----------------------   image2------------------------------
            RequestBuilder<Drawable> requestBuilder2 =
                    Glide.with(getApplicationContext())
                            .load(items.get(position).get("ImageUrl2"))
                            .thumbnail(0.6f);

            // Same placeholder, error and thumbnail handling for the second URL and image view.
            requestBuilder2
                    .apply(
                            new RequestOptions()
                                    .error(R.drawable.no_image)
                                    .placeholder(R.drawable.loading)
                    )
                    .into(imageView2);

            return grid;
        }

        /**
         * performFiltering runs on a Filter worker thread and publishResults on the UI thread.
         */
        private class NameFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence sequence) {
                FilterResults results = new FilterResults();
                // Make sure sequence is not null and its length > o
                if ((sequence != null) && (sequence.length() > 0)) {
                    ArrayList<HashMap<String, String>> filterList = new ArrayList<HashMap<String, String>>();
                    // Check against all items
                    for (int i = 0; i < allItems.size(); i++) {
                        // Case-insensitive substring match on Name: the query "civ" becomes "CIV",
                        // which is found in "HONDA CIVIC", so that car is kept.
                        if ((allItems.get(i).get("Name")).toUpperCase()
                                .contains(sequence.toString().toUpperCase())) {
                            // Matches are copied into new maps, so the filtered list shares no map
                            // objects with allItems.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("Id", allItems.get(i).get("Id"));
                            map.put("Name", allItems.get(i).get("Name"));
                            map.put("ImageUrl1", allItems.get(i).get("ImageUrl1"));
                            map.put("ImageUrl2", allItems.get(i).get("ImageUrl2"));
                            filterList.add(map);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // A null or empty query returns allItems itself, not a copy.
                    results.count = allItems.size();
                    results.values = allItems;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence sequence, FilterResults results) {
                // Only items is swapped while allItems keeps the full list, so each new query
                // filters all cars again rather than the previous result.
                items = (ArrayList<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String text) {
        // Returning false leaves submit to SearchView's default handling, since filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // the adapter only exists once data has been loaded
        if (adapter != null) {
            adapter.getFilter().filter(text);
        }
        return false;
    }

    private class LoadCarNicknamesTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built with the activity as its window context when the task object is created in
         * onCreate on the UI thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(ChooseActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tกำลังโหลด...");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread. onPostExecute starts only after this returns,
            // so reading cars there sees the finished list.
            loadCars(modelId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cars.size() > 0) {
                adapter = new ChooseGridAdapter(ChooseActivity.this, cars);
                // The adapter is new and not yet attached, so setAdapter below is what actually
                // makes the grid draw the rows.
                adapter.notifyDataSetChanged();
                gridView.setAdapter(adapter);
                gridView.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
            } else {
                gridView.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            }
            // Dismissed in both branches, including after a failed or empty load.
            progressDialog.dismiss();

        }
    }
}

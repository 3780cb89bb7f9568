package com.solnenex.garage.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.solnenex.garage.R;
import com.solnenex.garage.commonclass.WebServiceClient;
import com.syvetor.boardview.ExpandableBaseAdapter;
import com.syvetor.boardview.JobBoardAdapter;
import com.syvetor.boardview.ScalableLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: the job board of the user's branch, one column of job cards per repair stage, and a
 * menu to the other screens.
 */
public class MainActivity extends AppCompatActivity {

    /** The staff status that the assignment dialog lists: people still at work. */
    static final int ACTIVE_STAFF = 1;

    private ScalableLinearLayout board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        board = new ScalableLinearLayout(this);
        ((HorizontalScrollView) findViewById(R.id.board_scroll)).addView(board);
        new LoadBoardTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        getMenuInflater().inflate(R.menu.menu_reload, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_reload) {
            new LoadBoardTask().execute();
        } else if (id == R.id.action_search) {
            startActivity(new Intent(this, SearchActivity.class).putExtra("tab", "1").putExtra("nameType", getString(R.string.search)));
        } else if (id == R.id.action_take_car) {
            startActivity(new Intent(this, SearchActivity.class).putExtra("tab", "takeCar").putExtra("nameType", getString(R.string.take_car)));
        } else if (id == R.id.action_add_image) {
            startActivity(new Intent(this, ProjectAddImageActivity.class));
        } else if (id == R.id.action_messages) {
            startActivity(new Intent(this, ListMsgActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private class LoadBoardTask extends AsyncTask<Void, Void, ArrayList<JobBoardAdapter.BoardColumn>> {

        @Override
        protected ArrayList<JobBoardAdapter.BoardColumn> doInBackground(Void... params) {
            SharedPreferences pref = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
            String url = getString(R.string.path_webservice) + "GetJobBoardByBranch/" + pref.getLong("BranchId", 0);
            ArrayList<JobBoardAdapter.BoardColumn> columns = new ArrayList<>();
            try {
                JSONArray jsonColumns = new JSONObject(new WebServiceClient().get(url)).getJSONArray("GetJobBoardByBranchResult");
                for (int i = 0; i < jsonColumns.length(); i++) {
                    JSONObject jsonColumn = jsonColumns.getJSONObject(i);
                    JSONArray jsonJobs = jsonColumn.getJSONArray("Jobs");
                    ArrayList<HashMap<String, String>> jobs = new ArrayList<>();
                    for (int j = 0; j < jsonJobs.length(); j++) {
                        JSONObject jsonJob = jsonJobs.getJSONObject(j);
                        HashMap<String, String> job = new HashMap<>();
                        for (Iterator<String> keys = jsonJob.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            job.put(key, jsonJob.getString(key));
                        }
                        jobs.add(job);
                    }
                    columns.add(new JobBoardAdapter.BoardColumn(jsonColumn.getString("Title"), jsonColumn.getString("Id"), jobs, jsonColumn.getString("Count")));
                }
            } catch (JSONException e) {
                Log.e("error", e.toString());
            }
            return columns;
        }

        @Override
        protected void onPostExecute(ArrayList<JobBoardAdapter.BoardColumn> columns) {
            ExpandableBaseAdapter adapter = new JobBoardAdapter(MainActivity.this, columns, ACTIVE_STAFF);
            adapter.buildColumns();
            board.removeAllViews();
            int width = (int) (280 * getResources().getDisplayMetrics().density);
            for (ExpandableBaseAdapter.Column column : adapter.columns) {
                LinearLayout columnView = new LinearLayout(MainActivity.this);
                columnView.setOrientation(LinearLayout.VERTICAL);
                columnView.setPadding(8, 8, 8, 8);
                columnView.addView(column.header);
                for (View itemView : column.views) {
                    columnView.addView(itemView);
                }
                if (column.footer != null) {
                    columnView.addView(column.footer);
                }
                board.addView(columnView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}

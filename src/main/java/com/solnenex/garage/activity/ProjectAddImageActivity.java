/*
 * Finds a car pick-up job by a typed or scanned job number or title, shows its details, and lists
 * each project status with that status's images in an expandable list, so new photos can be
 * uploaded from the camera or gallery to one status. SearchCarTask queries within the stored
 * branch. A single match goes straight to LoadDataTask, while several open a picker that sets
 * projectId first. LoadDataTask fetches the pick-up record, then the images of each status, and
 * builds a new ImageGroupAdapter. The shared fields projectId and statusId carry the chosen job
 * and the tapped status into the query string that uploadImage builds. The resume flag lets
 * onWindowFocusChanged reload the data after the user comes back from a gallery pick.
 */
package com.solnenex.garage.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solnenex.garage.R;
import com.solnenex.garage.commonclass.AppUtils;
import com.solnenex.garage.commonclass.MultipartFileEntity;
import com.solnenex.garage.commonclass.WebServiceClient;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectAddImageActivity extends AppCompatActivity {

	private ExpandableListView listView;
	private TextView textView1;
	private TextView textView2;
	private ImageView carImageView;
	private ImageView qrimageView;
	private Button button;
	private LinearLayout ll;

	private ImageSliderFragment slideshowFragment;
	/**
	 * Camera photo that setPic decodes and rotates; onActivityResult hands it to ImageUploadTask.
	 */
	private Bitmap bitmap;
	private EditText carNumberEditText;

	/**
	 * Name stem of the most recent upload, taken from the upload time to the second.
	 */
	private String timestamp;

	/**
	 * Set by createImageFile before the camera starts, and read by setPic once the camera returns,
	 * so it must survive between those two steps.
	 */
	private String picturePath;

	/**
	 * Written on the background thread by the upload tasks and read in their onPostExecute; each
	 * onPreExecute resets it to false.
	 */
	private Boolean uploadSuccess = false;
	/**
	 * Id of the selected pick-up, or empty until a search or the picker sets it;
	 * onWindowFocusChanged does nothing while it is empty.
	 */
	private String projectId = "";
	/**
	 * Status that the next upload is filed under, set when a group's gallery or camera row is
	 * tapped.
	 */
	private String statusId = "";
	private String imageUrl = "";
	private String jobNo = "";
	private String jobTitle = "";
	private String carId = "";

	/**
	 * One map per status with Name, Id and ImageCount; these are the groups of the expandable
	 * list.
	 */
	private ArrayList<HashMap<String, String>> pjstateseHashMaps = new ArrayList<>();
	/**
	 * Scratch list that loadStatusImages replaces on each call; loadPjStatus then stores each one
	 * into pjstateseImages.
	 */
	private ArrayList<HashMap<String, String>> pjstateseHashMapsImages = new ArrayList<>();

	/**
	 * Search rows with JobTitle, JobNo, Id and ImageURL; cleared at the start of each search.
	 */
	private ArrayList<HashMap<String, String>> listSearch = new ArrayList<>();
	/**
	 * One image list per status, at the same index as its map in pjstateseHashMaps.
	 */
	private ArrayList<Object> pjstateseImages = new ArrayList<>();
	/**
	 * True after onActivityResult runs to its end; the next gain of window focus then reloads the
	 * data once.
	 */
	private boolean resume = false;
	/**
	 * Request code of the latest activity result, kept so that ImageUploadTask can tell a camera
	 * upload from a gallery upload.
	 */
	private int requestCode = 0;

	long userId = 0;

	/**
	 * Wires the search button, QR scanner and header image, and starts a search at once when the
	 * launching intent carries a job number.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_add_image);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The permit-all thread policy lifts StrictMode's checks for this thread, including
		// network access on the main thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// An empty VM policy clears the platform's default VM checks, so the file Uri that
		// dispatchTakePicture passes to the camera is not rejected.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

		setTitle(this.getResources().getString(R.string.title_activity_progect_add_image));

		SharedPreferences userInfo = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
		userInfo.getLong("BranchId", 0);
		// User id that uploadImage sends with each upload.
		userId = userInfo.getLong("uId", 0);

		listView = (ExpandableListView) findViewById(R.id.image_list_view);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		carImageView = (ImageView) findViewById(R.id.car_imageView);
		qrimageView = (ImageView) findViewById(R.id.qr_imageView);
		button = (Button) findViewById(R.id.search_button);
		ll = (LinearLayout) findViewById(R.id.info_ll);
		carNumberEditText = (EditText) findViewById(R.id.car_number_edittext);

		Intent takeintent = getIntent();
		try {
			// Without a JobNo extra this is null and equals throws; the catch below swallows it,
			// and the screen opens empty.
			jobNo = takeintent.getStringExtra("JobNo");
			if (!jobNo.equals("")) {
				carNumberEditText.setText(jobNo);
				new SearchCarTask().execute();
			}
		} catch (Exception e) {
			//null
		}
		listView.setDividerHeight(2);
		listView.setClickable(false);
		listView.setGroupIndicator(null);
		// The info panel stays hidden until LoadDataTask has data to show.
		ll.setVisibility(View.GONE);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new SearchCarTask().execute();
			}
		});

		// load data after camera scan
		qrimageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Request code 0 marks the scanner; onActivityResult reads its "data" extra as the
				// search text.
				Intent loadDataIntent = new Intent(getApplicationContext(), CallingScan.class);
				startActivityForResult(loadDataIntent, 0);
			}
		});

		carImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Opens the pick-up's main image, which loadCarPickUp stored in imageUrl.
				Intent moveIntent = new Intent(getApplicationContext(), PhotoViewActivity.class);
				moveIntent.putExtra("IDimage", "0");
				moveIntent.putExtra("ImageUrl", imageUrl);
				startActivity(moveIntent);
			}
		});
	}

	// searches pick-ups by the job number or title typed in the edit text
	private class SearchCarTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog pg;

		/**
		 * The dialog is built in the constructor, so the task must be created on the UI thread.
		 */
		public SearchCarTask() {
			pg = new ProgressDialog(ProjectAddImageActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg.setMessage("	Loading...");
			pg.setCancelable(false);
			pg.show();
		}

		@Override
		protected Void doInBackground(Void...params) {
			// searchByJobNo fills listSearch and also sets projectId to the Id of the last row.
			searchByJobNo(carNumberEditText.getText().toString());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// With exactly one match, projectId already holds that match's Id, so its details load
			// without a picker.
			if (listSearch.size() == 1) {
				new LoadDataTask().execute();
			} else if (listSearch.size() > 1) {
				showSearchResults(listSearch);
				
			} else {
				ll.setVisibility(View.GONE);
				Toast.makeText(ProjectAddImageActivity.this, "ไม่พบข้อมูล", Toast.LENGTH_SHORT).show();
			}

			AppUtils.hideKeyboard(ProjectAddImageActivity.this);
			pg.dismiss();

		}

	}

	// loads the pick-up details and the images of each status
	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a blocking dialog while loadCarPickUp and then loadPjStatus run on the background
		 * thread; both read projectId.
		 */
		ProgressDialog pg;

		public LoadDataTask() {
			pg = new ProgressDialog(ProjectAddImageActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pg.setMessage("	Loading...");
			pg.setCancelable(false);
			pg.show();
		}

		@Override
		protected Void doInBackground(Void...params) {
			loadCarPickUp();
			loadPjStatus();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ll.setVisibility(View.VISIBLE);
			// Built from the new lists that loadPjStatus just assigned, so the groups match this
			// load only.
			ImageGroupAdapter adp = new ImageGroupAdapter(pjstateseHashMaps, pjstateseImages);
			adp.notifyDataSetChanged();
			// The inflater must be set before setAdapter, because getGroupView and getChildView
			// inflate with it.
			adp.setLayoutInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), ProjectAddImageActivity.this);
			listView.setAdapter(adp);

			// jobTitle, jobNo and imageUrl come from loadCarPickUp, and keep their earlier values
			// if that call found no rows.
			textView1.setText(jobTitle);
			textView2.setText("No." + jobNo);

			textView2.setVisibility(View.VISIBLE);
			textView1.setVisibility(View.VISIBLE);
			
			RequestBuilder<Drawable> thumbnailRequest = Glide
					.with(getApplicationContext())
					.load(imageUrl);
			RequestOptions requestOptions3 = new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image);
			thumbnailRequest.thumbnail(0.5f);
			thumbnailRequest.apply(requestOptions3).into(carImageView);
			
			pg.dismiss();
		}

	}

	/**
	 * Fetches GetCarPickUp/{projectId}. When the array holds several rows, each one overwrites the
	 * fields, so the last row wins. A JSONException is logged, and the fields already set are
	 * kept.
	 */
	private void loadCarPickUp() {
		String result = "";
		WebServiceClient webClient = new WebServiceClient();
		String url = getResources().getString(R.string.path_webservice) + "GetCarPickUp/" + projectId;
		try {
			result = webClient.get(url);
			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("GetCarPickUpByIdResult");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);

				imageUrl = object.getString("ImageURL");
				jobNo = object.getString("JobNo");
				jobTitle = object.getString("JobTitle");
				carId = object.getString("CarId");
			}
		} catch (JSONException e) {
			Log.e("error", e.toString());
		}
	}

	/**
	 * Queries by job number or title within the branch stored in preferences. If parsing fails
	 * partway, listSearch keeps the rows parsed before the failure.
	 */
	private void searchByJobNo(String strSearch) {
		// Cleared first so that SearchCarTask counts the results of this search only.
		listSearch.clear();
		SharedPreferences userInfo = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE);
		long branchId = userInfo.getLong("BranchId", 0);
		long userId = userInfo.getLong("uId", 0);
		String result = "";
		WebServiceClient webClient = new WebServiceClient();
		String url = getResources().getString(R.string.path_webservice) + "GetCarPickUpByJobNoORJobTitleAndBranch/" +strSearch+ "/" +branchId;
		try {
			result = webClient.get(url);
			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("GetCarPickUpByJobNoORJobTitleAndBranchResult");
			for (int j = 0; j < jarray.length(); j++) {
				JSONObject object = jarray.getJSONObject(j);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("JobTitle", object.getString("JobTitle"));
				map.put("JobNo", object.getString("JobNo"));
				map.put("Id", object.getString("Id"));
				map.put("ImageURL", object.getString("ImageURL"));
				// Each row overwrites projectId, so after the loop it holds the last match's Id;
				// showSearchResults replaces it when the user picks a row.
				projectId = object.getString("Id");
				listSearch.add(map);
			}
		} catch (JSONException e) {
			Log.e("error", e.toString());
		}
	}

	/**
	 * Builds one group per status. Example: three statuses with 2, 0 and 5 images give ImageCount
	 * values "2", "0" and "5", and three image lists of those sizes.
	 */
	private void loadPjStatus() {
		int count = 0;

		// New lists, so that a reload replaces the groups instead of extending them, and the adapter
		// on screen keeps its own lists until onPostExecute sets the new one.
		pjstateseHashMaps = new ArrayList<>();
		// The existing adapter keeps its old lists until onPostExecute replaces it, because these
		// are new lists rather than cleared ones.
		pjstateseHashMapsImages = new ArrayList<>();
		pjstateseImages = new ArrayList<>();

		WebServiceClient webClient = new WebServiceClient();
		String url = getResources().getString(R.string.path_webservice) + "GetPJStatusForImage";
		String result = "";
		try {
			result = webClient.get(url);
			JSONObject json = new JSONObject(result);
			JSONArray jarray = json.getJSONArray("GetPJStatusForImageResult");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject object = jarray.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();

				// One POST per status, made before the status's map is added; the returned count
				// becomes its ImageCount.
				count = loadStatusImages(object.getString("Id"), projectId);
				map.put("Name", object.getString("Name"));
				map.put("Id", object.getString("Id"));
				map.put("ImageCount", String.valueOf(count));
				pjstateseHashMaps.add(map);
				// loadStatusImages replaces pjstateseHashMapsImages with a new list on each call,
				// so adding the field after that call gives every status its own image list.
				// Moving this line above the call would attach the previous status's list, or the
				// empty list made above for the first status.
				pjstateseImages.add(pjstateseHashMapsImages);
			}
		} catch (JSONException e) {
			Log.e("error", e.toString());
		}

	}

	/**
	 * Posts the pick-up id and status id as a JSON body and returns the length of the returned
	 * image array. If the response can't be parsed or lacks the array, the count is 0 and the list
	 * is empty.
	 */
	private int loadStatusImages(String statusId, String carPickUpId) {

		String surl = getResources().getString(R.string.path_webservice) + "POSTPJCarPickUpNCarImageByCarpickupIdAndStatusId";
		JSONObject bodyData = new JSONObject();
		int count = 0;
		pjstateseHashMapsImages = new ArrayList<HashMap<String, String>>();

		try {
			bodyData.put("IdPJCarPickUp", carPickUpId);
			bodyData.put("StatusId", statusId);
			WebServiceClient webClient = new WebServiceClient();
			try {
				String result = webClient.post(surl, bodyData);
				JSONObject json = new JSONObject(result);
				JSONArray jsonArray = json.getJSONArray("PJCarPickUpNCarImage");

				// The count is taken before the loop, so a row that fails to parse leaves the
				// count above the list size; the group header counts the list instead.
				count = jsonArray.length();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();

					map.put("Id", object.getString("Id"));
					map.put("Detail", object.getString("Detail"));
					map.put("ImageUrl", object.getString("ImageUrl"));
					map.put("ImageUrlThumbnail", object.getString("ImageUrlThumbnail"));

					pjstateseHashMapsImages.add(map);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			Log.e("Error", "JSONException: " + e);
		}
		return count;

	}

	/**
	 * Uploads one bitmap, then either shows a success toast or an alert. For camera photos it also
	 * reopens the camera after a success.
	 */
	private class ImageUploadTask extends AsyncTask<Bitmap, Void, Void> {

		ProgressDialog dialog;

		@Override
		protected Void doInBackground(Bitmap...params) {
			if (uploadImage(params)) {
				uploadSuccess = true;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset before each run so that a previous success can't mark this one as successful.
			uploadSuccess = false;
			dialog = new ProgressDialog(ProjectAddImageActivity.this);
			dialog.setMessage(Html.fromHtml("กำลังอัพโหลดรูปภาพกรุณารอ..."));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Void result) {
			dialog.dismiss();

			super.onPostExecute(result);

			if (uploadSuccess) {
				Toast.makeText(ProjectAddImageActivity.this, "บันทึกสำเร็จ", Toast.LENGTH_SHORT).show();
				// Reloads the header image from imageUrl; the status groups themselves are not
				// rebuilt here.
				RequestBuilder<Drawable> thumbnailRequest = Glide
						.with(getApplicationContext())
						.load(imageUrl);
				RequestOptions requestOptions3 = new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image);
				thumbnailRequest.thumbnail(0.5f);
				thumbnailRequest.apply(requestOptions3).into(carImageView);
				// After a camera upload succeeds, the camera opens again for another photo of the
				// same statusId. The loop ends when the user cancels the camera, because
				// onActivityResult uploads only RESULT_OK photos.
				if (requestCode == REQUEST_TAKE_PHOTO) {
					takePicture();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ProjectAddImageActivity.this);
				builder.setMessage("บันทึกรูปภาพ ล้มเหลว !!! เกิดข้อผิดพลาดระหว่าง การส่งรูปภาพ ");
				builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {

					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Uploads every item picked in one gallery session, one after another on the same background
	 * thread.
	 */
	private class MultiImageUploadTask extends AsyncTask<ClipData, Void, Void> {
		ProgressDialog dialog;

		@Override
		protected Void doInBackground(ClipData...params) {
			ClipData clipData = params[0];
			// An IOException while reading one item skips only that item. uploadSuccess turns true
			// if any single upload succeeds; for example, one success out of three picks still
			// shows the success toast.
			for (int i = 0; i < clipData.getItemCount(); i++) {

				ClipData.Item item = clipData.getItemAt(i);
				Uri uri = item.getUri();
				try {
					Bitmap bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
					Log.d("xxxx", i + "|" + bm.toString());
					if (uploadImage(bm)) {
						uploadSuccess = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			uploadSuccess = false;
			dialog = new ProgressDialog(ProjectAddImageActivity.this);
			dialog.setMessage(Html.fromHtml("Uploading ..."));
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Void result) {
			dialog.dismiss();

			super.onPostExecute(result);

			if (uploadSuccess) {
				Toast.makeText(ProjectAddImageActivity.this, "บันทึกสำเร็จ", Toast.LENGTH_SHORT).show();
				RequestBuilder<Drawable> thumbnailRequest = Glide
						.with(getApplicationContext())
						.load(imageUrl);
				RequestOptions requestOptions3 = new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image);
				thumbnailRequest.thumbnail(0.5f);
				thumbnailRequest.apply(requestOptions3).into(carImageView);
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(ProjectAddImageActivity.this);
				builder.setMessage("บันทึกรูปภาพ ล้มเหลว !!! เกิดข้อผิดพลาดระหว่าง การส่งรูปภาพ ");
				builder.setNegativeButton("ตกลง", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {

					}
				});
				builder.show();
			}
		}
	}

	/**
	 * Downscales, encodes and posts the bitmap as the multipart field "myFile". Returns true once
	 * the server has accepted it with status 200.
	 */
	private boolean uploadImage(Bitmap... params) {
		boolean success = false;
		if (params[0] == null) {
			setProgress(0);
		}
		InputStream in = null;

		ByteArrayOutputStream bos = null;
		// Only the width is capped. Example: 4000x3000 scales by 0.24 to 960x720, but a portrait
		// 3000x4000 scales by 0.32 to 960x1280, above 960 in height.
		int maxResolution = 960;
		Bitmap bitMapRs = params[0];
		if (bitMapRs.getWidth() > maxResolution) {
			double scale = (double) maxResolution / bitMapRs.getWidth();
			int destWidth = (int) (bitMapRs.getWidth() * scale);
			int destHeight = (int) (bitMapRs.getHeight() * scale);
			bitMapRs = Bitmap.createScaledBitmap(bitMapRs, destWidth, destHeight, true);
		}
		bos = new ByteArrayOutputStream();
		// JPEG, as the ".jpg" file name below says.
		bitMapRs.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		in = new ByteArrayInputStream(bos.toByteArray());
		// The encoded JPEG bytes now sit in memory as the part's stream, ready to send.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String sUploadUrl = getResources().getString(R.string.path_upload);
		// projectId, statusId and userId come from the shared fields, so they must be set before
		// the task starts.
		sUploadUrl += "?ProjectId=" + projectId + "&StatusId=" + statusId + "&uId=" + userId;

		HttpPost httpPost = new HttpPost(sUploadUrl);

		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		MultipartFileEntity multipart = new MultipartFileEntity();
		// Second-resolution name, such as 20240101093005.jpg for an upload made at 09:30:05.
		timestamp = timeStamp;
		multipart.addPart("myFile", timestamp + ".jpg", in);
		httpPost.setEntity(multipart);
		HttpResponse response = null;
		try {
			response = httpClient.execute(httpPost);
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}


		// An exception from execute leaves response null; an error status from the server is a
		// failure too.
		if (response != null && response.getStatusLine().getStatusCode() == 200) {
			// Any other status, such as 500, leaves success false.
			success = true;
		}
		// Runs whether or not the request succeeded, and releases the client's connections before
		// the streams close.
		httpClient.getConnectionManager().shutdown();
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;

	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/picupload";
		// Folder picupload directly under the external storage root; mkdir creates that one level
		// only.
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdir();
		}

		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		// createTempFile inserts generated characters between prefix and suffix, so two captures
		// in the same second still get distinct files.
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				directory /* directory */);
		// The camera writes into this file, and setPic reads it back through picturePath after the
		// result arrives.
		picturePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Shared by dispatchTakePicture, onActivityResult and ImageUploadTask to recognise camera
	 * results.
	 */
	static final int REQUEST_TAKE_PHOTO = 1;

	private void dispatchTakePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// If no app can handle image capture, or the file can't be created, nothing starts and no
		// message is shown.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {

			}
			if (photoFile != null) {
				// With EXTRA_OUTPUT, the camera saves the full-size photo to the file instead of
				// returning it in the intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private void setPic() {
		// Get the dimensions of the View
		int targetW = carImageView.getWidth();
		// Sizes the decode to the header ImageView, so the view must already have its laid-out
		// size.
		int targetH = carImageView.getHeight();
		Bitmap decodedBitmap;
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picturePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		try {
			// Determine how much to scale down the image

			int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
			// Decode the image file into a Bitmap sized to fill the View
			bmOptions.inJustDecodeBounds = false;
			// Example: a 4000x3000 photo and a 400x300 view give min(10, 10) = 10. The decoder
			// rounds down to a power of two, 8, and yields 500x375; values below 1 act as 1.
			bmOptions.inSampleSize = scaleFactor;
			bmOptions.inPurgeable = true;
			decodedBitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
			ExifInterface ei = new ExifInterface(picturePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix matrix = new Matrix();
			// Only ORIENTATION_ROTATE_90 adds a rotation; every other tag keeps the identity
			// matrix.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			}
			bitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
			// With an identity matrix over the whole image, createBitmap can return the source
			// itself. Recycling only a replaced source keeps the displayed bitmap valid.
			if (bitmap != decodedBitmap) {
				decodedBitmap.recycle();
			}
			carImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			//null
		}
	}

	private void takePicture() {
		dispatchTakePicture();
	}

	/**
	 * Lists several matches in a dialog, and waits for the user to pick one before loading.
	 */
	public void showSearchResults(final ArrayList<HashMap<String, String>> listSearch) {
		final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		final View view = getLayoutInflater().inflate(R.layout.popup_list, null);
		ListView popupListView = (ListView) view.findViewById(R.id.popup_list_view);
		final PopupJobAdapter adp = new PopupJobAdapter(getApplication(), listSearch);
		popupListView.setAdapter(adp);
		builder.setView(view);
		builder.setTitle("รายการที่พบ");
		final androidx.appcompat.app.AlertDialog dialog2 = builder.show();
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id){
				// projectId must be set before LoadDataTask starts, because both of its loaders
				// read it.
				projectId = listSearch.get(position).get("Id");
				new LoadDataTask().execute();
				
				dialog2.dismiss();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("resultCode", "" + resultCode);
		// Kept for ImageUploadTask, which reopens the camera only after request
		// REQUEST_TAKE_PHOTO.
		this.requestCode = requestCode;
		if (resultCode == Activity.RESULT_OK) {
			// Camera path: setPic decodes picturePath into bitmap, which is then uploaded. The
			// return skips setting resume, so camera uploads don't trigger the reload on focus.
			if (requestCode == REQUEST_TAKE_PHOTO) {
				setPic();
				try {
					new ImageUploadTask().execute(bitmap);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
			// Requests other than the gallery code 2 stop here; the scanner's code 0 first runs a
			// search with the scanned text.
			if (data == null || requestCode != 2) {
				if (requestCode == 0) {
					String callData = data.getStringExtra("data");
					carNumberEditText.setText(callData);
					new SearchCarTask().execute();
					resume = false;
				}
				return;
			}
			try {
				// A single pick arrives as data; a multiple pick arrives as clip data instead.
				if (data.getData() != null) {
					Uri uri = data.getData();
					Bitmap bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					new ImageUploadTask().execute(bm);
				} else if (data.getClipData() != null) {
					ClipData clipData = data.getClipData();
					new MultiImageUploadTask().execute(clipData);
				}

			} catch (Exception e) {
				Toast.makeText(ProjectAddImageActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 4) {
			new LoadDataTask().execute();
			return;

		}
		// Reached by gallery results and by non-OK results of other codes, so the next focus gain
		// reloads the groups after a delay.
		resume = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reload, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			// The break falls through to the superclass call after finishing.
			ProjectAddImageActivity.this.finish();
			break;
		case R.id.action_reload:
			new LoadDataTask().execute();
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows one group per status with a single child row. That row holds a GridView of the
	 * status's images; the group header carries the gallery and camera buttons.
	 */
	public class ImageGroupAdapter extends BaseExpandableListAdapter {
		private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		private LayoutInflater inflater;
		private ArrayList<Object> pjstateseImagesArray;
		/**
		 * Starts at -1, meaning no group is expanded yet.
		 */
		private int lastExpandedPosition = -1;

		public ImageGroupAdapter(ArrayList<HashMap<String, String>> item, ArrayList<Object> pjstateseImages) {
			items = item;
			pjstateseImagesArray = pjstateseImages;
		}

		public int countImages(int groupPosition) {
			// The image lists are stored as Object, so each one is cast back here and in
			// getChildView.
			return ((ArrayList<HashMap<String, String>>) pjstateseImagesArray.get(groupPosition)).size();
		}

		public void setLayoutInflater(LayoutInflater inflater, Activity activity) {
			this.inflater = inflater;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the status's whole image list, since each group has only one child.
			return pjstateseImagesArray.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {

			if (view == null) {
				view = inflater.inflate(R.layout.item_grid1, viewGroup, false);
			}
			GridView gridview = (GridView) view.findViewById(R.id.gird1_grid_view);

			// With one child per group this row is always the last one. The grid adapter is
			// therefore rebuilt on every bind, replacing whatever a recycled view showed.
			if (isLastChild) {
				gridview.setAdapter(null);
				ArrayList<HashMap<String, String>> images = (ArrayList<HashMap<String, String>>) pjstateseImagesArray.get(groupPosition);
				gridview.setAdapter(new ImageGridAdapter(getApplicationContext(), images));
			}
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return items.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
			if (view == null) {
				view = inflater.inflate(R.layout.item_list_add_image, parent, false);
			}
			TextView mNameTextView = (TextView) view.findViewById(R.id.list_add_img_name_textView);
			TextView mCountTextView = (TextView) view.findViewById(R.id.list_add_img_count_textView);
			LinearLayout mLinearLayoutGallery = (LinearLayout) view.findViewById(R.id.list_add_img_gallery_ll);
			LinearLayout mLinearLayoutCamera = (LinearLayout) view.findViewById(R.id.list_add_img_camera_ll);

			try {
				mNameTextView.setText(items.get(groupPosition).get("Name"));
				// The number shown is the size of the loaded list, not the ImageCount string.
				mCountTextView.setText(countImages(groupPosition) + " รูป");

			} catch (Exception e) {
				
			}

			mLinearLayoutGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.putExtra(intent.EXTRA_ALLOW_MULTIPLE, true);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// The second setAction replaces the first, so the picker opens documents and
					// still allows multiple selection.
					intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
					try {
						// statusId is set before the picker opens, so the chosen images are filed
						// under this group. Request code 2 matches the gallery branch of
						// onActivityResult.
						statusId = items.get(groupPosition).get("Id");
						startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
					} catch (android.content.ActivityNotFoundException ex) {
						//null
					}
				}
			});
			mLinearLayoutCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the target status before the camera starts; ImageUploadTask's repeat
					// captures keep this status.
					statusId = items.get(groupPosition).get("Id");
					takePicture();
				}
			});
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			if (getChildrenCount(groupPosition) < 1) {
				Toast.makeText(getApplicationContext(), "ไม่พบรูปภาพ", Toast.LENGTH_SHORT).show();

			}
			// Collapsing the previously open group keeps at most one group expanded at a time.
			if (groupPosition != lastExpandedPosition) {
				listView.collapseGroup(lastExpandedPosition);
			}
			super.onGroupExpanded(groupPosition);
			lastExpandedPosition = groupPosition;
		}

	}

	/**
	 * Thumbnail grid for one status's images; tapping a thumbnail opens the slider at that image.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		public ImageGridAdapter(Context c, ArrayList<HashMap<String, String>> item) {
			context = c;
			items = item;
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (row == null) {
				row = inflater.inflate(R.layout.item_grid2, null);
			}

			TextView textViewid = (TextView) row.findViewById(R.id.grid2_id_textView);
			TextView textViewURL = (TextView) row.findViewById(R.id.grid2_url_textView);
			ImageView imageView = (ImageView) row.findViewById(R.id.grid2_imageView);
			ImageView deleteImg = (ImageView) row.findViewById(R.id.delete_imageView);

			textViewid.setText(items.get(position).get("Id"));
			// The id stays in the row but is hidden from view.
			textViewid.setVisibility(View.GONE);

			String url = items.get(position).get("ImageUrlThumbnail");
			RequestBuilder<Drawable> thumbnailRequest = Glide
					.with(getApplicationContext())
					.load(url);
			RequestOptions requestOptions3 = new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image);
			thumbnailRequest.thumbnail(0.5f);
			thumbnailRequest.apply(requestOptions3).into(imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// The whole list and the tapped position go to the slider, so it opens on the
					// tapped image. carId comes from loadCarPickUp.
					bundle.putSerializable("images", items);
					bundle.putInt("position", position);
					bundle.putString("carId", carId);
					FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
					slideshowFragment = ImageSliderFragment.newInstance();
					slideshowFragment.setArguments(bundle);
					slideshowFragment.show(ft2, "slideshow");
					// Cleared so that regaining focus after the slider closes does not reload the
					// data.
					resume = false;

				}
			});

			return row;

		}

	}

	/**
	 * Rows for the search picker; row positions match listSearch, so the click handler reads the
	 * same index.
	 */
	public class PopupJobAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		public PopupJobAdapter(Context c, ArrayList<HashMap<String, String>> item) {
			context = c;
			items = item;
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			View row = convertView;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (row == null) {
				row = inflater.inflate(R.layout.popup_item, null);
			}

			TextView textViewimageName = (TextView) row.findViewById(R.id.showBookBank);
			TextView textViewURL = (TextView) row.findViewById(R.id.showSector);
			TextView textViewid = (TextView) row.findViewById(R.id.textviewId);
			ImageView thumbnailImageView = (ImageView) row.findViewById(R.id.thumbnail_imageView);

			textViewimageName.setText(items.get(position).get("JobTitle"));
			textViewURL.setText("No." + items.get(position).get("JobNo"));
			textViewid.setText(items.get(position).get("Id"));
			textViewid.setVisibility(View.GONE);

			thumbnailImageView.setVisibility(View.VISIBLE);
			RequestBuilder<Drawable> thumbnailRequest2 = Glide
					.with(getApplicationContext())
					.load(items.get(position).get("ImageURL"));
			RequestOptions requestOptions2 = new RequestOptions().placeholder(R.drawable.loading).error(R.drawable.no_image);
			thumbnailRequest2.thumbnail(0.5f);
			thumbnailRequest2.apply(requestOptions2).into(thumbnailImageView);

			return row;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (!projectId.equals("")) {

				if (resume) {

					try {
						// The Handler is created on the main thread, so the runnable runs there,
						// where AsyncTask.execute must be called.
						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								new LoadDataTask().execute();
							}
						}, 1000);
					} catch (Exception e) {
						//null
					}

				}
				resume = false;
			}
		}

	}

}

package com.solnenex.garage.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solnenex.garage.R;
import com.solnenex.garage.commonclass.MultipartFileEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The customer signs for the car of pick-up "CarPickUpId"; save uploads the signature as an image
 * of that pick-up, clear starts again.
 */
public class SignatureTakeCar extends AppCompatActivity {

    /** The status a signature is filed under; the image statuses of a pick-up start at 1. */
    static final String SIGNATURE_STATUS_ID = "0";

    private SignatureView signatureView;
    private String carPickUpId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.take_car);
        carPickUpId = getIntent().getStringExtra("CarPickUpId");

        signatureView = new SignatureView(this);
        ((FrameLayout) findViewById(R.id.signature_area)).addView(signatureView);
        findViewById(R.id.clear_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveSignatureTask().execute(signatureView.toBitmap());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class SaveSignatureTask extends AsyncTask<Bitmap, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Bitmap... params) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            params[0].compress(Bitmap.CompressFormat.PNG, 100, bos);
            long userId = getApplication().getSharedPreferences("UserInfo", MODE_PRIVATE).getLong("uId", 0);
            HttpPost httpPost = new HttpPost(getString(R.string.path_upload) + "?ProjectId=" + carPickUpId
                    + "&StatusId=" + SIGNATURE_STATUS_ID + "&uId=" + userId);
            MultipartFileEntity multipart = new MultipartFileEntity();
            multipart.addPart("myFile", "signature_" + carPickUpId + ".png", new ByteArrayInputStream(bos.toByteArray()));
            httpPost.setEntity(multipart);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient.execute(httpPost);
                return response.getStatusLine().getStatusCode() == 200;
            } catch (IOException e) {
                return false;
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            Toast.makeText(SignatureTakeCar.this, saved ? "บันทึกลายเซ็นสำเร็จ" : "บันทึกลายเซ็น ล้มเหลว", Toast.LENGTH_SHORT).show();
        }
    }

    /** A white area that draws the strokes of a finger in black. */
    static class SignatureView extends View {
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap toBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            draw(canvas);
            return bitmap;
        }
    }
}

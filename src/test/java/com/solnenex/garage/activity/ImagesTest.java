/*
 * Drives ProjectAddImageActivity against the seeded server. Images picked from the gallery or
 * taken with the camera are uploaded under one status group. Each group's count label changes only
 * after a reload fetches the lists again. Helpers open the activity for a job number, read a group
 * header's count, answer the started picker intent as the picker would, and copy a bundled PNG to
 * a temp file that serves as the picked image. Other tests cover upload failures, first a server
 * refusal and then an unreachable server, and which image the car photo and the thumbnails open.
 */
package com.solnenex.garage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solnenex.garage.GarageServerRule;
import com.solnenex.garage.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

    @Rule
    public GarageServerRule garage = new GarageServerRule();

    private ProjectAddImageActivity open(String jobNo) {
        ProjectAddImageActivity activity = Robolectric.buildActivity(ProjectAddImageActivity.class,
                new Intent().putExtra("JobNo", jobNo)).setup().visible().get();
        // Runs work posted to the paused main looper over the next two seconds, so the first load
        // from the server has shown its groups before the test reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static ExpandableListView groups(Activity activity) {
        return activity.findViewById(R.id.image_list_view);
    }

    private static String countOf(Activity activity, int group) {
        ExpandableListView list = groups(activity);
        // Builds a fresh group view from the adapter instead of reading the one on screen, so the
        // label reflects the adapter's current data even if the list has not redrawn.
        View view = list.getExpandableListAdapter().getGroupView(group, false, null, list);
        return ((TextView) view.findViewById(R.id.list_add_img_count_textView)).getText().toString();
    }

    /** Taps the gallery of a status group and hands back what the picker answers. */
    private static void pickFromGallery(Activity activity, int group, Intent picked) {
        ExpandableListView list = groups(activity);
        list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.list_add_img_gallery_ll).performClick();
        // The tap started an activity, and receiveResult answers that exact intent with RESULT_OK
        // and the given data.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, picked);
        // The rule runs AsyncTask work inline, so a single idle of the main looper is what this
        // always-true condition buys before it returns.
        GarageServerRule.waitFor(() -> true);
    }

    private static Uri image(String name) throws IOException {
        // Each call makes a new temp file with a unique name holding the same PNG, so several
        // picks upload separate files with identical content.
        File file = File.createTempFile(name, ".png");
        Files.copy(Paths.get("stubs/images/car-blue.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return Uri.fromFile(file);
    }

    private static void reload(Activity activity) {
        // Reload asks the server again, and counts read before it still show the data from the
        // last load.
        shadowOf(activity).clickMenuItem(R.id.action_reload);
        GarageServerRule.waitFor(() -> true);
    }

    @Test
    public void galleryImageIsUploadedAndListedUnderItsStatus() throws IOException {
        ProjectAddImageActivity activity = open("J6901");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_ll).getVisibility());
        assertEquals("No.J6901", ((TextView) activity.findViewById(R.id.textView2)).getText().toString());
        // Job J6901 shows three status groups in the seed: two images in the first and none in the
        // third.
        assertEquals(3, groups(activity).getExpandableListAdapter().getGroupCount());
        assertEquals("2 รูป", countOf(activity, 0));
        assertEquals("0 รูป", countOf(activity, 2));

        // Index 2 is the third group, which starts empty. After the upload and a reload its label
        // reads one.
        pickFromGallery(activity, 2, new Intent().setData(image("picked")));
        assertEquals("บันทึกสำเร็จ", ShadowToast.getTextOfLatestToast());
        ProjectAddImageActivity.ImageGroupAdapter shown = (ProjectAddImageActivity.ImageGroupAdapter) groups(activity).getExpandableListAdapter();
        reload(activity);
        assertEquals("1 รูป", countOf(activity, 2));
        // the reload fills new lists; the adapter that was on screen keeps its own until replaced
        assertEquals(0, shown.countImages(2));
    }

    @Test
    public void severalPickedImagesAreAllUploaded() throws IOException {
        ProjectAddImageActivity activity = open("J6901");
        ClipData clip = ClipData.newRawUri("images", image("first"));
        clip.addItem(new ClipData.Item(image("second")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The clip holds two images, both added to group 1.
        pickFromGallery(activity, 1, picked);
        reload(activity);
        // The label reaches three after two uploads, so group 1 held one image before them.
        assertEquals("3 รูป", countOf(activity, 1));
    }

    @Test
    public void failedUploadShowsTheAlert() throws IOException {
        String failed = "บันทึกรูปภาพ ล้มเหลว !!! เกิดข้อผิดพลาดระหว่าง การส่งรูปภาพ ";
        ProjectAddImageActivity activity = open("J6901");
        garage.server.list("pickups").remove(0);   // J6901 is gone, so the server answers the upload with an error
        pickFromGallery(activity, 0, new Intent().setData(image("picked")));
        AlertDialog rejected = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(failed, shadowOf(rejected).getMessage().toString());

        // With the server stopped, the upload fails on the connection instead of being refused.
        garage.server.stop();
        pickFromGallery(activity, 0, new Intent().setData(image("picked")));
        // assertNotSame proves a second dialog was shown rather than the first being read again.
        // Both kinds of failure carry the same message.
        assertNotSame(rejected, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(failed, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cameraPhotoIsUploadedUnderItsStatus() throws IOException {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        ProjectAddImageActivity activity = open("Yaris 3คง");
        // Registers a fake activity for the image-capture intent, so the package manager resolves
        // it when the camera row is tapped.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ExpandableListView list = groups(activity);
        list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.list_add_img_camera_ll).performClick();

        Intent capture = shadowOf(activity).getNextStartedActivity();
        // The activity names the photo's destination through EXTRA_OUTPUT, and the test writes an
        // image to that path itself, as a camera app would.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(Paths.get("stubs/images/car-white.png"), Paths.get(output.getPath()), StandardCopyOption.REPLACE_EXISTING);
        // No data intent is returned, because the photo sits at the path the activity chose.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        GarageServerRule.waitFor(() -> true);
        assertEquals("บันทึกสำเร็จ", ShadowToast.getTextOfLatestToast());
        reload(activity);
        assertEquals("1 รูป", countOf(activity, 1));
    }

    @Test
    public void carImageAndThumbnailsOpenTheRightImage() {
        ProjectAddImageActivity activity = open("J6901");
        activity.findViewById(R.id.car_imageView).performClick();
        // Tapping the car photo starts a viewer with the job's car image URL in the ImageUrl
        // extra.
        assertEquals("http://127.0.0.1:18089/images/car-red.png", shadowOf(activity).getNextStartedActivity().getStringExtra("ImageUrl"));

        ExpandableListView list = groups(activity);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Child 0 of group 0 is the grid of that group's images, and getView(1) below is its
        // second thumbnail.
        GridView grid = adapter.getChildView(0, 0, true, null, list).findViewById(R.id.gird1_grid_view);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.grid2_imageView).performClick();
        // The fragment transaction is posted to the main looper, so the test idles the looper
        // before looking the slider up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ImageSliderFragment slider = (ImageSliderFragment) activity.getSupportFragmentManager().findFragmentByTag("slideshow");
        assertNotNull(slider);
        ViewPager pager = slider.getDialog().findViewById(R.id.image_pager);
        // The slider pages through the group's two images and opens on the tapped one, at index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}

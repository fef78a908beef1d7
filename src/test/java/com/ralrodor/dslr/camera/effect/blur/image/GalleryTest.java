/*
 * Drives the photo-picking path that leads into CropImage. The first test checks the storage
 * permission gate on the home screen's background-blur button. The next builds the folder gallery
 * and the per-folder picker on files written to external storage, and checks that a large photo is
 * copied scaled down into the crop request. Others check the camera route, where the capture
 * output itself goes to crop, and failing inputs that must leave the picker free.
 * RecentGalleryActivity, Image_Selection_From_Gallery and CropImage are chained by
 * start-for-result. Each screen's OK result closes the one before it, so the tests deliver results
 * in that order.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.crop.CropImage;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.Image_Selection_From_Gallery;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.RecentGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * All files the tests create live under Robolectric's external storage root.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    @Test
    public void bgBlurAsksForStorageThenOpensTheGalleryAtPosition1() {
        // Both storage permissions start out refused, so the button has to ask for them before
        // anything else happens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.press(home.findViewById(R.id.bgblur));
        // The permission check runs from posted work, so the looper is drained before the request
        // is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Robolectric records a permission request as a started activity with this action. The
        // null that follows proves the gallery was not opened before an answer came in.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Refused: only a toast; granted: the gallery opens.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("storage"));
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The answer is fed back with the same request code and permission list that were asked
        // for, so the home screen treats it as the reply to its own request.
        assertGallery(shadowOf(home).getNextStartedActivity(), 1);

        // Once storage access is held, a second press skips the request and opens the gallery at
        // position 1 straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.press(home.findViewById(R.id.bgblur));
        assertGallery(TestSupport.nextStarted(home), 1);
    }

    @Test
    public void galleryListsFoldersAndThePickedPhotoGoesScaledToCrop() throws Exception {
        long now = System.currentTimeMillis();
        // Scales up without filtering to 2400x1600, so the picker has to shrink it before
        // cropping.
        Bitmap big = Bitmap.createScaledBitmap(TestSupport.codedPhoto(24, 16), 2400, 1600, false);
        // Last-modified times are set apart, big newest and trip oldest, so the order of photos in
        // the gallery is fixed.
        TestSupport.write(big, new File(sd, "DCIM/Camera/big.jpg"), Bitmap.CompressFormat.JPEG).setLastModified(now - 1000);
        TestSupport.writePng(TestSupport.codedPhoto(50, 50), new File(sd, "DCIM/Camera/small.png"))
                .setLastModified(now - 2000);
        TestSupport.writePng(TestSupport.codedPhoto(40, 30), new File(sd, "Pictures/Trips/trip.png"))
                .setLastModified(now - 3000);

        RecentGalleryActivity gallery = Robolectric.buildActivity(RecentGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentGalleryActivity.class).putExtra("pos", 1))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView folders = gallery.findViewById(R.id.lstGallery);
        // Only folders holding photos are listed: Camera with big and small, and Trips with trip.
        assertEquals(2, folders.getAdapter().getCount());
        assertFolder(folders.getChildAt(0), "Camera", "(2)");
        assertFolder(folders.getChildAt(1), "Trips", "(1)");

        // Clicking the first folder passes its index, 0, as "folderLocation" to the per-folder
        // picker.
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        Intent pick = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Image_Selection_From_Gallery.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("folderLocation", -1));

        Image_Selection_From_Gallery images = Robolectric.buildActivity(Image_Selection_From_Gallery.class, pick)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = images.findViewById(R.id.grdImages1);
        // Counting the grid's child views requires the layout pass done by the idle above.
        assertEquals(2, grid.getChildCount());
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(loading.findViewById(R.id.loading_ring) != null);

        Intent crop = TestSupport.nextStarted(images);
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Decoding only the bounds reads the size of the copy handed to the crop without loading
        // its pixels.
        BitmapFactory.decodeFile(crop.getStringExtra("image-path"), size);
        assertTrue("scaled width " + size.outWidth, size.outWidth <= 1000 && size.outWidth >= 500);
        // The copy keeps big's 3:2 shape within one pixel; for example, a width of 600 needs a
        // height of 399 to 401.
        assertEquals(size.outWidth * 2 / 3.0, size.outHeight, 1);
        assertTrue(crop.getBooleanExtra("scale", false));
        // An aspect of 0 by 0 together with a fixed outputX and outputY of cropOutputSize is the
        // crop configuration the picker must send.
        assertEquals(0, crop.getIntExtra("aspectX", -1));
        assertEquals(0, crop.getIntExtra("aspectY", -1));
        assertEquals(RecentGalleryActivity.cropOutputSize, crop.getIntExtra("outputX", -1));
        assertEquals(RecentGalleryActivity.cropOutputSize, crop.getIntExtra("outputY", -1));
        // The dialog is closed by posted work, so it is still up until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // The crop's OK closes the picker (request 80), whose OK closes the gallery (request 90).
        shadowOf(images).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(images.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, null);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void cameraPhotoGoesToCrop() throws Exception {
        RecentGalleryActivity gallery = Robolectric.buildActivity(RecentGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentGalleryActivity.class).putExtra("pos", 1))
                .setup().get();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TestSupport.press(gallery.findViewById(R.id.camera));
        Intent capture = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(gallery.getString(R.string.provider), output.getAuthority());

        // No photo from the camera, or not even its folder: nothing to crop.
        File photo = new File(sd, "Dslr Camera Effect/source file/temp.jpg");
        // Request code 2 is the camera result; with no photo on disk it must not start the crop.
        gallery.onActivityResult(2, Activity.RESULT_OK, null);
        // File.delete only removes an empty folder, so this takes away the photo's folder before
        // the second check.
        photo.getParentFile().delete();
        gallery.onActivityResult(2, Activity.RESULT_OK, null);
        // A single null here covers both calls, because any start from either of them would still
        // be queued.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // The camera writes the photo where it was told.
        TestSupport.write(TestSupport.codedPhoto(60, 40), photo, Bitmap.CompressFormat.JPEG);
        // Only request 2 leads to the crop.
        shadowOf(gallery).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = TestSupport.nextStarted(gallery);
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The camera photo goes to crop by its own path, with no scaled copy.
        assertEquals(photo.getPath(), crop.getStringExtra("image-path"));

        // Without a camera the button only says so.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        TestSupport.press(gallery.findViewById(R.id.camera));
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("camera"));
    }

    @Test
    public void aPhotoThatCannotBeReadOrCopiedLeavesThePickerFree() throws Exception {
        File broken = new File(sd, "DCIM/Camera/broken.jpg");
        broken.getParentFile().mkdirs();
        // Three bytes are not a decodable image, so the first cell cannot be read.
        java.nio.file.Files.write(broken.toPath(), new byte[] {1, 2, 3});
        // good.png is made older than broken.jpg so the two cells have a known order.
        TestSupport.writePng(TestSupport.codedPhoto(50, 50), new File(sd, "DCIM/Camera/good.png"))
                .setLastModified(broken.lastModified() - 1000);
        // The copy for the crop goes to temp.jpg, here a folder.
        new File(sd, "temp.jpg").mkdirs();
        Image_Selection_From_Gallery images = Robolectric.buildActivity(Image_Selection_From_Gallery.class,
                new Intent().putExtra("folderLocation", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = images.findViewById(R.id.grdImages1);
        for (int cell = 0; cell < 2; cell++) {
            ((ViewGroup) grid.getChildAt(cell)).getChildAt(0).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // The work runs off the main thread, so the test waits for the dialog to close before
            // clicking the next cell.
            TestSupport.waitUntil("the loading dialog to close", () -> !loading.isShowing());
        }
        // Neither failure may reach the crop; the picker is left open with its dialog closed.
        assertNull(shadowOf(images).getNextStartedActivity());
    }

    private static void assertGallery(Intent intent, int pos) {
        assertEquals(RecentGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pos, intent.getIntExtra("pos", -1));
    }

    private static void assertFolder(View cell, String name, String count) {
        assertEquals(name, ((TextView) cell.findViewById(R.id.txtFolderName)).getText().toString());
        // The count is shown in brackets, for example "(2)" for two photos.
        assertEquals(count, ((TextView) cell.findViewById(R.id.txtFolderImages)).getText().toString());
    }
}

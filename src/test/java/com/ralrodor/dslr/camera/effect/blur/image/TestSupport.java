/*
 * Shared helpers for the Robolectric tests: they ready the simulated device, make photos and image
 * files to feed the app, send synthetic touches, and drive the paused main looper. The waiting
 * helpers share one loop. It idles the main looper, checks, and sleeps 20 ms, so results posted
 * from worker threads or AsyncTasks can reach the main thread, and it fails the test once ten
 * seconds have passed. Every helper is static and keeps no state of its own; what it changes lives
 * in Robolectric, such as the executor that holdAsyncTasks sets.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.media.MediaStoreProvider;

/**
 * What the tests share: the device state the app needs, made photos, touches, and waiting for the
 * next screen (the app often starts it from a worker thread or an AsyncTask).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Storage mounted and granted, and the media stand-in registered. */
    public static void prepareDevice() {
        // Code that checks Environment.getExternalStorageState now sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted up front, so the app's storage permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Queries the app sends to MediaStore.AUTHORITY now reach MediaStoreProvider, which lists
        // image files found under storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // FileProvider caches its roots in a static map, taken from the first test's storage
        // folder; each test has its own folder, so the cache must be emptied.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A photo whose pixels tell where they are: red is x, green is y, blue 100. */
    public static Bitmap codedPhoto(int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Example: pixel (10, 3) becomes 0xff0a0364. Coordinates wrap at 256, so x 266
                // gives the same red as x 10.
                photo.setPixel(x, y, 0xff000000 | (x % 256) << 16 | (y % 256) << 8 | 100);
            }
        }
        return photo;
    }

    public static File writePng(Bitmap bitmap, File file) throws IOException {
        return write(bitmap, file, Bitmap.CompressFormat.PNG);
    }

    public static File write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        // file needs a parent path; missing folders are made so the stream can open.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Quality 95 only matters for lossy formats such as JPEG; PNG ignores it.
        bitmap.compress(format, 95, out);
        out.close();
        return file;
    }

    /** Runs the main looper until the app has started another screen; fails after 10 s. */
    public static Intent nextStarted(Activity activity) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            // Robolectric removes the intent it hands out, so each call sees the next started
            // screen.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            idleFor(end, "another screen");
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        // The condition is checked before any idling, so one that is already true returns at once.
        while (!condition.call()) {
            idleFor(end, what);
        }
    }

    private static void idleFor(long end, String what) {
        // Runs whatever is already posted to the main looper; the deadline is checked after, so
        // one last idle happens even past it.
        shadowOf(Looper.getMainLooper()).idle();
        if (System.nanoTime() > end) {
            fail("waited in vain for " + what);
        }
        try {
            // The pause lets worker threads post their results before the next idle.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Holds every AsyncTask's background step in the list until the test runs it. */
    public static List<Runnable> holdAsyncTasks() {
        List<Runnable> held = new ArrayList<>();
        // Any AsyncTask executed after this goes into the list instead of running; running an
        // entry performs its background step on the caller's thread.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** A press on a button whose touch listener acts on release. */
    public static void press(View view) {
        // (1, 1) lies inside any view at least 2 px wide and high.
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
    }

    /** A finger drag through the points (x0, y0, x1, y1, ...): down at the first, up at the last. */
    public static void drag(View view, float... points) {
        // points needs an even count of at least two. With (10, 10, 50, 50) the view gets down at
        // (10, 10), a move to (50, 50) and up at (50, 50).
        touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
        }
        touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y are relative to the view, as the event goes to it directly.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

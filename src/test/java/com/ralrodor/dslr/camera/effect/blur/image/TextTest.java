/*
 * Robolectric tests of the text screen, MyTextActivity, as reached from BgActivity. The first test
 * drives the whole round trip. It opens the text screen from the background editor, types, and
 * picks a text colour, a shadow colour and offset, and a font. It then checks the cropped bitmap
 * left in a static field and that the editor draws it centred over its picture. The second test
 * checks that Done with no text only shows a toast. Static fields of the activities carry input
 * and output between screens, so the test sets them before building any screen.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralrodor.dslr.camera.effect.blur.image.activity.BgActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CroppingActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MainActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyTextActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextTest {

    @Before
    public void setUp() {
        TestSupport.prepareDevice();
    }

    /**
     * Runs the work already posted to the main looper, such as layout after a tab switch.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item at the position of a tab's colour list once the worker has filled it. */
    private static void pick(Activity activity, int listId, int position) throws Exception {
        // The list is filled off the main thread, and a holder exists only once its item is bound
        // and laid out, so it is polled.
        TestSupport.waitUntil("the colour list", () -> {
            RecyclerView list = activity.findViewById(listId);
            return list != null && list.findViewHolderForAdapterPosition(position) != null;
        });
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv).performClick();
    }

    /** Pixels at least half opaque whose colour is near the given one (shadows have soft edges). */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Each channel must be within 7 of the colour, and a pixel below alpha 128, such
                // as a soft shadow edge, is skipped. For example, a pixel 5 off in red counts, one
                // 8 off does not.
                if (Color.alpha(p) >= 128 && Math.abs(Color.red(p) - Color.red(color)) < 8
                        && Math.abs(Color.green(p) - Color.green(color)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 8) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Bounds are inclusive; it answers true at the first pixel with any alpha at all.
     */
    private static boolean opaqueIn(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void styledTextComesBackCroppedAndIsLaidCentredOverThePicture() throws Exception {
        LauncherActivity.galleryPosition = 1;
        CroppingActivity.sourceBitmap = TestSupport.codedPhoto(300, 300);
        // The 300 x 300 size is what the centring check below assumes.
        MainActivity.resultBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        BgActivity bg = Robolectric.buildActivity(BgActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BgActivity.class)).setup().get();
        // Cleared first, so the assertion after the click proves the click set it.
        ImageEffects.resetShadowOffset = false;
        bg.findViewById(R.id.text).performClick();
        assertTrue(ImageEffects.resetShadowOffset);
        // The same intent later builds MyTextActivity and hands its result back.
        ShadowActivity.IntentForResult request = shadowOf(bg).getNextStartedActivityForResult();
        assertEquals(MyTextActivity.class.getName(), request.intent.getComponent().getClassName());

        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class, request.intent).setup().get();
        idle();
        TextView preview = text.findViewById(R.id.preview_text);
        ((EditText) text.findViewById(R.id.text_enter)).setText("Hi");
        // The preview pads the typed text with one space on each side.
        assertEquals(" Hi ", preview.getText().toString());
        // Position 5 of the text colours is expected to be meterial4, and position 9 of the shadow
        // colours meterial9.
        pick(text, R.id.color_recyler, 5);
        int indigo = text.getColor(R.color.meterial4);
        assertEquals(indigo, preview.getCurrentTextColor());

        TabLayout tabs = text.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Idled so the selected tab's content is in place before its views are looked up.
        idle();
        ((SeekBar) text.findViewById(R.id.shadow_Seekbar)).setProgress(30);
        pick(text, R.id.shadow_recyler, 9);
        int green = text.getColor(R.color.meterial9);
        assertEquals(green, preview.getShadowColor());
        // A seek-bar progress of 30 is expected to give a 6 px horizontal shadow offset.
        assertEquals(6f, preview.getShadowDx(), 0f);

        tabs.getTabAt(2).select();
        idle();
        GridView fonts = text.findViewById(R.id.listview);
        Typeface before = preview.getTypeface();
        // Needs the grid laid out, as getChildAt only returns children already present; 3 is
        // passed as both position and id.
        fonts.performItemClick(fonts.getChildAt(3), 3, 3);
        // Only a change of typeface is checked, not which font was chosen.
        assertFalse(before.equals(preview.getTypeface()));

        text.findViewById(R.id.done).performClick();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Bitmap result = MyTextActivity.resultBitmap;
        assertNotNull(result);
        // w and h are the indices of the last column and row.
        int w = result.getWidth() - 1, h = result.getHeight() - 1;
        // Each border row and column holds some drawn pixel, so the bitmap is cut tight around the
        // text and its shadow.
        assertTrue(opaqueIn(result, 0, 0, w, 0) && opaqueIn(result, 0, h, w, h)
                && opaqueIn(result, 0, 0, 0, h) && opaqueIn(result, w, 0, w, h));
        assertTrue(count(result, indigo) > 20);
        assertTrue(count(result, green) > 20);
        assertTrue(w < preview.getWidth() && h < preview.getHeight());

        // Result data is null; the bitmap itself stays in the static field.
        shadowOf(bg).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        Bitmap picture = ((BitmapDrawable) ((ImageView) bg.findViewById(R.id.bg_picture)).getDrawable()).getBitmap();
        // For example, a 101 px wide result gives (300 - 101) / 2 = 99.5, rounded to a left of
        // 100.
        int left = Math.round((300 - result.getWidth()) / 2f), top = Math.round((300 - result.getHeight()) / 2f);
        for (int y = 0; y <= h; y++) {
            for (int x = 0; x <= w; x++) {
                // Only exactly indigo pixels are compared, so blended edges of the text do not
                // count.
                if (result.getPixel(x, y) == indigo) {
                    assertEquals(indigo, picture.getPixel(left + x, top + y));
                }
            }
        }
    }

    @Test
    public void doneWithNothingTypedOnlyAsksForText() {
        MyTextActivity text = Robolectric.buildActivity(MyTextActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTextActivity.class)).setup().get();
        idle();
        text.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // Text typed and then all deleted leaves nothing to return either.
        EditText input = text.findViewById(R.id.text_enter);
        input.setText("Hi");
        input.setText("");
        // Cleared so the next check sees a new toast, not the one from the first press.
        ShadowToast.reset();
        text.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        // With no text, Done leaves the screen open.
        assertFalse(text.isFinishing());
    }
}

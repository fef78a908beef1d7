/*
 * Checks that the app's launcher intent resolves to LauncherActivity and that the home screen it
 * opens shows all seven feature buttons.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIntentOpensTheHomeScreenWithItsSevenButtons() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        // This resolution goes through the manifest, so it fails if the launcher entry points
        // anywhere else.
        assertEquals(LauncherActivity.class.getName(), info.activityInfo.name);

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        int[] buttons = {R.id.bgblur, R.id.touchblur, R.id.circlefocus, R.id.shapesblur,
                R.id.creations, R.id.moreappas, R.id.rateus};
        for (int id : buttons) {
            View button = home.findViewById(id);
            assertNotNull(button);
            assertEquals(View.VISIBLE, button.getVisibility());
            // isShown also requires every parent to be visible and the view to be attached, which
            // VISIBLE alone does not prove.
            assertEquals(true, button.isShown());
        }
    }
}

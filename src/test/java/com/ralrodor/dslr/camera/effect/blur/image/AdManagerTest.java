/*
 * Checks two parts of the ad flow under Robolectric: the interstitial gate in AdManager, and the
 * animated ring of the loading dialog. The first test puts a LoadedAd into AdManager's static
 * bgWallAd slot by reflection. It then calls showInterstitial three times, checking the show count
 * and the thread that ran each completion, and moves the main looper's clock past the cooldown
 * before the third call. AdManager keeps static state, so tearDown resets it after every test.
 */
package com.ralrodor.dslr.camera.effect.blur.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.ralrodor.dslr.camera.effect.blur.image.activity.TouchBlurActivity;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;
import com.ralrodor.dslr.camera.effect.blur.image.loading.PulseRingDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** A loaded interstitial: showing it closes it at once, as a user would. */
    static class LoadedAd extends InterstitialAd {
        /**
         * Counts show() calls, which is how the test tells a shown ad from a gated call.
         */
        int shown;
        /**
         * Holds the listener AdManager registers; show() calls it straight back, so a show before
         * setAdListener would throw NullPointerException.
         */
        private AdListener listener;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return true;
        }

        @Override
        public void show() {
            shown++;
            // Closing inside show() runs the close callback on the calling thread, which is why
            // the first completion is expected on the test thread.
            listener.onAdClosed();
        }
    }

    @After
    public void tearDown() {
        AdManager.reset();
    }

    @Test
    public void interstitialShowsFirstThenOnlyAfterTheSixtySecondCooldown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.loadAds(context);
        // Reset after loadAds, so the test's own ad goes into cleared state.
        AdManager.reset();
        LoadedAd ad = new LoadedAd(context);
        // The field is static, so set takes null as its target; setAccessible opens the non-public
        // field.
        Field slot = AdManager.class.getDeclaredField("bgWallAd");
        slot.setAccessible(true);
        slot.set(null, ad);
        // The callback may run on another thread, so every access to this list takes its lock.
        final List<Thread> completions = new ArrayList<Thread>();
        AdManager.OnCompleteListener listener = new AdManager.OnCompleteListener() {
            @Override
            public void onComplete() {
                synchronized (completions) {
                    completions.add(Thread.currentThread());
                }
            }
        };

        AdManager.showInterstitial(context, listener, 0);
        assertEquals(1, ad.shown);
        assertSame(Thread.currentThread(), completions.get(0));

        // Within the cooldown there is no second show, but the listener still fires from another
        // thread, so the test has to poll for it.
        AdManager.showInterstitial(context, listener, 0);
        TestSupport.waitUntil("the listener of the gated show", () -> {
            synchronized (completions) {
                return completions.size() == 2;
            }
        });
        assertEquals(1, ad.shown);
        assertNotSame(Thread.currentThread(), completions.get(1));

        // 61 s of fake main-looper time, one more than the 60 s cooldown, lets the third call show
        // the ad again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        AdManager.showInterstitial(context, listener, 0);
        assertEquals(2, ad.shown);
        assertEquals(3, completions.size());
    }

    @Test
    public void loadingDialogRunsItsRingOnlyWhileShown() {
        TouchBlurActivity host = Robolectric.buildActivity(TouchBlurActivity.class).setup().get();
        // Frames only as the clock is moved: Robolectric cuts the ring's endless repeat to one, and
        // a plain idle would run frames until that one repeat (2 s) is over.
        ShadowChoreographer.setPaused(true);
        // A new drawable starts idle; only being on screen starts it.
        assertFalse(new PulseRingDrawable().isRunning());
        LoadingDialog loader = new LoadingDialog(host).show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(loader.isShowing());
        ImageView ring = ShadowDialog.getLatestDialog().findViewById(R.id.loading_ring);
        PulseRingDrawable drawable = (PulseRingDrawable) ring.getDrawable();
        assertTrue(drawable.isRunning());

        // Once the dialog is dismissed, the same drawable must report stopped, so the ring stops
        // animating when it is off screen.
        loader.dismiss();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(loader.isShowing());
        assertFalse(drawable.isRunning());
    }
}

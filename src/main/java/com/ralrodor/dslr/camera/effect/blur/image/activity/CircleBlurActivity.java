/*
 * Shows a screen with two blur-option buttons and a native install ad, and opens the recent-photo
 * gallery with a position value once permissions are handled. onCreate shows the most recently
 * cached native ad if one exists. Otherwise it loads a new ad when the network is connected, or
 * hides the ad area when offline. Each button tints itself while pressed and, on release, stores
 * its value in the shared static LauncherActivity.galleryPosition before asking AdHelper to check
 * permissions. The gallery is opened either from that check's completion callback or from
 * onRequestPermissionsResult, and both read the same static field.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.RecentGalleryActivity;
import com.ralrodor.dslr.camera.effect.blur.image.helper.AdHelper;
import com.ralrodor.dslr.camera.effect.blur.image.ads.NetworkUtils;

public class CircleBlurActivity extends Activity {
    private ImageButton circleButton, gradientButton;
    /**
     * Ad being displayed, taken either from AdManager's shared list or from the one loadNativeAd
     * returns.
     */
    private NativeAppInstallAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circleblurlay);
        gradientButton = (ImageButton) findViewById(R.id.gradientblur);
        circleButton = (ImageButton) findViewById(R.id.circleblur);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        FrameLayout adPlaceholder = findViewById(R.id.popup_adplaceholder);
        TextView loadingText = findViewById(R.id.loading);
        RelativeLayout adLay = findViewById(R.id.ad_lay);

        AdManager adManager = AdManager.getInstance();

        // Picks the last entry of the shared list, so with three cached ads the one at index 2 is
        // shown.
        if (AdManager.nativeAds != null && AdManager.nativeAds.size() > 0) {
            nativeAd = AdManager.nativeAds.get(AdManager.nativeAds.size() - 1);
        }
        if (nativeAd != null) {
            if (adLay.getVisibility() == View.GONE) {
                adLay.setVisibility(View.VISIBLE);
            }
            adManager.showNativeAd(CircleBlurActivity.this.getApplicationContext(), adPlaceholder, loadingText, nativeAd);
        } else {
            // Reached only when no cached ad exists, so a fresh ad is requested into the
            // placeholder while the loading text is shown.
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                if (adLay.getVisibility() == View.GONE) {
                    adLay.setVisibility(View.VISIBLE);
                }
                nativeAd = adManager.loadNativeAd(getApplicationContext(), adPlaceholder, loadingText);
            } else {
                // With no cached ad and no connection, the whole ad layout is hidden rather than
                // left empty.
                adLay.setVisibility(View.GONE);
            }
        }

        circleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressed-state feedback; the tint stays until the gesture ends in an up
                        // or cancel event.
                        circleButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Stored in a static field rather than only passed along, so
                        // onRequestPermissionsResult can open the gallery with the same value
                        // after a permission dialog.
                        LauncherActivity.galleryPosition = 4;
                        AdHelper.checkPermissions(CircleBlurActivity.this, new AdHelper.AdCompletionCallback() {
                            @Override
                            public void onComplete() {
                                openGallery(LauncherActivity.galleryPosition);
                            }
                        });
                        // falls through to remove the pressed tint
                    case MotionEvent.ACTION_CANCEL:
                        // Runs for both release and cancel, so a gesture dragged off or
                        // interrupted still loses its tint.
                        circleButton.getDrawable().clearColorFilter();

                        circleButton.invalidate();
                        break;

                }
                // Consuming every event keeps the later up and cancel events coming to this
                // listener.
                return true;
            }
        });


        gradientButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        gradientButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Same flow as the circle button, but it stores 5 instead of 4.
                        LauncherActivity.galleryPosition = 5;
                        AdHelper.checkPermissions(CircleBlurActivity.this, new AdHelper.AdCompletionCallback() {
                            @Override
                            public void onComplete() {
                                openGallery(LauncherActivity.galleryPosition);

                            }
                        });
                        // falls through to remove the pressed tint
                    case MotionEvent.ACTION_CANCEL:
                        gradientButton.getDrawable().clearColorFilter();
                        gradientButton.invalidate();
                        break;

                }
                return true;
            }
        });
    }

    /**
     * Passes the value as the "pos" extra to RecentGalleryActivity and reuses the zoom transition
     * used on entry.
     */
    private void openGallery(int galleryPosition) {
        Intent galleryIntent = new Intent(getApplicationContext(), RecentGalleryActivity.class);
        galleryIntent.putExtra("pos", galleryPosition);
        startActivity(galleryIntent);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The gallery opens here only through the granted listener, using whatever position the
        // last button release saved.
        AdHelper.handlePermissionsResult(this, requestCode, permissions, grantResults, new AdHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                openGallery(LauncherActivity.galleryPosition);
            }
        });
    }
}

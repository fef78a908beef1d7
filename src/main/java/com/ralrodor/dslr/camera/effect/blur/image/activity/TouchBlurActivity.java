/*
 * Shows a screen with two buttons that each open the gallery picker in a different mode, with a
 * native ad shown when one is cached or can be loaded. Pressing a button darkens its icon.
 * Releasing it stores the mode (2 for the erase button, 3 for the create button) in
 * LauncherActivity.galleryPosition and then asks AdHelper to check permissions. Both the AdHelper
 * completion callback and the permission-result path open RecentGalleryActivity with that stored
 * mode, so it is kept in a static field that outlives the touch handler.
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

public class TouchBlurActivity extends Activity {

    private ImageButton eraseButton, createButton;

    private NativeAppInstallAd nativeAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchblurlay);

        eraseButton = (ImageButton) findViewById(R.id.eraseblur);
        createButton = (ImageButton) findViewById(R.id.createblur);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.popup_adplaceholder);
        final TextView mTvLoading = (TextView) findViewById(R.id.loading);

        RelativeLayout ad_relative = (RelativeLayout) findViewById(R.id.ad_lay);

        AdManager adManager = AdManager.getInstance();
        // Reuses a cached ad, taking the last element of AdManager.nativeAds.
        if (AdManager.nativeAds != null && AdManager.nativeAds.size() > 0) {
            nativeAd = AdManager.nativeAds.get(AdManager.nativeAds.size() - 1);
        }

        if (nativeAd != null) {
            if (ad_relative.getVisibility() == View.GONE) {
                ad_relative.setVisibility(View.VISIBLE);
            }
            adManager.showNativeAd(TouchBlurActivity.this.getApplicationContext(), frameLayout, mTvLoading, nativeAd);

        } else {

            // When no ad is cached, a new one is requested only when the device is online; when
            // offline, the ad container is hidden entirely.
            if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
                if (ad_relative.getVisibility() == View.GONE) {
                    ad_relative.setVisibility(View.VISIBLE);
                }
                nativeAd = adManager.loadNativeAd(getApplicationContext(), frameLayout, mTvLoading);

            } else {
                ad_relative.setVisibility(View.GONE);
            }
        }

        eraseButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Tints the icon as press feedback while the finger is down, and returning
                        // true lets this listener receive the rest of the gesture.
                        eraseButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {

                        // This mode value is later sent to the gallery as the "pos" extra, and it
                        // is stored statically so onRequestPermissionsResult can read it after the
                        // permission prompt.
                        LauncherActivity.galleryPosition = 2;
                        AdHelper.checkPermissions(TouchBlurActivity.this, new AdHelper.AdCompletionCallback() {
                            @Override
                            public void onComplete() {
                                openGallery(LauncherActivity.galleryPosition);
                            }
                        });
                    }
                    // The ACTION_UP case has no return, so it falls into this case and the tint is
                    // cleared on release as well as on cancel.
                    case MotionEvent.ACTION_CANCEL: {
                        eraseButton.getDrawable().clearColorFilter();
                        eraseButton.invalidate();
                        return true;
                    }
                }
                return true;
            }
        });

        createButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        createButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {

                        // Follows the same flow as the erase button, but with mode 3.
                        LauncherActivity.galleryPosition = 3;
                        AdHelper.checkPermissions(TouchBlurActivity.this, new AdHelper.AdCompletionCallback() {
                            @Override
                            public void onComplete() {
                                openGallery(LauncherActivity.galleryPosition);
                            }
                        });

                    }

                    case MotionEvent.ACTION_CANCEL: {
                        createButton.getDrawable().clearColorFilter();
                        createButton.invalidate();
                        return true;
                    }

                }
                return true;
            }
        });
    }

    private void openGallery(int galleryPosition) {
        Intent photoPickerIntent = new Intent(getApplicationContext(),
                RecentGalleryActivity.class);
        // The mode travels under the "pos" key.
        photoPickerIntent.putExtra("pos", galleryPosition);
        startActivity(photoPickerIntent);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to AdHelper, which calls back when access is granted; the gallery then
        // opens with the mode saved before the prompt.
        AdHelper.handlePermissionsResult(this, requestCode, permissions, grantResults, new AdHelper.OnPermissionGrantedListener() {
            @Override
            public void onPermissionGranted() {
                openGallery(LauncherActivity.galleryPosition);
            }
        });
    }
}

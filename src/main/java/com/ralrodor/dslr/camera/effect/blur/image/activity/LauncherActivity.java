/*
 * Serves as the app's home menu: seven image buttons lead to blur editors, a photo gallery picker,
 * the user's saved creations, a store page and a rating page, while a tappable native-ad popup
 * sits over the layout. onCreate starts the ad helpers, gives each button a touch listener that
 * tints it on press and acts on release, and then builds the popup. The gallery and creations
 * actions pass through a permission check first, and pendingAction and the static galleryPosition
 * record which action to resume once onRequestPermissionsResult reports a grant. The popup moves
 * between a pulsing button, an expanded container that shows the loaded native ad, and a reset
 * that hides the container and fetches a new ad. A back press either closes the popup or opens an
 * exit screen, and that screen's OK result finishes this activity.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.exitpage.ExitActivity;
import com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery.RecentGalleryActivity;
import com.ralrodor.dslr.camera.effect.blur.image.helper.AdHelper;
import com.ralrodor.dslr.camera.effect.blur.image.ads.NetworkUtils;

public class LauncherActivity extends AppCompatActivity implements AdManager.AdPopupListener {

	private ImageButton bgBlurButton, touchBlurButton, shapesBlurButton,
			moreAppsButton, rateUsButton, creationsButton, circleFocusButton;

	/**
	 * Set before each permission check to 1 for the gallery or 2 for creations, so
	 * onRequestPermissionsResult knows which screen to open after a grant; any other value opens
	 * nothing.
	 */
	public int pendingAction;
	private LinearLayout totalLayout;
	private NativeAppInstallAd nativeAd;
	/**
	 * True while the ad container is expanded, which stops a second click on the popup button from
	 * showing the ad again; the back key and resetPopup clear it.
	 */
	private boolean popupShown = false;
	FrameLayout adPlaceholder;
	RelativeLayout popupContainer;
	ImageView popUpImage;
	Animation adScaleAnimation;
	private TextView adHint;
	private LinearLayout popupButton;
	/**
	 * Static gallery tab index sent as the "pos" extra; the background-blur button sets 1 and the
	 * shapes button sets 6, and being static it outlives any single instance of this activity.
	 */
	public static int galleryPosition=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdHelper.setup(this, getString(R.string.app_name));
		AdManager.init();
		AdManager.loadAds(this);
		setContentView(R.layout.launcher);
		totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
		bgBlurButton = (ImageButton) findViewById(R.id.bgblur);
		touchBlurButton = (ImageButton) findViewById(R.id.touchblur);
		circleFocusButton = (ImageButton) findViewById(R.id.circlefocus);
		shapesBlurButton = (ImageButton) findViewById(R.id.shapesblur);
		creationsButton = (ImageButton) findViewById(R.id.creations);
		moreAppsButton = (ImageButton) findViewById(R.id.moreappas);
		rateUsButton = (ImageButton) findViewById(R.id.rateus);
		
		// Buttons are darkened while pressed and restored on release or cancel
		bgBlurButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							// Returning true on ACTION_DOWN claims the gesture so the later UP or
							// CANCEL reaches this listener; the ARGB value is translucent black,
							// drawn over the icon with SRC_ATOP so only its opaque pixels darken.
							bgBlurButton.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
						}
						return true;
					case MotionEvent.ACTION_CANCEL: {
						bgBlurButton.getDrawable().clearColorFilter();
						bgBlurButton.invalidate();
					}
					break;
					case MotionEvent.ACTION_UP: {
						// Both fields are set before the check so that, if it ends in a system
						// permission request, onRequestPermissionsResult can reopen the gallery on
						// tab 1.
						galleryPosition=1;
						pendingAction = 1;
						AdHelper.checkPermissions(LauncherActivity.this,new AdHelper.AdCompletionCallback() {
													@Override
													public void onComplete() {
														// Reads the static field when the callback runs, not
														// when it was created, so it opens whichever tab was
														// chosen last.
														openGallery(galleryPosition);
													}
												});
						// The tint is cleared as soon as the check starts, not when it completes,
						// so the icon looks released even while a permission dialog is pending.
						bgBlurButton.getDrawable().clearColorFilter();
						bgBlurButton.invalidate();

					}
						return true;
				}
				return true;
			}

		});
		touchBlurButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							touchBlurButton.getDrawable().setColorFilter(
									0x77000000, PorterDuff.Mode.SRC_ATOP);
						} return true;
					case MotionEvent.ACTION_CANCEL: {
						touchBlurButton.getDrawable().clearColorFilter();
						touchBlurButton.invalidate();
					}
					break;
					case MotionEvent.ACTION_UP: {
						// Touch blur opens directly with no permission check, so pendingAction is
						// left unchanged.
						Intent intent = new Intent(getApplicationContext(), TouchBlurActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						touchBlurButton.getDrawable().clearColorFilter();
						touchBlurButton.invalidate();
					}
					return true;
				}
				return true;
			}

		});
		circleFocusButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							circleFocusButton.getDrawable().setColorFilter(
									0x77000000, PorterDuff.Mode.SRC_ATOP);
						}
						return true;
					case MotionEvent.ACTION_CANCEL: {
						circleFocusButton.getDrawable().clearColorFilter();
						circleFocusButton.invalidate();
					}
					break;
					case MotionEvent.ACTION_UP: {
						// Same direct launch as touch blur, with the same zoom transition.
						Intent intent = new Intent(getApplicationContext(), CircleBlurActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						circleFocusButton.getDrawable().clearColorFilter();
						circleFocusButton.invalidate();
					}
					return true;

				}
				return true;
			}

		});
		shapesBlurButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							shapesBlurButton.getDrawable().setColorFilter(
									0x77000000, PorterDuff.Mode.SRC_ATOP);
						}
						return true;
					case MotionEvent.ACTION_CANCEL: {
						shapesBlurButton.getDrawable().clearColorFilter();
						shapesBlurButton.invalidate();
					}
						return true;
					case MotionEvent.ACTION_UP: {
						// Shapes reuse the gallery flow, with tab 6 in place of 1.
						galleryPosition=6;
						pendingAction = 1;
						AdHelper.checkPermissions(LauncherActivity.this,new AdHelper.AdCompletionCallback() {
													@Override
													public void onComplete() {
														openGallery(galleryPosition);
													}
												});
					shapesBlurButton.getDrawable().clearColorFilter();
						shapesBlurButton.invalidate();

					}
						return true;
				}
				return true;
			}

		});
		moreAppsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							moreAppsButton.getDrawable().setColorFilter(
									0x77000000, PorterDuff.Mode.SRC_ATOP);
						}
						return true;
					case MotionEvent.ACTION_CANCEL: {

						moreAppsButton.getDrawable().clearColorFilter();
						moreAppsButton.invalidate();
					}
					break;
					case MotionEvent.ACTION_UP: {
						// Opens the developer's store page in whatever app handles ACTION_VIEW for
						// this URI.
						Uri uri = Uri .parse("https://play.google.com/store/apps/developer?id=Tri%20Core&hl=en");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						moreAppsButton.getDrawable().clearColorFilter();
						moreAppsButton.invalidate();
					}
					return true;
				}
				return true;
			}

		});
		rateUsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {

							rateUsButton.getDrawable().setColorFilter(0x77000000,
									PorterDuff.Mode.SRC_ATOP);

						}
						return true;
					case MotionEvent.ACTION_CANCEL: {

						rateUsButton.getDrawable().clearColorFilter();
						rateUsButton.invalidate();
					}
						return true;
					case MotionEvent.ACTION_UP: {

						// The transition is applied after rateApp returns, so it animates the
						// switch into the app that opens the store listing.
						rateApp();
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
						rateUsButton.getDrawable().clearColorFilter();
						rateUsButton.invalidate();
					}
						return true;

				}
				return true;
			}

		});
		creationsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
							creationsButton.getDrawable().setColorFilter(
									0x77000000, PorterDuff.Mode.SRC_ATOP);
						}
						return true;
					case MotionEvent.ACTION_CANCEL: {

						creationsButton.getDrawable().clearColorFilter();
						creationsButton.invalidate();
					}
					break;
					case MotionEvent.ACTION_UP: {
						// A value of 2 tells onRequestPermissionsResult to resume by calling
						// openMyCreations.
						pendingAction = 2;
						AdHelper.checkPermissions(LauncherActivity.this,new AdHelper.AdCompletionCallback() {
													@Override
													public void onComplete() {
														openMyCreations();
													}
												});
						creationsButton.getDrawable().clearColorFilter();
						creationsButton.invalidate();
					}
					return true;

				}
				return true;
			}

		});

		setupPopup();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtils.isNetworkConnected(getApplicationContext())) {
			// Preloads ad slots 1 to 3 each time the screen comes back into view, but only while a
			// network connection is reported.
			AdManager.getInstance().preloadAd(getApplicationContext(), 1);
			AdManager.getInstance().preloadAd(getApplicationContext(), 2);
			AdManager.getInstance().preloadAd(getApplicationContext(), 3);
		}

	}

	/**
	 * Sends a view intent for this package's own store listing.
	 */
	private void rateApp() {
		Uri uri = Uri .parse("https://play.google.com/store/apps/details?id=com.ralrodor.dslr.camera.effect.blur.image&hl=en");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent); 
	}
	private void openMyCreations() {

		// The creations screen starts only from the interstitial's completion listener, so it
		// opens after the ad flow ends; the value 4 is passed to AdManager unchanged.
		AdManager.showInterstitial(LauncherActivity.this,
							new AdManager.OnCompleteListener() {
		@Override
		public void onComplete() {
			Intent intent = new Intent(LauncherActivity.this,
					MyCreationsActivity.class);
			LauncherActivity.this.startActivity(intent);
		}

	},4);

		// This transition runs right after the interstitial call, before the listener has started
		// MyCreationsActivity.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

	}

	private void openGallery(int position) {
// The tab index is sent under the "pos" key.
Intent intent = new Intent(getApplicationContext(),RecentGalleryActivity.class); 
intent.putExtra("pos", position);
startActivity(intent);
overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Resumes the action recorded in pendingAction only once AdHelper reports the permission
		// as granted; 1 reopens the gallery at the current galleryPosition, and 2 goes through
		// openMyCreations and its interstitial.
		AdHelper.handlePermissionsResult(this, requestCode, permissions,grantResults,
				new AdHelper.OnPermissionGrantedListener() {
					@Override
					public void onPermissionGranted() {

						if (pendingAction == 1) {
										openGallery(galleryPosition);

						} else if (pendingAction == 2) {
							openMyCreations();
						}

					}
				});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The exit screen returns RESULT_OK when the user confirms leaving
		if (requestCode == 40 && resultCode == RESULT_OK) {
			// Request code 40 pairs with the one sent in onBackPressed, so only a confirmed exit
			// closes the launcher.
			finish();
		}
	}
	@Override
	public void onBackPressed() 
	{
		// Back never finishes this activity directly; the exit screen decides, and its answer
		// comes back through onActivityResult.
		startActivityForResult(new Intent(this,ExitActivity.class), 40);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears AdManager's shared state when this screen is destroyed, pairing with the init
		// call in onCreate.
		AdManager.reset();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled here; repeats and all other keys
		// return false and are left unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (popupContainer != null
					&& popupContainer.getVisibility() == View.VISIBLE) {
				// Closing the popup requests a fresh native ad, empties the placeholder and brings
				// the main layout back; returning false without calling super keeps this press
				// from going on to the default back handling.
				loadNativeAd();
				adPlaceholder.removeAllViews();
				popupContainer.setVisibility(View.GONE);
				totalLayout.setVisibility(View.VISIBLE);
				popupShown = false;
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void setupPopup() {

		popupButton = (LinearLayout) findViewById(R.id.popupButton);
		adPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		popupContainer = (RelativeLayout) findViewById(R.id.layoutContainer);
		adScaleAnimation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.ad_scale);
		popUpImage = (ImageView) findViewById(R.id.popUpImageView);
		adHint = (TextView) findViewById(R.id.ad_hint);
		final AdManager adManager = AdManager.getInstance();
		// The container starts INVISIBLE, so it still takes up layout space, while later hides use
		// GONE.
		popupContainer.setVisibility(View.INVISIBLE);
		totalLayout.setVisibility(View.VISIBLE);
		popupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while the popup is already open; the button is also hidden and disabled
				// here until loadNativeAd enables it again.
				if (popupShown == false) {
					adScaleAnimation.cancel();
					adScaleAnimation.reset();
					popupButton.clearAnimation();
					popupButton.setVisibility(View.INVISIBLE);
					popupButton.setEnabled(false);
					popupContainer.setVisibility(View.VISIBLE);
					totalLayout.setVisibility(View.GONE);
					popupShown = true;
					if (popupContainer.getVisibility() == View.VISIBLE) {
						// nativeAd holds the last ad delivered by loadNativeAd and is null if none
						// has arrived yet.
						adManager.showNativeAd(LauncherActivity.this,
								adPlaceholder, nativeAd);
					} else {
						totalLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// With infinite repeats the pulse runs until clearAnimation or cancel stops it.
		adScaleAnimation.setRepeatCount(Animation.INFINITE);
		loadNativeAd();
	}

	/**
	 * Returns null when the ad has no icon or the icon has no drawable; otherwise it expects a
	 * BitmapDrawable and returns its bitmap.
	 */
	private Bitmap getAdBitmap(NativeAppInstallAd nativeAppInstallAd) {
		NativeAd.Image icon = nativeAppInstallAd.getIcon();
		if (icon == null) {
			return null;
		}
		Drawable iconDrawable = icon.getDrawable();
		if (iconDrawable == null) {
			return null;
		}
		return ((BitmapDrawable) iconDrawable).getBitmap();
	}

	private void loadNativeAd() {
		// Each call builds a new loader for app-install ads only, using the ad unit id from
		// resources; the listener runs when an ad is delivered.
		AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(),
				getString(R.string.main_native_thumb_id));

		builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				Bitmap adBitmap = getAdBitmap(ad);
				// With an icon the button shows it along with the hint and the pulse; without one
				// it falls back to the bundled ad drawable, which is cast to AnimationDrawable and
				// started as a frame animation.
				if (adBitmap != null) {
					popUpImage.setImageBitmap(adBitmap);
					adHint.setVisibility(View.VISIBLE);
					popupButton.startAnimation(adScaleAnimation);
				} else {
					popUpImage.setImageResource(R.drawable.ad);
					popupButton.clearAnimation();
					adHint.setVisibility(View.GONE);
					AnimationDrawable frameAnimation = (AnimationDrawable) popUpImage
							.getDrawable();
					frameAnimation.start();
				}
				// The ad is kept for the next popup click, and the button is shown and enabled
				// only now, after an ad exists.
				nativeAd = ad;
				popupButton.setVisibility(View.VISIBLE);
				popupButton.setEnabled(true);
			}
		}).build().loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void resetPopup() {
		adPlaceholder.removeAllViews();
		popupContainer.setVisibility(View.GONE);
		totalLayout.setVisibility(View.VISIBLE);
		popupShown = false;
		loadNativeAd();
	}
}

/*
 * Keeps five interstitial ad slots and a list of native app-install ads as static state, and
 * decides when an interstitial may be shown. loadAds must run first: it builds the 60-second
 * cooldown timer and one request per slot, then starts loading each interstitial. showInterstitial
 * picks a slot by key and shows it if it is loaded and the cooldown rule allows it. It reloads the
 * slot after the ad closes, and in each fallback branch that has a listener it still calls
 * onComplete. loadNativeAd requests native ads into nativeAds and can place one's icon in a frame,
 * and reset clears the cooldown state.
 */
package com.ralrodor.dslr.camera.effect.blur.image.ads;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ralrodor.dslr.camera.effect.blur.image.R;

import java.util.ArrayList;

public class AdManager {

	/**
	 * Number of interstitials closed since start or the last reset; together with cooldownDone it
	 * decides whether showInterstitial may show one.
	 */
	private static int shownCount;

	private static CountDownTimer cooldownTimer;
	/**
	 * Set false on each 50 ms tick of cooldownTimer and true when its 60 seconds end; it stays
	 * false until the timer first finishes.
	 */
	private static boolean cooldownDone;

	private static InterstitialAd bgWallAd;
	private static InterstitialAd touchWallAd;
	private static InterstitialAd fieldWallAd;
	private static InterstitialAd shapesWallAd;
	private static InterstitialAd creationWallAd;

	private static AdRequest bgRequest;
	private static AdRequest creationRequest;
	private static AdRequest fieldRequest;
	private static AdRequest shapesRequest;
	private static AdRequest touchRequest;

	/**
	 * Native ads loaded so far; the screens show the newest one.
	 */
	public static ArrayList<NativeAppInstallAd> nativeAds = new ArrayList<NativeAppInstallAd>();
	private static AdManager instance;

	public static interface OnCompleteListener {
		public void onComplete();
	}

	/**
	 * Implemented by the screen whose native-ad popup the close control shuts.
	 */
	public static interface AdPopupListener {
		public void resetPopup();
	}

	/**
	 * Creates the shared instance on the first call; later calls keep it.
	 */
	public static void init() {
		if (instance == null) {
			instance = new AdManager();
		}
	}

	public static AdManager getInstance() {
		init();
		return instance;
	}

	/**
	 * Requests a native ad ahead of time, so the next screen finds one in nativeAds.
	 */
	public void preloadAd(Context context, int slot) {
		// A null frame makes the load callback only append the ad to nativeAds.
		loadNativeAd(context, null, null);
	}

	/**
	 * Requests a native ad and shows it in the frame once it loads; returns the newest ad already
	 * loaded, or null.
	 */
	public NativeAppInstallAd loadNativeAd(final Context context, final FrameLayout frame, final TextView loadingText) {
		// The load is asynchronous: the listener runs later, appends the ad and, when a frame was
		// given, shows it; loadingText must then be non-null because showNativeAd hides it.
		new AdLoader.Builder(context, context.getString(R.string.main_native_thumb_id)).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
				nativeAds.add(ad);
				if (frame != null) {
					showNativeAd(context, frame, loadingText, ad);
				}
			}
		}).build().loadAd(new AdRequest.Builder().build());
		// The request above has not finished here, so this returns an ad from an earlier load, not
		// the one just requested; the first call returns null.
		return nativeAds.isEmpty() ? null : nativeAds.get(nativeAds.size() - 1);
	}

	/**
	 * Replaces the frame's contents with the ad's icon and hides the loading text; both views must
	 * be non-null.
	 */
	public void showNativeAd(Context context, FrameLayout frame, TextView loadingText, NativeAppInstallAd ad) {
		frame.removeAllViews();
		frame.addView(adImage(context, ad));
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * The home screen's popup: the ad with a close control that hands back to the activity.
	 */
	public void showNativeAd(final Activity activity, FrameLayout frame, NativeAppInstallAd ad) {
		frame.removeAllViews();
		// With a null ad the frame holds only the close button.
		if (ad != null) {
			frame.addView(adImage(activity, ad));
		}
		Button close = new Button(activity);
		close.setText("Close");
		// The activity must implement AdPopupListener, or the cast throws ClassCastException when
		// the button is clicked.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdPopupListener) activity).resetPopup();
			}
		});
		// The close button keeps its natural size and sits in the top end corner over the ad.
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	/**
	 * Uses only the ad's icon; when the ad has no icon the ImageView is returned empty.
	 */
	private static ImageView adImage(Context context, NativeAppInstallAd ad) {
		ImageView image = new ImageView(context);
		NativeAd.Image picture = ad.getIcon();
		if (picture != null) {
			image.setImageDrawable(picture.getDrawable());
		}
		return image;
	}

	/**
	 * Must run before showInterstitial can show anything: until then every slot is null, so each
	 * call falls through to the listener.
	 */
	public static void loadAds(final Context context) {
		
		// A 60-second cooldown ticking every 50 ms; it is built here but started only in
		// onAdClosed.
		cooldownTimer = new CountDownTimer(60000, 50) {
			public void onTick(long leftMillis) {
				AdManager.cooldownDone = false;
			}
			public void onFinish() {
				AdManager.cooldownDone = true;
			}
		};
		
		// Each slot gets its own request so the callbacks below can re-issue it with loadAd.
		bgRequest = new AdRequest.Builder()
			    .addTestDevice(context.getString(R.string.test_device)).build();
		
		creationRequest = new AdRequest.Builder()
			    .addTestDevice(context.getString(R.string.test_device)).build();

		fieldRequest = new AdRequest.Builder()
			    .addTestDevice(context.getString(R.string.test_device)).build();

		touchRequest = new AdRequest.Builder()
			    .addTestDevice(context.getString(R.string.test_device)).build();
		
		shapesRequest = new AdRequest.Builder()
	    .addTestDevice(context.getString(R.string.test_device)).build();

		// Each slot is loaded once here; later loads come from its listener callbacks after a
		// close or a failure.
		bgWallAd = new InterstitialAd(context);
		bgWallAd.setAdUnitId(context.getResources().getString(R.string.bg_wall_id));
		bgWallAd.loadAd(bgRequest);

		touchWallAd = new InterstitialAd(context);
		touchWallAd.setAdUnitId(context.getResources().getString(R.string.touch_wall_id));
		touchWallAd.loadAd(touchRequest);

		fieldWallAd = new InterstitialAd(context);
		fieldWallAd.setAdUnitId(context.getResources().getString(
				R.string.field_wall_id));
		fieldWallAd.loadAd(fieldRequest);

		shapesWallAd = new InterstitialAd(context);
		shapesWallAd.setAdUnitId(context.getResources().getString(
				R.string.shapes_wall_id));
		shapesWallAd.loadAd(shapesRequest);

		creationWallAd = new InterstitialAd(context);
		creationWallAd.setAdUnitId(context.getResources().getString(
				R.string.creation_wall_id));
		creationWallAd.loadAd(creationRequest);

	}

	/**
	 * Key 0 to 4 selects bgWallAd, touchWallAd, fieldWallAd, shapesWallAd or creationWallAd, in
	 * that order.
	 */
	public static void showInterstitial(final Context context, final OnCompleteListener listener, int key) {
		
		// Shows on the first try (count 0, cooldown not done) or once a show has happened and the
		// 60 s timer has finished. Example: the first ad closes, so shownCount becomes 1 and the
		// timer starts. Calls in the next 60 s see cooldownDone false with shownCount 1 and go to
		// the else branch. After onFinish, both parts of the second clause hold.
		if(!cooldownDone && shownCount == 0 || cooldownDone && shownCount > 0) {

			// A key outside 0 to 4 matches no branch, and then the listener is not called.
			if(key == 0) {
				if (bgWallAd != null && bgWallAd.isLoaded()) {
					// onAdClosed counts the show and restarts the cooldown. It re-requests only when
					// a network is up, then calls the listener. onAdFailedToLoad only re-requests,
					// and it does not call the listener.
					bgWallAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								bgWallAd.loadAd(bgRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							if (NetworkUtils.isNetworkConnected(context)) {
								bgWallAd.loadAd(bgRequest);
							}
						}
					});
					bgWallAd.show();
				} else {
					// Ad not ready: the listener runs on a new background thread rather than the
					// caller's thread, so UI work in it has to be posted to the main thread.
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			} else if(key == 1) {
				if (touchWallAd != null && touchWallAd.isLoaded()) {
					touchWallAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								touchWallAd.loadAd(touchRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							if (NetworkUtils.isNetworkConnected(context)) {
								touchWallAd.loadAd(touchRequest);
							}
						}
					});
					touchWallAd.show();
				} else {
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			} else if(key == 2) {
				if (fieldWallAd != null && fieldWallAd.isLoaded()) {
					fieldWallAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								fieldWallAd.loadAd(fieldRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							if (NetworkUtils.isNetworkConnected(context)) {
								fieldWallAd.loadAd(fieldRequest);
							}
						}
					});
					fieldWallAd.show();
				} else {
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			} else if(key == 3) {
				if (shapesWallAd != null && shapesWallAd.isLoaded()) {
					shapesWallAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								shapesWallAd.loadAd(shapesRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							if (NetworkUtils.isNetworkConnected(context)) {
								shapesWallAd.loadAd(shapesRequest);
							}
						}
					});
					shapesWallAd.show();
				} else {
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			} else if(key == 4) {
				if (creationWallAd != null && creationWallAd.isLoaded()) {
					creationWallAd.setAdListener(new AdListener() {
						@Override
						public void onAdClosed() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								creationWallAd.loadAd(creationRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void onAdFailedToLoad(int errorCode) {
							if (NetworkUtils.isNetworkConnected(context)) {
								creationWallAd.loadAd(creationRequest);
							}
						}
					});
					creationWallAd.show();
				} else {
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			}
			
		} else {
			// Cooldown still running: the ad is skipped and the listener runs on a new thread.
			if (listener != null)
				new Thread(new Runnable() {
					@Override
					public void run() {
						listener.onComplete();
					}
				}).start();
		}

	}
	/**
	 * Cancels the cooldown and zeroes the counter, so the next showInterstitial counts as a first
	 * show; the slots nulled here need loadAds again before they can show.
	 */
	public static void reset() {
		if (cooldownTimer != null)
			cooldownTimer.cancel();
		bgWallAd = null;
		creationWallAd = null;
		fieldWallAd = null;
		
		cooldownDone = false;
		AdManager.shownCount = 0;
	}

}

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

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.formats.b;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.g;
import com.ralrodor.dslr.camera.effect.blur.image.R;

import java.util.ArrayList;

public class AdManager {

	private static int shownCount;

	private static CountDownTimer cooldownTimer;
	private static boolean cooldownDone;

	private static g bgWallAd;
	private static g touchWallAd;
	private static g fieldWallAd;
	private static g shapesWallAd;
	private static g creationWallAd;

	private static AdRequest bgRequest;
	private static AdRequest creationRequest;
	private static AdRequest fieldRequest;
	private static AdRequest shapesRequest;
	private static AdRequest touchRequest;

	/**
	 * Native ads loaded so far; the screens show the newest one.
	 */
	public static ArrayList<j> nativeAds = new ArrayList<j>();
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
		loadNativeAd(context, null, null);
	}

	/**
	 * Requests a native ad and shows it in the frame once it loads; returns the newest ad already
	 * loaded, or null.
	 */
	public j loadNativeAd(final Context context, final FrameLayout frame, final TextView loadingText) {
		new b_2.a(context, context.getString(R.string.main_native_thumb_id)).a(new j.a() {
			@Override
			public void a(j ad) {
				nativeAds.add(ad);
				if (frame != null) {
					showNativeAd(context, frame, loadingText, ad);
				}
			}
		}).a().a(new AdRequest.Builder().build());
		return nativeAds.isEmpty() ? null : nativeAds.get(nativeAds.size() - 1);
	}

	public void showNativeAd(Context context, FrameLayout frame, TextView loadingText, j ad) {
		frame.removeAllViews();
		frame.addView(adImage(context, ad));
		loadingText.setVisibility(View.GONE);
	}

	/**
	 * The home screen's popup: the ad with a close control that hands back to the activity.
	 */
	public void showNativeAd(final Activity activity, FrameLayout frame, j ad) {
		frame.removeAllViews();
		if (ad != null) {
			frame.addView(adImage(activity, ad));
		}
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AdPopupListener) activity).resetPopup();
			}
		});
		frame.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
	}

	private static ImageView adImage(Context context, j ad) {
		ImageView image = new ImageView(context);
		b.b_2 picture = ad.d();
		if (picture != null) {
			image.setImageDrawable(picture.a());
		}
		return image;
	}

	public static void loadAds(final Context context) {
		
		// Sets the cooldown gate. onTick keeps cooldownDone false while the 60 s timer runs, and
		// onFinish opens the gate at 60 s.
		cooldownTimer = new CountDownTimer(60000, 50) {
			public void onTick(long leftMillis) {
				AdManager.cooldownDone = false;
			}
			public void onFinish() {
				AdManager.cooldownDone = true;
			}
		};
		
		// Each slot gets its own request so the callbacks below can re-issue it with a(...).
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

		bgWallAd = new g(context);
		bgWallAd.a(context.getResources().getString(R.string.bg_wall_id));
		bgWallAd.a(bgRequest);

		touchWallAd = new g(context);
		touchWallAd.a(context.getResources().getString(R.string.touch_wall_id));
		touchWallAd.a(touchRequest);

		fieldWallAd = new g(context);
		fieldWallAd.a(context.getResources().getString(
				R.string.field_wall_id));
		fieldWallAd.a(fieldRequest);

		shapesWallAd = new g(context);
		shapesWallAd.a(context.getResources().getString(
				R.string.shapes_wall_id));
		shapesWallAd.a(shapesRequest);

		creationWallAd = new g(context);
		creationWallAd.a(context.getResources().getString(
				R.string.creation_wall_id));
		creationWallAd.a(creationRequest);

	}

	/**
	 * key picks the slot: 0 bg, 1 touch, 2 field, 3 shapes, 4 creation. If the gate passes and key
	 * is any other value, nothing happens and the listener is never called.
	 */
	public static void showInterstitial(final Context context, final OnCompleteListener listener, int key) {
		
		// The gate passes on the very first show (shownCount 0, timer never finished), and after
		// that only once the 60 s cooldown has run out. Once shownCount is above 0, a call made
		// during the cooldown falls to the else branch.
		if(!cooldownDone && shownCount == 0 || cooldownDone && shownCount > 0) {

			if(key == 0) {
				if (bgWallAd != null && bgWallAd.a()) {
					// c() counts the show and restarts the cooldown. It re-requests only when a
					// network is up, then calls the listener. a(int) only re-requests, and it does
					// not call the listener.
					bgWallAd.a(new a_2() {
						@Override
						public void c() {
							AdManager.shownCount++;
							// cooldownTimer is created in loadAds, so loadAds must run before this
							// callback can fire.
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								bgWallAd.a(bgRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void a(int i) {
							if (NetworkUtils.isNetworkConnected(context)) {
								bgWallAd.a(bgRequest);
							}
						}
					});
					bgWallAd.b();
				} else {
					// Here the listener runs on a new thread, not the caller's thread. Code that
					// touches views in onComplete cannot assume it is on the main thread.
					if (listener != null)
						new Thread(new Runnable() {
							@Override
							public void run() {
								listener.onComplete();
							}
						}).start();
				}
			} else if(key == 1) {
				if (touchWallAd != null && touchWallAd.a()) {
					touchWallAd.a(new a_2() {
						@Override
						public void c() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								touchWallAd.a(touchRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void a(int i) {
							if (NetworkUtils.isNetworkConnected(context)) {
								touchWallAd.a(touchRequest);
							}
						}
					});
					touchWallAd.b();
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
				if (fieldWallAd != null && fieldWallAd.a()) {
					fieldWallAd.a(new a_2() {
						@Override
						public void c() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								fieldWallAd.a(fieldRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void a(int i) {
							if (NetworkUtils.isNetworkConnected(context)) {
								fieldWallAd.a(fieldRequest);
							}
						}
					});
					fieldWallAd.b();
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
				if (shapesWallAd != null && shapesWallAd.a()) {
					shapesWallAd.a(new a_2() {
						@Override
						public void c() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								shapesWallAd.a(shapesRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void a(int i) {
							if (NetworkUtils.isNetworkConnected(context)) {
								shapesWallAd.a(shapesRequest);
							}
						}
					});
					shapesWallAd.b();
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
				if (creationWallAd != null && creationWallAd.a()) {
					creationWallAd.a(new a_2() {
						@Override
						public void c() {
							AdManager.shownCount++;
							cooldownTimer.start();
							
							if (NetworkUtils.isNetworkConnected(context)) {
								creationWallAd.a(creationRequest);
							}
							
							if (listener != null)
								listener.onComplete();
						}
						@Override
						public void a(int i) {
							if (NetworkUtils.isNetworkConnected(context)) {
								creationWallAd.a(creationRequest);
							}
						}
					});
					creationWallAd.b();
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
			// The gate is closed, so nothing is shown. The listener still completes, again on a
			// new thread.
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
	 * Clearing cooldownDone and shownCount makes the next showInterstitial pass the gate as a
	 * first show.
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

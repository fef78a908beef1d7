package com.ralrodor.dslr.camera.effect.blur.image.ads;

import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.a_2;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.g;
import com.ralrodor.dslr.camera.effect.blur.image.R;

public class AdManager {

	private static int shownCount;

	private static CountDownTimer cooldownTimer;
	private static boolean cooldownDone;

	private static g bgWallAd;
	private static g touchWallAd;
	private static g fieldWallAd;
	private static g shapesWallAd;
	private static g creationWallAd;

	private static c_2 bgRequest;
	private static c_2 creationRequest;
	private static c_2 fieldRequest;
	private static c_2 shapesRequest;
	private static c_2 touchRequest;

	public static interface OnCompleteListener {
		public void onComplete();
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
		bgRequest = new c_2.a()
			    .b(context.getString(R.string.test_device)).a();
		
		creationRequest = new c_2.a()
			    .b(context.getString(R.string.test_device)).a();

		fieldRequest = new c_2.a()
			    .b(context.getString(R.string.test_device)).a();

		touchRequest = new c_2.a()
			    .b(context.getString(R.string.test_device)).a();
		
		shapesRequest = new c_2.a()
	    .b(context.getString(R.string.test_device)).a();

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

/*
 * Shows up to six ads read from the JSON cache file at AdsCache.cacheFilePath and lets the user
 * pick between two buttons. onCreate reads the cached text, parses it into ads, then binds each ad
 * whose local image file exists to one of six image and title slots. If no ad has a local file,
 * the activity finishes at once with RESULT_OK. saveAds writes an ad list back to the same file on
 * a background thread and sets AdsCache.cacheSaved once the write returns.
 */
package com.ralrodor.dslr.camera.effect.blur.image.exitpage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrodor.dslr.camera.effect.blur.image.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends Activity {
	private Animation enterAnimation;

	ArrayList<AdItem> ads = new ArrayList<AdItem>();
	
	private class AdViews {
		ImageView image;
		TextView title;
	}

	/**
	 * When true, bindAd shows a placeholder for any image url containing "http" instead of loading
	 * it.
	 */
	public static boolean offlineMode = false;
	public static String ADS_URL = "https://ads.example/ads/ads.json";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exit_net);
		enterAnimation = AnimationUtils.loadAnimation(this, R.anim.exit_anim);
		// Overrides the resource's duration; this single Animation object is started on every
		// bound image.
		enterAnimation.setDuration(1700);
		String jsonString = readCachedAds();
		// readCachedAds returns an empty string when the file is missing or unreadable, so ads
		// stays empty and the check below finishes the activity.
		if(jsonString.length() > 0){
			parseAds(jsonString);
		}
		Button rateUsButton = (Button) findViewById(R.id.rateus);
		Button exitButton = (Button) findViewById(R.id.exit);

		rateUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result, so the caller sees RESULT_CANCELED; exit
				// returns RESULT_OK.
				ExitActivity.this.finish();
			}
		});
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				ExitActivity.this.finish();
			}
		});
		int[] imageViews = {R.id.app_image_1, 
					R.id.app_image_2, 
					R.id.app_image_3, 
					R.id.app_image_4, 
					R.id.app_image_5, 
					R.id.app_image_6};
		int[] titleViews = {R.id.app_title_1, 
				R.id.app_title_2, 
				R.id.app_title_3, 
				R.id.app_title_4, 
				R.id.app_title_5, 
				R.id.app_title_6};
		boolean hasImage = false;
		for (AdItem it : ads) {
			if(new File(it.localUrl).exists())
				hasImage = true;
		}
		if(hasImage){
			for (int i = 0; i < imageViews.length; i++) {
				try {
					AdViews adViews  = new AdViews();
					adViews.image = (ImageView) findViewById(imageViews[i]);
					adViews.title = (TextView) findViewById(titleViews[i]);
					// With fewer than six ads this throws, and the catch below skips that slot;
					// for example, four ads leave slots five and six with their layout defaults.
					AdItem item = ads.get(i);
					if(new File(item.localUrl).exists()){
						bindAd(adViews, item);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else {
			setResult(RESULT_OK);
			ExitActivity.this.finish();
		}
	}
	private void parseAds(String response) {

		try {
			JSONObject mainObject = new JSONObject(response);
			if (mainObject != JSONObject.NULL) {
				JSONArray dataObjectArray = mainObject.getJSONArray("data");
				if (dataObjectArray != null && dataObjectArray.length() > 0) {
					for (int i = 0; i < dataObjectArray.length(); i++) {

						JSONObject adsObject = dataObjectArray.getJSONObject(i);
						if (adsObject != JSONObject.NULL) {
							// Only the first six entries of "data" are kept, one per view slot.
							if(i < 6){
								AdItem adItem  = new AdItem();
								adItem.appLink = adsObject.getString("app_link");
								adItem.appName = adsObject.getString("app_name");
								adItem.localUrl = adsObject.getString("local_url");
								adItem.iconUrl = adsObject.getString("app_icon");
								adItem.packageName = adItem.appLink.substring("market://details?id=".length());
								adItem.version = adsObject.getInt("version");
								ads.add(adItem);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public static String readCachedAds() {
		StringBuilder builder =  new StringBuilder();
		File file = new File(AdsCache.cacheFilePath);
		if(file.exists()){
		    BufferedReader input = null;
			try {
			    input = new BufferedReader(new FileReader(file));
			    String line = null; 
			    // readLine drops line breaks, which is harmless for JSON because saveAds writes it
			    // on one line.
			    while ((line = input.readLine()) != null){
			       builder.append(line);
			    }
			} catch (IOException e) {
				e.printStackTrace();
				// Clears partial text so a failed read yields an empty string rather than
				// truncated JSON.
				if(builder.length() > 0) builder.delete(0, builder.length());
			} finally{
			    if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return builder.toString();
	}
	
	public static void saveAds(final ArrayList<AdItem> adItems){
		// Runs off the calling thread, so saveAds returns before the file is written.
		Thread caching = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String adsString = null;
				JSONObject mainObject = new JSONObject();
				JSONArray adsArray = new JSONArray();
				try {
					for (int i = 0; i < adItems.size(); i++) {
						
						AdItem adItem = adItems.get(i);
						JSONObject adsObject = new JSONObject();
						adsObject.put("app_name",adItem.appName);
						// A null localUrl is written as "" so the key stays present and parseAds'
						// getString finds it; package_name is not stored because parseAds derives
						// it from app_link.
						adsObject.put("local_url",adItem.localUrl == null ? "" : adItem.localUrl);
						adsObject.put("app_link",adItem.appLink);
						adsObject.put("app_icon",adItem.iconUrl);
						adsObject.put("version",adItem.version);
						adsArray.put(i, adsObject);
					}
					mainObject.put("data", adsArray);
					adsString = mainObject.toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(adsString != null){
					FileOutputStream output = null;
					try {
						File cacheFile = new File(AdsCache.cacheFilePath);
						cacheFile.getParentFile().mkdirs();
						if(cacheFile.exists()){
							// Deletes and recreates the file so the new JSON fully replaces the
							// old content.
							cacheFile.delete();
						}
						cacheFile.createNewFile();
						output =  new FileOutputStream(cacheFile);
						output.write(adsString.getBytes());
						AdsCache.cacheSaved = true;
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if(output != null){
							try {
								output.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		caching.start();
	}
	private void bindAd(AdViews adViews, final AdItem item) {
		
		adViews.title.setText(item.appName);
		// The loading drawable shows until the chosen image replaces it below.
		adViews.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_loading));
		
		String url = null;
		// Prefers the local file path and falls back to the remote icon url when the path is null
		// or empty.
		if(item.localUrl != null && item.localUrl.length() != 0){
			url = item.localUrl;
		} else {
			url = item.iconUrl;
		}
		if(url.contains("http") && offlineMode){
			adViews.image.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.exit_progress));
		} else {
			Uri imageUrl = Uri.parse(url);
			adViews.image.setImageURI(imageUrl);
		}
		
		adViews.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap opens appLink with ACTION_VIEW; if appLink is null, the tap does nothing.
				if(item.appLink != null) 
				{
					Uri uri = Uri.parse(item.appLink);
		    		Intent intent = new Intent(Intent.ACTION_VIEW);
		    		intent.setData(uri);
		    		startActivity(intent);
				}

			}
		});
		adViews.image.startAnimation(enterAnimation);
	}
}

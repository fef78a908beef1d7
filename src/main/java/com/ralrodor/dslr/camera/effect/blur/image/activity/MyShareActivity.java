/*
 * Shows a saved image with a native ad, and lets the user set it as the live wallpaper, delete it,
 * return home, or share it to a chosen app. onCreate reads the image path from the intent extras,
 * decodes it into the view, builds the delete-confirmation dialog and wires every button. Each
 * button only stores an action code in pendingAction and starts the one shared click animation.
 * The animation's end listener reads pendingAction and runs the matching action, so each action
 * starts only after the scale animation ends. getShareUri, isAppInstalled and copyFile are the
 * helpers that dispatcher relies on.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.SunsetClock;
import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.ads.NetworkUtils;
import com.ralrodor.dslr.camera.effect.blur.image.storage.ImageInputDirectory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class MyShareActivity extends AppCompatActivity
{
	/**
	 * Absolute path of the image being shown, taken from the "share_path" extra; every action
	 * rereads the file from it.
	 */
	private String sharePath;
	/**
	 * Delete confirmation; its yes button deletes the file and finishes this activity with a
	 * result.
	 */
	private Dialog confirmDialog; 
	private ImageView homeButton;
	private ImageView setWallButton;
	private ImageView deleteButton;
	private Animation clickAnimation;

	/**
	 * Action code read when clickAnimation ends: 1 wallpaper, 2 delete, 3 home, 4 Facebook, 5
	 * WhatsApp, 6 Twitter, 7 Instagram, 8 generic chooser; the default 0 matches no case.
	 */
	private int pendingAction;
	private String mimeType;
	/**
	 * Static so other screens can read it after this activity finishes; onCreate resets it to
	 * false and the confirmed delete sets it to true.
	 */
	public static boolean imageDeleted=false;
	/**
	 * Comes from the boolean "isFrom" extra, defaulting to false; it controls both the delete
	 * row's visibility and whether action 2 shows the dialog.
	 */
	private boolean deleteAllowed = false;


	private NativeAppInstallAd mNativeAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		FrameLayout mAdPlaceholder = (FrameLayout) findViewById(R.id.popup_adplaceholder);
		TextView loading = (TextView) findViewById(R.id.loading);
		RelativeLayout ad_lay=(RelativeLayout)findViewById(R.id.ad_lay);

		AdManager adManager=AdManager.getInstance();

		// Takes the most recently added ad from the shared list, so an ad that is already loaded
		// is reused instead of requesting a new one.
		if(AdManager.nativeAds!= null && AdManager.nativeAds.size()>0)
			mNativeAd = AdManager.nativeAds.get(AdManager.nativeAds.size()-1);

		if(mNativeAd!=null)
		{
			if(ad_lay.getVisibility()==View.GONE)
				ad_lay.setVisibility(View.VISIBLE);
			adManager.showNativeAd(getApplicationContext(),mAdPlaceholder,loading,mNativeAd);

		}else {
			// With no cached ad, a new one is requested only when online; offline the whole ad
			// area is hidden.
			if(NetworkUtils.isNetworkConnected(getApplicationContext())){
				if(ad_lay.getVisibility()==View.GONE)
					ad_lay.setVisibility(View.VISIBLE);
				mNativeAd = adManager.loadNativeAd(getApplicationContext(),mAdPlaceholder,loading);
			}else
				ad_lay.setVisibility(View.GONE);
		}

		// Reset on every create so a deletion flagged by an earlier instance is not reported
		// again.
		imageDeleted=false; 

		//get the path of the image
		sharePath = getIntent().getExtras().getString("share_path");

		deleteAllowed = getIntent().getExtras().getBoolean("isFrom",false);

		File shareFile = new File(sharePath); 
		// If the file is missing, onCreate returns here, before the dialog, the button listeners,
		// the animation listener and the media scan are set up, so no button on the screen does
		// anything.
		if(!shareFile.exists()) return;
		//try to load it as a bitmap
		Bitmap bmp = BitmapFactory.decodeFile(shareFile.getAbsolutePath()); 
		ImageView shareView = (ImageView)findViewById(R.id.image_content);
		shareView.setImageBitmap(bmp);
		//set the mime type
		mimeType = "image/png"; //png supports transparency

		// The dialog is built once here and only shown later from action 2.
		confirmDialog = new Dialog(MyShareActivity.this,R.style.DialogSlideAnimationTopDown);
		confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialog_view = inflater.inflate(R.layout.alert_dialog, null);
		confirmDialog.setContentView(dialog_view); confirmDialog.setCancelable(true);
		// getWindow can be null, so the transparent background and centering are applied only when
		// a window exists.
		if(confirmDialog.getWindow() != null)
		{
			confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			confirmDialog.getWindow().setGravity(Gravity.CENTER);
		}
		Button noBut = (Button)dialog_view.findViewById(R.id.no);
		Button yesBut = (Button)dialog_view.findViewById(R.id.yes);  
		final ImageButton exitButton = (ImageButton)dialog_view.findViewById(R.id.imaged);
		noBut.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v)
			{
				confirmDialog.cancel();
			} 
		});

		// Confirming deletes the file, puts its path in the "deleted_path" extra of the returned
		// intent with RESULT_OK, and closes this screen.
		yesBut.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{ 
				File shareFile = new File(sharePath); 
				// The file may have gone since onCreate; the check keeps a missing path from being
				// reported as deleted.
				if(!shareFile.exists()) return;

				deleteImageFile(sharePath);
				Intent data = getIntent();
				data.putExtra("deleted_path", sharePath);
				setResult(RESULT_OK, data);
				imageDeleted = true;
				finish();
				confirmDialog.cancel();
			}	
		});

		// One Animation object is shared by all buttons, so its single listener serves every
		// button and reads whichever code was stored last.
		clickAnimation=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);

		homeButton = (ImageView)findViewById(R.id.home);
		setWallButton = (ImageView)findViewById(R.id.setwall);
		deleteButton = (ImageView)findViewById(R.id.delete);

		LinearLayout delLay = (LinearLayout)findViewById(R.id.delete_lay);

		// INVISIBLE rather than GONE keeps the row's space, so the other buttons do not shift when
		// delete is not allowed.
		if(deleteAllowed)
			delLay.setVisibility(View.VISIBLE);
		else
			delLay.setVisibility(View.INVISIBLE);


		deleteButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
			public void onClick(View v) {
                // Setting the code before starting the animation matters, because the end listener
                // reads it only once the animation finishes.
                pendingAction = 2; deleteButton.startAnimation(clickAnimation);
			}
		});   

		homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View v) { 
                pendingAction = 3; homeButton.startAnimation(clickAnimation);
			}
		});  

		setWallButton.setOnClickListener(new View.OnClickListener()
		{ 
			public void onClick(View v)
            {
                pendingAction = 1; setWallButton.startAnimation(clickAnimation);
            } 
        });  

		//button listeners
		facebookButton = (ImageView)findViewById(R.id.facebook);
		whatsappButton = (ImageView)findViewById(R.id.whatsapp);
		twitterButton = (ImageView)findViewById(R.id.twitter);
		instagramButton = (ImageView)findViewById(R.id.instagram);
		moreButton = (ImageView)findViewById(R.id.more);

		facebookButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                pendingAction = 4; facebookButton.startAnimation(clickAnimation);
			} 
		});

		whatsappButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
                pendingAction = 5; whatsappButton.startAnimation(clickAnimation);
			}  
		});
		twitterButton.setOnClickListener(new View.OnClickListener()
		{ 
			@Override
			public void onClick(View v) {
                pendingAction = 6; twitterButton.startAnimation(clickAnimation);
			} 
		});  
		instagramButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
                pendingAction = 7; instagramButton.startAnimation(clickAnimation);
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                pendingAction = 8; moreButton.startAnimation(clickAnimation);
			} 
		});

		// Empties the image input directory each time this screen opens. Only its direct entries
		// are removed; File.delete removes a directory only when it is empty.
		final File imageInputPath = new File(ImageInputDirectory.getImageInputPath());
		if(imageInputPath.isDirectory()){
			String[] children = imageInputPath.list();
			for(String child : children){
				new File(imageInputPath,child).delete();
			}
		}
		
		clickAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                // Runs once the scale animation finishes, using the code stored by the last button
                // pressed.
                switch (pendingAction) {

                    case 1:

                        File newFile = new File(sharePath);

                        // A return here leaves the listener, so nothing happens if the image was
                        // removed meanwhile.
                        if (!newFile.exists()) return;

                        // The image is copied to one fixed hidden file under the app's storage
                        // folder, so each new wallpaper overwrites the last.
                        File wallpaperFile = new File(Environment.getExternalStorageDirectory() + "/" + ImageEffects.storageDirName + "/.wallpaper/wallpaper.png");

                        // Parent folders must exist before createNewFile, or it throws
                        // IOException.
                        wallpaperFile.getParentFile().mkdirs();

                        try {

                            if (!wallpaperFile.exists())
                                wallpaperFile.createNewFile();

                            boolean success = copyFile(newFile, wallpaperFile);

                            if (success) {
                                if (null != sharePath) {

                                    // The copy's path goes into the "bgImagePref" preference.
                                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyShareActivity.this);
                                    SharedPreferences.Editor editor = sp.edit();
                                    editor.putString("bgImagePref", wallpaperFile.getAbsolutePath());
                                    editor.apply();
                                    final Intent intent = new Intent();

                                    // Above API 16 the intent opens the wallpaper preview for
                                    // SunsetClock directly; the component is built from that
                                    // class's package and canonical name.
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                        intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);

                                        final String pkg = SunsetClock.class.getPackage().getName();
                                        final String cls = SunsetClock.class.getCanonicalName();

                                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));

                                    } else {

                                        // On API 16 and lower only the general live wallpaper
                                        // chooser is opened, and a custom toast is shown with it.
                                        intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);

                                        LayoutInflater inflater = getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.my_toast,
                                                (ViewGroup) findViewById(R.id.custom_toast_layout));

                                        Toast toast = new Toast(getApplicationContext());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                        toast.setView(layout);
                                        toast.show();

                                    }

                                    // Request code 0; the wallpaper screen is started only after
                                    // the copy succeeded and the preference was saved.
                                    startActivityForResult(intent, 0);

                                }

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        break;


                    case 2:

                        // Checked again so action 2 cannot show the dialog while the delete row is
                        // hidden.
                        if (deleteAllowed)
                            confirmDialog.show();
                        break;

                    case 3:

                        // CLEAR_TOP with SINGLE_TOP brings an existing LauncherActivity to the
                        // front, drops the activities above it and reuses that instance instead of
                        // creating another.
                        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                        break;

                    case 4: //facebook

                        // Each app share first checks the package is installed and shows a toast
                        // if not; setPackage sends the intent straight to that app without a
                        // chooser.
                        String facebookPackage = "com.facebook.katana";
                        boolean isAppInstalledFb = isAppInstalled(facebookPackage);
                        if (isAppInstalledFb) {

                            try {
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // getShareUri returns null if the file was deleted, and the intent
                                // is then sent with a null stream.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                                shareIntent.setType(mimeType);
                                shareIntent.setPackage(facebookPackage);
                                startActivity(shareIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Facebook is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case 5: //Whatsapp

                        String whatsappPackage = "com.whatsapp";
                        boolean isAppInstalledWa = isAppInstalled(whatsappPackage);
                        if (isAppInstalledWa) {
                            try {
                                Uri uri = getShareUri();
                                Intent whatsappIntent = new Intent();
                                whatsappIntent.setAction(Intent.ACTION_SEND);
                                whatsappIntent.setPackage(whatsappPackage);
                                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                whatsappIntent.setType(mimeType);
                                // The read grant lets the receiving app open the content URI that
                                // FileProvider hands out on newer APIs.
                                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(whatsappIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "WhatsApp is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case 6: //Twitter

                        String twitterPackage = "com.twitter.android";
                        boolean isAppInstalledTw = isAppInstalled(twitterPackage);
                        if (isAppInstalledTw) {
                            // Unlike the other app cases, this one has no try block, so an
                            // exception from startActivity is not caught here.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri());
                            shareIntent.setType(mimeType);
                            shareIntent.setPackage(twitterPackage);
                            startActivity(shareIntent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Twitter is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case 7: //Instagram

                        String instagramPackage = "com.instagram.android";
                        boolean isAppInstalledInsta = isAppInstalled(instagramPackage);
                        if (isAppInstalledInsta) {

                            try {
                                Uri uri = getShareUri();
                                Intent instagramIntent = new Intent();
                                instagramIntent.setAction(Intent.ACTION_SEND);
                                instagramIntent.setPackage(instagramPackage);
                                instagramIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                instagramIntent.setType(mimeType);
                                instagramIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(instagramIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Instagram is not currently installed on your phone", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case 8: //generic share

                        // Generic share: the system chooser lists every app that accepts
                        // ACTION_SEND with a PNG stream.
                        Uri uri = getShareUri();

                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.setType(mimeType);
                        // setFlags replaces any flags set earlier on this intent, leaving only
                        // NEW_TASK.
                        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // start activity for share intent
                        startActivity(Intent.createChooser(shareIntent, "Sending email..."));
                        break;
                }
            }
        });

		//ask the media scanner to index the shared file
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The scanner takes file URIs only.
		mediaScanIntent.setData(Uri.fromFile(shareFile));
		// The broadcast is sent with the file URI built above.
		sendBroadcast(mediaScanIntent);
	} 
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Same zoom transition as on entry, applied after the activity starts closing.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Creates the destination if it is missing, then copies the whole source with one transferFrom
	 * from position 0 for source.size() bytes. Errors thrown while copying are printed and
	 * reported as false. IOException from createNewFile, from opening the source, or from close
	 * can still reach the caller, as the signature declares. The channels may be closed in the try
	 * and again in finally; closing a closed channel has no effect.
	 */
	public static boolean copyFile(File sourceFile, File destinationFile) throws IOException {

		if (destinationFile != null && !destinationFile.exists())
		destinationFile.createNewFile(); FileChannel source = null; FileChannel destination = null;
		FileInputStream fis = null; FileOutputStream fos = null; try
		{
			source = (fis = new FileInputStream(sourceFile)).getChannel(); if (destinationFile != null)
			destination = (fos = new FileOutputStream(destinationFile)).getChannel(); if (destination != null)
				destination.transferFrom(source, 0, source.size());
				if (source != null) source.close(); if (destination != null)
					destination.close();
					return true; 
		} catch (Exception e)
		{
			e.printStackTrace(); if (source != null)
				source.close();
				if (destination != null) destination.close(); return false;
		}finally {
			if (source != null) source.close(); if (destination != null)
				destination.close();
			}
	}

	/**
	 * The result of delete is ignored, so a file that could not be removed fails without any
	 * notice.
	 */
	private void deleteImageFile(String filePath)
	{
		File targetFile = new File(filePath);
		if(targetFile.exists()){
			try {
				targetFile.delete();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file no longer exists. Above API 22 a content URI is built through
	 * FileProvider with the authority from R.string.provider. Older versions get a plain file URI.
	 */
	private Uri getShareUri(){
		File shareFile = new File(sharePath);
		if(!shareFile.exists()) return null;
		//only get real uri if api supports it
		Uri uri;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			uri = FileProvider.getUriForFile(this, getString(R.string.provider), shareFile); //content://...
		} else {
			uri = Uri.fromFile(shareFile); //file://...
		}
		return uri;
	}

	
	//buttons
	ImageView facebookButton;
	ImageView whatsappButton;
	ImageView twitterButton;
	ImageView instagramButton;
	ImageView moreButton;

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
	 * the next line means the package exists.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}

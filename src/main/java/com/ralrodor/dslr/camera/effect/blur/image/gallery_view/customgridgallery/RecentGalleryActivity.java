/*
 * Entry screen of the gallery picker. It configures the shared ImageLoader, loads MediaStore
 * images grouped by folder through GalleryLoader, and shows them in a grid via FolderAdapter.
 * Tapping a folder opens Image_Selection_From_Gallery with request code 90; when that returns
 * RESULT_OK, this activity finishes with RESULT_OK too. A camera button captures a photo to
 * temp.jpg in a fixed external-storage folder with request code 2, then opens CropImage on it.
 * Static fields hold values read by other classes, such as the crop output size used by
 * Image_Selection_From_Gallery.
 */
package com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.crop.CropImage;

import java.io.File;
import java.util.ArrayList;

public class RecentGalleryActivity extends AppCompatActivity implements
		GalleryLoader.LoaderCallback 
{

	GridView folderGrid;
	FolderAdapter folderAdapter;
	
	/**
	 * Because this field is static, it outlives the activity and keeps its last value when the pos
	 * extra is absent.
	 */
	public static int initialPosition=0;
	public static int cropOutputSize;
	
	public static File cameraTempFile;
	private ImageButton cameraButton;
	
	boolean hasFrontCamera;
	boolean hasCamera;
	
	int screenHeight, screenWidth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recentgallery);
		initImageLoader();
		PackageManager pm = this.getApplicationContext().getPackageManager();
		hasFrontCamera=pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		hasCamera=pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight=dm.heightPixels;
		screenWidth=dm.widthPixels;
		folderGrid = (GridView) findViewById(R.id.lstGallery);
		folderGrid.setOnItemClickListener(folderClickListener);
		cameraButton=(ImageButton)findViewById(R.id.camera);
		
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) 
		{
			initialPosition = extras.getInt("pos");
		}
		
		
		String state = Environment.getExternalStorageState();
		
		
		cameraButton.setOnTouchListener(new View.OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN: {
		        	// Darkens the button icon while it is pressed. The filter sits on the
		        	// drawable, so it stays until cleared.
		        	cameraButton.getDrawable().setColorFilter(0x77000000,PorterDuff.Mode.SRC_ATOP);
		        	break;
		        }
		        // There is no break after this case, so execution falls into ACTION_CANCEL. That
		        // clears the tint after a release as well as after a cancel.
		        case MotionEvent.ACTION_UP: {
		        	PackageManager pm=getPackageManager();
		        	if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA))
		        	{
		        		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        		try
		        		{
		        			// The camera app writes its photo to temp.jpg in this fixed folder,
		        			// and onActivityResult looks for it there. mkdirs creates the folder
		        			// if it is missing.
		        			final File sourceFolder=new File(Environment.getExternalStorageDirectory().toString()
					                +"/Dslr Camera Effect/source file/");
		        			sourceFolder.mkdirs();
		        		    File photo=new File(sourceFolder,"temp.jpg");
		        		    // Above LOLLIPOP_MR1, the output URI comes from FileProvider with the
		        		    // authority in R.string.provider. Older versions get a plain file URI.
		        		    intent.putExtra(MediaStore.EXTRA_OUTPUT,
		        		    		Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(RecentGalleryActivity.this, getString(R.string.provider),photo):Uri.fromFile(photo));
		        		}
		        		catch(Exception e)
		        		{
		        		    e.printStackTrace();
		        		}
		        		// The camera is started even if building the output URI threw; in that
		        		// case the intent carries no EXTRA_OUTPUT.
		        		startActivityForResult(intent, 2);
		        		
		        	}
		        	else
		        	{
		        		Toast.makeText(getApplicationContext(), "camera has been used by some other applications please close them ",Toast.LENGTH_LONG).show();
		        	}
		        }
		        case MotionEvent.ACTION_CANCEL: {
		        	cameraButton.getDrawable().clearColorFilter();
		        	cameraButton.invalidate();
		            break;
		        }
		        }
		        // Consuming every event keeps ACTION_UP arriving at this listener after
		        // ACTION_DOWN.
		        return true;
			}
		});

		// cameraTempFile points at temp.jpg on external storage when it is mounted, otherwise in
		// app-private files. A camera result later replaces it.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			cameraTempFile = new File(
					Environment.getExternalStorageDirectory(), "temp.jpg");
		} else {
			cameraTempFile = new File(this.getFilesDir(), "temp.jpg");
		}

		// initImageLoader runs first, so ImageLoader.getInstance() is configured before FolderAdapter loads
		// thumbnails through it.
		new GalleryLoader().load(this, this);// this method calls
												// onImagesLoaded() and
												// onFoldersLoaded() methods of
												// the class.
	}

	
	
	private void initImageLoader() 
	{
		File cacheDir = new File(
				Environment.getExternalStorageDirectory(), "DSLRCAMERA/cache");

		// Sets up the app-wide ImageLoader singleton with three settings: an unbounded disk cache
		// under DSLRCAMERA/cache on external storage, 10 loading threads, and the options below as
		// defaults.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.threadPoolSize(10).defaultDisplayImageOptions(buildDisplayOptions()).build();
		ImageLoader.getInstance().init(config);
	}

	private DisplayImageOptions buildDisplayOptions() 
	{
		// Shows a spinner image while loading or for an empty URI, and a placeholder on failure.
		// Images are cached in memory and on disk, and decoded as RGB_565: two bytes per pixel
		// instead of four for ARGB_8888.
		return new DisplayImageOptions.Builder()
				
				.showImageOnLoading(R.mipmap.dailog_spinner1)
				.showImageForEmptyUri(R.mipmap.dailog_spinner1)
				.showImageOnFail(R.mipmap.ic_placeholder).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	@Override
	public void onImagesLoaded(ArrayList<String> images) 
	{
		// Not required here
	}

	@Override
	public void onFoldersLoaded(ArrayList<GalleryFolder> folders) {
		// The adapter is created only once folders arrive, which happens inside load during
		// onCreate.
		folderAdapter = new FolderAdapter(this, folders);
		folderGrid.setAdapter(folderAdapter);
	}

	private AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {

			Intent i = getIntent();
			// The gallery extra this activity received is passed on unchanged.
			int gallery = i.getIntExtra("gallery", 0);

			Intent intent = new Intent(RecentGalleryActivity.this,
					Image_Selection_From_Gallery.class);
			// The clicked position indexes the folder list that Image_Selection_From_Gallery
			// rebuilds on its own.
			intent.putExtra("folderLocation", position);
			intent.putExtra("gallery", gallery);
			startActivityForResult(intent, 90);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) 
		{
			// Code 90 is the folder screen, which returns RESULT_OK only after a successful crop.
			// This screen then closes with the same result.
			if (requestCode == 90) {
				setResult(Activity.RESULT_OK);
				RecentGalleryActivity.this.finish();
			}
			if (requestCode == 2) {
				
				// Rebinds cameraTempFile to the capture folder before searching it for the
				// temp.jpg the camera wrote.
				cameraTempFile = new File(
						Environment.getExternalStorageDirectory().toString()
								+ "/Dslr Camera Effect/source file/");
				File[] files = cameraTempFile.listFiles();
				// Without the folder or the camera's photo in it there is nothing to crop.
				if (files == null) return;
				for (File f : files) {
					if (f.getName().equals("temp.jpg")) {
						cameraTempFile = f;
						break;
					}
				}
				// If no temp.jpg was found, cameraTempFile still names the folder, so isFile() is
				// false and no crop starts.
				if (cameraTempFile.isFile()) cropCameraImage();
			}
		}
	}

	private void cropCameraImage() 
	{
		
		Intent intent = new Intent(getApplicationContext(), CropImage.class);
		intent.putExtra("image-path", cameraTempFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);
		intent.putExtra("outputX",cropOutputSize);
		intent.putExtra("outputY", cropOutputSize);

		// Started without a request code, so no crop result comes back here and this activity
		// stays open.
		startActivity(intent);

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

}

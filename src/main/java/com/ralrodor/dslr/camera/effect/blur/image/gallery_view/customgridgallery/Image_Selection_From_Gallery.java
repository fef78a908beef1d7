/*
 * Shows one folder's images in a grid and turns a tapped image into a downscaled temp copy that is
 * handed to CropImage. On creation it reruns GalleryLoader, picks the folder at the folderLocation
 * index, and copies that folder's paths into imagePaths, which GridAdapter reads by position. A
 * tap shows the loading dialog, decodes the file aiming for at most 1000 pixels on the longer
 * side, and writes it as PNG to tempFile. It then starts the crop screen with request code 80. A
 * successful crop finishes this activity with RESULT_OK, while back reports RESULT_CANCELED.
 */
package com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.crop.CropImage;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Image_Selection_From_Gallery extends AppCompatActivity implements GalleryLoader.LoaderCallback
{
	private GalleryFolder selectedFolder;

	private String[] imagePaths;

	private int folderPosition;
	private int imageCount;

	public File tempFile;
	private LoadingDialog progressHelper;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_gallery1);

		GridView gridGallery = (GridView) findViewById(R.id.grdImages1);

		Intent i = getIntent();
		folderPosition = i.getIntExtra("folderLocation", 0);

		// load is synchronous and calls onFoldersLoaded before returning, so selectedFolder is set
		// by the time it is read below. The index picks the folder the user tapped only if this
		// load yields folders in the same order as the load in RecentGalleryActivity.
		new GalleryLoader().load(this, this);

		progressHelper = new LoadingDialog(this);

		imageCount = selectedFolder.getImages().size();

		imagePaths = new String[imageCount];

		
		for(int j=0;j<imageCount;j++)
		{
			imagePaths[j] = selectedFolder.getImages().get(j).getPath();
	  	}
		gridGallery.setAdapter(new GridAdapter());

		// tempFile falls back to app-private storage when external storage is not mounted. Every
		// pick overwrites the same file.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			tempFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		} else
		{
			tempFile = new File(this.getFilesDir(), "temp.jpg");
		}
	}

	@Override
	public void onBackPressed()
	{
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void onImagesLoaded(ArrayList<String> images)
	{
	}

	@Override
	public void onFoldersLoaded(ArrayList<GalleryFolder> folders)
	{
		selectedFolder = folders.get(folderPosition);
	}

	/**
	 * Decodes and saves on its own thread, so the calling AsyncTask returns at once. If decoding
	 * fails or yields null, nothing is saved, the loading dialog closes and the crop screen is not
	 * started.
	 */
	private void loadScaledBitmap(final String imagePath)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BitmapFactory.Options o = new BitmapFactory.Options();
				// This first pass fills in only the dimensions in o and allocates no pixel memory.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, o);

				int width = o.outWidth;
				int height = o.outHeight;

				o.inJustDecodeBounds = false;

				// inSampleSize is chosen so that the longer side divided by it is 1000 or less.
				// For 4000x3000: 4000/1000 = 4 and 4000/4 = 1000, so it stays 4. For a 2500 side:
				// 2500/1000 = 2, but 2500/2 = 1250 > 1000, so it becomes 3.
				if(Math.max(width, height) > 1000)
				{
					o.inSampleSize = Math.max(width, height)/1000;
					if( (Math.max(width, height)/o.inSampleSize) > 1000 )
						o.inSampleSize++;
				} else
				{
					o.inSampleSize = 1;
				}
				Bitmap scaledBitmap = null;

				try
				{
					scaledBitmap = BitmapFactory.decodeFile(imagePath, o);
				} catch (OutOfMemoryError e)
				{
					e.printStackTrace();
				}

				if(scaledBitmap != null)
				{
					saveBitmapToTemp(scaledBitmap);
				} else
				{
					progressHelper.dismiss();
				}

			}
		}).start();
	}

	private void saveBitmapToTemp(Bitmap bitmap)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 does not change the output. The image is
			// encoded fully into memory before being copied to the file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
			byte[] bitmapData = bytes.toByteArray();

			ByteArrayInputStream in = new ByteArrayInputStream(bitmapData);
			// try-with-resources closes fout even if the copy throws; the exception then reaches
			// the catch below.
			try (FileOutputStream fout = new FileOutputStream(tempFile))
			{
				copyStream(in, fout);
			}
			in.close();

			// The crop screen opens only after the temp file is fully written. Any exception
			// before this line skips it and closes the loading dialog.
			startCrop();
		} catch (Exception e)
		{
			e.printStackTrace();
			progressHelper.dismiss();
		}

	}

	private void startCrop()
	{
		// CropImage reads the image from tempFile's path. Request code 80 is matched in
		// onActivityResult.
		progressHelper.dismiss();
		Intent intent = new Intent(getApplicationContext(), CropImage.class);
		intent.putExtra("image-path", tempFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);
		intent.putExtra("outputX", RecentGalleryActivity.cropOutputSize);
		intent.putExtra("outputY", RecentGalleryActivity.cropOutputSize);
		startActivityForResult(intent, 80);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read each
	 * time. It closes neither stream; the caller owns both.
	 */
	public static void copyStream(InputStream input, OutputStream output)    
	            throws IOException  
	{  
	        byte[] buffer = new byte[1024];  
	        int bytesRead;  
	        while ((bytesRead = input.read(buffer)) != -1)  
	        {  
	            output.write(buffer, 0, bytesRead);  
	        }  
	}  

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful crop ends this screen. RESULT_OK then lets RecentGalleryActivity,
		// which started it with code 90, finish as well. A cancelled crop leaves the grid open.
		if(resultCode == RESULT_OK && requestCode == 80)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/**
	 * Holds a cell's thumbnail view and its grid position, and is stored as the cell's plain tag.
	 */
	class ThumbHolder
	{
		ImageView thumb;
		int position;
	}



	/**
	 * A grid over imagePaths. Its count is imageCount, fixed in onCreate, and each item and id is
	 * simply its position.
	 */
	private class GridAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		GridAdapter()
		{
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount()
		{
			return imageCount;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Each cell is inflated anew; recycled views are not reused
			final ThumbHolder holder = new ThumbHolder();

			convertView = inflater.inflate(R.layout.custom_gallery_item1, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.imgThumb1);

			convertView.setTag(holder);



			// The thumbnail's view id is set to its grid position.
			holder.thumb.setId(position);

			holder.thumb.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// A new task is created per click. doInBackground only launches
						// loadScaledBitmap's thread, so onPostExecute follows right away and
						// onLoaded does nothing. The dialog shown in onPreExecute is closed by
						// startCrop or by a failure path.
						new AsyncTask<String, String, String>()
						{

							@SuppressLint("InflateParams")
							@Override
							protected void onPreExecute()
							{
								progressHelper.show();
							}

							@Override
							protected String doInBackground(String... params)
							{
								// position is final and captured by the listener, so each click
								// loads the path at this cell's index.
								loadScaledBitmap(imagePaths[position]);
								return null;
							}

							@Override
							protected void onPostExecute(String result)
							{
								onLoaded(result);
							}

							protected void onLoaded(String result)
							{
								
							}

						}.execute();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			try
			{
				ImageLoader.getInstance().displayImage("file://" +imagePaths[position], holder.thumb);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			

			holder.position = position;
			return convertView;
		}
	}

}

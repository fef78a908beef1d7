/*
 * Builds the text color tab, which has two parts. A seek bar scales the text size of the preview
 * text that MyTextActivity holds in a static field. A four-column grid shows a multi-color
 * gradient image first, then one white-rimmed circle for each color resource. The circles are
 * drawn on a worker thread and then handed to an EffectAdapter tagged COLOR_TAB. Slider moves are
 * ignored while the preview field is null.
 */
package com.ralrodor.dslr.camera.effect.blur.image.tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyTextActivity;
import com.ralrodor.dslr.camera.effect.blur.image.adapter.EffectAdapter;

import java.util.ArrayList;

public class ColorTabFragment extends Fragment {
	/**
	 * Placed at position 0 of the grid, ahead of the colors, so grid position i+1 shows
	 * colorIds[i].
	 */
	private Bitmap gradientBitmap;
	private RecyclerView colorList ;
	private int textSize;
	/**
	 * Holds 19 ids.
	 */
	int[] colorIds = new int[]{
	  R.color.meterial0,
	  R.color.meterial1,
	  R.color.meterial2,
	  R.color.meterial3,
	  R.color.meterial4,
	  R.color.meterial5,
	  R.color.meterial6,
	  R.color.meterial7,
	  R.color.meterial8,
	  R.color.meterial9,
	  R.color.meterial10,
	  R.color.meterial11,
	  R.color.meterial12,
	  R.color.meterial13,
	  R.color.meterial14,
	  R.color.meterial15,
	  R.color.meterial16,
	  R.color.meterial17,
	  R.color.meterial19};
	@Override
	public void onAttach(Context context) {
		
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.color_tab, container, false);
		SeekBar textSizeSeekBar = (SeekBar) view.findViewById(R.id.text_size);
		colorList = (RecyclerView)view.findViewById(R.id.color_recyler);
		colorList.setLayoutManager(new GridLayoutManager(getContext(),4));
		gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.multi_color);
	
	
		textSizeSeekBar.setMax(100);
		// Set before the listener is attached, so this starting value does not resize the preview.
		textSizeSeekBar.setProgress(45);
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(MyTextActivity.previewText != null)
				{  
				// Maps progress 0..100 to sizes 25..75, with the half truncated; for example
				// progress 45 gives 22, plus 25 is 47, and progress 100 gives 50 + 25 = 75.
				textSize = (int) (progress*0.5);
				textSize = textSize+25;
				// The int widens to a float, and TextView reads it in scaled pixels.
				MyTextActivity.previewText.setTextSize(textSize);
				}
				
			}
		});
		
		
		colorList = (RecyclerView)view.findViewById(R.id.color_recyler);
		colorList.setLayoutManager(new GridLayoutManager(getContext(),4));
		gradientBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.multi_color);
		// The circles are built on a worker thread, and the adapter is set back on the UI thread.
		// The activity is taken here, as the fragment may be detached by the time the worker runs.
		final Activity activity = getActivity();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				// The gradient goes first, so the list ends up with colorIds.length + 1 = 20
				// bitmaps.
				bitmaps.add(gradientBitmap);
				for(int i =0;i<colorIds.length;i++)
				{
					// Resolves the color resource to an ARGB int through the activity captured
					// above.
					bitmaps.add(createColorCircle(ContextCompat.getColor(activity,(colorIds[i]))));
				}
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						colorList.setAdapter(new EffectAdapter(activity,bitmaps,
								ImageEffects.EffectTab.COLOR_TAB));
					}
				});
				
			}
		});
		thread.start();	
		
		return view ;  

	}

	/**
	 * Returns a 120x120 ARGB bitmap. A white disc of radius 38 sits under a colored disc of radius
	 * 35, both centered at (55,55), which leaves a 3-pixel white rim. Pixels outside the discs
	 * stay transparent, as a new ARGB_8888 bitmap starts out transparent.
	 */
	private Bitmap createColorCircle(int color) {
		int width = 120, height = 120;
		Bitmap bitmapCircle = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Bitmap bitmap = bitmapCircle.copy(bitmapCircle.getConfig(), true);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		
		Paint stroke = new Paint();
		stroke.setColor(Color.WHITE);
		stroke.setStyle(Paint.Style.FILL);
		stroke.setAntiAlias(true);
		
		// White is drawn first so that the smaller colored disc covers all of it except the rim;
		// reversing the order would hide the color.
		canvas.drawCircle(55, 55, 38, stroke);
		canvas.drawCircle(55, 55, 35, paint);
		

		return bitmap;
	}

}

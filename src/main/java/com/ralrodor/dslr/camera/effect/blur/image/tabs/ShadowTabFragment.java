package com.ralrodor.dslr.camera.effect.blur.image.tabs;

import android.app.Activity;
import android.graphics.Bitmap;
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

/**
 * Shadow tab: a seekbar sets the preview text's shadow offset, and a grid shows 20 shadow colors.
 */
public class ShadowTabFragment extends Fragment {
	private RecyclerView shadowList ;
	/**
	 * Static, so the value is shared across instances and readable from other classes. It ranges
	 * from 0 to 20.
	 */
	public static int shadowOffset;
	 /**
	  * Holds 20 ids.
	  */
	 int[] shadowColorIds = new int[]{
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
		  R.color.meterial18,
		  R.color.meterial19};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shadow_layout, container, false);
		SeekBar shadowOffsetSeekBar = (SeekBar) view.findViewById(R.id.shadow_Seekbar);
		shadowOffsetSeekBar.setMax(100);
		// reset the shadow offset once when the flag is set
		if(ImageEffects.resetShadowOffset)
		{
			// The flag is cleared at once, so only the next created tab resets. setProgress runs
			// before the listener is attached, so the preview's shadow is not touched here.
			ImageEffects.resetShadowOffset = false;
			shadowOffset = 0;
			shadowOffsetSeekBar.setProgress(0);
			
		}
		shadowOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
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
					// Integer math: progress 45 gives 90/10 = 9, and 100 gives 20. The same value
					// for dx and dy offsets the shadow down and right. Blur is fixed at 1.5, and
					// shadowColor is read on each change.
					shadowOffset = (progress*2)/10;
					MyTextActivity.previewText.setShadowLayer(1.5f, shadowOffset, shadowOffset,ImageEffects.shadowColor);
				}
				
			}
		});
		shadowList = (RecyclerView)view.findViewById(R.id.shadow_recyler);
		shadowList.setLayoutManager(new GridLayoutManager(getContext(),4));
		// The circles are built on a worker thread and the adapter is set on the UI thread. With
		// no gradient entry, position i maps to shadowColorIds[i]. The activity is taken here, as the
		// fragment may be detached by the time the worker runs.
		final Activity activity = getActivity();
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for(int i =0;i<shadowColorIds.length;i++)
				{
					bitmaps.add(createColorCircle(ContextCompat.getColor(activity,(shadowColorIds[i]))));
				}
				
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						shadowList.setAdapter(new EffectAdapter(activity,bitmaps,
								ImageEffects.EffectTab.SHADOW_TAB));
					}
				});
				
			}
		});
		thread.start();	
		return view;
	}
	/**
	 * Draws a white disc of radius 38 under a colored disc of radius 35 at (55,55) on a
	 * transparent 120x120 bitmap, leaving a 3px ring.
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
		
		canvas.drawCircle(55, 55, 38, stroke);
		canvas.drawCircle(55, 55, 35, paint);
		

		return bitmap;
	}

}

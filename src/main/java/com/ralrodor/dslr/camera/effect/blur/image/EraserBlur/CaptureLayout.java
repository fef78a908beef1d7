/*
 * Shows the image whose path arrives in the launching intent's "path" extra. On the UI thread's
 * next queued pass, it hides the button row, copies captureLayout's drawing cache into the static
 * capturedBitmap, starts CreateBlur and finishes. CreateBlur reads that static field, so it has to
 * be set before that activity starts, which the order inside the runnable keeps.
 */
package com.ralrodor.dslr.camera.effect.blur.image.EraserBlur;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrodor.dslr.camera.effect.blur.image.R;

public class CaptureLayout extends AppCompatActivity {
	 ImageView imageView;
	 LinearLayout buttonsLayout,captureLayout;
	 /**
	  * Written only in the posted runnable below; CreateBlur reads it once its own layout is
	  * ready.
	  */
	 public static Bitmap capturedBitmap;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.capture_layout);
			
			 Intent intent = getIntent();
			 Bundle extra = intent.getExtras();
			 String path = extra.getString("path");
			 
			 Bitmap bm = BitmapFactory.decodeFile(path);
			 
			 imageView = (ImageView)findViewById(R.id.imageview);
			 
			 buttonsLayout = (LinearLayout)findViewById(R.id.allbuttons);
			 captureLayout = (LinearLayout)findViewById(R.id.caplayout);
			
			 imageView.setImageBitmap(bm);
			 // Once laid out, copy the layout's drawing cache and hand it over to the blur editor
			 imageView.post(new Runnable() {
				
				@Override
				public void run() {
					buttonsLayout.setVisibility(View.INVISIBLE);
					captureLayout.setDrawingCacheEnabled(true);
					// A copy, as the cache is recycled when this screen finishes.
					capturedBitmap = captureLayout.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
					Intent intent = new Intent(getApplicationContext(), CreateBlur.class);
					startActivity(intent);
					finish();
				}
			});
			
		}


	}

/*
 * Builds a full-screen loading dialog that cannot be closed with the back key and shows the
 * metaball layout with a pulsing ring image. The ring's animation starts when the dialog appears
 * and stops when it is dismissed. Callers create it with a context, call show(), which returns the
 * same instance so calls can be chained, and later call dismiss(). Both calls check whether the
 * dialog is showing first, so repeating either one changes nothing.
 */
package com.ralrodor.dslr.camera.effect.blur.image.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.loading.PulseRingDrawable;

public class LoadingDialog {
	 private Dialog dialog; 
	 /**
	  * One drawable per dialog, shared by the image view and both listeners, so start and stop act
	  * on the ring that is on screen.
	  */
	 private final PulseRingDrawable ring = new PulseRingDrawable();

	 public LoadingDialog(Context context) {
	  
	  dialog = new Dialog(context, R.style.NewDialog);
	  dialog.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
	  dialog.setContentView(R.layout.metaball); 
	  // The back key cannot cancel it, so it stays until dismiss() is called.
	  dialog.setCancelable(false); 
	  ((ImageView) dialog.findViewById(R.id.loading_ring)).setImageDrawable(ring);
	  // The ring runs only while the dialog shows. The listeners run on the dialog's thread, so
	  // dismiss may be called from a worker.
	  dialog.setOnShowListener(new DialogInterface.OnShowListener() {
	   @Override
	   public void onShow(DialogInterface d) {
	    ring.start();
	   }
	  });
	  dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	   @Override
	   public void onDismiss(DialogInterface d) {
	    ring.stop();
	   }
	  });

	  
	  WindowManager.LayoutParams lay = new WindowManager.LayoutParams();

	  Window window = dialog.getWindow();
	  // Starting from the window's current attributes keeps the theme's settings, so only size and
	  // gravity change below.
	  lay.copyFrom(window.getAttributes());

	  //This makes the dialog take up the full width & height
	  lay.width = WindowManager.LayoutParams.MATCH_PARENT;
	  lay.height = WindowManager.LayoutParams.MATCH_PARENT;
	  lay.gravity = Gravity.CENTER;
	  window.setAttributes(lay);
	 }

	 public LoadingDialog show() {
	  if (!isShowing()) {
	   dialog.show();
	  }
	  return this;
	 }

	 public boolean isShowing() {
	  return dialog != null && dialog.isShowing();
	 }

	 public void dismiss() {
	  if (dialog != null && dialog.isShowing()) {
	   dialog.dismiss();
	  }

	 }

}

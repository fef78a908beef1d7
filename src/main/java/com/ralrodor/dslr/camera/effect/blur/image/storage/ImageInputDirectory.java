/*
 * Returns the path of the hidden .image_input folder under ImageEffects.storageDirName on external
 * storage. It first tries to create the folder if missing, and returns the path whether or not
 * that creation succeeded.
 */
package com.ralrodor.dslr.camera.effect.blur.image.storage;

import android.os.Environment;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;

import java.io.File;

public class ImageInputDirectory 
{
	public static String getImageInputPath() 
	{
		File file=new File(Environment.getExternalStorageDirectory().toString() + "/"+ ImageEffects.storageDirName + "/.image_input");
		if(!file.exists())
		{
			file.mkdirs();
		}
		return Environment.getExternalStorageDirectory().toString() + "/" + ImageEffects.storageDirName + "/.image_input";
	}
}

/*
 * Queries the external MediaStore image table for file paths, newest first by date taken. It
 * reports them through LoaderCallback twice: first as a flat path list, then grouped into
 * GalleryFolder objects by the name of each file's parent directory. The work runs synchronously
 * on the calling thread, so both callbacks have fired, in that order, before load returns.
 */
package com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

public class GalleryLoader 
{

	private LoaderCallback callback;

	private Activity activity;
	
	public interface LoaderCallback 
	{
		void onImagesLoaded(ArrayList<String> images);
		void onFoldersLoaded(ArrayList<GalleryFolder> folders);
	}
	
	public void load(LoaderCallback callback,Activity activity) 
	{
		this.callback = callback;
		this.activity=activity;
		loadFromMediaStore();
	}

	private void loadFromMediaStore()
	{
		final String[] projection = 
		    { MediaStore.Images.ImageColumns.DATA,
		        MediaStore.Images.Media._ID };
		@SuppressWarnings("deprecation")
		Cursor c = activity.managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
		        "datetaken DESC");
		
		ArrayList<String> images = new ArrayList<String>();
		
		ArrayList<GalleryFolder> folders = new ArrayList<GalleryFolder>();

		for (int i = 0; i < c.getCount(); i++) 
		{
			c.moveToPosition(i);

			int pathColumn = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			

			images.add(c.getString(pathColumn));
			
			File myFile = new File(c.getString(pathColumn));
			
			// Keeps the text after the parent path's last slash. For example,
			// /storage/emulated/0/DCIM/Camera/a.jpg gives Camera. Folders are keyed by this short
			// name only, so two directories with the same name share one GalleryFolder.
			String folderName = myFile.getParent().substring(myFile.getParent().lastIndexOf("/") + 1, myFile.getParent().length());
			
			
			
			if(folders.size() != 0)
			{
				for(int j=0; j<folders.size(); j++)
				{
					if(folders.get(j).getFolderName().equals(folderName))
					{
						folders.get(j).addImage(c.getString(pathColumn));
						break;
					}
					else if(j==folders.size()-1 && !folders.get(j).getFolderName().equals(folderName))
					{
						// Reached only when the last folder did not match. The new folder is
						// appended empty; j++ then lands on it, its name matches, and the image is
						// added before the break. For example, with folders [Camera] and a path in
						// Download: j=0 misses, Download is appended, then j=1 matches.
						GalleryFolder folder = new GalleryFolder();
						folder.setFolderName(folderName);
						folders.add(folder);
					}
				}
			}
			else
			{
				// The first row seeds the list, because the inner loop needs at least one folder
				// to compare against.
				GalleryFolder folder = new GalleryFolder();
				folder.setFolderName(folderName);
				folder.addImage(c.getString(pathColumn));
				folders.add(folder);
			}
		}
		callback.onImagesLoaded(images);
		callback.onFoldersLoaded(folders);
	}
}

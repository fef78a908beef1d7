/*
 * Adapts the folder list built by GalleryLoader for display in a list or grid. Each row inflates
 * cell_gallery_list and shows three things: the folder's first image as a thumbnail, loaded
 * through the shared ImageLoader singleton, the folder name, and the image count in parentheses.
 * View lookups are cached in a FolderViewHolder stored on the row, so recycled rows skip
 * findViewById. The adapter keeps the list reference it was given and does not copy it.
 */
package com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrodor.dslr.camera.effect.blur.image.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter 
{

	private ArrayList<GalleryFolder> folders;
	private Activity activity;

	public FolderAdapter(Activity activity, ArrayList<GalleryFolder> folders) 
	{
		this.folders = folders;
		this.activity = activity;
	}

	@Override
	public int getCount() 
	{
		return folders.size();
	}

	@Override
	public Object getItem(int position) 
	{
		// getItem and getItemId expose no items. Callers use the click position to index the
		// folder list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FolderViewHolder holder;
		// check for reusable view
		if (convertView == null) 
		{
			convertView = activity.getLayoutInflater().inflate(R.layout.cell_gallery_list, null);
			holder = new FolderViewHolder(convertView);

		} 
		else
			holder = (FolderViewHolder)convertView.getTag(R.string.Tag_View);
		// The holder goes under a keyed tag so that the plain tag stays free for the position set
		// on the next line. Both tags are rewritten whenever a row is reused.
		convertView.setTag(R.string.Tag_View, holder);
		convertView.setTag(position);

		// Index 0 is safe for folders from GalleryLoader, because every folder it returns holds at
		// least one image. Since the query sorts by date taken, descending, this is the folder's
		// newest image.
		ImageLoader.getInstance()
				.displayImage("file://"+folders.get(position).getImages().get(0).getPath(), holder.thumb);
		

	
		holder.nameText.setText(folders.get(position).getFolderName());

		holder.countText.setText("("+folders.get(position).getImages().size()+")");

		// The row layout also carries its position, the same index that getView used into folders.
		holder.layout.setTag(position);

		return convertView;		
	}

	class FolderViewHolder 
	{

		LinearLayout layout;
		ImageView thumb;
		TextView countText;
		TextView nameText;

		public FolderViewHolder(View root) 
		{
			layout = (LinearLayout) root.findViewById(R.id.layImageFolder);
			thumb = (ImageView) root.findViewById(R.id.imgGalleryFolderPhoto);
			countText = (TextView)root.findViewById(R.id.txtFolderImages);
			nameText = (TextView)root.findViewById(R.id.txtFolderName);

		}

	}
}

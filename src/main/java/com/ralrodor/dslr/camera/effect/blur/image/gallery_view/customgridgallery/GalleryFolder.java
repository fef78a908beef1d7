/*
 * Mutable holder for one gallery folder: a name plus an ordered list of GalleryImage path wrappers
 * that addImage appends to.
 */
package com.ralrodor.dslr.camera.effect.blur.image.gallery_view.customgridgallery;

import java.util.ArrayList;

public class GalleryFolder
{
	private String folderName;
	private ArrayList<GalleryImage> images = new ArrayList<GalleryImage>();

	String getFolderName()
	{
		return folderName;
	}

	void setFolderName(String folderName)
	{
		this.folderName = folderName;
	}

	public void addImage(String path)
	{
		GalleryImage image = new GalleryImage();
		image.setPath(path);
		images.add(image);

	}

	/**
	 * Returns the live list, not a copy, so changes made by callers show up in the folder.
	 */
	public ArrayList<GalleryImage> getImages()
	{
		return images;
	}

	public class GalleryImage
	{
		String path;

		String getPath()
		{
			return path;
		}

		void setPath(String path)
		{
			this.path = path;
		}
	}
}

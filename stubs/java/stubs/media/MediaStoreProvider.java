/*
 * Stand-in for Android's media provider, which Robolectric does not have. It answers the query of
 * MediaStore.Images.Media.EXTERNAL_CONTENT_URI from the image files really found under external
 * storage (hidden folders left out, as the media scanner does), newest first. The start and the
 * tests register it with Robolectric under the authority MediaStore.AUTHORITY.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Uri, selection, its arguments and sortOrder are all ignored, unlike Android's provider,
		// which filters and sorts by them.
		List<File> images = new ArrayList<File>();
		collect(Environment.getExternalStorageDirectory(), images);
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		MatrixCursor cursor = new MatrixCursor(projection);
		for (int i = 0; i < images.size(); i++) {
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++) {
				if (MediaStore.Images.ImageColumns.DATA.equals(projection[c])) {
					row[c] = images.get(i).getAbsolutePath();
				} else if (MediaStore.Images.Media._ID.equals(projection[c])) {
					// Ids are places in this newest-first listing, not stable ids as Android's
					// provider gives.
					row[c] = i + 1;
				}
			}
			cursor.addRow(row);
		}
		return cursor;
	}

	private static void collect(File folder, List<File> images) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (name.startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				collect(file, images);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

package com.lorritia.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media store helpers.
 */
public class BitmapUtils {

	/**
	 * The file path behind a media content Uri, read from MediaStore's DATA column; null when
	 * there is none.
	 */
	public static String getImgPathFromUri(Context context, Uri uri) {
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
			}
			cursor.close();
		}
		return path;
	}
}

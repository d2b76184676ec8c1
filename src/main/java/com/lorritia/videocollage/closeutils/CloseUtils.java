package com.lorritia.videocollage.closeutils;

import android.media.MediaMetadataRetriever;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and releases media retrievers quietly.
 */
public class CloseUtils {

	/**
	 * Releases the retriever's native resources; a failure to release is ignored.
	 */
	public static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
		}
	}

	/**
	 * Closes each one that is not null; a failure to close is ignored.
	 */
	public static void closeIO(Closeable... closeables) {
		for (Closeable closeable : closeables) {
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

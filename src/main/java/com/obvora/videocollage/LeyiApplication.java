/*
 * Prepares files at app start on three unordered background threads. The ffmpeg binary is copied
 * from assets, and its path is published to VideoCollageDatasource.FFMPEG_FILE_PATH, which
 * FFmpegCommand reads when it is constructed. texture_1.png to texture_24.png are copied to the
 * app's private data folder, where FFmpegCommand loads a background texture. The VideoCollage
 * pictures cache folder is deleted.
 */
package com.obvora.videocollage;

import android.app.Application;
import android.util.Log;

import com.lorritia.common.FileUtils;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.closeutils.CloseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LeyiApplication extends Application {
	private static final int COUNT = 24;
	private static final String PREFIX_RESOURCE_NAME = "texture_";

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.e("LeyiApplication", "LeyiApplication");

		new Thread(new Runnable() {
			@Override
			public void run() {
				VideoCollageDatasource.FFMPEG_FILE_PATH = getFFmpegLibFile();
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// i runs 0 to 23, so texture_1.png to texture_24.png are copied.
				for (int i = 0; i < COUNT; i++) {
					copyTexture(i + 1);
				}
			}
		}).start();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteCacheFile();
			}
		}).start();
	}

	/**
	 * Copies the binary from assets only when the file is absent; later launches reuse it. A failed
	 * copy is deleted, so the next launch copies it again.
	 */
	private String getFFmpegLibFile() {
		File ffmpegLibFile = new File("//data//data//" + getPackageName()
				+ "//ffmpeg");

		if (!ffmpegLibFile.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				ffmpegLibFile.createNewFile();

				in = getAssets().open("ffmpeg");
				out = new FileOutputStream(ffmpegLibFile);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				ffmpegLibFile.delete();
			} finally {
				CloseUtils.closeIO(in, out);
			}
		}

		// This runs even when the file already existed, and the path is returned even after a
		// failed copy.
		ffmpegLibFile.setExecutable(true);

		return ffmpegLibFile.getAbsolutePath();
	}

	/**
	 * Follows the same copy-once pattern as the binary: existing files are kept, and a failed copy
	 * is deleted so the next launch tries again.
	 */
	private void copyTexture(int i) {
		String fileName = PREFIX_RESOURCE_NAME + i + ".png";
		File file = new File("//data//data//" + getPackageName() + "//"
				+ fileName);
		if (!file.exists()) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				file.createNewFile();

				in = getAssets().open(fileName);
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = in.read(buffer, 0, buffer.length)) != -1) {
					out.write(buffer, 0, length);
				}
			} catch (IOException e) {
				file.delete();
			} finally {
				CloseUtils.closeIO(in, out);
			}
		}
	}

	public void deleteCacheFile() {
		// Removes the whole VideoCollage folder under the external pictures directory on every
		// launch.
		File file = FileUtils.getExtStoragePicturesFolder("VideoCollage");
		if (file.exists()) {
			FileUtils.deleteFolder(file.getAbsolutePath());
		}
	}

}

/*
 * Starts a camera capture or an album pick through activity intents, then turns the forwarded
 * result into a single ErrorType message. The camera writes straight into the given file. An album
 * pick is copied into outFile on a worker thread while a progress dialog shows. The handler closes
 * that dialog, then either calls the callback or shows a toast. filePath is shared state: the
 * camera launch or the worker sets it, and the handler reads it on NONE.
 */
package com.lorritia.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obvora.videocollage.R;
import com.lorritia.videocollage.closeutils.CloseUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launches camera or album photo selection, the photo twin of com.util.LeyiVideoPicker. The host
 * activity must forward onActivityResult to handleRootActivityResultIntent. Every outcome is
 * reported through the handler on the thread that created this picker.
 */
public class LeyiImagePicker {
	private Activity rootActivity;
	/**
	 * Distinct codes let handleRootActivityResultIntent tell camera results from album results;
	 * the host must pass requestCode through unchanged.
	 */
	public static final int REQUEST_TAKE_PICTURE_FROM_CAMERA = 10086;
	public static final int REQUEST_TAKE_PICTURE_FROM_ALBUM = 10087;

	public interface CallBack {
		public void pictureTaken(String path);
		public void cancelTakePicture();
	}

	public enum ErrorType {
		NONE,
		NO_CAMERA_DEVICE,
		NO_CAMERA_APP_FOUND,
		NO_ALBUM_APP_FOUND,
		SAVE_IMAGE_FAILED,
		CANCEL
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Dismissed before the switch, so the album copy's dialog closes whether the copy
			// succeeded or failed.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ErrorType error = (ErrorType) msg.obj;
			switch (error) {
			case NONE:
				callback.pictureTaken(filePath);
				break;
			// Error cases only toast; the callback hears nothing for them.
			case NO_CAMERA_DEVICE:
				PhoneUtils.showToast(rootActivity, R.string.msg_no_camera);
				break;
			case NO_CAMERA_APP_FOUND:
				PhoneUtils.showToast(rootActivity, R.string.msg_no_camera_app);
				break;
			case NO_ALBUM_APP_FOUND:
				PhoneUtils.showToast(rootActivity, R.string.msg_no_album_app);
				break;
			case SAVE_IMAGE_FAILED:
				PhoneUtils.showToast(rootActivity, R.string.msg_save_image_error);
				break;
			case CANCEL:
				callback.cancelTakePicture();
				break;
			}
			return true;
		}
	});
	/**
	 * Path reported by pictureTaken; for the camera it is set at launch, for the album after a
	 * successful copy.
	 */
	private String filePath;
	private ProgressDialog progressDialog;

	private CallBack callback;

	public LeyiImagePicker(Activity activity, CallBack callback) {
		this.rootActivity = activity;
		this.callback = callback;
	}

	public void takePictureFromCamera(File outFile) {
		// Recorded before launch because the camera saves to outFile via EXTRA_OUTPUT, so the path
		// is known before any result returns.
		filePath = outFile.getAbsolutePath();
		if (PhoneUtils.hasSystemFeature(rootActivity, PackageManager.FEATURE_CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (PhoneUtils.resolveActivity(rootActivity, intent)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
				rootActivity.startActivityForResult(intent, REQUEST_TAKE_PICTURE_FROM_CAMERA);
			} else {
				sendMessage(ErrorType.NO_CAMERA_APP_FOUND);
			}
		} else {
			sendMessage(ErrorType.NO_CAMERA_DEVICE);
		}
	}

	public void takePictureFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		if (PhoneUtils.resolveActivity(rootActivity, intent)) {
			rootActivity.startActivityForResult(intent, REQUEST_TAKE_PICTURE_FROM_ALBUM);
		} else {
			sendMessage(ErrorType.NO_ALBUM_APP_FOUND);
		}
	}

	/**
	 * A picture from the album is copied into outFile off the calling thread, since the cell owns
	 * its file and deletes it when cleared. Any result other than RESULT_OK reports CANCEL.
	 */
	public void handleRootActivityResultIntent(final int requestCode, int resultCode,
			final Intent resultIntent, final File outFile) {
		// A RESULT_OK whose request code is neither of the two sends no message at all.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_TAKE_PICTURE_FROM_CAMERA) {
				sendMessage(ErrorType.NONE);
			} else if (requestCode == REQUEST_TAKE_PICTURE_FROM_ALBUM) {
				// Shown on the calling thread before the worker starts; only the handler dismisses
				// it.
				progressDialog = ProgressDialog.show(rootActivity, "", "Waiting...");
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Null when MediaStore gives no DATA path, which copyFile reports as
						// failure, so SAVE_IMAGE_FAILED.
						String picked = BitmapUtils.getImgPathFromUri(rootActivity,
								resultIntent.getData());
						if (copyFile(picked, outFile)) {
							// Assigned before sendMessage so the handler reads the new path on
							// NONE.
							filePath = outFile.getAbsolutePath();
							sendMessage(ErrorType.NONE);
						} else {
							sendMessage(ErrorType.SAVE_IMAGE_FAILED);
						}
					}
				}).start();
			}
		} else {
			sendMessage(ErrorType.CANCEL);
		}
	}

	private boolean copyFile(String from, File to) {
		if (from == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// Copies in 8192-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			// Any read, open or write failure reports false; the finally block closes both streams
			// either way.
			return false;
		} finally {
			CloseUtils.closeIO(in, out);
		}
	}

	private void sendMessage(ErrorType error) {
		// obtainMessage takes a pooled Message bound to this handler; obj carries the ErrorType
		// the handler switches on.
		Message message = handler.obtainMessage();
		message.obj = error;
		handler.sendMessage(message);
	}
}

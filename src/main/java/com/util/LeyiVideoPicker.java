/*
 * Lets an activity get a video, either recorded by a camera app into a given file or picked in an
 * album app, and reports the outcome through a CallBack. The launch methods start the external
 * activity with one of two request codes, and the host activity must pass its onActivityResult
 * arguments to handleRootActivityResultIntent. Each outcome the code sends, launch failures
 * included, is posted as an ErrorType message to one Handler. That Handler dismisses any progress
 * dialog and then calls the callback or shows a toast. The chosen path is kept in the shared
 * filePath field between launch and delivery.
 */
package com.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.obvora.videocollage.R;
import com.lorritia.common.BitmapUtils;
import com.lorritia.common.PhoneUtils;

import java.io.File;

public class LeyiVideoPicker {
	private Activity rootActivity;
	/**
	 * The two request codes let handleRootActivityResultIntent tell camera results from album
	 * results and from the host activity's other requests.
	 */
	public static final int REQUEST_TAKE_VIDEO_FROM_CAMERA = 10088;
	public static final int REQUEST_TAKE_VIDEO_FROM_ALBUM = 10089;
	
	public interface CallBack {
		public void videoTaken(String videoPath);
		public void cancelTakeVideo();
	}
	
	public enum ErrorType {
		NONE,
		NO_CAMERA_DEVICE,
		NO_CAMERA_APP_FOUND,
		NO_ALBUM_APP_FOUND,
		SAVE_IMAGE_FAILED,
		CANCEL
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper, so the picker
	 * must be created on a thread with a Looper, such as the main thread, where the dialog and
	 * toasts are then handled.
	 */
	private Handler handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			if(progressDialog != null) {
				// The dialog exists only while a result is being processed; nulling it stops a
				// later message from dismissing it again.
				progressDialog.dismiss();
				progressDialog = null;
			}
			ErrorType error = (ErrorType) msg.obj;
			switch (error) {
			case NONE:
				// For camera captures filePath was fixed before launch; for album picks the worker
				// thread has just replaced it.
				callback.videoTaken(filePath);
				break;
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
				callback.cancelTakeVideo();
				break;
			}
			return true;
		}
	});
	private String filePath;
	private ProgressDialog progressDialog;
	
	private CallBack callback;
	private Message message;
	
	public LeyiVideoPicker(Activity activity, CallBack callback) {
		this.rootActivity = activity;
		this.callback = callback;
	}
	
	public void takeVideoFromCamera(File outFile) {
		// The path is stored before any check, so it is set even when the launch fails.
		filePath = outFile.getAbsolutePath();
		boolean hasCameraDevice = PhoneUtils.hasSystemFeature(rootActivity, PackageManager.FEATURE_CAMERA);
		if(hasCameraDevice) {
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			boolean hasCameraApp = PhoneUtils.resolveActivity(rootActivity, intent);
			if(hasCameraApp) {
				// EXTRA_OUTPUT asks the camera app to write the video to outFile, so the result
				// intent is not read and the picker reports filePath.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
				rootActivity.startActivityForResult(intent, REQUEST_TAKE_VIDEO_FROM_CAMERA);
			} else {
				// Failures also go through the handler, so the toast appears after this method
				// returns rather than inside it.
				message = handler.obtainMessage();
				message.obj = ErrorType.NO_CAMERA_APP_FOUND;
				handler.sendMessage(message);
			}
		} else {
			message = handler.obtainMessage();
			message.obj = ErrorType.NO_CAMERA_DEVICE;
			handler.sendMessage(message);
		}
		
	}
	
	public void takeVideoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		boolean hasAlbumApp = PhoneUtils.resolveActivity(rootActivity, intent);
		if(hasAlbumApp) {
		    rootActivity.startActivityForResult(intent, REQUEST_TAKE_VIDEO_FROM_ALBUM);
		} else {
		    
		    message = handler.obtainMessage();
			message.obj = ErrorType.NO_ALBUM_APP_FOUND;
			handler.sendMessage(message);
		}
	}
	
	public void handleRootActivityResultIntent(final int requestCode, int resultCode, final Intent resultIntent) {
		// A result other than RESULT_OK sends CANCEL whatever the request code, so the callback
		// hears about cancelled captures and picks.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_TAKE_VIDEO_FROM_ALBUM || requestCode == REQUEST_TAKE_VIDEO_FROM_CAMERA) {
			    // The dialog is shown on the calling thread before the worker starts, and only the
			    // handler dismisses it.
			    progressDialog = ProgressDialog.show(rootActivity, "", "Waiting...");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(requestCode == REQUEST_TAKE_VIDEO_FROM_ALBUM) {
							Uri uri = resultIntent.getData();
							// The content Uri is resolved to a file path off the calling thread,
							// and the message is sent only after filePath is written, so the
							// handler sees the new path.
							filePath = BitmapUtils.getImgPathFromUri(rootActivity, uri);
							message = handler.obtainMessage();
							message.obj = ErrorType.NONE;
				    		handler.sendMessage(message);
						} else {
							message = handler.obtainMessage();
							message.obj = ErrorType.NONE;
				    		handler.sendMessage(message);
						}
					}
				}).start();
			}
		} else {
			message = handler.obtainMessage();
			message.obj = ErrorType.CANCEL;
    		handler.sendMessage(message);
		}
		
		
	}

}

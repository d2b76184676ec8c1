/*
 * A clickable PhotoView cell of a collage frame that shows a grey placeholder until it is given a
 * photo or video, and that records the media's path, photo flag, volume and clip duration.
 * replaceResourcePath loads the picture, either a decoded photo or a video frame, and marks the
 * cell filled. setFilePathInfo restores only the recorded fields without touching the image, and
 * getFilePathInfo snapshots them back out. clear returns the cell to the placeholder and deletes
 * the file it held.
 */
package com.lorritia.videocollage.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obvora.videocollage.R;
import com.lorritia.common.FileUtils;
import com.lorritia.vediocollage.entity.FilePathInfo;
import com.lorritia.vediocollage.entity.FrameContent;
import com.lorritia.videocollage.closeutils.CloseUtils;

import uk.co.senab.photoview.PhotoView;

public class FrameContentImageView extends PhotoView {

	private FrameContent frameContent;
	/**
	 * isPhoto starts true, but clear sets it to false, so an emptied cell reports video until new
	 * content arrives.
	 */
	private boolean isPhoto = true;
	private String resourcePath;
	
	/**
	 * Volume defaults to 100 and is copied to and from FilePathInfo unchanged; no range is applied
	 * here.
	 */
	private int volume = 100;
	
	private int position;
	
	private boolean hasContent = false;
	
	private int duration = 0;
	
	public FrameContentImageView(Context context) {
		super(context);
		initVariable();
	}
	
	public FrameContentImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable();
	}
	
	public FrameContentImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVariable();
	}
	
	/**
	 * All three constructors share this, so every inflation path starts with the centered add icon
	 * on grey; CENTER keeps the icon at its own size instead of stretching it.
	 */
	private void initVariable() {
		setScaleType(ImageView.ScaleType.CENTER);
		setBackgroundColor(Color.GRAY);
		setImageResource(R.drawable.img_add);
		this.setClickable(true);
	}
	

	public FrameContent getFrameContent() {
		return frameContent;
	}

	public void setFrameContent(FrameContent frameContent) {
		this.frameContent = frameContent;
	}
	
	public boolean isPhoto() {
		return isPhoto;
	}
	public void setPhoto(boolean isPhoto) {
		this.isPhoto = isPhoto;
	}
	public String getResourcePath() {
		return resourcePath;
	}
	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	public void setPosition(int position) {
		this.position = position;
		Log.e("frameview", "position:"+position);
	}

	public int getPosition(){
		return this.position;
	}
	
	public boolean isHasContent() {
		return hasContent;
	}

	public void setHasContent(boolean hasContent) {
		this.hasContent = hasContent;
	}
	
	// 设置截取的时长，音量和文件路径
	public void setFilePathInfo(FilePathInfo pathInfo) {
		// Only the stored fields change here; the shown bitmap and scale type stay as they were,
		// so replaceResourcePath is needed when the picture must change too.
		setHasContent(true);
		setResourcePath(pathInfo.getFilePath());
		setDuration(pathInfo.getDuration());
		setVolume(pathInfo.getVolume());
		if(pathInfo.isPhoto())
			setPhoto(true);
		else 
			setPhoto(false);
	}

	public FilePathInfo getFilePathInfo() {
		// A fresh FilePathInfo is built on each call, so edits to the returned object do not flow
		// back into this view.
		return new FilePathInfo(getResourcePath(), isPhoto(), getVolume(), getDuration());
	}
	
	public void clear() {
		// An empty cell is left alone, so calling clear twice does not try to delete the file a
		// second time.
		if(isHasContent()) {
			setImageResource(R.drawable.img_add);
			setHasContent(false);
			setPhoto(false);
			setScaleType(ScaleType.CENTER);
			// This removes the file from storage, so the path must belong to this cell alone and
			// not be shared with another frame.
			FileUtils.deleteFile(resourcePath);
		}
	}
	
	public void replaceResourcePath(String filepath, boolean isPhoto) {
		setPhoto(isPhoto);
		setHasContent(true);
		this.resourcePath = filepath;
		// CENTER_CROP fills the whole cell and crops the overflow, unlike the CENTER used for the
		// placeholder.
		setScaleType(ScaleType.CENTER_CROP);
		if(isPhoto) {
			// BitmapFactory.decodeFile returns null for an undecodable file, and the cell then
			// shows no image while still marked as having content.
			setImageBitmap(BitmapFactory.decodeFile(filepath));
		} else {
			setImageBitmap(createThumbnailOfVideo(filepath));
		}
		
	}
	
	/**
	 * With no time given, MediaMetadataRetriever picks the frame; the retriever is released
	 * through CloseUtils before the bitmap is returned.
	 */
	public Bitmap createThumbnailOfVideo(String videoPath) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(videoPath);
		Bitmap thumbnail = retriever.getFrameAtTime();
		CloseUtils.release(retriever);
		return thumbnail;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

}

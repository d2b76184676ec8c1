/*
 * Keeps the collage editor's shared settings in static fields, so every caller reads and writes
 * one copy for the whole process. The settings are the chosen scale, the frame layout, the
 * background as a color or a texture resource, the media items, two file paths, the background
 * music with its start and end times, and a change flag. setColor and setResourceId also decide
 * what backgroundIsColor reports.
 */
package com.lorritia.vediocollage.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoCollageDatasource {

	/**
	 * Saved and returned by reference, so editing an array that was passed in or handed out
	 * changes the stored scale; the default is 1 by 1.
	 */
	private static int[] CURRENT_SELECTED_SCALE = { 1, 1 };
	private static FrameInfo FRAME_INFO;

	private static boolean BACKGROUND_IS_COLOR = true;

	private static List<String> RESOURCE_URI = new ArrayList<String>();
	/**
	 * Opaque white, and background mode starts as color, until setColor or setResourceId is
	 * called.
	 */
	private static int COLOR = 0xffffffff;
	private static int RESOURCE_ID;

	public static List<FilePathInfo> FILEPATH_INFO = new ArrayList<FilePathInfo>();
	public static String FFMPEG_FILE_PATH = "";
	public static String BLANK_VIDEO_PATH = "";

	private static boolean hasBackGroundMusic = false;
	private static String backGroundMusicPath = "";
	private static int startTime = 0;
	private static int endTime = 0;

	/**
	 * Starts true, and ColorFragment sets it to true again on each background item click.
	 */
	private static boolean change = true;

	public static void saveCurrentScale(int[] currentScale) {
		CURRENT_SELECTED_SCALE = currentScale;
	}

	public static void saveFrameInfo(FrameInfo frameInfo) {
		FRAME_INFO = frameInfo;
	}

	public static int[] getCurrentScale() {
		return CURRENT_SELECTED_SCALE;
	}

	public static FrameInfo getFrameInfo() {
		return FRAME_INFO;
	}

	public static boolean backgroundIsColor() {
		return BACKGROUND_IS_COLOR;
	}

	private static void setBackgroundIsColor(boolean isColor) {
		BACKGROUND_IS_COLOR = isColor;
	}

	public static void addResourceUri(String resourceUri) {
		RESOURCE_URI.add(resourceUri);
	}

	/**
	 * Unlike its neighbours this is an instance method, so reading a URI needs an object of this
	 * class; an out-of-range location throws.
	 */
	public String getResourceUri(int location) {
		return RESOURCE_URI.get(location);
	}

	public static int getColor() {
		return COLOR;
	}

	public static void setColor(int color) {
		VideoCollageDatasource.COLOR = color;
		setBackgroundIsColor(true);
	}

	public static int getResourceId() {
		return RESOURCE_ID;
	}

	/**
	 * Setting a texture does not clear the stored color, nor does setColor clear the ID; only the
	 * flag records which was set last.
	 */
	public static void setResourceId(int resourceID) {
		VideoCollageDatasource.RESOURCE_ID = resourceID;
		setBackgroundIsColor(false);
	}

	public static boolean isHasBackGroundMusic() {
		return hasBackGroundMusic;
	}

	public static void setHasBackGroundMusic(boolean hasBackGroundMusic) {
		VideoCollageDatasource.hasBackGroundMusic = hasBackGroundMusic;
	}

	public static String getBackGroundMusicPath() {
		return backGroundMusicPath;
	}

	public static void setBackGroundMusicPath(String backGroundMusicPath) {
		VideoCollageDatasource.backGroundMusicPath = backGroundMusicPath;
	}

	public static int getStartTime() {
		return startTime;
	}

	public static void setStartTime(int startTime) {
		VideoCollageDatasource.startTime = startTime;
	}

	/**
	 * 获取视频持续时间
	 * 
	 * @return [endTime - startTime]
	 */
	public static int getDuration() {
		// A start of 2000 and an end of 5000 give 3000; an end below the start gives a negative
		// result.
		return endTime - startTime;
	}

	public static void setEndTime(int endTime) {
		VideoCollageDatasource.endTime = endTime;
	}

	public static int getEndTime() {
		return VideoCollageDatasource.endTime;
	}

	public static boolean isChange() {
		return change;
	}

	public static void setChange(boolean change) {
		VideoCollageDatasource.change = change;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.e("回收了", "huishoule");
	}

}

/*
 * Holds one media item for a collage cell: a file path, whether it is a still photo, a volume
 * level and a duration. The constructor sets all four together, and each can be read or changed
 * through a plain getter and setter.
 */
package com.lorritia.vediocollage.entity;

public class FilePathInfo {
	private String filePath;
	private boolean isPhoto;
	private int volume;
	private int duration;

	/**
	 * Nothing is checked, so a null path or a negative volume or duration is stored exactly as
	 * given.
	 */
	public FilePathInfo(String filePath, boolean isPhoto, int volume,
			int duration) {
		super();
		this.filePath = filePath;
		this.isPhoto = isPhoto;
		this.volume = volume;
		this.duration = duration;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isPhoto() {
		return isPhoto;
	}

	public void setPhoto(boolean isPhoto) {
		this.isPhoto = isPhoto;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "FilePathInfo [filePath=" + filePath + ", isPhoto=" + isPhoto
				+ ", volume=" + volume + ", duration=" + duration + "]";
	}

}

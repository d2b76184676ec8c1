package com.lorritia.vediocollage.entity;

/**
 * Describes one collage source: its file path, whether it is a photo, and the volume and duration
 * stored with it. All fields stay mutable through the setters.
 */
public class FilePathInfo {
	private String filePaht;
	private boolean isPhoto;
	private int volume;
	private int duration;

	public FilePathInfo(String filePaht, boolean isPhoto, int volume,
			int duration) {
		super();
		this.filePaht = filePaht;
		this.isPhoto = isPhoto;
		this.volume = volume;
		this.duration = duration;
	}

	public String getFilePaht() {
		return filePaht;
	}

	public void setFilePaht(String filePaht) {
		this.filePaht = filePaht;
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
		return "FilePathInfo [filePaht=" + filePaht + ", isPhoto=" + isPhoto
				+ ", volume=" + volume + ", duration=" + duration + "]";
	}

}

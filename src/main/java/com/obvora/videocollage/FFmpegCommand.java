/*
 * Builds ffmpeg argument arrays, each starting with the executable path read from
 * VideoCollageDatasource when the object is constructed. getCaptureVideo trims one video by a
 * start time and a length given in milliseconds and re-encodes it, adding a transpose filter based
 * on the file's rotation metadata. getCommands renders a collage layout into one video. It first
 * lists the inputs: an optional background texture, each filled cell, then optional music. It then
 * builds one scale-and-crop chain per input and chains overlays onto a generated colour background
 * in the same order, so each stream index in the filter matches its -i position. Audio from the
 * video cells and the music is mixed, and the output length comes from the longest video.
 */
package com.obvora.videocollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.lorritia.common.MatrixUtils;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.closeutils.CloseUtils;
import com.lorritia.videocollage.widget.FrameContentImageView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class FFmpegCommand {
	private final static int MAX_MUSIC_LENGTH = 15;

	private String ffmpegLibPath;
	private Context context;

	public FFmpegCommand(Context context) {
		this.context = context;
		ffmpegLibPath = VideoCollageDatasource.FFMPEG_FILE_PATH;
	}

	public <T extends Number> String[] getCaptureVideo(T startTime,
			T duration, String inputFile, String outputFile) {
		// Both values are converted from milliseconds to seconds strings before they reach ffmpeg;
		// placing -ss before -i makes ffmpeg seek the input.
		return getClipVideo(doubleToString(startTime),
				doubleToString(duration), inputFile, outputFile);
	}

	/**
	 * Milliseconds as seconds, e.g. 2500 gives 2.5 and 0 gives 0.0.
	 */
	private <T extends Number> String doubleToString(T time) {
		// intValue drops any fraction first, so 2500.9 also becomes 2.5.
		double second = time.intValue() / 1000d;
		return String.valueOf(second);
	}

	private String[] getClipVideo(final String startTime,
			final String duration, String inputFile, String outputFile) {
		List<String> commands = new ArrayList<String>();

		// The path goes first so the array is a complete argv for the ffmpeg process.
		commands.add(ffmpegLibPath);

		commands.add("-ss");
		commands.add(startTime);

		commands.add("-t");
		commands.add(duration);

		commands.add("-i");
		commands.add(inputFile);
		
		int rotation = getVideoRotation(inputFile);
		// Only 90, 180 and 270 add a filter; 0 or any other value leaves the frames as decoded.
		// transpose=1 turns the frames 90 degrees clockwise and transpose=2 turns them
		// counterclockwise.
		switch (rotation) {
		case 90:
			commands.add("-filter_complex");
			commands.add("[0:v]transpose=1");
			break;
		case 180:
			commands.add("-filter_complex");
			commands.add("[0:v]transpose=1:landscape,rotate=PI");
			break;
		case 270:
			commands.add("-filter_complex");
			commands.add("[0:v]transpose=2");
			break;
		}
		
		commands.add("-preset");
		commands.add("ultrafast");

		commands.add("-vcodec");
		commands.add("libx264");

		commands.add("-acodec");
		commands.add("aac");

		commands.add("-strict");
		commands.add("experimental");

		commands.add("-ar");
		commands.add("44100");

		commands.add("-ac");
		commands.add("2");

		commands.add("-ab");
		commands.add("192k");

		// -y lets ffmpeg overwrite an existing output file without prompting.
		commands.add("-y");

		commands.add(outputFile);

		return commands.toArray(new String[commands.size()]);
	}

	private int getVideoRotation(String inputFile) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	       
        retriever.setDataSource(inputFile);  
        
        String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        CloseUtils.release(retriever);
        
        // A file without rotation metadata counts as 0, so no filter is added for it.
        return rotation == null ? 0 : Integer.valueOf(rotation);
	}
	
	public String[] getCommands(AbsoluteLayout frameLayout, String outputPath) {

		String[] singleAliases = new String[] { "first", "sencond", "third",
				"fourth", "five", "six", "seven" };
		String[] ffmpegAliases = new String[] { "aaa", "bbb", "ccc", "ddd",
				"eee", "fff", "ggg" };

		final boolean isHasColor = VideoCollageDatasource.backgroundIsColor();
		final boolean isHasMusic = VideoCollageDatasource.isHasBackGroundMusic();

		String preTextureFilePath = "/data/data/com.obvora.videocollage/";

		List<String> commands = new ArrayList<String>();
		commands.add(ffmpegLibPath);

		// This cast requires the collage's parent to be a FrameLayout. Width and height are its
		// layout size in pixels and set the background size, the aspect ratio and the overlay
		// canvas.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
		int width = layoutParams.width;
		int height = layoutParams.height;
		
		if (!isHasColor) {
			// The texture is read as the entry name plus .png from the app's private folder, where
			// LeyiApplication copies the texture_N.png files. As input 0 it shifts every cell's
			// stream index by one.
			String fileName = context.getResources().getResourceEntryName(
					VideoCollageDatasource.getResourceId());
			commands.add("-i");
			commands.add(preTextureFilePath + fileName + ".png");
		}

		int childCount = frameLayout.getChildCount();
		// Only cells with content become inputs, in child order. The later loops skip empty cells
		// with the same test, so the Nth input always pairs with the Nth alias.
		for (int i = 0; i < childCount; i++) {
			FrameContentImageView childAt = (FrameContentImageView) frameLayout
					.getChildAt(i);
			if (childAt.isHasContent()) {
				commands.add("-i");
				commands.add(childAt.getResourcePath());
			}
		}
		if (isHasMusic) {
			int startTime = VideoCollageDatasource.getStartTime();
			// Milliseconds are truncated to whole seconds, e.g. 12500 becomes 12.
			startTime = startTime / 1000; 
			int musicDuration = getMusicDuration();
			
			// Music shorter than one second gives 0 here and is left out of the inputs entirely.
			if (musicDuration > 0) {
				commands.add("-ss");
				commands.add(String.valueOf(startTime));
				
				commands.add("-t");
				commands.add(String.valueOf(musicDuration));
				
				commands.add("-i");
				commands.add(VideoCollageDatasource.getBackGroundMusicPath());
			}
		}
		
		commands.add("-filter_complex");

		StringBuilder stringBuilder = new StringBuilder();
		// The colour source drops its first three frames (n counts from 0). The comma is escaped
		// so ffmpeg reads it as part of select's argument rather than as a filter separator.
		stringBuilder.append("color=color="
				+ getColorString(isHasColor) + ":size=" + width
						+ "*" + height + ",select=gte(n\\,3)[bg];"
				);
		int aliasIndex = 0;
		int bgAliasIndex = 0;
		if (!isHasColor) {
			// With a texture, stream 0 is scaled to the full collage size and labelled first, so
			// the cell labels start at the second alias.
			stringBuilder.append("[0:v]scale=" + width + "*" + height + "["
					+ singleAliases[aliasIndex] + "];");
			aliasIndex++;
		}

		for (int i = 0; i < childCount; i++) {
			FrameContentImageView childAt = (FrameContentImageView) frameLayout
					.getChildAt(i);
			if (childAt.isHasContent()) {
				if (childAt.isPhoto()) {
					// aliasIndex serves as both the ffmpeg input index and the index into
					// singleAliases for the chain's output label.
					stringBuilder.append(getPhotoString(childAt, aliasIndex, singleAliases));
				} else {
					stringBuilder.append(getVideoString(childAt, aliasIndex, singleAliases));
				}
				aliasIndex++;
			}
		}

		// The counters restart for the overlay chain. Each overlay stacks the next stream on the
		// previous result, labelled ffmpegAliases[bgAliasIndex - 1].
		aliasIndex = 0;
		bgAliasIndex = 0;

		if (!isHasColor) {
			// The texture always covers the background at 0:0, and its result aaa becomes the base
			// for the first cell.
			stringBuilder.append("[bg][first]overlay=0:0["+ ffmpegAliases[bgAliasIndex] +"];"); 
			bgAliasIndex++;
			aliasIndex++;
		}
		
		for (int i = 0; i < childCount; i++) {
			FrameContentImageView imageview = (FrameContentImageView) frameLayout
					.getChildAt(i);
			AbsoluteLayout.LayoutParams layoutParams2 = (AbsoluteLayout.LayoutParams) imageview.getLayoutParams();
			if (imageview.isHasContent()) {
				// In colour mode the first cell has no earlier result, so it is placed directly on
				// bg. For example, colour mode with two cells gives
				// [bg][first]overlay=x1:y1[aaa];[aaa][sencond]overlay=x2:y2[bbb];.
				if (aliasIndex == 0 && isHasColor) {
					// Numbers go through String.valueOf because MessageFormat would format an int
					// with locale grouping, turning 1080 into "1,080".
					stringBuilder.append(MessageFormat.format("[{0}][{1}]overlay={2}:{3}[{4}];", 
							"bg", singleAliases[aliasIndex], String.valueOf(layoutParams2.x), String.valueOf(layoutParams2.y), ffmpegAliases[bgAliasIndex]));
				}else {
					stringBuilder.append(MessageFormat.format("[{0}][{1}]overlay={2}:{3}[{4}];", 
							ffmpegAliases[bgAliasIndex - 1], singleAliases[aliasIndex],  String.valueOf(layoutParams2.x), String.valueOf(layoutParams2.y), ffmpegAliases[bgAliasIndex]));
				}
				aliasIndex++;
				bgAliasIndex++;
			}
		}

		List<String> mapContent = new ArrayList<String>();
		// Each filled video cell contributes one audio input; photos contribute none.
		int audioCount = getVideoCount(frameLayout);
		
		// drop the output label of the last overlay, e.g. "[aaa];"
		stringBuilder.delete(stringBuilder.length() - 6, stringBuilder.length());

		// Music counts only when it was added as an input, using the same test as above, so amix
		// is told the number of audio streams actually supplied.
		if (isHasMusic && getMusicDuration() > 0) {
			audioCount ++;
		}
		
		if (audioCount != 0) {
			// The leading semicolon starts a new chain after the removed final label, and the
			// mixed result is mapped to the output as [audio].
			stringBuilder.append(MessageFormat.format(";amix=inputs={0}[audio]", audioCount));
			mapContent.add("-map");
			mapContent.add("[audio]");
		}
		
		int duration = getDuration(frameLayout);
		// The output is never shorter than 3 seconds; for example, a collage of photos only has a
		// longest video of 0 and gets 3.
		if (duration < 3) {
			duration = 3;
		}
		// 如果视频切为0  则判断如果设置了音频的话就取音频的长度为视频长度
		if (isHasMusic && getVideoCount(frameLayout) == 0) {
			int musicDuration = getMusicDuration();
			if (duration < musicDuration ) {
				duration = musicDuration;
			}
		}

		commands.add(stringBuilder.toString());
		commands.addAll(mapContent);

		commands.add("-preset");
		commands.add("ultrafast");

		commands.add("-vcodec");
		commands.add("libx264");

		commands.add("-acodec");
		commands.add("aac");

		commands.add("-strict");
		commands.add("experimental");

		commands.add("-ar");
		commands.add("44100");

		commands.add("-ac");
		commands.add("2");

		commands.add("-ab");
		commands.add("192k");
		
		commands.add("-aspect");
		commands.add(MessageFormat.format("{0}:{1}", String.valueOf(width), String.valueOf(height)));

		commands.add("-t");
		commands.add(duration+"");
		
		commands.add("-y");

		commands.add(outputPath);
		return commands.toArray(new String[commands.size()]);
	}

	/**
	 * Returns the music length in whole seconds, capped at 15: a 40000 ms track gives 15, and an
	 * 800 ms track gives 0.
	 */
	private int getMusicDuration() {
		int durFromFile = VideoCollageDatasource.getDuration();
		durFromFile = durFromFile / 1000;
		if (durFromFile > MAX_MUSIC_LENGTH) {
			durFromFile = MAX_MUSIC_LENGTH;
		}
		return durFromFile;
	}
	
	/**
	 * Returns the longest duration among filled video cells, or 0 when every cell is a photo or
	 * empty. Apart from the 3-second minimum, this value becomes the -t argument unchanged.
	 */
	private int getDuration(AbsoluteLayout frameLayout) {
		int max = 0;
		int childCount = frameLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			FrameContentImageView childAt = (FrameContentImageView) frameLayout
					.getChildAt(i);
			if (childAt.isHasContent() && !childAt.isPhoto()) {
				int duration = childAt.getDuration();
				if (duration > max) {
					max = duration;
				}
			}
		}
		return max;
	}
	
	private int getVideoCount(AbsoluteLayout frameLayout) {
		int audioCount = 0;
		int childCount = frameLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			FrameContentImageView childAt = (FrameContentImageView) frameLayout
					.getChildAt(i);
			if (childAt.isHasContent() && !childAt.isPhoto()) {
				audioCount++;
			}
		}
		return audioCount;
	}
	
	/**
	 * Builds ffmpeg's 0xRRGGBB form, padding each channel to two hex digits; for example, red 10,
	 * green 255 and blue 0 give 0x0aff00. Alpha is dropped. Without a colour the base is white,
	 * and the texture covers it.
	 */
	private String getColorString(boolean isHasColor) {
		if (isHasColor) {
			int color = VideoCollageDatasource.getColor();
			int red = Color.red(color);
			int green = Color.green(color);
			int blue = Color.blue(color);

			String redString;
			String greenString;
			String blueString;

			if (red < 16) {
				redString = "0" + Integer.toHexString(red);
			} else {
				redString = Integer.toHexString(red);
			}

			if (green < 16) {
				greenString = "0" + Integer.toHexString(green);
			} else {
				greenString = Integer.toHexString(green);
			}

			if (blue < 16) {
				blueString = "0" + Integer.toHexString(blue);
			} else {
				blueString = Integer.toHexString(blue);
			}
			return MessageFormat.format("0x{0}{1}{2}", redString, greenString,
					blueString);
		} else {
			return "0xffffff";
		}
	}
	
	/**
	 * Scales the decoded bitmap by the scale in the cell's image matrix, then crops a window of
	 * the cell size minus 2 pixels, starting at the negated matrix translation. For example, a
	 * 1000x800 photo at scale 0.5 becomes 500x400, and a translation of -30,-10 crops from 30,10.
	 */
	private String getPhotoString(
			FrameContentImageView childAt, int aliasIndex, String[] singleAliases) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) childAt.getLayoutParams();

		Bitmap bitmap = BitmapFactory.decodeFile(childAt
				.getResourcePath());

		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		Matrix matrix = childAt.getImageMatrix();

		float scaleX = MatrixUtils.getScaleX(matrix);
		float scaleY = MatrixUtils.getScaleY(matrix);
		int translationX = -(int) MatrixUtils.getTranslationX(matrix);
		int translationY = -(int) MatrixUtils.getTranslationY(matrix);

		int scaleWidth = (int) (bitmapWidth * scaleX);
		int scaleHeight = (int) (bitmapHeight * scaleY);

		return MessageFormat.format("[{0}:v]scale={1}:{2},crop={3}:{4}:{5}:{6}[{7}];", 
				aliasIndex, 
				String.valueOf(scaleWidth), 
				String.valueOf(scaleHeight),
				String.valueOf(layoutParams.width - 2), 
				String.valueOf(layoutParams.height - 2), 
				String.valueOf(translationX), 
				String.valueOf(translationY), 
				singleAliases[aliasIndex]);
	}
	
	/**
	 * Applies the same scale and crop as for photos, but takes the source size from the video's
	 * width and height metadata instead of decoding a frame.
	 */
	private String getVideoString(
			FrameContentImageView childAt, int aliasIndex, String[] singleAliases) {
		AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) childAt.getLayoutParams();
		
     	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(childAt.getResourcePath());
        
		int bitmapWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int bitmapHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		CloseUtils.release(retriever);

		Matrix matrix = childAt.getImageMatrix();

		float scaleX = MatrixUtils.getScaleX(matrix);
		float scaleY = MatrixUtils.getScaleY(matrix);
		int translationX = -(int) MatrixUtils.getTranslationX(matrix);
		int translationY = -(int) MatrixUtils.getTranslationY(matrix);

		int scaleWidth = (int) (bitmapWidth * scaleX);
		int scaleHeight = (int) (bitmapHeight * scaleY);

		return MessageFormat.format("[{0}:v]scale={1}:{2},crop={3}:{4}:{5}:{6}[{7}];", 
				aliasIndex, 
				String.valueOf(scaleWidth), 
				String.valueOf(scaleHeight),
				String.valueOf(layoutParams.width - 2), 
				String.valueOf(layoutParams.height - 2), 
				String.valueOf(translationX), 
				String.valueOf(translationY), 
				singleAliases[aliasIndex]);
	}

}

/*
 * Lets the user pick a time range of at most fifteen seconds from a video, preview it, and cut it
 * out with FFmpeg. The host activity must implement OnClipVideoListener, and it gets either a
 * cancel or the output path and duration in seconds. After the view exists, prepare(path) sets up
 * the MediaPlayer and wires the listeners. Once the player is prepared, playback starts at once.
 * Playback runs from the selected start, and a 100 ms poll on the main Handler pauses it at the
 * selected end. Confirming runs an FFmpegAsyncTask, and its completion callback frees the player
 * before reporting back.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.obvora.videocollage.FFmpegAsyncTask;
import com.obvora.videocollage.FFmpegAsyncTask.OnFFmpegCompleteListener;
import com.obvora.videocollage.FFmpegCommand;
import com.obvora.videocollage.R;
import com.lorritia.common.FileUtils;
import com.lorritia.rangeseekbar.RangeSeekBar;
import com.lorritia.rangeseekbar.RangeSeekBar.OnRangeSeekBarChangeListener;

import java.io.File;
import java.io.IOException;

public class VideoClipFragment extends Fragment implements OnClickListener,
		OnCompletionListener, OnPreparedListener, OnSeekCompleteListener,
		Callback, OnRangeSeekBarChangeListener<Integer>,
		OnFFmpegCompleteListener, OnTouchListener {
	/**
	 * Selection values on the range bar are in milliseconds, the same unit as MediaPlayer
	 * positions; VIDEO_MAX_DURATION is the cap on end minus start in those units.
	 */
	private static final String TAG = "VideoClipFragment";
	private ImageView imgVideoPlay;
	private ImageView imageViewCancel;
	private ImageView imageViewOK;
	private OnClipVideoListener listener;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private int videoWidth;
	private int videoHeight;
	private RangeSeekBar<Integer> rangeSeekBar;
	private FrameLayout frameLayout;
	private TextView textViewStartTime;
	private TextView textViewEndTime;
	private TextView textViewDuration;
	private Handler handler;
	private Runnable runnable;
	private static final int VIDEO_MAX_DURATION = 15000;
	/**
	 * Playback the user asked for; it stays true while a range drag pauses the player, so onTouch
	 * can restart playback when the finger lifts.
	 */
	private boolean isPlaying = false;
	FFmpegAsyncTask ffmpegAsyncTask;
	private String outputVideoPath;
	private String videoFilePath;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity is the only receiver of results, so attaching to any other activity
		// fails at once with an error.
		if (!(activity instanceof OnClipVideoListener)) {
			throw new ExceptionInInitializerError(
					"Activity is not implement " + OnClipVideoListener.class);
		}
		listener = (OnClipVideoListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_video_clip, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imageViewCancel = (ImageView) view.findViewById(R.id.imgview_cancel);
		imageViewOK = (ImageView) view.findViewById(R.id.imgview_ok);
		// The bar is built with a 0..100 range; initShowTime later sets the absolute maximum to
		// the clip length in milliseconds.
		rangeSeekBar = new RangeSeekBar<Integer>(0, 100, getActivity());
		surfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
		frameLayout = (FrameLayout) view
				.findViewById(R.id.frameLayout_rangeseekbar);
		frameLayout.addView(rangeSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		textViewStartTime = (TextView) view
				.findViewById(R.id.textview_startTime);
		textViewEndTime = (TextView) view.findViewById(R.id.textview_endTime);
		textViewDuration = (TextView) view.findViewById(R.id.textview_duration);
		imgVideoPlay = (ImageView) view
				.findViewById(R.id.imageview_video_clip_play);
		// Created on the UI thread, so the playback poll in startVideo runs there and may touch
		// views.
		handler = new Handler();
	}

	/**
	 * Reuses the player if there is one, so repeated prepare calls don't create extra players; it
	 * reads view fields, so it needs onViewCreated to have run first.
	 */
	private void init() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		rangeSeekBar.setOnRangeSeekBarChangeListener(this);
		imageViewOK.setOnClickListener(this);
		imageViewCancel.setOnClickListener(this);
		imgVideoPlay.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
	}

	public void prepare(String filePath) {
		init();
		this.videoFilePath = filePath;
		// Resets the selection to the bar's full range before loading the new file.
		rangeSeekBar.setSelectedMinValue(rangeSeekBar.getAbsoluteMinValue());
		rangeSeekBar.setSelectedMaxValue(rangeSeekBar.getAbsoluteMaxValue());
		try {

			mediaPlayer.reset();
			mediaPlayer.setDataSource(filePath);
			// Preparation is asynchronous; onPrepared continues the setup. Setup errors are only
			// printed, so a bad path leaves the screen without playback.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgview_cancel:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
					"clip_video_cancel", null);
			setNoVisible();
			listener.clipVideoCancel();
			break;
		case R.id.imgview_ok:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
					"clip_video_ok", null);
			// Pausing first stops the poll runnable, so it can't touch the player while FFmpeg
			// runs.
			pauseVideo();
			// For example, 2000..18000 ms gives 16000 > 15000, so the toast appears and nothing is
			// cut.
			if (checkOutVideoDuration()) {
				FFmpegCommand command = new FFmpegCommand(getActivity());
				int startTime = rangeSeekBar.getSelectedMinValue().intValue();
				int endTime = rangeSeekBar.getSelectedMaxValue().intValue();
				int duration = endTime - startTime;
				Log.e("time", "startTime:" + startTime + "  endTime:" + endTime
						+ " duration:" + duration);
				outputVideoPath = createOutputString();
				String[] commands = command.getCaptureVideo(startTime, duration,
						videoFilePath, outputVideoPath);
				// The joined command text is only logged; the task receives the array itself.
				StringBuilder builder = new StringBuilder();
				for (String string : commands) {
					builder.append(string + " ");
				}
				Log.e("Commands", builder.toString());
				ffmpegAsyncTask = new FFmpegAsyncTask(getActivity(), this);
				ffmpegAsyncTask.setCommandStrings(commands);
				ffmpegAsyncTask.setFilePath(outputVideoPath);
				ffmpegAsyncTask.execute("sh");
			} else {
				Toast.makeText(getActivity(), R.string.video_duaration_too_long,
						Toast.LENGTH_LONG).show();
			}

			break;
		case R.id.surfaceView:
			// Clearing the flag before pausing means a later finger lift on the range bar won't
			// resume playback.
			isPlaying = false;
			pauseVideo();
			break;
		case R.id.imageview_video_clip_play:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
					"clip_video_play", null);
			startVideo();
			break;
		default:
			break;
		}
	}

	public FFmpegAsyncTask getFfmpegAsyncTask() {
		return ffmpegAsyncTask;
	}

	@Override
	public void onFFmpegCompleted(String filePath) {
		// The player is freed before the host is told, so the preview can't keep running behind
		// the next screen.
		release();
		int startTime = rangeSeekBar.getSelectedMinValue().intValue();
		int endTime = rangeSeekBar.getSelectedMaxValue().intValue();
		int duration = endTime - startTime;
		// Integer division truncates: a 2500..14000 ms selection gives 11500 / 1000 = 11 seconds.
		duration /= 1000;
		listener.clipVideoOK(outputVideoPath, duration);
	}

	private boolean checkOutVideoDuration() {
		int startTime = rangeSeekBar.getSelectedMinValue().intValue();
		int endTime = rangeSeekBar.getSelectedMaxValue().intValue();
		return (endTime - startTime) <= VIDEO_MAX_DURATION;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			surfaceView.setVisibility(View.GONE);
			// Hiding the fragment asks any running cut to terminate; the task keeps that flag.
			if (ffmpegAsyncTask != null) {
				ffmpegAsyncTask.setTerminate(true);
			}
		} else {
			surfaceView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		initShowTime(mp);
		// Goes through the play button's click path, so preparation starts playback at once and
		// also sends the play event.
		onClick(imgVideoPlay);
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
	}

	private void initShowTime(MediaPlayer mp) {
		textViewStartTime.setText(changeTimeFormat(0));
		// Durations are converted from milliseconds to whole seconds; a 65400 ms clip shows
		// 00:01:05 and "65s".
		textViewEndTime.setText(changeTimeFormat(mp.getDuration() / 1000));
		textViewDuration.setText(mp.getDuration() / 1000 + "s");
		rangeSeekBar.setAbsoluteMaxValue(mp.getDuration());
		// The touch listener is attached only once a video is loaded, so drag-release restarts
		// apply only to a playable clip.
		rangeSeekBar.setOnTouchListener(this);
	}

	private void updateSurfaceViewSize() {
		videoWidth = mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		int surfaceWidth = surfaceView.getWidth();
		int surfaceHeight = surfaceView.getHeight();

		// 如果video的宽或者高超出了当前屏幕的大小，则要进行缩放
		if (videoWidth > surfaceWidth || videoHeight > surfaceHeight) {

			float wRatio = (float) videoHeight / (float) surfaceHeight;
			float hRatio = (float) videoWidth / (float) surfaceWidth;

			if (wRatio > 1 || hRatio > 1) {
				if (wRatio > hRatio) {
					videoHeight = (int) Math.ceil((float) surfaceHeight
							/ wRatio);
				} else {
					videoHeight = (int) Math.ceil((float) surfaceHeight
							/ hRatio);
				}
			}
		}

		LayoutParams lp = new LayoutParams(videoWidth, videoHeight);
		lp.gravity = Gravity.CENTER;
		surfaceView.setLayoutParams(lp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		isPlaying = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The surface can be created after release() has set the player to null, so a fresh player
		// is made here to take the display.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.setDisplay(holder);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Implemented by the host activity; clipVideoOK receives the cut file's path and its length in
	 * whole seconds.
	 */
	public static interface OnClipVideoListener {
		public void clipVideoCancel();

		public void clipVideoOK(String videoPath, int duration);
	}

	/**
	 * Takes seconds and splits them into hours, minutes and seconds with zero padding: 3725 gives
	 * 01:02:05.
	 */
	public String changeTimeFormat(int time) {
		int hour = time / 60 / 60;
		int min = (time / 60) % 60;
		int second = time % 60;
		return String.format("%1$02d:%2$02d:%3$02d", hour, min, second);
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
			Integer minValue, Integer maxValue) {
		textViewStartTime.setText(changeTimeFormat(minValue / 1000));
		textViewEndTime.setText(changeTimeFormat(maxValue / 1000));
		// Each bound is truncated to seconds before subtracting: 1500..4200 ms shows 4 - 1 = 3s,
		// not 2.7.
		textViewDuration.setText((maxValue / 1000 - minValue / 1000) + "s");
		// Moving a thumb pauses the preview but leaves isPlaying set, so the ACTION_UP in onTouch
		// restarts from the new start.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			pauseVideo();
		}
	}

	/**
	 * Called on cancel, and it frees the player entirely; prepare must be called again before
	 * another preview.
	 */
	public void setNoVisible() {
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
		release();
	}

	private void startVideo() {
		int startTime = rangeSeekBar.getSelectedMinValue().intValue();
		// Each start seeks to the selected start, so play always replays the chosen range from its
		// beginning, not from where it paused.
		mediaPlayer.seekTo(startTime);
		mediaPlayer.start();
		imgVideoPlay.setImageBitmap(null);
		imgVideoPlay.setVisibility(View.GONE);
		isPlaying = true;

		// Poll the position and stop once the selected end is reached
		runnable = new Runnable() {

			@Override
			public void run() {
				if (mediaPlayer != null) {
					int time = mediaPlayer.getCurrentPosition();
					// The end is checked only every 100 ms, so playback can go past the selected
					// end by up to about one poll interval.
					if (time >= rangeSeekBar.getSelectedMaxValue()) {
						pauseVideo();
						isPlaying = false;
					} else {
						// The runnable posts itself again only while the end is not reached;
						// pauseVideo and release remove it, so at most one chain runs.
						handler.postDelayed(this, 100);
					}

				}
			}
		};
		handler.postDelayed(runnable, 100);
	}

	private void pauseVideo() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// Setting the field to null lets surfaceCreated and init create a new player later; the
		// poll also checks this null to stop itself.
		mediaPlayer = null;
		imgVideoPlay.setImageResource(R.drawable.img_video_play);
		imgVideoPlay.setVisibility(View.VISIBLE);
		if (runnable != null) {
			handler.removeCallbacks(runnable);
		}
	}
	
	private String createOutputString() {
		// The extension includes the dot, for example ".mp4". The source path must contain a dot,
		// or substring gets -1 and throws.
		String extension = videoFilePath.substring(videoFilePath
				.lastIndexOf("."));
		// The current time in milliseconds in the name gives each cut its own file, in the app's
		// folder under external pictures.
		File outputFile = FileUtils.getExtStoragePicturesFile(
				"VideoCollage", "video_" + System.currentTimeMillis()
						+ extension);
		return outputFile.getAbsolutePath();
	}

	@Override
	public void onError() {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		// Only a lift during playback is handled. No event is consumed, so the bar also ends its
		// drag.
		case MotionEvent.ACTION_UP:
			// Restart playback from the new range start after dragging
			if (isPlaying) {
				startVideo();
			}
			break;
		default:
			break;
		}
		// Returning false leaves the event to the bar, so its own drag handling still runs after
		// this check.
		return false;
	}

}

/*
 * Lets the user pick an audio track from the media store, trim it with a two-thumb range bar, and
 * preview the trimmed part. The track's path and its start and end times in milliseconds are kept
 * in VideoCollageDatasource. This fragment writes them there and reads them back when its view is
 * rebuilt. A MediaPlayer is created only after a pick or when the fragment is shown again, and it
 * is prepared asynchronously. Playback goes through startMusic, which waits for onPrepared when
 * needed, and a runnable on the main-thread handler polls every 100 ms to stop at the selected
 * end.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obvora.videocollage.R;
import com.lorritia.common.BitmapUtils;
import com.lorritia.rangeseekbar.RangeSeekBar;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.closeutils.CloseUtils;

import java.io.IOException;

public class MusicFragment extends Fragment implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		RangeSeekBar.OnRangeSeekBarChangeListener<Integer>, View.OnTouchListener {
	private String TAG = "MusicFragment";
	/**
	 * Request code sent with the chooser intent; onActivityResult does not check it and acts on
	 * any RESULT_OK result.
	 */
	public static final int MUSIC_REQUEST_CODE = 12345;
	private ImageView imgAddMusic;
	private ImageView imgMusicPlay, imgMusicDelete;
	private TextView textStartTime;
	private TextView textEndTime;
	private TextView textDurationTime;
	private TextView txtMusicName;
	private LinearLayout linearLayoutMusic;
	private FrameLayout frameLayoutSeekbar;
	private RangeSeekBar<Integer> rangeSeekBar;
	private MediaPlayer mediaPlayer;
	private Handler handler;
	private Runnable runnable;
	private boolean isPlaying = false;
	/**
	 * The player is prepared between onPrepared and its next stop or release. A start asked for
	 * before that waits for onPrepared.
	 */
	private boolean isPrepared = false;
	/**
	 * Set by startMusic when the player is not yet prepared; onPrepared clears it and starts
	 * playback.
	 */
	private boolean startWhenPrepared = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_music, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imgAddMusic = (ImageView) view.findViewById(R.id.img_add_music);
		imgAddMusic.setOnClickListener(this);

		imgMusicPlay = (ImageView) view.findViewById(R.id.imageview_music_play);
		imgMusicPlay.setOnClickListener(this);

		imgMusicDelete = (ImageView) view
				.findViewById(R.id.imageview_music_delete);
		imgMusicDelete.setOnClickListener(this);

		textStartTime = (TextView) view
				.findViewById(R.id.textview_music_startTime);
		textEndTime = (TextView) view.findViewById(R.id.textview_music_endTime);
		textDurationTime = (TextView) view
				.findViewById(R.id.textview_music_duration);
		txtMusicName = (TextView) view.findViewById(R.id.txt_music_name);
		linearLayoutMusic = (LinearLayout) view
				.findViewById(R.id.lineatLayout_music);
		frameLayoutSeekbar = (FrameLayout) view
				.findViewById(R.id.framelayout_seekbar);
		// With a stored track, the bar spans the file's real length in ms and shows the saved
		// trim; otherwise it spans a placeholder 0 to 100 until updateData resizes it after a
		// pick.
		if (VideoCollageDatasource.isHasBackGroundMusic()) {
			int duration = getDuration(VideoCollageDatasource
					.getBackGroundMusicPath());
			rangeSeekBar = new RangeSeekBar<Integer>(0, duration,
					getActivity());
			rangeSeekBar.setSelectedMinValue(VideoCollageDatasource
					.getStartTime());
			rangeSeekBar.setSelectedMaxValue(VideoCollageDatasource
					.getEndTime());

			txtMusicName.setText(getMusicName(VideoCollageDatasource
					.getBackGroundMusicPath()));
			updateShowTime();
		} else {
			rangeSeekBar = new RangeSeekBar<Integer>(0, 100, getActivity());
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		frameLayoutSeekbar.addView(rangeSeekBar, params);
		rangeSeekBar.setThumb(R.drawable.img_seekbar_thumb);
		rangeSeekBar.setPressThumb(R.drawable.img_seekbar_thumb);
		rangeSeekBar.setOnRangeSeekBarChangeListener(this);
		// The touch listener only watches for the release to resume playback; value changes arrive
		// through onRangeSeekBarValuesChanged.
		rangeSeekBar.setOnTouchListener(this);
		handler = new Handler();
		// polls playback and stops it once the selected end time is reached
		runnable = new Runnable() {

			@Override
			public void run() {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					int time = mediaPlayer.getCurrentPosition();
					// Example: with a selected end of 30,000 ms, the first poll reporting 30,050
					// ms stops the player; a stopped player needs a new prepare, so prepareAsync
					// follows and isPrepared stays false until onPrepared.
					if (time >= rangeSeekBar.getSelectedMaxValue()) {
						mediaPlayer.stop();
						isPrepared = false;
						isPlaying = false;
						imgMusicPlay.setImageResource(R.drawable.img_music_play);
						mediaPlayer.prepareAsync();
					} else {
						// Not yet at the end, so check again in 100 ms; once the player is no
						// longer playing the poll ends without rescheduling itself.
						handler.postDelayed(this, 100);
					}
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_add_music:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "add_music", null);
			// Asks the system to pick an audio item from external storage; the choice comes back
			// to onActivityResult.
			Intent pickIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
			Intent intent = Intent.createChooser(pickIntent,
					"Select Audio");
			startActivityForResult(intent, MUSIC_REQUEST_CODE);
			break;
		case R.id.imageview_music_play:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "music_play", null);
			// play the select music
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					// Cleared before stopping, so that a later release of the range bar does not
					// resume playback.
					isPlaying = false;
					stopMusic();
				} else {
					startMusic();
				}
			}
			break;
		case R.id.imageview_music_delete:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "music_delte", null);
			// delete music
			VideoCollageDatasource.setChange(true);
			deleteMusic();
			break;
		}
	}

	/**
	 * isPlaying is still true after a drag has called stopMusic, because only pause, completion,
	 * reaching the end, and delete clear it. That is what lets a release of the bar restart
	 * playback. No event is consumed, so the bar also ends its drag.
	 */
	@Override
	public boolean onTouch(View v,MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			// resume playback from the new start time after the range was dragged
			if (isPlaying) {
				startMusic();
			}
			break;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick leaves the current track and player unchanged.
		if (resultCode == Activity.RESULT_OK) {
			VideoCollageDatasource.setChange(true);
			VideoCollageDatasource.setHasBackGroundMusic(true);
			Uri selectedUri = data.getData();
			// select file
			if ("file".equalsIgnoreCase(selectedUri.getScheme())) {
				VideoCollageDatasource.setBackGroundMusicPath(selectedUri
						.getPath());
			} else {
				VideoCollageDatasource.setBackGroundMusicPath(BitmapUtils
						.getImgPathFromUri(getActivity(), selectedUri));
			}
			// get duration
			updateData();

			imgAddMusic.setVisibility(View.INVISIBLE);
			linearLayoutMusic.setVisibility(View.VISIBLE);
			// A fresh player; both flags are reset so that a start asked for now waits for
			// onPrepared.
			mediaPlayer = new MediaPlayer();
			isPrepared = false;
			startWhenPrepared = false;
			try {
				mediaPlayer.setDataSource(VideoCollageDatasource
						.getBackGroundMusicPath());
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				txtMusicName.setText(getMusicName(VideoCollageDatasource
						.getBackGroundMusicPath()));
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
	}

	/**
	 * Returns the track's title metadata, or an empty string when the file has none.
	 */
	private String getMusicName(String musicPath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		mediaMetadataRetriever.setDataSource(musicPath);
		String musicName = mediaMetadataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
		CloseUtils.release(mediaMetadataRetriever);
		if (musicName == null) {
			musicName = "";
		}
		return musicName;
	}

	/**
	 * Resets the trim to the whole track: the start becomes 0, and the end and the bar's maximum
	 * become the file's duration in ms. It then refreshes the labels.
	 */
	public void updateData() {
		int duration = getDuration(VideoCollageDatasource
				.getBackGroundMusicPath());
		// set default start and end time;
		VideoCollageDatasource.setStartTime(0);
		VideoCollageDatasource.setEndTime(duration);
		rangeSeekBar.setSelectedMinValue(0);
		rangeSeekBar.setAbsoluteMaxValue(duration);
		rangeSeekBar.setSelectedMinValue(0);
		rangeSeekBar.setSelectedMaxValue(duration);
		updateShowTime();
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		// When the fragment becomes visible with a stored track, a new player is built and
		// prepared, because hiding released the previous one.
		if (!isHidden) {
			if (VideoCollageDatasource.isHasBackGroundMusic()) {
				imgAddMusic.setVisibility(View.INVISIBLE);
				linearLayoutMusic.setVisibility(View.VISIBLE);
				mediaPlayer = new MediaPlayer();
				isPrepared = false;
				startWhenPrepared = false;
				try {
					mediaPlayer.setDataSource(VideoCollageDatasource
							.getBackGroundMusicPath());
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setOnPreparedListener(this);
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
		} else {
			// Hiding cancels the poll and releases the player, while the stored track and trim
			// remain in VideoCollageDatasource.
			imgAddMusic.setVisibility(View.VISIBLE);
			linearLayoutMusic.setVisibility(View.INVISIBLE);
			if (mediaPlayer != null) {
				handler.removeCallbacks(runnable);
				imgMusicPlay.setImageResource(R.drawable.img_music_play);
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		// A fragment destroyed while shown still holds its player and poll.
		if (mediaPlayer != null) {
			handler.removeCallbacks(runnable);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// A completed MediaPlayer can be started again without a new prepare, so isPrepared stays
		// true here.
		imgMusicPlay.setImageResource(R.drawable.img_music_play);
		isPlaying = false;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		isPrepared = true;
		// Runs the start that startMusic deferred while the player was still preparing.
		if (startWhenPrepared) {
			startWhenPrepared = false;
			startMusic();
		}
	}

	@Override
	public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
		// Saves the new trim and then stops playback; onTouch restarts it from the new start when
		// the bar is released.
		VideoCollageDatasource.setStartTime(minValue);
		VideoCollageDatasource.setEndTime(maxValue);
		updateShowTime();
		stopMusic();
		VideoCollageDatasource.setChange(true);
	}

	private void updateShowTime() {
		textStartTime.setText(changeTimeFormat(VideoCollageDatasource
				.getStartTime()));
		textEndTime.setText(changeTimeFormat(VideoCollageDatasource
				.getEndTime()));
		// Shows whole seconds, truncated, so a duration of 12,900 ms reads "12s".
		textDurationTime.setText(VideoCollageDatasource.getDuration()/1000 + "s");
	}

	/**
	 * A player still preparing starts from onPrepared. Starting before seeking lets the seek land
	 * on a running player; the poll then enforces the end.
	 */
	public void startMusic() {
		// Example: a play press right after a pick usually lands here, and playback begins once
		// onPrepared fires.
		if (!isPrepared) {
			startWhenPrepared = true;
			return;
		}
		imgMusicPlay.setImageResource(R.drawable.img_music_pause);
		mediaPlayer.start();
		mediaPlayer.seekTo(VideoCollageDatasource.getStartTime());
		handler.post(runnable);
		isPlaying = true;
	}

	public void stopMusic() {
		// Does nothing unless the player is actually playing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			handler.removeCallbacks(runnable);
			imgMusicPlay.setImageResource(R.drawable.img_music_play);
			// A stopped MediaPlayer must be prepared again before start, so prepareAsync follows
			// and isPrepared stays false until onPrepared.
			mediaPlayer.stop();
			isPrepared = false;
			mediaPlayer.prepareAsync();
		}
	}

	public void deleteMusic() {
		// With no player nothing changes, including the has-music flag in VideoCollageDatasource.
		if (mediaPlayer != null) {
			handler.removeCallbacks(runnable);
			imgMusicPlay.setImageResource(R.drawable.img_music_play);
			mediaPlayer.release();
			isPlaying = false;
			mediaPlayer = null;
			VideoCollageDatasource.setHasBackGroundMusic(false);
			linearLayoutMusic.setVisibility(View.GONE);
			imgAddMusic.setVisibility(View.VISIBLE);
		}
	}

	public String changeTimeFormat(int time) {
		// Formats ms as minutes:seconds:tenths, each shown with two digits; 75,432 ms gives 1
		// minute, 15 seconds and 4 tenths, shown as "01:15:04".
		int minute = time / 1000 / 60;
		int second = time / 1000 % 60;
		int tenths = time % 1000 / 100;
		return String.format("%1$02d:%2$02d:%3$02d", minute, second,
				tenths);
	}

	public int getDuration(String filePath) {
		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		// METADATA_KEY_DURATION is returned as a decimal string in milliseconds.
		mediaMetadataRetriever.setDataSource(filePath);
		String durationString = mediaMetadataRetriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		CloseUtils.release(mediaMetadataRetriever);
		// A file that reports no duration counts as 0 ms long.
		return durationString == null ? 0 : Integer.valueOf(durationString);
	}
}

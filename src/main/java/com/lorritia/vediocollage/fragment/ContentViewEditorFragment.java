/*
 * An editing panel for the selected collage cell, with buttons to add a photo from the album, add
 * a video from the camera, and play or delete the cell's media, plus a volume seek bar. Each
 * action goes to the host activity through OnEditorClickListener, which onAttach requires.
 * updateUI sets which controls are enabled for the cell, and a confirmation dialog runs before a
 * delete reaches the host.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.obvora.videocollage.R;
import com.lorritia.videocollage.widget.FrameContentImageView;

public class ContentViewEditorFragment extends Fragment implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private ImageView imgTakeResFromAlbum, imgTakeResFromCamera, imgResPlay,
			imgResDelete;
	private SeekBar seekBarVolume;
	/**
	 * Set only in onAttach; the null checks in the callbacks stop calls from reaching a host
	 * before attach.
	 */
	private OnEditorClickListener listener;

	public interface OnEditorClickListener {
		/**
		 * take photo from album
		 */
		void takePhoto();

		/**
		 * take video from camera
		 */
		void takeVideo();

		/**
		 * play current selected content resource
		 */
		void playSelectedRes();

		/**
		 * delete current selected content resource
		 */
		void deleteSelectedRes();

		/**
		 * update content resource current volume
		 * 
		 * @param volume
		 */
		void updateVolume(int volume);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnEditorClickListener) {
			listener = (OnEditorClickListener) activity;
		} else {
			// An Error subtype, so a host that lacks the interface makes the attach fail outright.
			throw new ExceptionInInitializerError("Activity is not implement "
					+ OnEditorClickListener.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contentview_editor, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views are looked up here, so updateUI and the delete dialog's callback depend on
		// this having run first.
		imgTakeResFromAlbum = (ImageView) view
				.findViewById(R.id.img_takeRes_ablum);
		imgTakeResFromCamera = (ImageView) view
				.findViewById(R.id.img_takeRes_camera);
		imgResPlay = (ImageView) view.findViewById(R.id.img_video_play);
		imgResDelete = (ImageView) view.findViewById(R.id.img_delete);
		seekBarVolume = (SeekBar) view.findViewById(R.id.seekbar_volume);
		seekBarVolume.setOnSeekBarChangeListener(this);
		imgTakeResFromCamera.setOnClickListener(this);
		imgTakeResFromAlbum.setOnClickListener(this);
		imgResPlay.setOnClickListener(this);
		imgResDelete.setOnClickListener(this);
	}

	/**
	 * when current selected content was changed, update ui
	 * 
	 * @param frameContentImageView
	 */
	public void updateUI(FrameContentImageView frameContentImageView) {
		// Photo cells get a disabled play button and volume bar. Video cells get both enabled,
		// with the bar moved to the cell's stored volume.
		if (frameContentImageView.isPhoto()) {
			imgResPlay.setImageResource(R.drawable.img_contentview_edit_pause);
			imgResPlay.setEnabled(false);
			seekBarVolume.setEnabled(false);
		} else {
			imgResPlay.setImageResource(R.drawable.img_contentview_edit_play_hl);
			imgResPlay.setEnabled(true);
			seekBarVolume.setEnabled(true);
			seekBarVolume.setProgress(frameContentImageView.getVolume());
		}

		// This check runs second and overrides the first. An empty cell always ends with play,
		// delete and volume all disabled, even when isPhoto is false and the first branch had
		// enabled them.
		if (frameContentImageView.isHasContent()) {
			imgResDelete
					.setImageResource(R.drawable.img_contentview_edit_delete_hl);
			imgResDelete.setEnabled(true);
		} else {
			imgResDelete.setImageResource(R.drawable.img_contentview_edit_delete);
			imgResDelete.setEnabled(false);
			imgResPlay.setImageResource(R.drawable.img_contentview_edit_pause);
			imgResPlay.setEnabled(false);
			seekBarVolume.setEnabled(false);
			// The bar is disabled but still moved to the cell's stored volume, so it shows that
			// value for an empty cell.
			seekBarVolume.setProgress(frameContentImageView.getVolume());
		}
	}

	/**
	 * setProgress in updateUI also lands here with fromUser false when the value differs, so
	 * showing a cell's volume calls updateVolume with that value.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// when volume changed, update current selected content resource volume
		if (listener != null)
			listener.updateVolume(progress);
	}

	/**
	 * No handling is needed at touch start or stop, because onProgressChanged already forwards
	 * every progress step, drags included.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onClick(View v) {
		// Without an attached host, no button does anything, not even its tracking event.
		if (listener != null) {
			switch (v.getId()) {
			case R.id.img_takeRes_ablum:
				// The album button calls the host before logging, while the other buttons log
				// first; in both cases both steps run.
				listener.takePhoto();
				EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
						"take_photo", null);
				break;
			case R.id.img_takeRes_camera:
				EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
						"take_video", null);
				listener.takeVideo();
				break;
			case R.id.img_video_play:
				EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
						"play_video", null);
				listener.playSelectedRes();
				break;
			case R.id.img_delete:
				// 用户删除资源，弹出对话框要求确认
				EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
						"delete_resource", null);
				// The host hears about a delete only after the user confirms; the cancel button
				// passes a null listener and just closes the dialog.
				new AlertDialog.Builder(getActivity())
						.setTitle(R.string.dialog_warning_title)
						.setMessage(R.string.dialog_warning_message)
						.setPositiveButton(R.string.dialog_btn_delete,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The controls are set to their empty-cell state before
										// deleteSelectedRes runs. This matches updateUI's empty
										// branch, except that the volume bar keeps its current
										// progress.
										imgResDelete
												.setImageResource(R.drawable.img_contentview_edit_delete);
										imgResDelete.setEnabled(false);
										imgResPlay
												.setImageResource(R.drawable.img_contentview_edit_pause);
										imgResPlay.setEnabled(false);
										seekBarVolume.setEnabled(false);
										listener.deleteSelectedRes();
									}
								})
						.setNegativeButton(R.string.dialog_btn_cancel, null)
						.show();

				break;

			default:
				break;
			}
		}
	}

}

/*
 * Controls an inner and an outer spacing value, each with its own seek bar. Two icon buttons
 * switch which bar is visible and which icon is highlighted. Every progress change marks the
 * project changed in VideoCollageDatasource and is forwarded to the host activity through
 * SeekBarListener, which the activity must implement.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.obvora.videocollage.R;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;

public class SpacingFragment extends Fragment implements SeekBar.OnSeekBarChangeListener,View.OnClickListener {

	private SeekBar seekBarSpacingInner;
	private SeekBar seekBarSpacingOuter;
	private ImageView imgSpacingInner;
	private ImageView imgSpacingOuter;
	private SeekBarListener listener;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(!(activity instanceof SeekBarListener)){
			throw new ExceptionInInitializerError("Activity is not implement "+SeekBarListener.class);
		}
		listener = (SeekBarListener) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_spacing, null);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		imgSpacingInner = (ImageView) view.findViewById(R.id.img_spacing_inner);
		imgSpacingOuter = (ImageView) view.findViewById(R.id.img_spacing_outer);
		seekBarSpacingInner = (SeekBar) view.findViewById(R.id.seekbar_spacing_inner);
		seekBarSpacingOuter = (SeekBar) view.findViewById(R.id.seekbar_spacing_outer);
		seekBarSpacingInner.setOnSeekBarChangeListener(this);
		seekBarSpacingOuter.setOnSeekBarChangeListener(this);
		imgSpacingInner.setOnClickListener(this);
		imgSpacingOuter.setOnClickListener(this);
		
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		VideoCollageDatasource.setChange(true);
		if(listener != null){
			switch (seekBar.getId()) {
			case R.id.seekbar_spacing_inner:
				listener.updateSpacingInner(progress);
				break;
			case R.id.seekbar_spacing_outer:
				listener.updateSpacingOuter(progress);
				break;
			}
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_spacing_inner:
			// change to spacing inner
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "change_inner_space", null);
			imgSpacingInner.setImageResource(R.drawable.img_space_inner_hl);
			imgSpacingOuter.setImageResource(R.drawable.img_space_outer);
			seekBarSpacingInner.setVisibility(View.VISIBLE);
			seekBarSpacingOuter.setVisibility(View.INVISIBLE);
			break;
		case R.id.img_spacing_outer:
			// change to spacing outer
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press", "change_outer_space", null);
			imgSpacingInner.setImageResource(R.drawable.img_space_inner);
			imgSpacingOuter.setImageResource(R.drawable.img_space_outer_hl);
			seekBarSpacingInner.setVisibility(View.INVISIBLE);
			seekBarSpacingOuter.setVisibility(View.VISIBLE);
			break;
		}
	}
	/**
	 * Implemented by the host activity; each method receives the current progress of the matching
	 * bar.
	 */
	public interface SeekBarListener{
		void updateSpacingOuter(int progress);
		void updateSpacingInner(int progress);
	}
	
}

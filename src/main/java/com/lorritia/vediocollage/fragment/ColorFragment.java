/*
 * Shows a horizontal list that switches between background colors and background textures, with
 * two toggle images choosing the mode. Clicking an item marks the shared settings as changed and
 * passes the chosen color or texture ID to the host activity. The first visible position of each
 * mode is saved when leaving it and restored on return, so each mode keeps its own scroll place.
 */
package com.lorritia.vediocollage.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.obvora.videocollage.R;
import com.lorritia.library.widget.AdapterView;
import com.lorritia.library.widget.HListView;
import com.lorritia.vediocollage.entity.VideoCollageDatasource;
import com.lorritia.videocollage.adapter.ColoreAdapter;

public class ColorFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = ColorFragment.class.getSimpleName();

	/**
	 * Host callback contract; onAttach refuses any activity that does not implement it.
	 */
	public interface onItemClickListener {
		/**
		 * set Background color
		 * 
		 * @param color
		 */
		void updateColor(int color);

		/**
		 * set background texture
		 * 
		 * @param resourceID
		 */
		void updateTexture(int resourceID);
	}

	private ImageView imgColor, imgTexture;// choose background color or texure
	private HListView horizontalListView;// show colors or textures
	/**
	 * True while the list shows colors; it picks which toggle image is highlighted and which
	 * listener method onItemClick calls.
	 */
	private boolean isChangeColor = true;

	private ColoreAdapter adapter;// adapter for colors or textures
	private onItemClickListener listener;

	/**
	 * Remembered scroll positions, one per mode; both start at 0, so the first switch to textures
	 * opens at the start of the list.
	 */
	private int textureViewPosition;
	private int colorViewPosition;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof onItemClickListener) {
			listener = (onItemClickListener) activity;
		} else {
			// Throws an Error subtype rather than an Exception, so attaching to a host without the
			// interface fails outright.
			throw new ExceptionInInitializerError("Activity is not implement "
					+ onItemClickListener.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the XML root are not applied against a
		// container.
		return inflater.inflate(R.layout.fragment_color, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		horizontalListView = (HListView) view
				.findViewById(R.id.horizontal_listview);
		imgColor = (ImageView) view.findViewById(R.id.img_color_color);
		imgTexture = (ImageView) view.findViewById(R.id.img_color_texture);
		imgColor.setOnClickListener(this);
		imgTexture.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initialize adapter
		adapter = new ColoreAdapter(getActivity());
		horizontalListView.setAdapter(adapter);
		horizontalListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_color_color:
			// change image resource
			// and change the value of isChangeColor
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
					"change_bg_color", null);
			// Runs only when leaving texture mode; tapping the toggle that is already active sends
			// the tracking event and changes nothing else.
			if (!isChangeColor) {
				imgColor.setImageResource(R.drawable.img_color_color_hl);
				imgTexture.setImageResource(R.drawable.img_color_texture);
				// The texture list's position must be read before setSelection and the adapter
				// switch move the list. For example, scrolled to texture 7, a tap on color stores
				// 7 and then jumps back to the saved color position.
				textureViewPosition = horizontalListView
						.getFirstVisiblePosition();
				isChangeColor = true;
				horizontalListView.setSelection(colorViewPosition);
				adapter.setIsColorAdapter(isChangeColor);
			}
			break;
		case R.id.img_color_texture:
			EasyTracker.getTracker().sendEvent("ui_action", "btn_press",
					"change_bg_texture", null);
			// change image resource
			// and change the value of isChangeColor
			if (isChangeColor) {
				imgColor.setImageResource(R.drawable.img_color_color);
				imgTexture.setImageResource(R.drawable.img_color_texture_hl);
				// The same order applies in reverse: the color position is saved before the list
				// is moved to the saved texture position.
				colorViewPosition = horizontalListView.getFirstVisiblePosition();
				isChangeColor = false;

				horizontalListView.setSelection(textureViewPosition);
				adapter.setIsColorAdapter(isChangeColor);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any pick, even of the current value, sets the shared change flag.
		VideoCollageDatasource.setChange(true);

		// when item is clicked,check witch listener to call
		if (isChangeColor) {
			// The adapter turns the clicked position into a color value in color mode or a
			// resource ID in texture mode.
			listener.updateColor(adapter.getSelectedColor(position));
		} else {
			listener.updateTexture(adapter.getSelectedResourceId(position));
		}
	}
}

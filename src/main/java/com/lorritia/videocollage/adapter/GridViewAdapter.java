/*
 * Backs a grid of collage frame layout previews. Frame descriptions are parsed from the frames.xml
 * asset when the adapter is built, and each cell is a FrameView given its FrameInfo, the shared
 * draw size and whether it is the selected cell. Selection and frame list changes redraw the grid,
 * while draw size changes take effect only when cells are next bound.
 */
package com.lorritia.videocollage.adapter;

import android.content.Context;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.obvora.videocollage.R;
import com.lorritia.vediocollage.entity.FrameInfo;
import com.lorritia.vediocollage.entity.FrameParser;
import com.lorritia.videocollage.closeutils.CloseUtils;
import com.lorritia.videocollage.leyiview.FrameView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Data adapter for frame previews
 * 
 */
public class GridViewAdapter extends BaseAdapter {

	/**
	 * Set by parserFrames, replaced by setFrames, or left empty when the asset cannot be opened.
	 */
	private List<FrameInfo> frames;
	private Context context;
	private int previewSize;
	/**
	 * -1 means no cell is highlighted, since getView never receives a negative position.
	 */
	private int selectedPosition;
	private int drawWidth;
	private int drawHeight;

	/**
	 * Construct method
	 * 
	 * @param context
	 *            build this adapter's context
	 */
	public GridViewAdapter(Context context) {
		this.context = context;
		initVariable();
	}

	/**
	 * Initialize the variable
	 * 
	 */
	private void initVariable() {
		// Initalize frame
		try {
			parserFrames(context.getAssets().open("frames.xml"), Xml.Encoding.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			// Only an open failure lands here; parse errors are caught inside parserFrames and do
			// not reach this fallback.
			frames = new ArrayList<FrameInfo>();
		}
		previewSize = (int) context.getResources().getDimension(
				R.dimen.frame_preview_size);
		// The drawn square starts at the full cell size until a caller narrows it with
		// setDrawWidth or setDrawHeight.
		drawWidth = previewSize;
		drawHeight = previewSize;
		selectedPosition = -1;
	}

	@Override
	public int getCount() {
		return frames.size();
	}

	@Override
	public Object getItem(int position) {
		return frames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameView frame;
		AbsListView.LayoutParams layoutParams;
		if (convertView == null) {
			layoutParams = new AbsListView.LayoutParams(previewSize,
					previewSize);
			frame = new FrameView(context);
			frame.setLayoutParams(layoutParams);
			// Padding is set only on newly created views; recycled views keep the padding they
			// were given.
			frame.setPadding(context.getResources().getDimensionPixelSize(
					R.dimen.frame_preview_padding));
		} else {
			frame = (FrameView) convertView;
		}
		if (position == selectedPosition) {
			frame.setFrameSelected(true);
		} else {
			frame.setFrameSelected(false);
		}
		// setFrameInfo invalidates the view, which also makes the selection and draw sizes set
		// around it show up on the next draw.
		frame.setFrameInfo(frames.get(position));
		frame.setDrawWidth(drawWidth);
		frame.setDrawHeight(drawHeight);
		return frame;
	}

	/**
	 * Update data.
	 * @param frames
	 */
	public void setFrames(List<FrameInfo> frames) {
		this.frames = frames;
		notifyDataSetChanged();
	}
	
	/**
	 * The stream is always closed in the finally block, whether parsing succeeds or throws.
	 */
	public void parserFrames(InputStream is, Xml.Encoding encoding){
		try {
			frames = FrameParser.getInstance().parse(is, encoding);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}finally{
		    CloseUtils.closeIO(is);
		}
	}

	/**
	 * @return the selectedPosition
	 */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * @param selectedPosition
	 *            the selectedPosition to set
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Redraws every visible cell so the previously highlighted one is cleared as well.
		notifyDataSetChanged();
	}

	public FrameInfo get(int position){
		return frames.get(position);
	}


	/**
	 * No redraw is triggered here; the new size reaches cells the next time getView binds them.
	 */
	public void setDrawWidth(int drawWidth) {
		this.drawWidth = drawWidth;
	}

	public void setDrawHeight(int drawHeight) {
		this.drawHeight = drawHeight;
	}
	
	public int getDrawWidth(){
		return drawWidth;
	}
	
	public int getDrawHeight(){
		return drawHeight;
	}
}

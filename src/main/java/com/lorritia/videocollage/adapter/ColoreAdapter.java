/*
 * Supplies grid cells for a picker that shows either flat color swatches or border texture
 * drawables, switched by one mode flag. The constructor resolves the texture drawable ids once,
 * and the mode set through setIsColorAdapter decides what getCount, getItem and getView read.
 * Callers map a tapped position back to a value with getSelectedColor or getSelectedResourceId,
 * and they must pick the method that matches the current mode.
 */
package com.lorritia.videocollage.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvora.videocollage.R;

public class ColoreAdapter extends BaseAdapter {

	/**
	 * Texture drawables are looked up by name as this prefix plus a 1-based index, for example
	 * texture_1 through texture_24.
	 */
	private static final String PREFIX_RESOURCE_NAME = "texture_";
	private static final int COUNT = 24;
	/**
	 * Each row is an RGB triple of 0–255 components, white and black first and then a hue sweep;
	 * getView and getSelectedColor pack a row with Color.rgb.
	 */
	private int[][] colors = {
			{ 0xff, 0xff, 0xff }, { 0, 0, 0 },

			{ 0xff, 0x3d, 00 }, { 0xff, 0x5c, 00 }, { 0xff, 0x7a, 00 },
			{ 0xff, 0x99, 00 }, { 0xff, 0xb8, 0x00 }, { 0xff, 0xd6, 00 },
			{ 0xff, 0xf5, 0x00 },

			{ 0xeb, 0xff, 0 }, { 0xcc, 0xff, 0 }, { 0xad, 0xff, 0 },
			{ 0x8f, 0xff, 0 }, { 0x70, 0xff, 0 }, { 0x52, 0xff, 0 },
			{ 0x33, 0xff, 0 }, { 0x14, 0xff, 0 },

			{ 0, 0xff, 0x0a }, { 0, 0xff, 0x29 }, { 0, 0xff, 0x47 },
			{ 0, 0xff, 0x66 }, { 0, 0xff, 0x85 }, { 0, 0xff, 0xa3 },
			{ 0, 0xff, 0xc2 }, { 0, 0xff, 0xe0 }, { 0, 0xff, 0xff },

			{ 0, 0xe0, 0xff }, { 0, 0xc2, 0xff }, { 0, 0xa3, 0xff },
			{ 0, 0x85, 0xff }, { 0, 0x66, 0xff }, { 0, 0x47, 0xff },
			{ 0, 0x29, 0xff }, { 0, 0x0a, 0xff },

			{ 0x14, 0, 0xff }, { 0x33, 0, 0xff }, { 0x52, 0, 0xff },
			{ 0x70, 0, 0xff }, { 0x8f, 0, 0xff }, { 0xad, 0, 0xff },
			{ 0xcc, 0, 0xff }, { 0xeb, 0, 0xff },

			{ 0xff, 0, 0xf5 }, { 0xff, 0, 0xd6 },
			{ 0xff, 0, 0xb8 }, { 0xff, 0, 0x99 },
			{ 0xff, 0, 0x7a }, { 0xff, 0, 0x5c },
			{ 0xff, 0, 0x3d }, { 0xff, 0, 0x1f } };

		/**
		 * Filled by initData; getIdentifier yields 0 for any name with no matching drawable, so a
		 * missing texture shows up here as 0.
		 */
		private int[] resourceId ;
		/**
		 * Starts true, so a new adapter shows colors until setIsColorAdapter(false) is called.
		 */
		private boolean isColor;
		private Context context;

		public ColoreAdapter(Context context) {
			isColor = true;
			this.context = context;
			initData();
		}

		@Override
		public int getCount() {
			return isColor ? colors.length : resourceId.length;
		}

		@Override
		public Object getItem(int position) {
			return isColor ? colors[position] : resourceId[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imgView;
			if (convertView == null) {
				imgView = (ImageView) LayoutInflater.from(context).inflate(
						R.layout.imageview_item, parent, false);
			} else {
				imgView = (ImageView) convertView;
			}
			if (isColor) {
				int[] color = colors[position];
				imgView.setImageDrawable(new ColorDrawable(Color.rgb(color[0],
						color[1], color[2])));
			} else {
				// Texture mode binds the id resolved in initData for this position.
				imgView.setImageResource(resourceId[position]);
			}
			return imgView;
		}

		private void initData() {
			// 边框质感
			resourceId = new int[COUNT];
			Resources res = context.getResources();
			for (int i = 0; i < resourceId.length; i++) {
				resourceId[i] = res.getIdentifier(PREFIX_RESOURCE_NAME
						+ (i + 1), "drawable", context.getPackageName());
			}
		}

		/**
		 * Invalidated rather than changed, because the whole data set and its length switch, not
		 * just its contents.
		 */
		public void setIsColorAdapter(boolean isColor) {
			this.isColor = isColor;
			notifyDataSetInvalidated();
		}

		/**
		 * Reads the colors table whatever the mode, so a position is only meaningful here while
		 * the adapter is in color mode.
		 */
		public int getSelectedColor(int location){
			int[] color = colors[location];
			return Color.rgb(color[0], color[1], color[2]);
		}
		
		public int getSelectedResourceId(int location){
			return resourceId[location];
		}
}

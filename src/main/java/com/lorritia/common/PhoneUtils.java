package com.lorritia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Screen, toast and package manager helpers.
 */
public class PhoneUtils {

	/**
	 * The display's width and height in pixels.
	 */
	public static Point getScreenWidthHeight(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * An amount in dp as pixels: the amount times the screen density, rounded.
	 */
	public static int changeDpToPixel(Context context, int amount) {
		return Math.round(amount * context.getResources().getDisplayMetrics().density);
	}

	public static void showToast(Activity activity, int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}

	public static boolean hasSystemFeature(Activity activity, String feature) {
		return activity.getPackageManager().hasSystemFeature(feature);
	}

	/**
	 * True when an installed app answers the intent.
	 */
	public static boolean resolveActivity(Activity activity, Intent intent) {
		return intent.resolveActivity(activity.getPackageManager()) != null;
	}
}

/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview): own small replacement written from
 * this app's callers; the served PhotoView 1.2.4 lacks touchHasActivateListener and
 * setTouchAcitivateListener. Only the two listener interfaces the app uses are kept here.
 */
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the listener interfaces used by {@link PhotoView}.
 */
public final class PhotoViewAttacher {

	private PhotoViewAttacher() {
	}

	/**
	 * Called when the view is tapped; x and y are the finger position in view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/**
	 * Called with every touch event the view receives, before the view handles it.
	 */
	public interface touchHasActivateListener {
		void isTouching(View v, MotionEvent ev);
	}
}

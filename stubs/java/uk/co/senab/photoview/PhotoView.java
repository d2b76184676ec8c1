/*
 * Stand-in for the PhotoView library (uk.co.senab.photoview): own small replacement written from
 * this app's callers; the served PhotoView 1.2.4 lacks touchHasActivateListener and
 * setTouchAcitivateListener.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that reports taps, moves the picture with one finger and zooms it with two, by
 * changing the image matrix. The first move of a gesture starts from where the current scale
 * type placed the picture and switches the view to ScaleType.MATRIX.
 */
public class PhotoView extends ImageView {

	// Below this finger distance (px) a pinch is not measured.
	private static final float MIN_PINCH_DISTANCE = 10f;

	private final Matrix matrix = new Matrix();
	private final int touchSlop;

	private PhotoViewAttacher.OnViewTapListener tapListener;
	private PhotoViewAttacher.touchHasActivateListener touchListener;

	private float downX, downY, lastX, lastY, lastDistance;
	private int activePointerId;
	private boolean dragging;	// moved beyond the slop or used a second finger: no tap
	private boolean pinching;	// two or more fingers down
	private boolean editing;	// matrix copied from the view for this gesture

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		tapListener = listener;
	}

	public void setTouchAcitivateListener(PhotoViewAttacher.touchHasActivateListener listener) {
		touchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.isTouching(this, event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			activePointerId = event.getPointerId(0);
			dragging = false;
			pinching = false;
			editing = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dragging = true;
			pinching = true;
			lastDistance = distance(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				pinch(event);
			} else {
				drag(event);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (event.getPointerCount() > 2) {
				lastDistance = -1f;	// measure again with the fingers that stay
			} else {
				// back to dragging with the finger that stays
				int index = event.getActionIndex() == 0 ? 1 : 0;
				activePointerId = event.getPointerId(index);
				lastX = event.getX(index);
				lastY = event.getY(index);
				pinching = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			drag(event);
			if (!dragging && tapListener != null) {
				tapListener.onViewTap(this, event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = true;
			break;
		default:
			break;
		}
		return true;
	}

	private void drag(MotionEvent event) {
		int index = Math.max(0, event.findPointerIndex(activePointerId));
		float x = event.getX(index);
		float y = event.getY(index);
		if (!dragging) {
			float dx = x - downX;
			float dy = y - downY;
			if (dx * dx + dy * dy <= touchSlop * touchSlop) {
				return;	// still a tap; lastX/lastY stay at the down point
			}
			dragging = true;
		}
		Matrix m = editMatrix();
		if (m != null) {
			m.postTranslate(x - lastX, y - lastY);
			setImageMatrix(m);
		}
		lastX = x;
		lastY = y;
	}

	private void pinch(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		float distance = distance(event);
		if (lastDistance > MIN_PINCH_DISTANCE && distance > MIN_PINCH_DISTANCE) {
			Matrix m = editMatrix();
			if (m != null) {
				float scale = distance / lastDistance;
				float midX = (event.getX(0) + event.getX(1)) / 2f;
				float midY = (event.getY(0) + event.getY(1)) / 2f;
				m.postScale(scale, scale, midX, midY);
				setImageMatrix(m);
			}
		}
		lastDistance = distance;
	}

	/**
	 * The matrix to change in this gesture, or null without a picture or before layout. The first
	 * call copies the current image matrix and switches to MATRIX.
	 */
	private Matrix editMatrix() {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		if (!editing) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
			editing = true;
		}
		return matrix;
	}

	private static float distance(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}

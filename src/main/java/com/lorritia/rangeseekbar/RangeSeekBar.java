package com.lorritia.rangeseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Seek bar with two thumbs that selects a sub-range between an absolute minimum and maximum. The
 * selection is kept as shares (0..1) of the range, so changing the maximum keeps the thumbs where
 * they are. Its callers use Integer values, so values are returned as Integer.
 */
public class RangeSeekBar<T extends Number> extends View {

	/** Size in pixels of a thumb whose bitmap could not be loaded. */
	private static final int FALLBACK_THUMB_SIZE = 30;
	private static final int DEFAULT_WIDTH = 200;
	private static final int RANGE_COLOR = Color.LTGRAY;
	private static final int SELECTED_COLOR = Color.rgb(51, 181, 229);

	/** Which thumb a finger is dragging. */
	private enum Thumb {
		MIN, MAX
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF lineRect = new RectF();
	private final T absoluteMinValue;
	private T absoluteMaxValue;
	private double normalizedMin = 0d;
	private double normalizedMax = 1d;
	private Bitmap thumbImage;
	private Bitmap thumbPressedImage;
	private Thumb pressedThumb;
	private OnRangeSeekBarChangeListener<T> listener;

	/**
	 * Creates a bar over absoluteMinValue..absoluteMaxValue with the whole range selected.
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		thumbImage = loadBitmap(R.drawable.seek_thumb_normal);
		thumbPressedImage = loadBitmap(R.drawable.seek_thumb_pressed);
		setFocusable(true);
	}

	public T getAbsoluteMinValue() {
		return absoluteMinValue;
	}

	public T getAbsoluteMaxValue() {
		return absoluteMaxValue;
	}

	/**
	 * Changes the maximum of the range. The selected shares stay the same, so the selected values
	 * scale with the new range.
	 */
	public void setAbsoluteMaxValue(T absoluteMaxValue) {
		this.absoluteMaxValue = absoluteMaxValue;
		invalidate();
	}

	public T getSelectedMinValue() {
		return shareToValue(normalizedMin);
	}

	public T getSelectedMaxValue() {
		return shareToValue(normalizedMax);
	}

	/**
	 * Sets the selected minimum, clamped into the range and never above the selected maximum.
	 */
	public void setSelectedMinValue(T value) {
		normalizedMin = clamp(valueToShare(value), 0d, normalizedMax);
		invalidate();
	}

	/**
	 * Sets the selected maximum, clamped into the range and never below the selected minimum.
	 */
	public void setSelectedMaxValue(T value) {
		normalizedMax = clamp(valueToShare(value), normalizedMin, 1d);
		invalidate();
	}

	/** Replaces the image of a thumb that is not being dragged. */
	public void setThumb(int drawableId) {
		thumbImage = loadBitmap(drawableId);
		requestLayout();
		invalidate();
	}

	/** Replaces the image of the thumb being dragged. */
	public void setPressThumb(int drawableId) {
		thumbPressedImage = loadBitmap(drawableId);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(
			OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = DEFAULT_WIDTH;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		int height = getThumbHeight();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float padding = getPadding();
		float centerY = 0.5f * getHeight();
		float halfLine = Math.max(1f, getThumbHeight() / 16f);
		paint.setStyle(Paint.Style.FILL);

		lineRect.set(padding, centerY - halfLine, getWidth() - padding, centerY
				+ halfLine);
		paint.setColor(RANGE_COLOR);
		canvas.drawRect(lineRect, paint);

		lineRect.left = shareToScreen(normalizedMin);
		lineRect.right = shareToScreen(normalizedMax);
		paint.setColor(SELECTED_COLOR);
		canvas.drawRect(lineRect, paint);

		drawThumb(canvas, shareToScreen(normalizedMin), centerY,
				pressedThumb == Thumb.MIN);
		drawThumb(canvas, shareToScreen(normalizedMax), centerY,
				pressedThumb == Thumb.MAX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pressedThumb = nearestThumb(x);
			setPressed(true);
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			trackTouch(x);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pressedThumb != null) {
				trackTouch(x);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = null;
			setPressed(false);
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Moves the pressed thumb to x and tells the listener.
	 */
	private void trackTouch(float x) {
		double share = screenToShare(x);
		if (pressedThumb == Thumb.MIN) {
			normalizedMin = clamp(share, 0d, normalizedMax);
		} else {
			normalizedMax = clamp(share, normalizedMin, 1d);
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(),
					getSelectedMaxValue());
		}
	}

	/**
	 * The thumb closer to x; on a tie the maximum when x lies right of it, else the minimum.
	 */
	private Thumb nearestThumb(float x) {
		float maxX = shareToScreen(normalizedMax);
		float minDistance = Math.abs(x - shareToScreen(normalizedMin));
		float maxDistance = Math.abs(x - maxX);
		if (minDistance == maxDistance) {
			return x > maxX ? Thumb.MAX : Thumb.MIN;
		}
		return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
	}

	private void drawThumb(Canvas canvas, float x, float centerY, boolean pressed) {
		Bitmap bitmap = pressed && thumbPressedImage != null ? thumbPressedImage
				: thumbImage;
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, x - 0.5f * bitmap.getWidth(), centerY - 0.5f
					* bitmap.getHeight(), paint);
		} else {
			paint.setColor(pressed ? SELECTED_COLOR : Color.WHITE);
			canvas.drawCircle(x, centerY, 0.5f * FALLBACK_THUMB_SIZE, paint);
		}
	}

	private Bitmap loadBitmap(int drawableId) {
		try {
			return BitmapFactory.decodeResource(getResources(), drawableId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private int getThumbWidth() {
		return thumbImage != null ? thumbImage.getWidth() : FALLBACK_THUMB_SIZE;
	}

	private int getThumbHeight() {
		return thumbImage != null ? thumbImage.getHeight() : FALLBACK_THUMB_SIZE;
	}

	/** Horizontal padding: half a thumb, so the thumbs stay inside the view. */
	private float getPadding() {
		return 0.5f * getThumbWidth();
	}

	private float shareToScreen(double share) {
		float padding = getPadding();
		return (float) (padding + share * (getWidth() - 2 * padding));
	}

	private double screenToShare(float x) {
		float padding = getPadding();
		float lineWidth = getWidth() - 2 * padding;
		if (lineWidth <= 0) {
			return 0d;
		}
		return clamp((x - padding) / lineWidth, 0d, 1d);
	}

	private double valueToShare(T value) {
		double absoluteMin = absoluteMinValue.doubleValue();
		double range = absoluteMaxValue.doubleValue() - absoluteMin;
		if (range == 0d) {
			return 0d;
		}
		return clamp((value.doubleValue() - absoluteMin) / range, 0d, 1d);
	}

	private T shareToValue(double share) {
		double absoluteMin = absoluteMinValue.doubleValue();
		return toType(absoluteMin + share * (absoluteMaxValue.doubleValue() - absoluteMin));
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	/** The value rounded to an Integer. */
	@SuppressWarnings("unchecked")
	private T toType(double value) {
		return (T) Integer.valueOf((int) Math.round(value));
	}

	/**
	 * Called while a thumb is dragged, with the selected values.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue,
				T maxValue);
	}
}

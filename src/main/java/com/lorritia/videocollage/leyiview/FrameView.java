/*
 * Draws a preview of one collage frame: a background rectangle of the draw size, centered in the
 * view and tinted when selected, with a filled rectangle on top for each cell of the FrameInfo.
 * Cell corners are stored as fractions that onDraw scales to the draw area, leaving a gap of
 * padding pixels around and between cells. Only setFrameInfo schedules a redraw, so other setters
 * take effect when something else invalidates the view.
 */
package com.lorritia.videocollage.leyiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorritia.vediocollage.entity.FrameContent;
import com.lorritia.vediocollage.entity.FrameInfo;

public class FrameView extends View {

	private int bgColor;
	private int contentColor;
	/**
	 * Gap in pixels between cells; this single-int setPadding is an overload and leaves the View's
	 * own padding untouched.
	 */
	private int padding;
	private Paint paintContent;
	private Paint paintBackGround;
	private FrameInfo frameInfo;
	private int drawWidth;
	private int drawHeight;
	/**
	 * Chooses between selectedColor and bgColor for the background on each draw.
	 */
	private boolean isFrameSelected = false;
	private int selectedColor;

	public FrameView(Context context) {
		super(context);
		initVariable();
	}

	public FrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariable();
	}

	public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initVariable();
	}

	private void initVariable() {
		selectedColor = Color.rgb(17, 119, 221);
		bgColor = Color.WHITE;
		contentColor = Color.GRAY;
		paintContent = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBackGround = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintContent.setColor(contentColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// draw the background and get the x and y of zero point on canvas
		if (isFrameSelected) {
			paintBackGround.setColor(selectedColor);
		} else {
			paintBackGround.setColor(bgColor);
		}
		canvas.drawColor(Color.TRANSPARENT);
		int width = getDrawWidth();
		int height = getDrawHeight();
		int canvasWidth = getWidth();
		int canvasHeight = getHeight();
		// Centers the draw area; if the view is smaller than the draw size, the start goes
		// negative and the area overflows evenly on both sides.
		int startX = (canvasWidth - width) / 2;
		int startY = (canvasHeight - height) / 2;
		canvas.drawRect(startX, startY, startX + width, startY + height,
				paintBackGround);

		if (frameInfo == null) {
			return;
		}

		// draw the content
		for (int i = 0; i < frameInfo.getContentSize(); i++) {
			FrameContent content = frameInfo.get(i);
			// Left and top edges are offset by padding, while right and bottom are not. With
			// drawWidth 100, padding 4 and a cell spanning 0.5 to 1.0, the left edge is 0.5*96+4 =
			// 52 and the right edge is 1.0*96 = 96. A neighbour ending at 0.5 stops at 48, so
			// adjacent cells and the outer edges each keep a 4-pixel gap.
			float x1 = content.getLeftTopX() * (getDrawWidth() - padding)
					+ padding + startX;
			float y1 = content.getLeftTopY() * (getDrawHeight() - padding)
					+ padding + startY;
			float x2 = content.getRightBottomX() * (getDrawWidth() - padding)
					+ startX;
			float y2 = content.getRightBottomY() * (getDrawHeight() - padding)
					+ startY;
			canvas.drawRect(x1, y1, x2, y2, paintContent);
		}
	}

	public void setFrameInfo(FrameInfo frameInfo) {
		this.frameInfo = frameInfo;
		// Schedules a redraw, which also picks up any selection or size changes made before this
		// call.
		invalidate();
	}

	/**
	 * @param selectedColor
	 *            the selectedColor to set
	 */
	public void setSelectedColor(int selectedColor) {
		// Takes effect on the next draw only, since nothing is invalidated here.
		this.selectedColor = selectedColor;
	}

	/**
	 * @param bgColor
	 *            the bgColor to set
	 */
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	/**
	 * @param contentColor
	 *            the contentColor to set
	 */
	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
		// The paint is updated at once because onDraw reuses it and never re-reads contentColor.
		paintContent.setColor(contentColor);
	}

	/**
	 * @param padding
	 *            the padding to set
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * @return the drawWidth
	 */
	public int getDrawWidth() {
		return drawWidth;
	}

	/**
	 * @param drawWidth
	 *            the drawWidth to set
	 */
	public void setDrawWidth(int drawWidth) {
		this.drawWidth = drawWidth;
	}

	/**
	 * @return the drawHeight
	 */
	public int getDrawHeight() {
		return drawHeight;
	}

	/**
	 * @param drawHeight
	 *            the drawHeight to set
	 */
	public void setDrawHeight(int drawHeight) {
		this.drawHeight = drawHeight;
	}

	/**
	 * @return the isFrameSelected
	 */
	public boolean isFrameSelected() {
		return isFrameSelected;
	}

	/**
	 * @param isFrameSelected
	 *            the isFrameSelected to set
	 */
	public void setFrameSelected(boolean isFrameSelected) {
		// No invalidate here, so callers rely on a later setFrameInfo or another redraw for the
		// highlight to appear.
		this.isFrameSelected = isFrameSelected;
	}

	public FrameInfo getFrameInfo() {
		return frameInfo;
	}

}

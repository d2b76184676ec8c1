/*
 * Describes one rectangular cell of a frame layout by two corner points, which start at 0,0 or are
 * filled from the x0, y0, x1 and y1 attributes of a parsed XML element; each getter and setter
 * reads or writes one coordinate of those points directly.
 */
package com.lorritia.vediocollage.entity;

import org.xml.sax.Attributes;

/**
 * One cell of a frame layout, held as two points: leftTopPoint from x0/y0 and rightBottomPoint
 * from x1/y1.
 */
public class FrameContent {
	private LeyiPointF leftTopPoint;

	private LeyiPointF rightBottomPoint;

	public FrameContent() {
		super();
		// Both points are created before anything else, so the attribute constructor and every
		// setter can write into them without a null check.
		leftTopPoint = new LeyiPointF();
		rightBottomPoint = new LeyiPointF();
	}

	/**
	 * A null Attributes leaves both corners at 0,0, while x0="0.25" gives leftTopPoint.x 0.25f; if
	 * an attribute is absent, getValue returns null and Float.parseFloat throws.
	 */
	public FrameContent(Attributes atts) {
		this();
		if (atts != null) {
			leftTopPoint.x = Float.parseFloat(atts.getValue(atts
					.getIndex("x0")));
			leftTopPoint.y = Float.parseFloat(atts.getValue(atts
					.getIndex("y0")));

			rightBottomPoint.x = Float.parseFloat(atts.getValue(atts
					.getIndex("x1")));
			rightBottomPoint.y = Float.parseFloat(atts.getValue(atts
					.getIndex("y1")));
		}
	}

	public float getLeftTopX() {
		return leftTopPoint.x;
	}

	public void setLeftTopX(float leftTopX) {
		this.leftTopPoint.x = leftTopX;
	}

	public float getLeftTopY() {
		return leftTopPoint.y;
	}

	public void setLeftTopY(float leftTopY) {
		this.leftTopPoint.y = leftTopY;
	}

	public float getRightBottomX() {
		return rightBottomPoint.x;
	}

	public void setRightBottomX(float rightBottomX) {
		this.rightBottomPoint.x = rightBottomX;
	}

	public float getRightBottomY() {
		return rightBottomPoint.y;
	}

	public void setRightBottomY(float rightBottomY) {
		this.rightBottomPoint.y = rightBottomY;
	}

	@Override
	public String toString() {
		return "FrameContent [leftTopPoint=" + leftTopPoint
				+ ", rightBottomPoint=" + rightBottomPoint + "]";
	}

}

/*
 * Extends PointF with midpoint, distance and per-axis difference helpers. Each helper has an
 * instance form that measures from this point and a static form that measures from the first
 * argument to the second. The midpoint and distance methods build their results from the getDx,
 * getDy, getMidX and getMidY helpers.
 */
package com.lorritia.vediocollage.entity;

import android.graphics.Point;
import android.graphics.PointF;

public class LeyiPointF extends PointF {
	public LeyiPointF() {
		super();
	}

	public LeyiPointF(float x, float y) {
		super(x, y);
	}

	public LeyiPointF(Point p) {
		super(p);
	}

	/**
	 * Returns a new plain PointF, not a LeyiPointF; for this point at (0,0) and an argument at
	 * (4,2) it returns (2,1).
	 */
	public PointF midPointF(PointF secondPointF) {
		float midX = getMidX(secondPointF);
		float midY = getMidY(secondPointF);
		return new PointF(midX, midY);
	}

	public static PointF midPointF(PointF firstPointF, PointF secondPointF) {
		float midX = getMidX(firstPointF, secondPointF);
		float midY = getMidY(firstPointF, secondPointF);
		return new PointF(midX, midY);
	}

	/**
	 * Takes the Euclidean length of the axis differences: from (0,0) to (3,4), dx 3 and dy 4 give
	 * sqrt(9+16) = 5. Squaring the differences makes the order of the two points irrelevant.
	 */
	public float distance(PointF secondPointF) {
		float dx = getDx(secondPointF);
		float dy = getDy(secondPointF);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public static float distance(PointF firstPointF, PointF secondPointF) {
		float dx = getDx(firstPointF, secondPointF);
		float dy = getDy(firstPointF, secondPointF);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 获取x轴的相对差距
	 * 
	 * @param pointF
	 * @return pointF.x - x
	 */
	public float getDx(PointF pointF) {
		return pointF.x - this.x;
	}

	/**
	 * Subtracts the first point from the second, so getDx(a, b) equals a.getDx(b); going from x 1
	 * to x 4 gives 3.
	 */
	public static float getDx(PointF firstPointF, PointF secondPointF) {
		return secondPointF.x - firstPointF.x;
	}

	/**
	 * 获取y轴的相对差距
	 * 
	 * @param pointF
	 * @return pointF.y - y
	 */
	public float getDy(PointF pointF) {
		return pointF.y - this.y;
	}

	public static float getDy(PointF firstPointF, PointF secondPointF) {
		return secondPointF.y - firstPointF.y;
	}

	/**
	 * 获取两点间中点的x轴
	 * 
	 * @param pointF
	 * @return (pointF.x + x) / 2
	 */

	public float getMidX(PointF pointF) {
		return (pointF.x + this.x) / 2;
	}

	public static float getMidX(PointF firstPointF, PointF secondPointF) {
		return (secondPointF.x + firstPointF.x) / 2;
	}

	/**
	 * 获取两点间中点的y轴
	 * 
	 * @param pointF
	 * @return (pointF.y + y) / 2
	 */
	public float getMidY(PointF pointF) {
		return (pointF.y + this.y) / 2;
	}

	public static float getMidY(PointF firstPointF, PointF secondPointF) {
		return (secondPointF.y + firstPointF.y) / 2;
	}

}

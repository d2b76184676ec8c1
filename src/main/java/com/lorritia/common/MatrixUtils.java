/*
 * Reads single entries of an android.graphics.Matrix: each getter copies all nine values out and
 * returns the one at the Matrix index constant for scale or translation.
 */
package com.lorritia.common;

import android.graphics.Matrix;

/**
 * Single values of a Matrix.
 */
public class MatrixUtils {

	public static float getScaleX(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	public static float getScaleY(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_Y);
	}

	public static float getTranslationX(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_X);
	}

	public static float getTranslationY(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_Y);
	}

	private static float getValue(Matrix matrix, int index) {
		// A new array on each call, so no buffer is shared.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[index];
	}
}

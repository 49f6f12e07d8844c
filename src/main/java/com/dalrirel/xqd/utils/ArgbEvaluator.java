package com.dalrirel.xqd.utils;

import android.animation.TypeEvaluator;

/**
 * Interpolates each 8-bit channel on its own instead of the packed int. Example: fraction 0.5 from
 * 0xFF000000 to 0xFFFFFFFF gives 0 + (int)(0.5 * 255) = 127 per colour channel, so 0xFF7F7F7F.
 */
public class ArgbEvaluator implements TypeEvaluator {

	/**
	 * Returns the interpolated color between the start and end colors.
	 * 
	 * @param fraction
	 *            The fraction from the starting to the ending values
	 * @param startValue
	 *            The start value; should be of type <code>int</code> or
	 *            <code>Integer</code>
	 * @param endValue
	 *            The end value; should be of type <code>int</code> or
	 *            <code>Integer</code>
	 * @return A linear interpolation between the start and end values, given
	 *         the <code>fraction</code> parameter.
	 */
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		// Both values must be Integer. Other types throw ClassCastException, and null throws
		// NullPointerException.
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24) & 0xFF;
		int startR = (startInt >> 16) & 0xFF;
		int startG = (startInt >> 8) & 0xFF;
		int startB = startInt & 0xFF;
		int endInt = (Integer) endValue;
		int endA = (endInt >> 24) & 0xFF;
		int endR = (endInt >> 16) & 0xFF;
		int endG = (endInt >> 8) & 0xFF;
		int endB = endInt & 0xFF;

		// The (int) casts truncate toward zero, so a channel only reaches its end value at
		// fraction 1.
		return (int) ((startA + (int) (fraction * (endA - startA))) << 24)
				| (int) ((startR + (int) (fraction * (endR - startR))) << 16)
				| (int) ((startG + (int) (fraction * (endG - startG))) << 8)
				| (int) ((startB + (int) (fraction * (endB - startB))));
	}

	private static final ArgbEvaluator sInstance = new ArgbEvaluator();

	/**
	 * Returns a shared instance of <code>ArgbEvaluator</code>. The same
	 * instance may be used in multiple <code>Animator</code>s because it holds
	 * no state.
	 * 
	 * @return An instance of <code>ArgbEvaluator</code>.
	 */
	public static ArgbEvaluator getInstance() {
		return sInstance;
	}
}

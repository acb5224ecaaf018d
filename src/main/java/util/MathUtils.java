/*
 * Clamps an int into an inclusive range.
 */
package util;

import checks.Preconditions;

public abstract class MathUtils extends MathBase {
	public static int clamp(int value, int min, int max) {
		Preconditions.checkArgument(min <= max,
				"min (%s) must be less than or equal to max (%s)", min, max);
		// For clamp(15, 0, 10), max(15, 0) is 15 and min(15, 10) gives 10.
		return Math.min(Math.max(value, min), max);
	}
}

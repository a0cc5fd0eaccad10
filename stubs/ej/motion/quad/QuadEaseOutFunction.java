/*
 * Stand-in for the device's ej.motion library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.motion.quad;

import ej.motion.Function;

/**
 * The quadratic ease-out function: {@code t(2 - t)}.
 */
public class QuadEaseOutFunction implements Function {

	/** The single instance. */
	public static final QuadEaseOutFunction INSTANCE = new QuadEaseOutFunction();

	private QuadEaseOutFunction() {
		// singleton
	}

	@Override
	public float computeValue(float t) {
		return t * (2 - t);
	}
}

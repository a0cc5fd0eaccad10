/*
 * Stand-in for the device's ej.motion library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.motion;

/**
 * A function of the time, used to ease a motion.
 */
public interface Function {

	/**
	 * Computes the value of the function.
	 *
	 * @param t
	 *            the time, from 0 to 1.
	 * @return the value at that time.
	 */
	float computeValue(float t);
}

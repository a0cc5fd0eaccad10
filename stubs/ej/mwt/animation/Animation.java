/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt.animation;

/**
 * An animation, ticked by an {@link Animator}.
 */
public interface Animation {

	/**
	 * Makes the animation go one step further.
	 *
	 * @param platformTimeMillis
	 *            the current time, in milliseconds.
	 * @return {@code true} if the animation goes on, {@code false} if it is finished.
	 */
	boolean tick(long platformTimeMillis);
}

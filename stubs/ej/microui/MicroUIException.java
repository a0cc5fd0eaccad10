/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui;

/**
 * Thrown when the UI cannot do what is asked, such as an image that the images heap cannot hold.
 */
public class MicroUIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an exception.
	 *
	 * @param message
	 *            what failed.
	 */
	public MicroUIException(String message) {
		super(message);
	}
}

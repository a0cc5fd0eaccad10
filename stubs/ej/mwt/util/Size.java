/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt.util;

/**
 * A width and a height.
 */
public class Size {

	private int width;
	private int height;

	/**
	 * Sets the size.
	 *
	 * @param width
	 *            the width.
	 * @param height
	 *            the height.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Gets the height.
	 *
	 * @return the height.
	 */
	public int getHeight() {
		return this.height;
	}
}

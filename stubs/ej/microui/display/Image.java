/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui.display;

/**
 * An image: a width x height array of 0xRRGGBB pixels.
 */
public class Image {

	final int width;
	final int height;
	final int[] pixels;

	Image(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	/**
	 * Gets the width of this image.
	 *
	 * @return the width, in pixels.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Gets the height of this image.
	 *
	 * @return the height, in pixels.
	 */
	public int getHeight() {
		return this.height;
	}
}

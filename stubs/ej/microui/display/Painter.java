/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui.display;

/**
 * Draws into a graphics context, inside its clip.
 */
public class Painter {

	private static final int OPAQUE = 0xff;

	private Painter() {
		// static only
	}

	/**
	 * Draws a pixel with the colour of the graphics context.
	 *
	 * @param g
	 *            the graphics context.
	 * @param x
	 *            the x of the pixel.
	 * @param y
	 *            the y of the pixel.
	 */
	public static void writePixel(GraphicsContext g, int x, int y) {
		g.blendPixel(x, y, g.getColor(), OPAQUE);
	}

	/**
	 * Fills a rectangle with the colour of the graphics context.
	 *
	 * @param g
	 *            the graphics context.
	 * @param x
	 *            the x of the rectangle.
	 * @param y
	 *            the y of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public static void fillRectangle(GraphicsContext g, int x, int y, int width, int height) {
		int color = g.getColor();
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				g.blendPixel(x + i, y + j, color, OPAQUE);
			}
		}
	}

	/**
	 * Draws an image, blended over what is there.
	 *
	 * @param g
	 *            the graphics context.
	 * @param image
	 *            the image to draw.
	 * @param x
	 *            the x where the image is drawn.
	 * @param y
	 *            the y where the image is drawn.
	 * @param alpha
	 *            the opacity of the image, from 0 (transparent) to 255 (opaque).
	 */
	public static void drawImage(GraphicsContext g, Image image, int x, int y, int alpha) {
		for (int j = 0; j < image.height; j++) {
			for (int i = 0; i < image.width; i++) {
				g.blendPixel(x + i, y + j, image.pixels[j * image.width + i], alpha);
			}
		}
	}

	/**
	 * Draws a region of an image.
	 *
	 * @param g
	 *            the graphics context.
	 * @param image
	 *            the image to draw.
	 * @param xRegion
	 *            the x of the region in the image.
	 * @param yRegion
	 *            the y of the region in the image.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 * @param x
	 *            the x where the region is drawn.
	 * @param y
	 *            the y where the region is drawn.
	 */
	public static void drawImageRegion(GraphicsContext g, Image image, int xRegion, int yRegion, int width,
			int height, int x, int y) {
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int imageX = xRegion + i;
				int imageY = yRegion + j;
				if (imageX >= 0 && imageY >= 0 && imageX < image.width && imageY < image.height) {
					g.blendPixel(x + i, y + j, image.pixels[imageY * image.width + imageX], OPAQUE);
				}
			}
		}
	}
}

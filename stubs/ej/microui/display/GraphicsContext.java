/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui.display;

/**
 * Draws into one image, with a translation, a clip and a colour. Coordinates, those of the clip
 * included, are given in the translated system.
 */
public class GraphicsContext {

	private static final int CHANNEL_MAX = 0xff;

	private final Image image;
	private int translationX;
	private int translationY;
	// clip, in the image's coordinates
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	private int color;

	GraphicsContext(Image image) {
		this.image = image;
		reset();
	}

	/**
	 * Resets this graphics context: no translation, the whole image as clip and black as colour.
	 */
	public void reset() {
		this.translationX = 0;
		this.translationY = 0;
		this.clipX = 0;
		this.clipY = 0;
		this.clipWidth = this.image.width;
		this.clipHeight = this.image.height;
		this.color = 0;
	}

	/**
	 * Adds to the translation.
	 *
	 * @param x
	 *            the horizontal translation to add.
	 * @param y
	 *            the vertical translation to add.
	 */
	public void translate(int x, int y) {
		this.translationX += x;
		this.translationY += y;
	}

	/**
	 * Gets the horizontal translation.
	 *
	 * @return the horizontal translation.
	 */
	public int getTranslationX() {
		return this.translationX;
	}

	/**
	 * Gets the vertical translation.
	 *
	 * @return the vertical translation.
	 */
	public int getTranslationY() {
		return this.translationY;
	}

	/**
	 * Sets the translation.
	 *
	 * @param x
	 *            the horizontal translation.
	 * @param y
	 *            the vertical translation.
	 */
	public void setTranslation(int x, int y) {
		this.translationX = x;
		this.translationY = y;
	}

	/**
	 * Sets the clip.
	 *
	 * @param x
	 *            the x of the clip.
	 * @param y
	 *            the y of the clip.
	 * @param width
	 *            the width of the clip.
	 * @param height
	 *            the height of the clip.
	 */
	public void setClip(int x, int y, int width, int height) {
		this.clipX = this.translationX + x;
		this.clipY = this.translationY + y;
		this.clipWidth = Math.max(0, width);
		this.clipHeight = Math.max(0, height);
	}

	/**
	 * Narrows the clip to its intersection with the given rectangle.
	 *
	 * @param x
	 *            the x of the rectangle.
	 * @param y
	 *            the y of the rectangle.
	 * @param width
	 *            the width of the rectangle.
	 * @param height
	 *            the height of the rectangle.
	 */
	public void intersectClip(int x, int y, int width, int height) {
		int left = Math.max(this.clipX, this.translationX + x);
		int top = Math.max(this.clipY, this.translationY + y);
		int right = Math.min(this.clipX + this.clipWidth, this.translationX + x + width);
		int bottom = Math.min(this.clipY + this.clipHeight, this.translationY + y + height);
		this.clipX = left;
		this.clipY = top;
		this.clipWidth = Math.max(0, right - left);
		this.clipHeight = Math.max(0, bottom - top);
	}

	/**
	 * Gets the x of the clip.
	 *
	 * @return the x of the clip.
	 */
	public int getClipX() {
		return this.clipX - this.translationX;
	}

	/**
	 * Gets the y of the clip.
	 *
	 * @return the y of the clip.
	 */
	public int getClipY() {
		return this.clipY - this.translationY;
	}

	/**
	 * Gets the width of the clip.
	 *
	 * @return the width of the clip.
	 */
	public int getClipWidth() {
		return this.clipWidth;
	}

	/**
	 * Gets the height of the clip.
	 *
	 * @return the height of the clip.
	 */
	public int getClipHeight() {
		return this.clipHeight;
	}

	/**
	 * Sets the colour of the next drawings.
	 *
	 * @param color
	 *            the colour, as 0xRRGGBB.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Reads a pixel of the image.
	 *
	 * @param x
	 *            the x of the pixel.
	 * @param y
	 *            the y of the pixel.
	 * @return the colour of the pixel, as 0xRRGGBB.
	 */
	public int readPixel(int x, int y) {
		Image localImage = this.image;
		return localImage.pixels[(this.translationY + y) * localImage.width + this.translationX + x];
	}

	/**
	 * Gets the colour of the next drawings.
	 *
	 * @return the colour, as 0xRRGGBB.
	 */
	int getColor() {
		return this.color;
	}

	/**
	 * Blends a colour over a pixel, when the pixel lies inside the clip.
	 *
	 * @param x
	 *            the x of the pixel.
	 * @param y
	 *            the y of the pixel.
	 * @param color
	 *            the colour, as 0xRRGGBB.
	 * @param alpha
	 *            the opacity of the colour, from 0 to 255.
	 */
	void blendPixel(int x, int y, int color, int alpha) {
		int imageX = this.translationX + x;
		int imageY = this.translationY + y;
		if (imageX < this.clipX || imageY < this.clipY || imageX >= this.clipX + this.clipWidth
				|| imageY >= this.clipY + this.clipHeight) {
			return;
		}
		Image localImage = this.image;
		if (imageX < 0 || imageY < 0 || imageX >= localImage.width || imageY >= localImage.height) {
			return;
		}
		int index = imageY * localImage.width + imageX;
		int under = localImage.pixels[index];
		int blended = 0;
		for (int shift = 0; shift <= 16; shift += 8) {
			int channel = ((color >> shift & CHANNEL_MAX) * alpha + (under >> shift & CHANNEL_MAX) * (CHANNEL_MAX - alpha))
					/ CHANNEL_MAX;
			blended |= channel << shift;
		}
		localImage.pixels[index] = blended;
	}
}

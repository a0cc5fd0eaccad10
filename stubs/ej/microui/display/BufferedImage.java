/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui.display;

import ej.microui.MicroUIException;

/**
 * An image that can be drawn into. Its pixels take room in the images heap, which has a fixed size
 * as on a device, until it is closed.
 */
public class BufferedImage extends Image {

	/** Size of the images heap, in bytes: room for two display-size images and a little more. */
	private static final int HEAP_SIZE = 640 * 1024;

	/** Size of one pixel in the images heap, in bytes. */
	private static final int PIXEL_SIZE = 4;

	private static int heapUsed;

	private final GraphicsContext graphicsContext;
	private boolean closed;

	/**
	 * Creates an image in the images heap.
	 *
	 * @param width
	 *            the width, in pixels.
	 * @param height
	 *            the height, in pixels.
	 * @throws MicroUIException
	 *             if the images heap cannot hold it.
	 */
	public BufferedImage(int width, int height) {
		super(width, height);
		synchronized (BufferedImage.class) {
			int size = width * height * PIXEL_SIZE;
			if (size > HEAP_SIZE - heapUsed) {
				throw new MicroUIException("images heap full");
			}
			heapUsed += size;
		}
		this.graphicsContext = new GraphicsContext(this);
	}

	/**
	 * Gets the graphics context that draws into this image.
	 *
	 * @return the graphics context.
	 */
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}

	/**
	 * Gives the room of this image back to the images heap. Does nothing if it is closed already.
	 */
	public void close() {
		synchronized (BufferedImage.class) {
			if (!this.closed) {
				this.closed = true;
				heapUsed -= this.width * this.height * PIXEL_SIZE;
			}
		}
	}
}

/*
 * Stand-in for the device's ej.microui library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.microui.display;

/**
 * The screen of the device: here, an image of a fixed size in memory.
 */
public class Display {

	private static final int WIDTH = 240;
	private static final int HEIGHT = 320;

	private static final Display DISPLAY = new Display();

	private final GraphicsContext graphicsContext = new GraphicsContext(new Image(WIDTH, HEIGHT));

	private Display() {
		// singleton
	}

	/**
	 * Gets the display.
	 *
	 * @return the display.
	 */
	public static Display getDisplay() {
		return DISPLAY;
	}

	/**
	 * Gets the width of the display.
	 *
	 * @return the width, in pixels.
	 */
	public int getWidth() {
		return WIDTH;
	}

	/**
	 * Gets the height of the display.
	 *
	 * @return the height, in pixels.
	 */
	public int getHeight() {
		return HEIGHT;
	}

	/**
	 * Gets the graphics context that draws onto the display.
	 *
	 * @return the graphics context.
	 */
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}
}

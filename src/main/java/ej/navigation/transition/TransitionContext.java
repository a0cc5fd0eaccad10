package ej.navigation.transition;

import ej.annotation.Nullable;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;

/**
 * The view of an ongoing switch offered to a running {@link Transition}.
 *
 */
public interface TransitionContext {

	/** The navigation direction forward: a push or a (deep) link. */
	int FORWARD = 0;

	/** The navigation direction backward: a pop. */
	int BACK = 1;

	/** The navigation direction replacing the current destination. */
	int REPLACE = 2;

	/**
	 * Returns the width of the destinations content area, in pixels.
	 *
	 * @return The width of the destinations content area, in pixels.
	 */
	int getContentWidth();

	/**
	 * Returns the height of the destinations content area, in pixels.
	 *
	 * @return The height of the destinations content area, in pixels.
	 */
	int getContentHeight();

	/**
	 * Returns the navigation direction of the transition: {@link #FORWARD} for a
	 * push or a (deep) link, {@link #BACK} for a pop or {@link #REPLACE} for a
	 * replacement.
	 *
	 * @return The navigation direction of the transition: {@link #FORWARD} for a
	 *         push or a (deep) link, {@link #BACK} for a pop or {@link #REPLACE} for
	 *         a replacement.
	 */
	int getNavigationKind();

	/**
	 * Draws the incoming destination on the given graphics context, translated and
	 * with the given alpha.
	 *
	 * @param g
	 *            the graphics context to draw onto
	 * @param dx
	 *            the horizontal offset of the incoming destination
	 * @param dy
	 *            the vertical offset of the incoming destination
	 * @param alpha
	 *            the opacity of the incoming destination, in {@code [0, 255]}
	 */
	void drawIncoming(GraphicsContext g, int dx, int dy, int alpha);

	/**
	 * Returns a snapshot of the incoming destination, if the implementation was
	 * able to allocate one.
	 *
	 * @return the incoming destination image, or {@code null} when the snapshot
	 *         could not be allocated: transitions composing the two screens must
	 *         then degrade gracefully.
	 */
	@Nullable
	Image getIncomingImage();

}

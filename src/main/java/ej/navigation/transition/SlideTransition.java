package ej.navigation.transition;

import ej.microui.display.GraphicsContext;
import ej.motion.Function;
import ej.motion.quad.QuadEaseOutFunction;

/**
 * A {@link Transition} that slides the incoming destination in.
 * <p>
 * The slide only re-draws the destination at a moving offset, so its duration
 * does not depend on the snapshots feature
 * ({@code ej.navigation.transition.snapshots}).
 * 
 * @see Transition#IMMEDIATE
 */
public class SlideTransition implements Transition {

	/** Slide direction: the incoming content enters from the right edge. */
	public static final int RIGHT_TO_LEFT = 0;

	/** Slide direction: the incoming content enters from the left edge. */
	public static final int LEFT_TO_RIGHT = 1;

	/** Slide direction: the incoming content rises from the bottom edge. */
	public static final int BOTTOM_TO_TOP = 2;

	/** Slide direction: the incoming content falls from the top edge. */
	public static final int TOP_TO_BOTTOM = 3;

	private final int direction;
	private final int duration;
	private final Function easing;
	private final boolean mirrorOnBack;

	/**
	 * Creates a right-to-left slide of {@link Transition#DEFAULT_DURATION_MILLIS}
	 * with a quadratic ease-out which mirrors itself on back navigation.
	 *
	 */
	public SlideTransition() {
		this(RIGHT_TO_LEFT, Transition.DEFAULT_DURATION_MILLIS);
	}

	/**
	 * Creates a slide of {@link Transition#DEFAULT_DURATION_MILLIS} with a
	 * quadratic ease-out which mirrors itself on back navigation.
	 *
	 * @param direction
	 *            the slide direction (one of {@link #RIGHT_TO_LEFT},
	 *            {@link #LEFT_TO_RIGHT}, {@link #BOTTOM_TO_TOP} or
	 *            {@link #TOP_TO_BOTTOM})
	 */
	public SlideTransition(int direction) {
		this(direction, Transition.DEFAULT_DURATION_MILLIS);
	}

	/**
	 * Creates a slide with a quadratic ease-out which mirrors itself on back
	 * navigation.
	 *
	 * @param direction
	 *            the slide direction
	 * @param durationMillis
	 *            the duration in milliseconds
	 */
	public SlideTransition(int direction, int durationMillis) {
		this(direction, durationMillis, QuadEaseOutFunction.INSTANCE);
	}

	/**
	 * Creates a slide which mirrors itself on back navigation.
	 *
	 * @param direction
	 *            the slide direction
	 * @param durationMillis
	 *            the duration in milliseconds; must be positive
	 * @param easing
	 *            the easing function
	 * @throws IllegalArgumentException
	 *             if the direction is unknown or the duration is not positive
	 */
	public SlideTransition(int direction, int durationMillis, Function easing) {
		this(direction, durationMillis, easing, true);
	}

	/**
	 * Creates a slide.
	 *
	 * @param direction
	 *            the slide direction
	 * @param durationMillis
	 *            the duration in milliseconds; must be positive
	 * @param easing
	 *            the easing function
	 * @param mirrorOnBack
	 *            whether to mirror the slide direction on back navigation
	 * @throws IllegalArgumentException
	 *             if the direction is unknown or the duration is not positive
	 */
	public SlideTransition(int direction, int durationMillis, Function easing, boolean mirrorOnBack) {
		// Directions must stay the contiguous values 0 to 3. The default branches in mirror and
		// offsetAt rely on only these values getting past this check.
		if (direction < RIGHT_TO_LEFT || direction > TOP_TO_BOTTOM) {
			throw new IllegalArgumentException();
		}
		if (durationMillis <= 0) {
			throw new IllegalArgumentException();
		}
		this.direction = direction;
		this.duration = durationMillis;
		this.easing = easing;
		this.mirrorOnBack = mirrorOnBack;
	}

	@Override
	public int getDuration() {
		// This is not gated by the snapshots constant, because the slide never composes images.
		return this.duration;
	}

	@Override
	public void start(TransitionContext context) {
		// Nothing to capture: the slide only moves the destination paint.
	}

	@Override
	public void render(GraphicsContext g, TransitionContext context, float progress) {
		// This is resolved on every frame from the context, so one instance can serve both pushes
		// and pops.
		int direction = resolveDirection(context.getNavigationKind());
		boolean horizontal = isHorizontal(direction);
		// Sliding by the whole content size along the axis makes the first frame start exactly off
		// screen.
		int distance = horizontal ? context.getContentWidth() : context.getContentHeight();
		int offset = offsetAt(direction, this.easing.computeValue(progress), distance);

		int x = horizontal ? offset : 0;
		int y = horizontal ? 0 : offset;
		// The destination is always fully opaque; only its position changes.
		context.drawIncoming(g, x, y, 255);
	}

	/** Whether the given direction moves along the x axis. */
	static boolean isHorizontal(int direction) {
		return direction == RIGHT_TO_LEFT || direction == LEFT_TO_RIGHT;
	}

	/** The direction opposite to the given one. */
	static int mirror(int direction) {
		switch (direction) {
		case RIGHT_TO_LEFT:
			return LEFT_TO_RIGHT;
		case LEFT_TO_RIGHT:
			return RIGHT_TO_LEFT;
		case BOTTOM_TO_TOP:
			return TOP_TO_BOTTOM;
		// Only TOP_TO_BOTTOM can reach here after constructor validation. Mirroring twice gives
		// back the original direction.
		default:
			return BOTTOM_TO_TOP;
		}
	}

	/**
	 * The offset of the incoming content drawing along the slide axis. It runs from
	 * {@code ±distance} (fully off screen on the entering edge) to {@code 0} (fully
	 * visible).
	 *
	 * @param direction
	 *            the slide direction
	 * @param easedProgress
	 *            the eased progress, in {@code [0, 1]}
	 * @param distance
	 *            the size of the destination along the slide axis
	 * @return The offset of the slide.
	 */
	static int offsetAt(int direction, float easedProgress, int distance) {
		// Truncated toward zero. With distance 480 and eased 0.25, travelled is 120, so the offset
		// is 360 for RIGHT_TO_LEFT and -360 for LEFT_TO_RIGHT. At eased 1, both reach 0.
		int travelled = (int) (easedProgress * distance);
		switch (direction) {
		case RIGHT_TO_LEFT:
		case BOTTOM_TO_TOP:
			// The content starts one full distance beyond the right or bottom edge and moves
			// toward 0.
			return distance - travelled;
		default:
			// This covers LEFT_TO_RIGHT and TOP_TO_BOTTOM: the content starts at -distance, beyond
			// the left or top edge.
			return travelled - distance;
		}
	}

	/**
	 * The direction applied for a given navigation, mirroring it on back
	 * navigations when requested.
	 *
	 * @param navigationKind
	 *            the navigation kind (see {@link TransitionContext#FORWARD},
	 *            {@link TransitionContext#BACK} and
	 *            {@link TransitionContext#REPLACE})
	 * @return The resolved direction.
	 */
	private int resolveDirection(int navigationKind) {
		// Only BACK is mirrored. FORWARD and REPLACE use the configured direction, so a
		// RIGHT_TO_LEFT push is undone by a LEFT_TO_RIGHT pop.
		if (this.mirrorOnBack && navigationKind == TransitionContext.BACK) {
			return mirror(this.direction);
		}
		return this.direction;
	}

}

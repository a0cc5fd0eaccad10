package ej.navigation.transition;

import ej.microui.display.GraphicsContext;

/**
 * Plays a visual transition when switching between two destinations.
 * <p>
 * A {@link Transition} renders each frame for a linear progress in
 * {@code [0, 1]}: it provides the easing of its duration itself (typically
 * through {@link ej.motion.Function}).
 * <p>
 * Two families of transition coexist:
 * <ul>
 * <li>transitions gated behind the {@link #SNAPSHOTS_CONSTANT
 * ej.navigation.transition.snapshots} constant,</li>
 * <li>transitions which only move the live destination (for instance
 * {@link SlideTransition slide}).</li>
 * </ul>
 */
public interface Transition {

	/** Name of the constant enabling snapshot-based rendering. */
	String SNAPSHOTS_CONSTANT = "ej.navigation.transition.snapshots";

	/** Default transition duration, in milliseconds. */
	int DEFAULT_DURATION_MILLIS = 300;

	/**
	 * The null transition: its duration is zero and it renders nothing.
	 *
	 */
	Transition IMMEDIATE = new Transition() {

		@Override
		public int getDuration() {
			// Zero duration and empty start and render bodies: switching with this transition
			// draws no intermediate frame of its own.
			return 0;
		}

		// No state is prepared, so calling start repeatedly or never has no effect.
		@Override
		public void start(TransitionContext context) {
		}

		// This intentionally draws nothing, so any frame rendered leaves the graphics context
		// unchanged.
		@Override
		public void render(GraphicsContext g, TransitionContext context, float progress) {
		}

	};

	/**
	 * Returns the duration of the transition in milliseconds.
	 *
	 * @return The duration of the transition in milliseconds.
	 */
	int getDuration();

	/**
	 * Called before any frame of the transition is rendered.
	 *
	 * @param context
	 *            the context of the ongoing switch
	 */
	void start(TransitionContext context);

	/**
	 * Renders one frame of the transition.
	 *
	 * @param g
	 *            the graphics context to render onto
	 * @param context
	 *            the context of the ongoing switch
	 * @param progress
	 *            the progress of the transition, in {@code [0, 1]}
	 */
	void render(GraphicsContext g, TransitionContext context, float progress);

}

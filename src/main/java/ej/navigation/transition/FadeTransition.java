package ej.navigation.transition;

import ej.bon.Constants;
import ej.microui.display.GraphicsContext;
import ej.motion.Function;
import ej.motion.quad.QuadEaseOutFunction;

/**
 * A {@link Transition} that fades the incoming destination in: it is drawn with
 * an increasing alpha.
 * <p>
 * The alpha follows the easing function given at construction.
 * <p>
 * The fade is gated behind the {@link Transition#SNAPSHOTS_CONSTANT snapshots
 * boolean}: when it is disabled, the duration is zero.
 */
public class FadeTransition implements Transition {

	/** Whether snapshot-based rendering is compiled in (cached at class load). */
	private static final boolean SNAPSHOTS_ENABLED = Constants.getBoolean(SNAPSHOTS_CONSTANT);

	private final int duration;
	private final Function easing;

	/**
	 * Creates a fade of {@link Transition#DEFAULT_DURATION_MILLIS} with a quadratic
	 * ease-out.
	 *
	 */
	public FadeTransition() {
		this(Transition.DEFAULT_DURATION_MILLIS);
	}

	/**
	 * Creates a fade of the given duration with a quadratic ease-out.
	 *
	 * @param durationMillis
	 *            the duration in milliseconds
	 */
	public FadeTransition(int durationMillis) {
		this(durationMillis, QuadEaseOutFunction.INSTANCE);
	}

	/**
	 * Creates a fade of the given duration with a custom easing function.
	 *
	 * @param durationMillis
	 *            the duration in milliseconds; must be positive
	 * @param easing
	 *            the easing function
	 * @throws IllegalArgumentException
	 *             if the duration is not positive
	 */
	public FadeTransition(int durationMillis, Function easing) {
		// Zero is rejected here, even though getDuration can report zero when snapshots are off.
		if (durationMillis <= 0) {
			throw new IllegalArgumentException();
		}
		this.duration = durationMillis;
		this.easing = easing;
	}

	@Override
	public int getDuration() {
		// The configured duration is returned only when the snapshots constant is on. Otherwise
		// the fade reports zero, like IMMEDIATE, while the validated duration is still kept.
		return SNAPSHOTS_ENABLED ? this.duration : 0;
	}

	@Override
	public void start(TransitionContext context) {
		// Nothing to capture: the fade draws the live destination directly.
	}

	@Override
	public void render(GraphicsContext g, TransitionContext context, float progress) {
		int alpha = alphaAt(progress, this.easing);
		// There is no offset. Only the alpha changes, from transparent to opaque.
		context.drawIncoming(g, 0, 0, alpha);
	}

	/**
	 * Evaluates the incoming alpha at {@code progress}, mapping the easing value in
	 * {@code [0, 1]} to [0, 255].
	 *
	 * @param progress
	 *            linear progress in {@code [0, 1]}
	 * @param easing
	 *            the easing to evaluate.
	 * @return The alpha at the given progress. (in [0,255])
	 */
	static int alphaAt(float progress, Function easing) {
		// The cast truncates toward zero, so an eased value of 0.5 gives 127.5, which becomes 127.
		// Easings that overshoot [0, 1] are clamped below.
		int alpha = (int) (easing.computeValue(progress) * 255);
		if (alpha < 0) {
			return 0;
		} else if (alpha > 255) {
			return 255;
		}
		return alpha;
	}

}

/*
 * Checks two rules of the transitions. The SlideTransition and FadeTransition constructors must
 * throw IllegalArgumentException for a bad direction or a duration that is not positive.
 * FadeTransition.alphaAt must keep alpha between 0 and 255 when the easing leaves 0..1.
 */
package ej.navigation.transition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ej.motion.Function;

/**
 * The rules the transitions rest on: what their constructors accept and the
 * alpha of an easing that overshoots.
 */
class TransitionRulesTest {

	@Test
	void constructorsRejectAnUnknownDirectionOrADurationThatIsNotPositive() {
		// Each row is a direction and a duration: the first two rows are out-of-range directions,
		// and the third has a zero duration.
		for (final int[] arguments : new int[][] { { -1, 300 }, { 4, 300 }, { SlideTransition.TOP_TO_BOTTOM, 0 } }) {
			assertThrows(IllegalArgumentException.class, new Executable() {
				@Override
				public void execute() {
					new SlideTransition(arguments[0], arguments[1]);
				}
			});
		}
		assertThrows(IllegalArgumentException.class, new Executable() {
			@Override
			public void execute() {
				new FadeTransition(0);
			}
		});
	}

	@Test
	void alphaStaysWithinOpacityWhenTheEasingOvershoots() {
		Function overshoot = new Function() {
			@Override
			public float computeValue(float t) {
				// Gives -1 at t=0, 0.5 at t=0.5 and 2 at t=1, so both ends fall outside 0..1.
				return 3 * t - 1;
			}
		};
		assertEquals(0, FadeTransition.alphaAt(0, overshoot));
		assertEquals(127, FadeTransition.alphaAt(0.5f, overshoot));
		assertEquals(255, FadeTransition.alphaAt(1, overshoot));
	}
}

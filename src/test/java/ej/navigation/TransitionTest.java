package ej.navigation;

import static ej.navigation.Fixture.COLORS;
import static ej.navigation.Fixture.HEIGHT;
import static ej.navigation.Fixture.LONG;
import static ej.navigation.Fixture.WIDTH;
import static ej.navigation.Fixture.navigator;
import static ej.navigation.Fixture.ui;
import static ej.navigation.transition.SlideTransition.BOTTOM_TO_TOP;
import static ej.navigation.transition.SlideTransition.LEFT_TO_RIGHT;
import static ej.navigation.transition.SlideTransition.RIGHT_TO_LEFT;
import static ej.navigation.transition.SlideTransition.TOP_TO_BOTTOM;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.motion.quad.QuadEaseOutFunction;
import ej.mwt.Widget;
import ej.navigation.transition.FadeTransition;
import ej.navigation.transition.SlideTransition;
import ej.navigation.transition.Transition;

/**
 * The transitions played on the stand-in display, with the snapshots constant
 * off: the incoming page is drawn live.
 */
class TransitionTest {

	@Test
	void slideEntersFromTheEdgeOfItsDirectionMirroredOnBack() {
		Fixture app = new Fixture();
		app.visit(1);
		// at half the duration the quadratic ease-out has travelled 3/4 of the way
		int along = (int) (QuadEaseOutFunction.INSTANCE.computeValue(0.5f) * WIDTH);
		int down = (int) (QuadEaseOutFunction.INSTANCE.computeValue(0.5f) * HEIGHT);
		assertEquals(180, along);

		assertArrayEquals(new int[] { WIDTH - along, WIDTH - 1 }, halfway('T', 2, new SlideTransition(RIGHT_TO_LEFT, LONG), true));
		assertArrayEquals(new int[] { 0, along - 1 }, halfway('T', 3, new SlideTransition(LEFT_TO_RIGHT, LONG), true));
		assertArrayEquals(new int[] { HEIGHT - down, HEIGHT - 1 }, halfway('T', 4, new SlideTransition(BOTTOM_TO_TOP, LONG), false));
		assertArrayEquals(new int[] { 0, down - 1 }, halfway('T', 5, new SlideTransition(TOP_TO_BOTTOM, LONG), false));

		// back to 4, then 3
		assertArrayEquals(new int[] { 0, along - 1 }, halfway('B', 4, new SlideTransition(RIGHT_TO_LEFT, LONG), true));
		assertArrayEquals(new int[] { WIDTH - along, WIDTH - 1 },
				halfway('B', 3, new SlideTransition(RIGHT_TO_LEFT, LONG, QuadEaseOutFunction.INSTANCE, false), true));
		assertArrayEquals(new int[] { HEIGHT - down, HEIGHT - 1 }, halfway('K', 1, new SlideTransition(TOP_TO_BOTTOM, LONG), false));
		assertArrayEquals(new int[] { 0, along - 1 }, halfway('R', 2, new SlideTransition(LEFT_TO_RIGHT, LONG), true));
		assertArrayEquals(new int[] { 2 }, navigator().getHistoryKeys());
	}

	/**
	 * Navigates with a slide and renders its frame at half its duration, in
	 * one call on the UI thread; then snaps it to its end.
	 *
	 * @param navigation
	 *            'T' to navigate to, 'B' back, 'K' back to and 'R' to replace
	 *            with the page of the key.
	 * @param key
	 *            The key of the incoming page.
	 * @param slide
	 *            The slide.
	 * @param across
	 *            Whether the slide is horizontal.
	 * @return The first and last pixel of the incoming page across the middle
	 *         of the display, along the axis of the slide.
	 */
	private static int[] halfway(final char navigation, final int key, final SlideTransition slide,
			final boolean across) {
		final int[] range = { -1, -1 };
		ui(new Runnable() {
			@Override
			public void run() {
				Navigator navigator = navigator();
				if (navigation == 'T') {
					navigator.navigateTo(key, slide);
				} else if (navigation == 'B') {
					navigator.navigateBack(slide);
				} else if (navigation == 'K') {
					navigator.navigateBackTo(key, slide);
				} else {
					navigator.replaceWith(key, slide);
				}
				NavigatorContainer container = navigator.getContainer();
				assertTrue(container.tick(LONG / 2));
				GraphicsContext g = Display.getDisplay().getGraphicsContext();
				g.reset();
				container.render(g);
				int length = across ? WIDTH : HEIGHT;
				for (int i = 0; i < length; i++) {
					int pixel = across ? g.readPixel(i, HEIGHT / 2) : g.readPixel(WIDTH / 2, i);
					if (pixel == COLORS[key]) {
						if (range[0] < 0) {
							range[0] = i;
						}
						range[1] = i;
					}
				}
				container.snapToEnd();
			}
		});
		return range;
	}

	@Test
	void immediateTransitionsShowThePageAtOnce() {
		Fixture app = new Fixture();
		app.visit(1);
		app.visit(2);
		assertFalse(navigator().getContainer().isTransitionRunning());
		assertEquals(COLORS[2], Fixture.displayPixel(WIDTH / 2, HEIGHT / 2));

		final Transition fade = new FadeTransition(LONG);
		assertEquals(0, fade.getDuration());
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateTo(3, fade);
				assertFalse(navigator().getContainer().isTransitionRunning());
			}
		});
		assertEquals(COLORS[3], Fixture.displayPixel(WIDTH / 2, HEIGHT / 2));
	}

	@Test
	void thePageAnswersOnlyOnceTheAnimatorHasEndedTheTransition() throws InterruptedException {
		Fixture app = new Fixture();
		app.visit(1);
		final NavigatorContainer container = navigator().getContainer();
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateTo(2, new SlideTransition(RIGHT_TO_LEFT, 100));
				assertNull(container.getWidgetAt(10, 10));
			}
		});
		for (int i = 0; i < 100 && container.isTransitionRunning(); i++) {
			Thread.sleep(20);
		}
		final Widget content = navigator().getActivePage().getContent();
		ui(new Runnable() {
			@Override
			public void run() {
				assertFalse(container.isTransitionRunning());
				assertTrue(content.isShown());
				assertSame(content, container.getWidgetAt(10, 10));
			}
		});
		assertEquals(COLORS[2], Fixture.displayPixel(WIDTH / 2, HEIGHT / 2));
	}
}

package ej.navigation;

import static ej.navigation.Fixture.COLORS;
import static ej.navigation.Fixture.HEIGHT;
import static ej.navigation.Fixture.LONG;
import static ej.navigation.Fixture.WIDTH;
import static ej.navigation.Fixture.navigator;
import static ej.navigation.Fixture.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUIException;
import ej.microui.display.BufferedImage;
import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.motion.quad.QuadEaseOutFunction;
import ej.mwt.Container;
import ej.mwt.Widget;
import ej.mwt.util.Size;
import ej.navigation.transition.FadeTransition;

/**
 * The transitions played on the stand-in display with the snapshots constant
 * on: the incoming page is captured into the snapshot buffer, then drawn from
 * it. Surefire runs this class with the constant set.
 */
class SnapshotTransitionTest {

	/**
	 * Navigates to the page of the key with a long fade, on the UI thread.
	 *
	 * @return The snapshot buffer, or {@code null} when the navigation was
	 *         immediate.
	 */
	private static Image fadeTo(final int key) {
		final Image[] image = new Image[1];
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateTo(key, new FadeTransition(LONG));
				NavigatorContainer container = navigator().getContainer();
				image[0] = container.getIncomingImage();
				assertEquals(image[0] != null, container.isTransitionRunning());
			}
		});
		return image[0];
	}

	@Test
	void fadeBlendsTheSnapshotOverTheOutgoingPage() {
		Fixture app = new Fixture();
		app.visit(1);
		final int alpha = (int) (QuadEaseOutFunction.INSTANCE.computeValue(0.5f) * 255);
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateTo(2, new FadeTransition(LONG));
				NavigatorContainer container = navigator().getContainer();
				container.tick(LONG / 2);
				GraphicsContext g = Display.getDisplay().getGraphicsContext();
				g.reset();
				container.render(g);
				// blue page 2 over red page 1
				assertEquals(((255 - alpha) << 16) | alpha, g.readPixel(WIDTH / 2, HEIGHT / 2));
			}
		});
	}

	@Test
	void theSnapshotIsThePageAtTheContentSizeReusedUntilTheSizeChanges() {
		final Fixture app = new Fixture();
		app.visit(1);
		Image first = fadeTo(2);
		assertEquals(WIDTH, first.getWidth());
		assertEquals(HEIGHT, first.getHeight());
		assertEquals(COLORS[2], ((BufferedImage) first).getGraphicsContext().readPixel(WIDTH / 2, HEIGHT / 2));
		assertSame(first, fadeTo(3));
		assertEquals(COLORS[3], ((BufferedImage) first).getGraphicsContext().readPixel(WIDTH / 2, HEIGHT / 2));

		ui(new Runnable() {
			@Override
			public void run() {
				app.desktop.setWidget(new HalfWidthFrame(navigator().getContainer()));
				app.desktop.requestLayOut();
			}
		});
		Image resized = fadeTo(4);
		assertNotSame(first, resized);
		assertEquals(WIDTH / 2, resized.getWidth());
		assertEquals(HEIGHT, resized.getHeight());
	}

	@Test
	void aPageOfZeroSizeOrAFullImagesHeapMakesTheNavigationImmediate() {
		new Fixture();
		ui(new Runnable() {
			@Override
			public void run() {
				// the desktop lays the container out later
				navigator().navigateTo(1);
				navigator().navigateTo(2, new FadeTransition(LONG));
				assertFalse(navigator().getContainer().isTransitionRunning());
			}
		});

		List<BufferedImage> filling = new ArrayList<>();
		try {
			while (true) {
				filling.add(new BufferedImage(WIDTH, HEIGHT));
			}
		} catch (MicroUIException e) {
			// the images heap is full
		}
		try {
			assertNull(fadeTo(3));
			assertEquals(COLORS[3], Fixture.displayPixel(WIDTH / 2, HEIGHT / 2));
		} finally {
			for (BufferedImage image : filling) {
				image.close();
			}
		}
	}

	@Test
	void releaseSnapsTheTransitionToItsEndAndFreesTheBuffer() {
		Fixture app = new Fixture();
		app.visit(1);
		Image released = fadeTo(2);
		final Widget content = navigator().getActivePage().getContent();
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().releaseTransitionBuffer();
				assertFalse(navigator().getContainer().isTransitionRunning());
				assertTrue(content.isShown());
			}
		});
		// the images heap holds two display-size images once the buffer is closed
		BufferedImage first = new BufferedImage(WIDTH, HEIGHT);
		BufferedImage second = new BufferedImage(WIDTH, HEIGHT);
		first.close();
		second.close();
		assertNotSame(released, fadeTo(3));
	}

	/**
	 * Holds the navigator's container at half its own width.
	 */
	private static final class HalfWidthFrame extends Container {

		private final Widget child;

		HalfWidthFrame(Widget child) {
			this.child = child;
			addChild(child);
		}

		@Override
		protected void layOutChildren(int contentWidth, int contentHeight) {
			layOutChild(this.child, 0, 0, contentWidth / 2, contentHeight);
		}

		@Override
		protected void computeContentOptimalSize(Size size) {
			// fills the room it is given
		}
	}
}

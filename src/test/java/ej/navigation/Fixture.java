package ej.navigation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Painter;
import ej.mwt.Desktop;
import ej.mwt.Widget;
import ej.mwt.util.Size;

/**
 * Plays the application's part in the tests: it implements the pages and
 * their factory, initializes the navigator with a new desktop, runs the
 * steps on the UI thread and records what the pages and the listener hear.
 */
class Fixture implements PageFactory, NavigationListener {

	/**
	 * The colours of the pages, by key. Key 0 makes no page.
	 */
	static final int[] COLORS = { 0x000000, 0xff0000, 0x0000ff, 0x00ff00, 0xffff00, 0x00ffff };

	/**
	 * A transition duration long enough that the animator's own ticks stay
	 * near the start while a test renders a frame at a progress of its own.
	 */
	static final int LONG = 100000;

	/**
	 * The width of the display, which the desktop gives the navigator's
	 * container.
	 */
	static final int WIDTH = Display.getDisplay().getWidth();

	/**
	 * The height of the display.
	 */
	static final int HEIGHT = Display.getDisplay().getHeight();

	/**
	 * What the factory, the pages and the listener heard, in order.
	 */
	final List<String> events = new ArrayList<>();

	/**
	 * The desktop given to the navigator.
	 */
	final Desktop desktop = new Desktop();

	/**
	 * The key whose page navigates to {@link #chainedKey} when entered; 0 for
	 * none.
	 */
	int chainingKey;

	/**
	 * The key navigated to when the page of {@link #chainingKey} is entered.
	 */
	int chainedKey;

	/**
	 * Initializes the navigator with this application, on the UI thread.
	 */
	Fixture() {
		ui(new Runnable() {
			@Override
			public void run() {
				Navigator.initialize(Fixture.this.desktop, Fixture.this);
			}
		});
	}

	/**
	 * Navigates to each key in turn, in one call on the UI thread.
	 *
	 * @param keys
	 *            The keys of the pages.
	 */
	void visit(final int... keys) {
		ui(new Runnable() {
			@Override
			public void run() {
				for (int key : keys) {
					navigator().navigateTo(key);
				}
			}
		});
	}

	@Override
	public @Nullable Page create(int key, @Nullable Object argument) {
		this.events.add("create " + key + " " + argument);
		return key == 0 ? null : new TestPage(key);
	}

	@Override
	public void onNavigation(@Nullable Page outgoing, Page incoming) {
		this.events.add(outgoing + ">" + incoming);
	}

	/**
	 * Runs a step on the UI thread and waits until it and what it queued have
	 * run; its failure is thrown again here.
	 *
	 * @param step
	 *            The step.
	 */
	static void ui(Runnable step) {
		Throwable failure = failure(step);
		if (failure != null) {
			throw new AssertionError(failure);
		}
	}

	/**
	 * Runs a step on the UI thread and waits until it and what it queued have
	 * run.
	 *
	 * @param step
	 *            The step.
	 * @return What the step threw, or {@code null}.
	 */
	static @Nullable Throwable failure(final Runnable step) {
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		MicroUI.callSerially(new Runnable() {
			@Override
			public void run() {
				try {
					step.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				// queued after what the step queued
				MicroUI.callSerially(new Runnable() {
					@Override
					public void run() {
						done.countDown();
					}
				});
			}
		});
		try {
			if (!done.await(5, TimeUnit.SECONDS)) {
				throw new AssertionError("the UI thread did not run the step");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return failure[0];
	}

	/**
	 * Gets the navigator singleton.
	 *
	 * @return The navigator.
	 */
	static Navigator navigator() {
		return Navigator.getInstance();
	}

	/**
	 * Reads a pixel of the display, once what was queued has run.
	 *
	 * @param x
	 *            The x of the pixel.
	 * @param y
	 *            The y of the pixel.
	 * @return The colour of the pixel.
	 */
	static int displayPixel(final int x, final int y) {
		final int[] pixel = new int[1];
		ui(new Runnable() {
			@Override
			public void run() {
				GraphicsContext g = Display.getDisplay().getGraphicsContext();
				g.reset();
				pixel[0] = g.readPixel(x, y);
			}
		});
		return pixel[0];
	}

	/**
	 * A page filled with the colour of its key, which records its callbacks.
	 */
	class TestPage implements Page {

		final int key;
		final Widget content;

		TestPage(int key) {
			this.key = key;
			this.content = new ColorWidget(COLORS[key]);
		}

		@Override
		public Widget getContent() {
			return this.content;
		}

		@Override
		public void onEntered() {
			Fixture.this.events.add("enter " + this.key);
			if (this.key == Fixture.this.chainingKey) {
				navigator().navigateTo(Fixture.this.chainedKey);
			}
		}

		@Override
		public void onExited() {
			Fixture.this.events.add("exit " + this.key);
		}

		@Override
		public String toString() {
			return "p" + this.key;
		}
	}

	/**
	 * A widget that fills itself with its colour.
	 */
	static class ColorWidget extends Widget {

		private final int color;

		ColorWidget(int color) {
			this.color = color;
		}

		@Override
		protected void renderContent(GraphicsContext g, int contentWidth, int contentHeight) {
			g.setColor(this.color);
			Painter.fillRectangle(g, 0, 0, contentWidth, contentHeight);
		}

		@Override
		protected void computeContentOptimalSize(Size size) {
			// fills the room it is given
		}
	}
}

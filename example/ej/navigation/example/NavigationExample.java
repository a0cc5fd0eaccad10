package ej.navigation.example;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Painter;
import ej.mwt.Desktop;
import ej.mwt.Widget;
import ej.mwt.util.Size;
import ej.navigation.NavigationListener;
import ej.navigation.Navigator;
import ej.navigation.Page;
import ej.navigation.PageFactory;
import ej.navigation.transition.FadeTransition;
import ej.navigation.transition.SlideTransition;

/**
 * Does the part of an application: it creates the pages, initializes the
 * {@link Navigator} and navigates between the pages, one step at a time on the
 * UI thread.
 */
public class NavigationExample {

	/**
	 * The colours of the pages, by key.
	 */
	private static final int[] COLORS = { 0x000000, 0xcc3333, 0x33cc33, 0x3333cc, 0xcccc33 };

	/**
	 * The time between two checks of the end of the slide, in milliseconds.
	 */
	private static final long CHECK_PERIOD_MILLIS = 20;

	/**
	 * Whether the slide runs, as read on the UI thread.
	 */
	private static boolean sliding;

	/**
	 * Can't build an instance of this class.
	 */
	private NavigationExample() {
		// static only
	}

	/**
	 * Runs the example.
	 *
	 * @param args
	 *            Not used.
	 * @throws InterruptedException
	 *             If interrupted while waiting for a step.
	 */
	public static void main(String[] args) throws InterruptedException {
		Navigator.initialize(new Desktop(), new PageFactory() {
			@Override
			public Page create(int key, @Nullable Object argument) {
				return new ColorPage(key, argument);
			}
		});
		final Navigator navigator = Navigator.getInstance();
		navigator.addNavigationListener(new NavigationListener() {
			@Override
			public void onNavigation(@Nullable Page outgoing, Page incoming) {
				System.out.println("navigation: " + outgoing + " -> " + incoming);
			}
		});

		step("navigateTo(1)", new Runnable() {
			@Override
			public void run() {
				navigator.navigateTo(1);
			}
		});
		step("navigateTo(2, \"hello\", slide)", new Runnable() {
			@Override
			public void run() {
				navigator.navigateTo(2, "hello", new SlideTransition());
			}
		});
		// the incoming page is shown once the slide has ended
		do {
			Thread.sleep(CHECK_PERIOD_MILLIS);
			onUiThread(new Runnable() {
				@Override
				public void run() {
					sliding = !navigator.getActivePage().getContent().isShown();
				}
			});
		} while (sliding);
		System.out.println("slide ended");
		step("navigateTo(3)", new Runnable() {
			@Override
			public void run() {
				navigator.navigateTo(3);
			}
		});
		step("replaceWith(4, fade)", new Runnable() {
			@Override
			public void run() {
				navigator.replaceWith(4, new FadeTransition());
			}
		});
		step("navigateBack()", new Runnable() {
			@Override
			public void run() {
				navigator.navigateBack();
			}
		});
		step("navigateBackTo(1)", new Runnable() {
			@Override
			public void run() {
				navigator.navigateBackTo(1);
			}
		});
	}

	/**
	 * Runs a step on the UI thread, then prints the history.
	 *
	 * @param name
	 *            The name of the step.
	 * @param step
	 *            The step.
	 * @throws InterruptedException
	 *             If interrupted while waiting for the step.
	 */
	private static void step(String name, final Runnable step) throws InterruptedException {
		System.out.println("> " + name);
		onUiThread(new Runnable() {
			@Override
			public void run() {
				step.run();
				System.out.println("history: " + Arrays.toString(Navigator.getInstance().getHistoryKeys()));
			}
		});
	}

	/**
	 * Runs the given runnable on the UI thread and waits until it has run.
	 *
	 * @param run
	 *            The runnable.
	 * @throws InterruptedException
	 *             If interrupted while waiting.
	 */
	private static void onUiThread(final Runnable run) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		MicroUI.callSerially(new Runnable() {
			@Override
			public void run() {
				try {
					run.run();
				} finally {
					done.countDown();
				}
			}
		});
		done.await();
	}

	/**
	 * A page filled with the colour of its key.
	 */
	private static final class ColorPage implements Page {

		private final int key;
		private final @Nullable Object argument;
		private final Widget content;

		ColorPage(int key, @Nullable Object argument) {
			this.key = key;
			this.argument = argument;
			this.content = new ColorWidget(COLORS[key]);
		}

		@Override
		public Widget getContent() {
			return this.content;
		}

		@Override
		public void onEntered() {
			System.out.println(this + " entered (argument: " + this.argument + ")");
		}

		@Override
		public void onExited() {
			System.out.println(this + " exited (argument: " + this.argument + ")");
		}

		@Override
		public String toString() {
			return "page " + this.key;
		}
	}

	/**
	 * A widget that fills itself with its colour.
	 */
	private static final class ColorWidget extends Widget {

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

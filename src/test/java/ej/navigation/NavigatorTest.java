/*
 * Checks the Navigator as an application drives it: each test builds a new Fixture, which
 * initializes the navigator singleton afresh on the UI thread, then runs steps through ui, visit
 * or failure and compares the recorded events, the history keys and the active page. The Fixture's
 * events follow a fixed order for each navigation: create the incoming page, exit the outgoing
 * one, enter the incoming one, then notify listeners. A navigator listener is registered only
 * where a test calls addNavigationListener, so tests that skip it record no "outgoing>incoming"
 * entries.
 */
package ej.navigation;

import static ej.navigation.Fixture.failure;
import static ej.navigation.Fixture.navigator;
import static ej.navigation.Fixture.ui;
import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ej.navigation.transition.SlideTransition;
import ej.navigation.transition.Transition;

/**
 * The navigations, run on the UI thread as an application runs them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NavigatorTest {

	/**
	 * The long duration keeps this slide running after a step returns, so isTransitionRunning can
	 * be observed as true.
	 */
	private static final Transition LONG_SLIDE = new SlideTransition(SlideTransition.RIGHT_TO_LEFT, Fixture.LONG);

	/**
	 * Returns its varargs array, so keys() gives an empty array for an empty history.
	 */
	private static int[] keys(int... keys) {
		return keys;
	}

	/**
	 * Order 1 runs this test before every unordered test, while no Fixture has yet initialized the
	 * singleton; once one has, navigateTo would succeed.
	 */
	@Test
	@Order(1)
	void everyCallFailsBeforeInitialize() {
		Throwable failure = failure(new Runnable() {
			@Override
			public void run() {
				navigator().navigateTo(1);
			}
		});
		assertEquals(IllegalStateException.class, failure.getClass());
		assertEquals("Navigator is not initialized", failure.getMessage());
	}

	@Test
	void initializeShowsThePagesOnTheDesktopAndAgainStartsAfresh() {
		// The second Fixture below initializes again: the history empties, and the long slide set
		// at 747 no longer applies, since no transition runs after visiting 3 and 4.
		Fixture first = new Fixture();
		navigator().addNavigationListener(first);
		first.visit(1);
		assertTrue(first.desktop.isShown());
		first.visit(2);
		assertEquals(Fixture.COLORS[2], Fixture.displayPixel(Fixture.WIDTH / 2, Fixture.HEIGHT / 2));
		navigator().setTransition(LONG_SLIDE);

		Fixture second = new Fixture();
		assertArrayEquals(keys(), navigator().getHistoryKeys());
		second.visit(3, 4);
		assertFalse(navigator().getContainer().isTransitionRunning());
		assertEquals(Fixture.COLORS[4], Fixture.displayPixel(Fixture.WIDTH / 2, Fixture.HEIGHT / 2));
		// first.events stops at p1>p2, so after the second initialize the first Fixture's listener
		// hears nothing and its factory creates no page.
		assertEquals(asList("create 1 null", "enter 1", "null>p1", "create 2 null", "exit 1", "enter 2", "p1>p2"),
				first.events);
	}

	@Test
	void navigateToCreatesThePageThenExitsEntersAndNotifies() {
		final Fixture app = new Fixture();
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().addNavigationListener(app);
				navigator().navigateTo(1);
				// The navigation argument reaches the factory, giving "create 2 two"; without one,
				// the factory gets null.
				navigator().navigateTo(2, "two");
				navigator().navigateTo(3, Transition.IMMEDIATE);
				navigator().navigateTo(4, "four", Transition.IMMEDIATE);
			}
		});
		assertEquals(asList("create 1 null", "enter 1", "null>p1", "create 2 two", "exit 1", "enter 2", "p1>p2",
				"create 3 null", "exit 2", "enter 3", "p2>p3", "create 4 four", "exit 3", "enter 4", "p3>p4"),
				app.events);
		assertArrayEquals(keys(1, 2, 3, 4), navigator().getHistoryKeys());
	}

	@Test
	void navigateBackReturnsToThePageBelowButNotFromTheFirst() {
		Fixture app = new Fixture();
		app.visit(1, 2, 3);
		// getHistory is taken before going back so page identities can be compared; no "create"
		// event follows, because back navigation reuses the pages held in the history.
		final List<Page> pages = navigator().getHistory();
		app.events.clear();
		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateBack();
				assertSame(pages.get(1), navigator().getActivePage());
				navigator().navigateBack(Transition.IMMEDIATE);
			}
		});
		assertSame(pages.get(0), navigator().getActivePage());
		assertEquals(asList("exit 3", "enter 2", "exit 2", "enter 1"), app.events);

		Throwable failure = failure(new Runnable() {
			@Override
			public void run() {
				// With one entry left there is nothing below the active page, so this throws
				// IllegalStateException and keeps history [1].
				navigator().navigateBack();
			}
		});
		assertEquals(IllegalStateException.class, failure.getClass());
		assertArrayEquals(keys(1), navigator().getHistoryKeys());
	}

	@Test
	void navigateBackToReturnsToTheNearestPageOfTheKey() {
		Fixture app = new Fixture();
		app.visit(1, 2, 1, 3);
		final List<Page> pages = navigator().getHistory();
		ui(new Runnable() {
			@Override
			public void run() {
				// With history 1,2,1,3 the nearest 1 below the active entry is the one at index 2,
				// so only page 3 is dropped.
				navigator().navigateBackTo(1);
			}
		});
		assertArrayEquals(keys(1, 2, 1), navigator().getHistoryKeys());
		assertSame(pages.get(2), navigator().getActivePage());

		// a dropped page is not below the active one
		assertBackToFails(3, keys(1, 2, 1));

		ui(new Runnable() {
			@Override
			public void run() {
				navigator().navigateBackTo(2, Transition.IMMEDIATE);
			}
		});
		assertSame(pages.get(1), navigator().getActivePage());
		// nor is the active page itself
		assertBackToFails(2, keys(1, 2));
	}

	/**
	 * navigateBackTo(key) must throw IllegalArgumentException and leave the history equal to the
	 * given keys.
	 */
	private static void assertBackToFails(final int key, int[] history) {
		Throwable failure = failure(new Runnable() {
			@Override
			public void run() {
				navigator().navigateBackTo(key);
			}
		});
		assertEquals(IllegalArgumentException.class, failure.getClass());
		assertArrayEquals(history, navigator().getHistoryKeys());
	}

	@Test
	void replaceWithKeepsTheDepthAndStartsAnEmptyHistory() {
		Fixture app = new Fixture();
		ui(new Runnable() {
			@Override
			public void run() {
				// On an empty history replaceWith starts the history with key 1; each later
				// replaceWith swaps only the top entry, so 2, then 3, 4 and 5 take that place and
				// the history ends as [1, 5].
				navigator().replaceWith(1);
				navigator().navigateTo(2);
				navigator().replaceWith(3, "three");
				navigator().replaceWith(4, Transition.IMMEDIATE);
				navigator().replaceWith(5, "five", Transition.IMMEDIATE);
			}
		});
		assertEquals(asList("create 1 null", "enter 1", "create 2 null", "exit 1", "enter 2", "create 3 three",
				"exit 2", "enter 3", "create 4 null", "exit 3", "enter 4", "create 5 five", "exit 4", "enter 5"),
				app.events);
		assertArrayEquals(keys(1, 5), navigator().getHistoryKeys());
		assertEquals(5, navigator().getActiveKey());
	}

	@Test
	void gettersGiveCopiesAndFailOnAnEmptyHistory() {
		// No visit, so the history is empty and both getters below throw IllegalStateException.
		new Fixture();
		for (Runnable getter : asList(new Runnable() {
			@Override
			public void run() {
				navigator().getActivePage();
			}
		}, new Runnable() {
			@Override
			public void run() {
				navigator().getActiveKey();
			}
		})) {
			assertEquals(IllegalStateException.class, failure(getter).getClass());
		}
		assertTrue(navigator().getHistory().isEmpty());

		Fixture app = new Fixture();
		app.visit(1, 2);
		List<Page> pages = navigator().getHistory();
		// Clearing the returned list and writing 7 into the returned array must not touch the
		// navigator, as the following checks prove.
		pages.clear();
		navigator().getHistoryKeys()[1] = 7;
		assertEquals(2, navigator().getHistory().size());
		assertArrayEquals(keys(1, 2), navigator().getHistoryKeys());
		assertEquals(2, navigator().getActiveKey());
		assertSame(navigator().getHistory().get(1), navigator().getActivePage());
	}

	@Test
	void setTransitionIsUsedByTheCallsWithoutTransition() {
		Fixture app = new Fixture();
		app.visit(1);
		navigator().setTransition(LONG_SLIDE);
		// visit passes no transition, so the long slide set just before is used and is still
		// running when the step returns.
		app.visit(2);
		assertTrue(navigator().getContainer().isTransitionRunning());
		Throwable failure = failure(new Runnable() {
			@Override
			public void run() {
				navigator().setTransition(null);
			}
		});
		assertEquals(NullPointerException.class, failure.getClass());
	}

	@Test
	void listenersHearEachNavigationOnceUntilRemoved() {
		final Fixture app = new Fixture();
		navigator().addNavigationListener(app);
		// Adding the same listener twice still yields one event per navigation; after removal,
		// visiting 3 records no p2>p3.
		navigator().addNavigationListener(app);
		app.visit(1, 2);
		navigator().removeNavigationListener(app);
		app.visit(3);
		assertEquals(asList("create 1 null", "enter 1", "null>p1", "create 2 null", "exit 1", "enter 2", "p1>p2",
				"create 3 null", "exit 2", "enter 3"), app.events);
	}

	@Test
	void aNavigationFromACallbackRunsAfterTheCurrentOne() {
		Fixture app = new Fixture();
		navigator().addNavigationListener(app);
		// Entering page 2 calls navigateTo(3); the expected events show p1>p2 before "create 3",
		// so the nested navigation runs only after the current one has ended.
		app.chainingKey = 2;
		app.chainedKey = 3;
		app.visit(1, 2);
		assertEquals(asList("create 1 null", "enter 1", "null>p1", "create 2 null", "exit 1", "enter 2", "p1>p2",
				"create 3 null", "exit 2", "enter 3", "p2>p3"), app.events);
		assertArrayEquals(keys(1, 2, 3), navigator().getHistoryKeys());
	}

	@Test
	void aFactoryThatMakesNoPageLeavesTheHistoryUnchanged() {
		Fixture app = new Fixture();
		app.visit(1);
		Throwable failure = failure(new Runnable() {
			@Override
			public void run() {
				// The factory returns null for key 0; navigateTo throws NullPointerException
				// before any exit, so the history stays [1].
				navigator().navigateTo(0);
			}
		});
		assertEquals(NullPointerException.class, failure.getClass());
		assertArrayEquals(keys(1), navigator().getHistoryKeys());
		assertEquals(asList("create 1 null", "enter 1", "create 0 null"), app.events);
	}
}

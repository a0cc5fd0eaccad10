package ej.navigation;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.mwt.Desktop;
import ej.navigation.transition.Transition;
import ej.navigation.transition.TransitionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages navigating between {@linkplain Page pages}.
 * <p>
 * The {@link Navigator} is a singleton: it provides the API for navigating in
 * a MWT UI. It is initialized with two elements:
 * <ul>
 * <li> {@link PageFactory}: responsible of creating the pages managed by the
 * Navigator.
 * <li> {@link Desktop}: the desktop that displays the navigation container.
 * </ul>
 * The content of a page is displayed in a private {@link NavigatorContainer}
 * which animates the transitions between pages.
 * <p>
 * When requesting a navigation, the previous {@link Page} (if any) is notified
 * by calling {@link Page#onExited()} and the next {@link Page} is notified by
 * calling {@link Page#onEntered()}.
 */
public class Navigator {

	/**
	 * Initial capacity of the navigation listeners {@link List}.
	 */
	private static final int INITIAL_LISTENERS_CAPACITY = 2;

	/**
	 * Encapsulates the per-desktop navigation state.
	 * <p>
	 * The container widget, history and listeners list are created together.
	 * {@link Navigator#state()} throws until the first call to
	 * {@link Navigator#initialize(Desktop, PageFactory)}, and reinitializing
	 * simply swaps in a fresh state.
	 */
	private static final class State {

		private final Desktop desktop;
		private final PageFactory factory;
		private final NavigatorContainer container;
		private final NavigationHistory history;
		private final List<NavigationListener> listeners;
		private Transition defaultTransition;

		State(Desktop desktop, PageFactory factory,
				NavigatorContainer container) {
			this.desktop = desktop;
			this.factory = factory;
			this.container = container;
			this.history = new NavigationHistory();
			this.listeners = new ArrayList<>(INITIAL_LISTENERS_CAPACITY);
			this.defaultTransition = Transition.IMMEDIATE;
		}
	}

	/**
	 * The navigator singleton instance.
	 */
	private static Navigator instance = new Navigator();

	/**
	 * The navigator state; {@code null} until {@link #initialize} is called.
	 */
	private @Nullable State state;

	/**
	 * Whether a navigation is currently being dispatched.
	 * <p>
	 * A navigation started while dispatching (from a listener or a page
	 * callback) is serialized and performed afterward.
	 */
	private boolean dispatching;

	/**
	 * Can't build an instance of this class.
	 */
	private Navigator() {
		// private
	}

	/**
	 * Returns the navigator singleton instance.
	 *
	 * @return The navigator singleton instance.
	 */
	public static Navigator getInstance() {
		// The instance exists from class load, but every state-dependent method throws
		// IllegalStateException until initialize is called.
		return instance;
	}

	/**
	 * Initializes the navigation.
	 * <p>
	 * Creates the container widget and registers it as the desktop widget.
	 * The transition buffer of the previous navigation, if any, is released and
	 * the whole state (including the history) is replaced.
	 *
	 * @param desktop
	 *            The desktop for the navigator.
	 * @param factory
	 *            The page factory for the navigator.
	 */
	public static void initialize(Desktop desktop, PageFactory factory) {
		// The new container is installed on the desktop before the old state is dropped, so the
		// desktop never keeps showing a container whose buffer is about to be closed.
		NavigatorContainer container = new NavigatorContainer();
		desktop.setWidget(container);
		// Release the previous container's frame buffer before replacing the
		// whole state.
		State previousState = instance.state;
		// Releasing snaps any running transition of the old container to its end before its
		// snapshot buffer is closed.
		if (previousState != null) {
			previousState.container.releaseBuffer();
		}
		// Replacing the state discards the history, the listeners and any default transition that
		// was set; the default falls back to Transition.IMMEDIATE.
		instance.state = new State(desktop, factory, container);
	}

	/**
	 * Returns the current navigator state.
	 *
	 * @return the current navigator state.
	 * @throws IllegalStateException
	 *             If the navigation has not been
	 *             {@link #initialize(Desktop, PageFactory) initialized}.
	 */
	private State state() throws IllegalStateException {
		State localState = this.state;
		if (localState == null)
			throw new IllegalStateException("Navigator is not initialized");
		return localState;
	}

	/**
	 * Navigates to the page with the given key. It uses the default transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 */
	public void navigateTo(int key) {
		// The default transition is read at call time; state() throws here before initialization.
		navigateTo(key, null, state().defaultTransition);
	}

	/**
	 * Navigates to the page with the given key. It uses the given transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void navigateTo(int key, Transition transition) {
		navigateTo(key, null, transition);
	}

	/**
	 * Navigates to the page with the given key. It uses the default transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param argument
	 *            The argument to add.
	 */
	public void navigateTo(int key, @Nullable Object argument) {
		navigateTo(key, argument, state().defaultTransition);
	}

	/**
	 * Navigates to the page with the given key. It uses the given transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param argument
	 *            The argument to add.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void navigateTo(int key, @Nullable Object argument,
			Transition transition) {
		State localState = state();
		// The transition is checked before deferring, so a deferred navigation never carries a
		// null transition.
		requireNonNull(transition);
		// A navigation requested from a page callback or a listener is queued with
		// MicroUI.callSerially instead of nesting inside the current dispatch.
		if (this.dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_TO, key, argument,
					transition);
			return;
		}

		// The page is created before the history changes, so a factory that returns null or throws
		// leaves the history untouched.
		Page incoming = createPage(localState, key, argument);
		NavigationHistory localHistory = localState.history;
		// On an empty history the given transition is ignored and the page is shown directly.
		if (localHistory.isEmpty()) {
			localHistory.push(key, incoming);
			performFirstNavigation(localState, incoming);
		} else {
			// The outgoing page must be read before the push, which makes the incoming page the
			// active one.
			Page outgoing = localHistory.getActivePage();
			localHistory.push(key, incoming);
			performNavigation(localState, outgoing, incoming, transition, TransitionContext.FORWARD);
		}
	}

	/**
	 * Returns to the previous page. It uses the default transition.
	 */
	public void navigateBack() {
		navigateBack(state().defaultTransition);
	}

	/**
	 * Returns to the previous page. It uses the given transition.
	 *
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void navigateBack(Transition transition) {
		State localState = state();
		requireNonNull(transition);
		if (this.dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_BACK, 0, null,
					transition);
			return;
		}

		NavigationHistory localHistory = localState.history;
		// The page is popped first, so the page read next is the one that was below it.
		Page outgoing = localHistory.popActive();
		Page incoming = localHistory.getActivePage();
		performNavigation(localState, outgoing, incoming, transition, TransitionContext.BACK);
	}

	/**
	 * Returns to the given key page. It uses the default transition.
	 *
	 * @param key
	 *            The key of the page to navigate back.
	 */
	public void navigateBackTo(int key) {
		navigateBackTo(key, state().defaultTransition);
	}

	/**
	 * Returns to the given key page. It uses the given transition.
	 *
	 * @param key
	 *            The key of the page to navigate back to.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void navigateBackTo(int key, Transition transition) {
		State localState = state();
		requireNonNull(transition);
		if (this.dispatching) {
			deferNavigation(DeferredNavigation.NAVIGATE_BACK_TO, key, null,
					transition);
			return;
		}

		NavigationHistory localHistory = localState.history;
		// truncateTo returns the page that was active, which becomes the outgoing page of the
		// transition.
		Page outgoing = localHistory.truncateTo(key);
		Page incoming = localHistory.getActivePage();
		performNavigation(localState, outgoing, incoming, transition, TransitionContext.BACK);
	}

	/**
	 * Replaces the current page with the page having the given key. The history
	 * keeps its current depth: the current page is replaced by the new page
	 * without being retained. It uses the default transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 */
	public void replaceWith(int key) {
		replaceWith(key, null, state().defaultTransition);
	}

	/**
	 * Replaces the current page with the page having the given key. The history
	 * keeps its current depth: the current page is replaced by the new page
	 * without being retained. It uses the given transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void replaceWith(int key, Transition transition) {
		replaceWith(key, null, transition);
	}

	/**
	 * Replaces the current page with the page having the given key. The history
	 * keeps its current depth: the current page is replaced by the new page
	 * without being retained. It uses the default transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param argument
	 *            The argument to add.
	 */
	public void replaceWith(int key, @Nullable Object argument) {
		replaceWith(key, argument, state().defaultTransition);
	}

	/**
	 * Replaces the current page with the page having the given key. The history
	 * keeps its current depth: the current page is replaced by the new page
	 * without being retained. It uses the given transition.
	 *
	 * @param key
	 *            The key of the page to navigate to.
	 * @param argument
	 *            The argument to add.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	public void replaceWith(int key, @Nullable Object argument,
			Transition transition) {
		State localState = state();
		requireNonNull(transition);
		if (this.dispatching) {
			deferNavigation(DeferredNavigation.REPLACE_WITH, key, argument,
					transition);
			return;
		}

		Page incoming = createPage(localState, key, argument);
		NavigationHistory localHistory = localState.history;
		// As with navigateTo, an empty history falls back to a first navigation, and the
		// transition is ignored.
		if (localHistory.isEmpty()) {
			localHistory.push(key, incoming);
			performFirstNavigation(localState, incoming);
			return;
		}

		// The replaced page is returned and no longer kept in the history, so back navigation
		// skips it.
		Page outgoing = localHistory.replaceActiveWith(key, incoming);
		performNavigation(localState, outgoing, incoming, transition, TransitionContext.REPLACE);
	}

	/**
	 * Gets the currently active page; i.e. the page the user can interact with.
	 *
	 * @return The currently active page.
	 * @throws IllegalStateException
	 *             If the history is empty.
	 */
	public Page getActivePage() {
		NavigationHistory localHistory = state().history;
		// Thrown without a message, unlike the uninitialized case.
		if (localHistory.isEmpty())
			throw new IllegalStateException();
		return localHistory.getActivePage();
	}

	/**
	 * Gets the key of the currently active page.
	 *
	 * @return The key of the currently active page.
	 * @throws IllegalStateException
	 *             If the history is empty.
	 */
	public int getActiveKey() {
		NavigationHistory localHistory = state().history;
		if (localHistory.isEmpty())
			throw new IllegalStateException();
		return localHistory.getActiveKey();
	}

	/**
	 * Gets the {@link Page}s currently in the navigation history.
	 *
	 * @return A snapshot of the navigation history pages.
	 */
	public List<Page> getHistory() {
		return state().history.snapshotPages();
	}

	/**
	 * Gets the keys currently in the navigation history.
	 *
	 * @return A snapshot of the navigation history keys.
	 */
	public int[] getHistoryKeys() {
		return state().history.snapshotKeys();
	}

	/**
	 * Sets the transition for the navigation animations.
	 *
	 * @param transition
	 *            The new default transition that will be used when no transition
	 *            is specified in navigation methods.
	 */
	public void setTransition(Transition transition) {
		State localState = state();
		requireNonNull(transition);
		localState.defaultTransition = transition;
	}

	/**
	 * Releases the cached transition (snapshot) frame buffer. Snaps any running
	 * transition to its end first. The buffer can be reallocated by the next
	 * transition.
	 */
	public void releaseTransitionBuffer() {
		state().container.releaseBuffer();
	}

	/**
	 * Adds the given navigation listener to this navigation. The given listener
	 * will be notified when the navigation occurs. Does nothing if the given
	 * listener is already a listener for this navigation.
	 *
	 * @param listener
	 *            The listener to add.
	 */
	public void addNavigationListener(NavigationListener listener) {
		State localState = state();
		requireNonNull(listener);
		List<NavigationListener> localListeners = localState.listeners;
		// Duplicates are detected with equals, so an equal listener is not added twice.
		if (!localListeners.contains(listener)) {
			localListeners.add(listener);
		}
	}

	/**
	 * Removes the given navigation listener from this navigation.
	 *
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeNavigationListener(NavigationListener listener) {
		// A listener that was never added, or null, leaves the list unchanged; no null check is
		// made here.
		state().listeners.remove(listener);
	}

	/**
	 * Gets the container widget where the pages are displayed.
	 *
	 * @return The container widget of this navigation.
	 */
	NavigatorContainer getContainer() {
		return state().container;
	}

	/**
	 * Fails with a {@link NullPointerException} if the given object is
	 * {@code null}.
	 *
	 * @param object
	 *            The object to check.
	 */
	private static void requireNonNull(@Nullable Object object) {
		if (object == null) {
			throw new NullPointerException();
		}
	}

	/**
	 * Creates the page for the given key and argument through the factory.
	 * Fails with a {@link NullPointerException} if the factory does not create
	 * a page.
	 *
	 * @param state
	 *            The navigator state where the page will be displayed.
	 * @param key
	 *            The key of the page to create.
	 * @param argument
	 *            The creation argument.
	 * @return The created, non-{@code null}, page.
	 */
	private static Page createPage(State state, int key,
			@Nullable Object argument) {
		return requireCreatedPage(state.factory.create(key, argument));
	}

	/**
	 * Fails with a {@link NullPointerException} if the given page is
	 * {@code null}.
	 *
	 * @param page
	 *            The created page to check.
	 * @return The checked page as a non-{@code null} page.
	 */
	private static Page requireCreatedPage(@Nullable Page page) {
		if (page == null) {
			throw new NullPointerException();
		}
		return page;
	}

	/**
	 * Sets the given initial page in the container.
	 *
	 * @param state
	 *            The navigator state where the page is displayed.
	 * @param incoming
	 *            The incoming page.
	 */
	private void performFirstNavigation(State state, Page incoming) {
		// The flag is raised before any callback runs so that navigations requested by onEntered
		// or by listeners are deferred; finally clears it even when a callback throws.
		this.dispatching = true;
		try {
			state.container.showFirst(incoming.getContent());
			Desktop localDesktop = state.desktop;
			// After a reinitialization the desktop may already be shown, and requesting a show
			// again would not lay out the new container.
			if (localDesktop.isShown()) {
				// the desktop is already shown but the Navigator was
				// (re)initialized afterwards
				localDesktop.requestLayOut();
			} else {
				localDesktop.requestShow();
			}

			// notify the page entity that it is entering
			incoming.onEntered();

			// notify listeners
			notifyListeners(state, null, incoming);
		} finally {
			this.dispatching = false;
		}
	}

	/**
	 * Performs a real navigation from an outgoing page to an incoming page
	 * (already pushed into the history), through the given transition.
	 *
	 * @param state
	 *            The navigator state where the pages are displayed.
	 * @param outgoing
	 *            The outgoing page, or {@code null} if there was none.
	 * @param incoming
	 *            The incoming page.
	 * @param transition
	 *            The transition to use for the navigation.
	 * @param navigationKind
	 *            The navigation kind.
	 */
	private void performNavigation(State state, @Nullable Page outgoing,
			Page incoming, Transition transition, int navigationKind) {
		// The same deferral rule as for the first navigation applies.
		this.dispatching = true;
		try {
			// The container switches content before the callbacks, so onExited and onEntered run
			// with the incoming page already attached.
			state.container.startTransition(incoming.getContent(), transition,
					navigationKind);

			// Callbacks run in a fixed order: outgoing exits, incoming enters, then listeners.
			if (outgoing != null) {
				// notify the page entity that it is exiting (to finalize
				// its own state)
				outgoing.onExited();
			}

			// notify the page entity that it is entering (to set its own
			// state)
			incoming.onEntered();

			// notify listeners
			notifyListeners(state, outgoing, incoming);
		} finally {
			this.dispatching = false;
		}
	}

	/**
	 * Defers a navigation to a later point of the event dispatch thread.
	 *
	 * @param operation
	 *            The deferred operation.
	 * @param key
	 *            The page key (for navigating operations).
	 * @param argument
	 *            The page argument.
	 * @param transition
	 *            The transition to use for the navigation.
	 */
	private void deferNavigation(int operation, int key,
			@Nullable Object argument, Transition transition) {
		// The deferred call goes back through the public method, so it uses the state current at
		// run time and is deferred again if another dispatch is running then.
		MicroUI.callSerially(new DeferredNavigation(this, operation, key,
				argument, transition));
	}

	/**
	 * Notifies listeners of the given state that a navigation occurred from
	 * the given outgoing page to the given incoming page.
	 *
	 * @param state
	 *            The navigator state whose listeners are notified.
	 * @param outgoing
	 *            The outgoing page, or {@code null} if there was none.
	 * @param incoming
	 *            The incoming page.
	 */
	private static void notifyListeners(State state, @Nullable Page outgoing,
			Page incoming) {
		List<NavigationListener> localListeners = state.listeners;
		// Listeners are iterated over a copy, so a listener may add or remove listeners during
		// notification; changes take effect on the next navigation.
		int size = localListeners.size();
		NavigationListener[] snapshot = localListeners
		        .toArray(new NavigationListener[size]);
		for (int i = 0; i < size; i++) {
			snapshot[i].onNavigation(outgoing, incoming);
		}
	}

	/**
	 * A navigation operation delayed to a later point of the event dispatch
	 * thread.
	 */
	private static final class DeferredNavigation implements Runnable {

		/**
		 * These operation codes are separate from navigation kinds: NAVIGATE_BACK_TO is 2 here,
		 * while kind 2 means a replacement.
		 */
		private static final int NAVIGATE_TO = 0;
		private static final int NAVIGATE_BACK = 1;
		private static final int NAVIGATE_BACK_TO = 2;
		private static final int REPLACE_WITH = 3;

		private final Navigator navigator;

		private final int operation;
		private final int key;
		private final @Nullable Object argument;
		private final Transition transition;

		DeferredNavigation(Navigator navigator, int operation, int key,
				@Nullable Object argument, Transition transition) {
			this.navigator = navigator;
			this.operation = operation;
			this.key = key;
			this.argument = argument;
			this.transition = transition;
		}

		@Override
		public void run() {
			// There is no default branch; any other operation code runs nothing.
			switch (this.operation) {
				case NAVIGATE_TO:
					this.navigator.navigateTo(this.key, this.argument,
							this.transition);
					break;
				case NAVIGATE_BACK:
					this.navigator.navigateBack(this.transition);
					break;
				case NAVIGATE_BACK_TO:
					this.navigator.navigateBackTo(this.key, this.transition);
					break;
				case REPLACE_WITH:
					this.navigator.replaceWith(this.key, this.argument,
							this.transition);
					break;
			}
		}
	}
}

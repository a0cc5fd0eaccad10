package ej.navigation;

import ej.annotation.Nullable;

/**
 * Listens to the navigations of the {@link Navigator}.
 */
public interface NavigationListener {

	/**
	 * Called once a navigation has been done.
	 *
	 * @param outgoing
	 *            The page that was active, or {@code null} on the first
	 *            navigation.
	 * @param incoming
	 *            The page that is now active.
	 */
	void onNavigation(@Nullable Page outgoing, Page incoming);
}

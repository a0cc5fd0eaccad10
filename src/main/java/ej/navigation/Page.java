package ej.navigation;

import ej.mwt.Widget;

/**
 * A page of the application, created by the {@link PageFactory} and shown by
 * the {@link Navigator}.
 */
public interface Page {

	/**
	 * Gets the widget displayed for this page.
	 *
	 * @return The content of this page.
	 */
	Widget getContent();

	/**
	 * Called when this page becomes the active page.
	 */
	void onEntered();

	/**
	 * Called when this page stops being the active page.
	 */
	void onExited();
}

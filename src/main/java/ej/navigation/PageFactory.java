package ej.navigation;

import ej.annotation.Nullable;

/**
 * Creates the {@linkplain Page pages} of the application from their key.
 */
public interface PageFactory {

	/**
	 * Creates the page with the given key.
	 *
	 * @param key
	 *            The key of the page to create.
	 * @param argument
	 *            The argument of the navigation, or {@code null} if none.
	 * @return The created page, or {@code null} if it cannot be created.
	 */
	@Nullable
	Page create(int key, @Nullable Object argument);
}

/*
 * Stand-in for the device's ej.bon library: only the members that the navigation library, its tests
 * and its example use.
 */
package ej.bon;

/**
 * Gives the constants of the application. On the device they are fixed when the application is
 * built; here they are read from the JVM system properties.
 */
public class Constants {

	private Constants() {
		// static only
	}

	/**
	 * Gets a boolean constant.
	 *
	 * @param name
	 *            the name of the constant.
	 * @return {@code true} if the system property of that name is {@code "true"}, {@code false}
	 *         otherwise (an absent property included).
	 */
	public static boolean getBoolean(String name) {
		return Boolean.getBoolean(name);
	}
}

/*
 * Stand-in for the device's ej.annotation library: only the members that the navigation library,
 * its tests and its example use.
 */
package ej.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a field, a method result, a parameter or a local variable that may be {@code null}.
 */
@Target({ ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE })
public @interface Nullable {
}

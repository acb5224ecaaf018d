/*
 * Holds shared Boolean constants; DEFAULT is the same boxed false value.
 */
package app.constants;

public abstract class BooleanConstants {
    public static final Boolean FALSE = false;
    public static final Boolean DEFAULT = FALSE;
}

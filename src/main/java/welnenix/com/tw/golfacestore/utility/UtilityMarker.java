/*
 * Declares an empty abstract class with no members or behavior.
 */
package welnenix.com.tw.golfacestore.utility;

public abstract class UtilityMarker {
}

package util;

/**
 * Common base of the static math helpers; it holds nothing itself.
 */
public abstract class MathBase {
}

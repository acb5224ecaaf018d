/*
 * Static helpers for Euclidean distance, half-away-from-zero rounding and summing an int array.
 */
package image.finder;

public abstract class MathUtils {

    public static float distance(float x1, float y1, float x2, float y2) {
        double x_differ = x1 - x2;
        double y_differ = y1 - y2;
        return (float) Math.sqrt(x_differ * x_differ + y_differ * y_differ);
    }

    public static float distance(int x1, int y1, int x2, int y2) {
        double x_differ = x1 - x2;
        double y_differ = y1 - y2;
        return (float) Math.sqrt(x_differ * x_differ + y_differ * y_differ);
    }

    public static int round(float d) {
        // Adds 0.5 with the value's sign, then the cast truncates toward zero: 2.5 gives 3, -2.5
        // gives -3 and 2.4 gives 2.
        return (int) (d + (d < 0.0f ? -0.5f : 0.5f));
    }

    public static int sum(int[] array) {
        int count = 0;
        for (int a : array) {
            count += a;
        }
        return count;
    }
}

/*
 * Holds a three-entry styleable attribute array and the index constants that pick each entry out
 * of it.
 */
package app.attrs;

import welnenix.com.tw.golfacestore.R;

public abstract class Attrs {

    public final static int[] ATTRS = {
            R.attr.value_number,
            R.attr.ns_title,
            R.attr.bg_color,
    };

    public final static int INDEX_FIRST = 0;
    public final static int INDEX_SECOND = 1;
    public final static int INDEX_THIRD = 2;
}

package android.support.v7.a;

/**
 * Stand-in for the support library's styleable table under its short name: the attributes of a
 * ColorStateList item, in ascending id order, and the index of each.
 */
public final class a_2 {

    public static final int[] P = {android.R.attr.color, android.R.attr.alpha, de.ixlelia.appintegrity.R.attr.alpha};

    /** android:color */
    public static final int Q = 0;

    /** android:alpha */
    public static final int S = 1;

    /** The app's alpha. */
    public static final int R = 2;
}

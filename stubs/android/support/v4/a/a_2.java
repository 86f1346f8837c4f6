package android.support.v4.a;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Stand-in for the support library's context helper under its short name.
 */
public final class a_2 {

    /**
     * The framework's ColorStateList for the id.
     */
    public static ColorStateList b(Context context, int id) {
        return context.getResources().getColorStateList(id);
    }
}

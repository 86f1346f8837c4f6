package android.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's drawable manager under its short name: one shared instance
 * that loads the framework's Drawable for an id.
 */
public final class t {

    private static final t INSTANCE = new t();

    public static t a() {
        return INSTANCE;
    }

    public Drawable a(Context context, int id) {
        return context.getResources().getDrawable(id);
    }
}

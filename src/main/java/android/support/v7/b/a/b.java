package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.t;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class b {
    /**
     * One TypedValue per thread, reused by c() without taking the lock.
     */
    private static final ThreadLocal a = new ThreadLocal();
    /**
     * Keyed weakly by Context, so a context's cached lists go once the context is unreachable.
     * Access only while holding c.
     */
    private static final WeakHashMap b = new WeakHashMap(0);
    private static final Object c = new Object();

    public static ColorStateList a(Context context, int id) {
        // From API 23 the framework resolves the list itself, so no cache is used.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(id);
        }
        ColorStateList states = d(context, id);
        if (states != null) {
            return states;
        }
        states = c(context, id);
        if (states != null) {
            Object object = c;
            synchronized (object) {
                SparseArray entry = (SparseArray)b.get(context);
                if (entry == null) {
                    entry = new SparseArray();
                    b.put(context, entry);
                }
                entry.append(id, new a_2(states, context.getResources().getConfiguration()));
            }
            return states;
        }
        // Reached when the id is a plain color or XML inflation failed.
        return android.support.v4.a.a_2.b(context, id);
    }

    public static Drawable b(Context context, int id) {
        return t.a().a(context, id);
    }

    private static ColorStateList c(Context context, int resId) {
        boolean isColorInt;
        Resources resources = context.getResources();
        TypedValue value = (TypedValue)a.get();
        if (value == null) {
            value = new TypedValue();
            a.set(value);
        }
        resources.getValue(resId, value, true);
        // Types 28 to 31 are TypedValue's color-int types. They have no XML to parse, so null
        // sends the caller to the fallback.
        isColorInt = value.type >= 28 && value.type <= 31;
        if (isColorInt) {
            return null;
        }
        resources = context.getResources();
        XmlResourceParser parser = resources.getXml(resId);
        try {
            return a_2.a(resources, parser, context.getTheme());
        }
        catch (Exception e2) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e2);
            return null;
        }
        finally {
            parser.close();
        }
    }

    private static ColorStateList d(Context context, int resId) {
        Object object = c;
        synchronized (object) {
            SparseArray entries = (SparseArray)b.get(context);
            if (entries != null && entries.size() > 0) {
                a_2 entry = (a_2)entries.get(resId);
                if (entry != null) {
                    // An entry from another configuration is removed, so the next lookup inflates
                    // afresh.
                    if (entry.b.equals(context.getResources().getConfiguration())) {
                        return entry.a;
                    }
                    entries.remove(resId);
                }
            }
            return null;
        }
    }
}

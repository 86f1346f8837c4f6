/*
 * Resolves color state lists and drawables by resource id. On API 23 and up the framework's
 * getColorStateList answers directly. Below that, lists are inflated from XML with a_2 and cached
 * per Context and id, together with the Configuration they were built for, so a later
 * configuration change makes the entry stale. Plain color ints and XML that fails to parse go to
 * the last call in a().
 */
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
     * One TypedValue per thread, reused by inflateColorStateList() without taking the lock.
     */
    private static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<TypedValue>();
    /**
     * Keyed weakly by Context, so a context's cached lists go once the context is unreachable.
     * Access only while holding lock.
     */
    private static final WeakHashMap<Context, SparseArray<a_2>> caches = new WeakHashMap<Context, SparseArray<a_2>>(0);
    /**
     * Guards caches. Inflation itself runs outside the lock, so two threads may both inflate the
     * same id.
     */
    private static final Object lock = new Object();

    public static ColorStateList a(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(id);
        }
        // A cached list is returned only while its stored Configuration equals the context's
        // current one.
        ColorStateList states = getCachedColorStateList(context, id);
        if (states != null) {
            return states;
        }
        states = inflateColorStateList(context, id);
        if (states != null) {
            synchronized (lock) {
                SparseArray<a_2> entry = caches.get(context);
                if (entry == null) {
                    entry = new SparseArray<a_2>();
                    caches.put(context, entry);
                }
                // Stores the Configuration current at inflation time; getCachedColorStateList
                // compares against it on later lookups.
                entry.append(id, new a_2(states, context.getResources().getConfiguration()));
            }
            return states;
        }
        return android.support.v4.a.a_2.b(context, id);
    }

    public static Drawable b(Context context, int id) {
        return t.a().a(context, id);
    }

    /**
     * Returns null both for color-int resources and on any parse failure, so the caller caches
     * nothing in either case.
     */
    private static ColorStateList inflateColorStateList(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue value = typedValues.get();
        if (value == null) {
            value = new TypedValue();
            typedValues.set(value);
        }
        // Passing true follows references to the final value, so an alias to a plain color is also
        // caught by the check below.
        resources.getValue(resId, value, true);
        // Color ints have no XML to parse, so null sends the caller to the fallback.
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return null;
        }
        XmlResourceParser parser = resources.getXml(resId);
        try {
            return a_2.a(resources, parser, context.getTheme());
        }
        catch (Exception e2) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e2);
            return null;
        }
        finally {
            // Closes the parser on success and on failure alike.
            parser.close();
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (lock) {
            SparseArray<a_2> entries = caches.get(context);
            if (entries != null && entries.size() > 0) {
                a_2 entry = entries.get(resId);
                if (entry != null) {
                    // A stale entry is removed and null is returned, so the caller re-inflates and
                    // appends a fresh entry.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }
                    entries.remove(resId);
                }
            }
            return null;
        }
    }
}

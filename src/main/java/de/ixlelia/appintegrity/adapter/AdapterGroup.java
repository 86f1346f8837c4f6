/*
 * Holds one group's title, adapter, icon resource and priority in final fields set once by the
 * constructor, which other classes of the package read directly.
 */
package de.ixlelia.appintegrity.adapter;

import android.widget.Adapter;

/**
 * One titled section of a GroupedListAdapter. Groups are ordered by ascending priority.
 */
final class AdapterGroup {
    final String title;
    final Adapter adapter;
    final int iconResId;
    final int priority;

    AdapterGroup(String title, Adapter adapter, int iconResId, int priority) {
        this.title = title;
        this.adapter = adapter;
        this.iconResId = iconResId;
        this.priority = priority;
    }
}

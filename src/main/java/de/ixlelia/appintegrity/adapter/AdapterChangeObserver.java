/*
 * Relays change events from each child adapter to the GroupedListAdapter that registered this
 * observer.
 */
package de.ixlelia.appintegrity.adapter;

import android.database.DataSetObserver;

final class AdapterChangeObserver extends DataSetObserver {
    private GroupedListAdapter adapterOwner;

    AdapterChangeObserver(GroupedListAdapter adapter) {
        adapterOwner = adapter;
    }

    @Override
    public final void onChanged() {
        // Calls the base notify rather than GroupedListAdapter.notifyDataSetChanged, which would
        // notify the children again and re-enter this observer.
        adapterOwner.superNotifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        adapterOwner.invalidate();
    }
}

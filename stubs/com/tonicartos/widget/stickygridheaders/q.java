package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the header adapter interface that GroupedListAdapter implements under this short
 * name: its two calls are handed on to the library's StickyGridHeadersSimpleAdapter, so the real
 * StickyGridHeadersGridView groups the rows and shows the headers.
 */
public interface q extends StickyGridHeadersSimpleAdapter {

    /**
     * The header id of the item at position.
     */
    long a(int position);

    /**
     * The header view of the group that holds the item at position.
     */
    View a(int position, View convertView, ViewGroup parent);

    default long getHeaderId(int position) {
        return a(position);
    }

    default View getHeaderView(int position, View convertView, ViewGroup parent) {
        return a(position, convertView, parent);
    }
}

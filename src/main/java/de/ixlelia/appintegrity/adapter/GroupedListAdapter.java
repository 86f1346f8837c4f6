/*
 * Joins several child adapters into one list with sticky headers. Groups stay sorted by priority.
 * A flat position is resolved by walking the groups in order and subtracting each group's count
 * until the position falls inside one; that child then supplies the item, view type and view, and
 * the group index serves as header id. Children report changes through one shared
 * AdapterChangeObserver, and notify calls on this adapter are passed down to children that are
 * BaseAdapters.
 */
package de.ixlelia.appintegrity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import de.ixlelia.appintegrity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupedListAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Re-sorted by priority after each addAdapter; every position lookup depends on this order.
     */
    private final List<AdapterGroup> groups = new ArrayList<AdapterGroup>();
    /**
     * One observer shared by all children, so a change in any child refreshes the whole list.
     */
    private final DataSetObserver observer;
    public GroupedListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.observer = new AdapterChangeObserver(this);
    }

    void superNotifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * With child counts 3 and 4, position 5 is not below 3, becomes 2, and is below 4, so it is in
     * group 1. Positions past the total return -1.
     */
    private int groupForPosition(int position) {
        int group = 0;
        for (AdapterGroup entry : groups) {
            int adapterCount = entry.adapter.getCount();
            if (position < adapterCount)
                return group;
            position -= adapterCount;
            group++;
        }
        return -1;
    }

    @Override
    public final long getHeaderId(int position) {
        // Positions in the same group share an id, which places them under one header.
        return groupForPosition(position);
    }

    @Override
    public final View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_category, parent, false);
        }
        // The position must be below getCount(); otherwise groupForPosition gives -1 and get
        // throws.
        AdapterGroup grouping = groups.get(groupForPosition(position));
        TextView title = (TextView)convertView.findViewById(R.id.title);
        title.setText(grouping.title);
        // The icon goes on the left; the zeros leave the other three sides empty.
        title.setCompoundDrawablesWithIntrinsicBounds(grouping.iconResId, 0, 0, 0);
        return convertView;
    }

    public final void invalidate() {
        super.notifyDataSetInvalidated();
    }

    public final void addAdapter(int titleId, Adapter adapter, int iconResId, int priority) {
        String title = this.context.getResources().getString(titleId);
        // From now on the child's changes reach this adapter through the shared observer.
        adapter.registerDataSetObserver(this.observer);
        this.groups.add(new AdapterGroup(title, adapter, iconResId, priority));
        // Sorting after each add keeps group indices, and so header ids, in priority order.
        // Collections.sort is stable, so groups with equal priority keep their insertion order.
        Collections.sort(groups, new GroupComparator());
    }

    public final int getCount() {
        int count = 0;
        for (AdapterGroup group : groups) {
            count += group.adapter.getCount();
        }
        return count;
    }

    public final Object getItem(int position) {
        for (AdapterGroup group : groups) {
            Adapter adapter = group.adapter;
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getItem(position);
            }
            position -= count;
        }
        return null;
    }

    public final long getItemId(int position) {
        // The flat position doubles as id, so ids shift when an earlier group's count changes.
        return position;
    }

    /**
     * Each child's view types are offset by the type counts of the groups before it. For children
     * with 2 and 1 types, the second child's type 0 becomes 2.
     */
    public final int getItemViewType(int position) {
        int offset = 0;
        for (AdapterGroup group : groups) {
            Adapter adapter = group.adapter;
            int count = adapter.getCount();
            if (position < count) {
                return offset + adapter.getItemViewType(position);
            }
            position -= count;
            offset += adapter.getViewTypeCount();
        }
        return -1;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        for (AdapterGroup group : this.groups) {
            Adapter adapter = group.adapter;
            int count = adapter.getCount();
            if (position < count) {
                return adapter.getView(position, convertView, parent);
            }
            position -= count;
        }
        return null;
    }

    /**
     * The sum of the children's type counts matches the offsets used in getItemViewType.
     */
    public final int getViewTypeCount() {
        int count = 0;
        for (AdapterGroup group : this.groups) {
            count += group.adapter.getViewTypeCount();
        }
        return count;
    }

    /**
     * Children that are BaseAdapters call back through the shared observer, which calls only
     * superNotifyDataSetChanged, so this does not loop but notifies this adapter's observers again
     * for each such child.
     */
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (AdapterGroup group : this.groups) {
            Adapter adapter = group.adapter;
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter)adapter).notifyDataSetChanged();
            }
        }
    }

    /**
     * Each BaseAdapter child's invalidation returns through onInvalidated to invalidate(), so this
     * adapter's observers are invalidated once here and once more per such child.
     */
    public final void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
        for (AdapterGroup group : this.groups) {
            Adapter adapter = group.adapter;
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter)adapter).notifyDataSetInvalidated();
            }
        }
    }
}

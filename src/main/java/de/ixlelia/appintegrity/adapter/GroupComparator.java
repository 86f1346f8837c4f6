/*
 * Compares AdapterGroup objects by subtracting their priorities. Priority 1 against 3 gives -2, so
 * the group with priority 1 sorts first.
 */
package de.ixlelia.appintegrity.adapter;

import java.util.Comparator;

/**
 * Orders groups by ascending priority.
 */
final class GroupComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        AdapterGroup g1 = (AdapterGroup)o1;
        AdapterGroup g2 = (AdapterGroup)o2;
        return g1.priority - g2.priority;
    }
}

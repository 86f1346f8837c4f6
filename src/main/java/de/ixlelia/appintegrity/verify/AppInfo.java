/*
 * Holds immutable row data. create reads the label and icon from the PackageManager once, and the
 * getters hand back those same objects, so redrawing a row asks nothing again. The duplicates list
 * is stored as passed and not copied, so later changes made by the caller show through.
 */
package de.ixlelia.appintegrity.verify;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * One row of the scan result: the app's label and icon, loaded once, with what was found in it.
 */
public final class AppInfo {

    private final String packageName;
    private final CharSequence label;
    private final Drawable icon;
    private final int state;
    private final List duplicates;

    private AppInfo(final String _packageName, final CharSequence _label, final Drawable _icon,
                    final int _state, final List _duplicates) {
        packageName = _packageName;
        label = _label;
        icon = _icon;
        state = _state;
        duplicates = _duplicates;
    }

    /**
     * duplicates names the entries found more than once, or is null for any other state.
     */
    public static AppInfo create(final PackageManager pm, final PackageInfo pi, final int state,
                                 final List duplicates) {
        // pi.applicationInfo is dereferenced here, so it must not be null.
        return new AppInfo(pi.packageName, pi.applicationInfo.loadLabel(pm),
                pi.applicationInfo.loadIcon(pm), state, duplicates);
    }

    public int getState() {
        return state;
    }

    public String getPackageName() {
        return packageName;
    }

    public List getDuplicates() {
        return duplicates;
    }

    public Drawable getIcon() {
        return icon;
    }

    public CharSequence getLabel() {
        return label;
    }
}

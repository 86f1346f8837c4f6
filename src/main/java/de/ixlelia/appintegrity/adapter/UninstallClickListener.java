/*
 * Listener made for each row's uninstall button. On click, it starts the Intent built from the
 * stored item's package name, using the adapter's context.
 */
package de.ixlelia.appintegrity.adapter;

import android.view.View;

import de.ixlelia.appintegrity.verify.AppInfo;

final class UninstallClickListener implements View.OnClickListener {
    private AppListAdapter adapter;
    private AppInfo item;

    UninstallClickListener(AppListAdapter listAdapter, AppInfo appInfo) {
        adapter = listAdapter;
        item = appInfo;
    }

    public final void onClick(View ignored) {
        adapter.getContext().startActivity(
                android.support.a.a.g.c(item.getPackageName()));
    }
}

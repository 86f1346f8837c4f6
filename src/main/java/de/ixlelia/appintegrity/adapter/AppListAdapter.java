/*
 * Shows AppInfo items as rows with an icon, a label, a status text picked through ItemStatusMap
 * and an uninstall button. The ArrayAdapter base inflates item_app_line and fills app_name from
 * the item's toString. getView then overwrites the label and sets the other views.
 */
package de.ixlelia.appintegrity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.verify.AppInfo;
import de.ixlelia.appintegrity.verify.AppStatus;

import java.util.List;

public final class AppListAdapter extends ArrayAdapter {
    public AppListAdapter(Context context, List appList) {
        super(context, R.layout.item_app_line, R.id.app_name, appList);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        AppInfo item = (AppInfo)this.getItem(position);
        // The uninstall button shows for every state except SAFE and NOT_READABLE.
        boolean hasUninstallButton = (item.getState() != AppStatus.SAFE && item.getState() != AppStatus.NOT_READABLE);
        ((ImageView)row.findViewById(R.id.app_icon)).setImageDrawable(item.getIcon());
        ((TextView)row.findViewById(R.id.app_name)).setText(item.getLabel());
        TextView info = (TextView)row.findViewById(R.id.app_info);
        // States must lie from 1 to 5, because getState() minus one indexes the five-entry map. A
        // state whose entry was never set reads 0 and falls to default, which clears the text.
        switch (ItemStatusMap.statusIndices[item.getState() - 1]) {
            case 1:
                info.setText(R.string.exploits_8219321);
                break;
            case 2:
                info.setText(R.string.exploits_9695860);
                break;
            case 3:
                info.setText(R.string.exploits_9950697);
                break;
            case 4:
                info.setText(R.string.app_not_readable);
                break;
            default:
                info.setText(null);
        }
        View uninstallButton = row.findViewById(R.id.btn_uninstall);
        uninstallButton.setVisibility(hasUninstallButton ? View.VISIBLE : View.GONE);
        // A focusable child would keep the row from getting list item clicks; this keeps row
        // clicks working.
        uninstallButton.setFocusable(false);
        // A new listener is made each time a row is bound, holding that row's current item, so a
        // recycled view acts on the app it now shows.
        uninstallButton.setOnClickListener(new UninstallClickListener(this,item));
        return row;
    }
}

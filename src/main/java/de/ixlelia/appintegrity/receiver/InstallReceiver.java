package de.ixlelia.appintegrity.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.ixlelia.appintegrity.service.IntegrityService;

/**
 * A broadcast receiver that listens on package added.
 * If a package was added or updated, it launches the {@link IntegrityService} to check the integrity.
 *
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A package broadcast carries a data URI of the form package:<name>, so the
        // scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (packageName == null) return; // ignore invalid packages

        // Updates also arrive as ACTION_PACKAGE_ADDED, so both fresh installs and updates are
        // checked; other actions are ignored.
        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            Intent launchService = new Intent(context, IntegrityService.class);
            launchService.putExtra(IntegrityService.EXTRA_PACKAGE_NAME, packageName);
            context.startService(launchService);
        }
    }
}

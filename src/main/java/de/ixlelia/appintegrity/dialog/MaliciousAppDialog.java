/*
 * Builds an alert dialog for one flagged app from fragment arguments, so it can be rebuilt the
 * same after recreation. newInstance packs the package name, the state and the optional duplicate
 * list into a Bundle. onCreateDialog reads them back to pick the message, append the duplicates,
 * look up the label and choose the buttons. Uninstall is always offered, while Repair starts
 * RepairActivity with the package name and is left out for DEX_SUSPICIOUS.
 */
package de.ixlelia.appintegrity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.a.a.g;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.activity.RepairActivity;
import de.ixlelia.appintegrity.verify.AppStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Names a potentially malicious app and its finding, lists its duplicate entries, and offers what
 * the install notification offers: uninstall, and repair unless the dex is suspicious.
 */
public class MaliciousAppDialog extends DialogFragment {

    private static final String ARG_PACKAGE_NAME = "packageName";
    private static final String ARG_DUPLICATES = "duplicates";
    private static final String ARG_STATE = "state";

    /**
     * duplicates is null for any state but AppStatus.DUPLICATES.
     */
    public static MaliciousAppDialog newInstance(final String packageName, final List duplicates, final int state) {
        final Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        // putStringArrayList needs an ArrayList, so any List is copied into one. When duplicates
        // is null the key stays absent, and onCreateDialog then gets null back and appends
        // nothing.
        if (duplicates != null) args.putStringArrayList(ARG_DUPLICATES, new ArrayList(duplicates));
        args.putInt(ARG_STATE, state);
        final MaliciousAppDialog dialog = new MaliciousAppDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String packageName = getArguments().getString(ARG_PACKAGE_NAME);
        final int state = getArguments().getInt(ARG_STATE);
        // DUPLICATES and DEX_SUSPICIOUS each pick their own text, and every other state,
        // SIZE_MISMATCH included, falls to the 9950697 text.
        final StringBuilder message = new StringBuilder(getString(state == AppStatus.DUPLICATES ? R.string.exploits_8219321
                : state == AppStatus.DEX_SUSPICIOUS ? R.string.exploits_9695860 : R.string.exploits_9950697));
        final List duplicates = getArguments().getStringArrayList(ARG_DUPLICATES);
        // Each name goes on its own line after a blank line, so the dup app with one repeated
        // classes.dex ends its message with "Duplicate entries:" and then classes.dex.
        if (duplicates != null) {
            message.append("\n\n").append(getString(R.string.duplicate_entries));
            for (final Object name : duplicates) message.append('\n').append(name);
        }
        CharSequence label = packageName;
        final PackageManager pm = getActivity().getPackageManager();
        try {
            label = pm.getApplicationInfo(packageName, 0).loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // uninstalled meanwhile: the package name stands for the label
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(label)
                .setMessage(message)
                .setNegativeButton(R.string.uninstall, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        startActivity(g.c(packageName));
                    }
                });
        // Follows the same rule as the install notification, so a dex-suspicious app is offered
        // only Uninstall.
        if (state != AppStatus.DEX_SUSPICIOUS) {
            builder.setPositiveButton(R.string.repair, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // getActivity() is called only when the button is clicked, so the fragment
                    // must still be attached at that moment.
                    startActivity(new Intent(getActivity(), RepairActivity.class)
                            .putExtra(RepairActivity.EXTRA_PACKAGE_NAME, packageName));
                }
            });
        }
        return builder.create();
    }
}

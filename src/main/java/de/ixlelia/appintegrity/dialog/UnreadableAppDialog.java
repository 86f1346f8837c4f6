/*
 * Shows a one-button alert for an app whose APK could not be read. newInstance stores the package
 * name in the fragment arguments, and onCreateDialog formats it into the message, so a recreated
 * dialog reads the same. The OK button has no listener and only closes the dialog.
 */
package de.ixlelia.appintegrity.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixlelia.appintegrity.R;

/**
 * Tells that an app's APK could not be read, so it was not checked.
 */
public class UnreadableAppDialog extends DialogFragment {

    private static final String ARG_PACKAGE_NAME = "packageName";

    public static UnreadableAppDialog newInstance(final String packageName) {
        final Bundle args = new Bundle();
        args.putString(ARG_PACKAGE_NAME, packageName);
        final UnreadableAppDialog dialog = new UnreadableAppDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_not_readable)
                .setMessage(getString(R.string.app_not_readable_text, getArguments().getString(ARG_PACKAGE_NAME)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

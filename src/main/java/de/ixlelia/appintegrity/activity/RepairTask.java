/*
 * Background work for RepairActivity. It finds the installed APK of activity.packageName and
 * writes a copy through ZipDuplicateRemover into files/tmp. It makes that copy readable by all and
 * passes it to the package installer through an ACTION_VIEW intent, then closes the activity. If
 * the package is missing or an IOException occurs, the activity just finishes with no message.
 */
package de.ixlelia.appintegrity.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.verify.ZipDuplicateRemover;

import java.io.File;
import java.io.IOException;

final class RepairTask extends AsyncTask {

    private RepairActivity activity;

    RepairTask(final RepairActivity _activity) {
        activity = _activity;
    }

    /**
     * The two-argument setExecutable and setReadable calls need API level 9.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Void repairApp() {
        try {
            final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.packageName, 0);
            final File filesDir = activity.getFilesDir();
            final File tempDir = new File(filesDir, "tmp");
            tempDir.mkdirs();
            // The private files directory is opened for all users and the copy below made
            // world-readable so the installer, a separate app, can open it through the file Uri.
            tempDir.setExecutable(true, false);
            final ZipDuplicateRemover remover = new ZipDuplicateRemover();
            final File inputFile = new File(packageInfo.applicationInfo.sourceDir);
            final File outputFile = new File(tempDir, activity.packageName + ".apk");
            // Writes the rebuilt archive under the package's own name and overwrites any earlier
            // copy at that path.
            remover.removeDuplicateEntries(inputFile, outputFile);
            outputFile.setReadable(true, false);
            // After cancellation the file stays written, but no installer is launched.
            if (!isCancelled()) {
                // Called with no values, only to move to the UI thread, where onProgressUpdate
                // shows the installing text.
                publishProgress();
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");
                activity.startActivity(intent);
                activity.finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            activity.finish();
        } catch (IOException e) {
            activity.finish();
        }
        return null;
    }

    @Override protected Object doInBackground(final Object[] objects) {
        return repairApp();
    }

    @Override protected void onProgressUpdate(final Object[] values) {
        activity.progressInfo.setText(R.string.installing);
    }
}

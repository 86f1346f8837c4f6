/*
 * Scans every installed app off the UI thread and sorts flagged ones into the activity's threats
 * and warnings lists. For each app it publishes progress, then runs ApkAnalyzer on the APK. Each
 * of the three findings adds a separate threat entry, while an unreadable file or an IOException
 * adds a warning. onProgressUpdate and onPostExecute apply the same ScanProgress to the views.
 * They pick the grid, the scanning text, the no-threats message or the no-APK-access message based
 * on the API level and the counts.
 */
package de.ixlelia.appintegrity.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.verify.AnalysisResult;
import de.ixlelia.appintegrity.verify.AppInfo;
import de.ixlelia.appintegrity.verify.AppStatus;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class ScanTask extends AsyncTask {

    private MainActivity activity;

    ScanTask(final MainActivity _activity) {
        activity = _activity;
    }

    private ScanProgress scanApps() {
        final PackageManager pm = activity.getPackageManager();
        final List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        final ScanProgress progress = new ScanProgress(apps.size());
        progress.scanning = true;
        for (final ApplicationInfo app : apps) {
            // Counted before the cancellation check, so scannedCount includes the app being
            // started: the first update shows 1 of N.
            progress.scannedCount += 1;
            progress.currentAppName = app.loadLabel(pm).toString();
            // On cancellation AsyncTask calls onCancelled instead of onPostExecute, so the views
            // keep their last published state.
            if (isCancelled()) break;
            // The same object is published every time, not a copy, so the UI thread may already
            // see values from a later app.
            publishProgress(new ScanProgress[]{progress});
            try {
                // An app removed between listing and lookup is skipped without being counted as a
                // threat or a warning.
                final PackageInfo pi = pm.getPackageInfo(app.packageName, 0);
                final File apk = new File(app.sourceDir);
                if (apk.canRead()) {
                    try {
                        final AnalysisResult result = activity.apkAnalyzer.analyze(apk);
                        // One app can appear up to three times in threats, once per finding, and
                        // threatCount counts entries, not apps. For example, duplicates plus a
                        // size mismatch gives 2.
                        if (result.hasDuplicates) {
                            progress.threatCount += 1;
                            // Only this state carries the duplicates list; the others pass null.
                            activity.threats.add(AppInfo.create(pm, pi, AppStatus.DUPLICATES, result.duplicates));
                        }
                        if (result.dexSuspicious) {
                            progress.threatCount += 1;
                            activity.threats.add(AppInfo.create(pm, pi, AppStatus.DEX_SUSPICIOUS, null));
                        }
                        if (result.sizeMismatch) {
                            progress.threatCount += 1;
                            activity.threats.add(AppInfo.create(pm, pi, AppStatus.SIZE_MISMATCH, null));
                        }
                    } catch (IOException e) {
                        progress.unreadableCount += 1;
                        activity.warnings.add(AppInfo.create(pm, pi, AppStatus.UNREADABLE, null));
                    }
                } else {
                    progress.unreadableCount += 1;
                    activity.warnings.add(AppInfo.create(pm, pi, AppStatus.UNREADABLE, null));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // The false flag makes onPostExecute hide the progress views and show the final message.
        progress.scanning = false;
        return progress;
    }

    @SuppressWarnings("deprecation")
    @Override protected Object doInBackground(final Object[] objects) {
        return scanApps();
    }

    @Override protected void onPostExecute(final Object obj) {
        final ScanProgress progress = (ScanProgress) obj;
        // Notifies before and after the visibility changes, so entries appended since the last
        // update are shown.
        activity.threatAdapter.notifyDataSetChanged();
        activity.scanProgressInfo.setText(progress.currentAppName);
        activity.scanProgress.setMax(progress.totalCount);
        activity.scanProgress.setProgress(progress.scannedCount);
        activity.scanProgress.setVisibility(progress.scanning ? View.VISIBLE : View.GONE);
        activity.scanProgressInfo.setVisibility(progress.scanning ? View.VISIBLE : View.GONE);
        // Below Gingerbread the grid stays hidden whatever was found, and the finished state shows
        // noApkAccess.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Any threat or warning switches from the text messages to the grid.
            if (progress.threatCount != 0 || progress.unreadableCount != 0) {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setVisibility(View.GONE);
                activity.noApkAccess.setVisibility(View.GONE);
                activity.threatGrid.setVisibility(View.VISIBLE);
            } else {
                // With nothing found yet, the view shows the scanned count of the total while
                // running, and noThreats once finished.
                if (progress.scanning) {
                    activity.scanning.setText(activity.getString(R.string.scanning_app,
                            progress.scannedCount, progress.totalCount));
                    activity.scanning.setVisibility(View.VISIBLE);
                    activity.noThreats.setVisibility(View.GONE);
                } else {
                    activity.noThreats.setVisibility(View.VISIBLE);
                    activity.scanning.setVisibility(View.GONE);
                }
                activity.noApkAccess.setVisibility(View.GONE);
                activity.threatGrid.setVisibility(View.GONE);
            }
        } else {
            if (progress.scanning) {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setText(activity.getString(R.string.scanning_app,
                        progress.scannedCount, progress.totalCount));
                activity.scanning.setVisibility(View.VISIBLE);
                activity.noApkAccess.setVisibility(View.GONE);
            } else {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setVisibility(View.GONE);
                activity.noApkAccess.setVisibility(View.VISIBLE);
            }
            activity.threatGrid.setVisibility(View.GONE);
        }
        activity.threatAdapter.notifyDataSetChanged();
    }

    /**
     * Repeats the view logic of onPostExecute for each published snapshot, so the final state
     * matches the last update.
     */
    @SuppressWarnings("deprecation")
    @Override protected void onProgressUpdate(final Object[] values) {
        // values is the ScanProgress array given to publishProgress, which is what makes this cast
        // hold.
        final ScanProgress progress = ((ScanProgress[]) values)[0];
        activity.scanProgressInfo.setText(progress.currentAppName);
        activity.scanProgress.setMax(progress.totalCount);
        activity.scanProgress.setProgress(progress.scannedCount);
        activity.scanProgress.setVisibility(progress.scanning ? View.VISIBLE : View.GONE);
        activity.scanProgressInfo.setVisibility(progress.scanning ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (progress.threatCount != 0 || progress.unreadableCount != 0) {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setVisibility(View.GONE);
                activity.noApkAccess.setVisibility(View.GONE);
                activity.threatGrid.setVisibility(View.VISIBLE);
            } else {
                if (progress.scanning) {
                    activity.scanning.setText(activity.getString(R.string.scanning_app,
                            progress.scannedCount, progress.totalCount));
                    activity.scanning.setVisibility(View.VISIBLE);
                    activity.noThreats.setVisibility(View.GONE);
                } else {
                    activity.noThreats.setVisibility(View.VISIBLE);
                    activity.scanning.setVisibility(View.GONE);
                }
                activity.noApkAccess.setVisibility(View.GONE);
                activity.threatGrid.setVisibility(View.GONE);
            }
        } else {
            if (progress.scanning) {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setText(activity.getString(R.string.scanning_app,
                        progress.scannedCount, progress.totalCount));
                activity.scanning.setVisibility(View.VISIBLE);
                activity.noApkAccess.setVisibility(View.GONE);
            } else {
                activity.noThreats.setVisibility(View.GONE);
                activity.scanning.setVisibility(View.GONE);
                activity.noApkAccess.setVisibility(View.VISIBLE);
            }
            activity.threatGrid.setVisibility(View.GONE);
        }
        // Shows entries that the background loop appended since the previous update.
        activity.threatAdapter.notifyDataSetChanged();
    }
}

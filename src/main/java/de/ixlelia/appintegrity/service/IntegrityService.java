/*
 * Checks the APK of one installed package on the IntentService worker thread and posts a
 * high-priority warning notification when the analysis flags a problem. Each intent names the
 * package under EXTRA_PACKAGE_NAME. The package manager resolves that name to its APK path, and
 * the file goes to an ApkAnalyzer created once in onCreate. The notification carries
 * PendingIntents for MainActivity and RepairActivity, the repair one only when the dex check
 * passed, plus one for uninstall.
 */
package de.ixlelia.appintegrity.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.a.a.g;
import android.support.v4.app.bl;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.activity.MainActivity;
import de.ixlelia.appintegrity.activity.RepairActivity;
import de.ixlelia.appintegrity.verify.AnalysisResult;
import de.ixlelia.appintegrity.verify.ApkAnalyzer;

import java.io.File;
import java.io.IOException;

/**
 * A simple service, that checks the integrity of the given package.
 * If the integrity failed, it notifies the user.
 *
 */
public class IntegrityService extends IntentService {

    public IntegrityService() {
        super("IntegrityService");
    }

    /**
     * Callers put the package name under this key; getStringExtra returns null when it is missing.
     */
    public static final String EXTRA_PACKAGE_NAME = "IntegrityService.EXTRA_PACKAGE_NAME";

    /**
     * The framework runs onCreate before any onHandleIntent, so this is set for every intent and
     * reused while the service lives.
     */
    private ApkAnalyzer checker;

    @Override
    public void onCreate() {
        super.onCreate();
        checker = new ApkAnalyzer();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

        final PackageManager packageManager = getPackageManager();
        try {
            // Throws NameNotFoundException if the package was removed before this runs; the catch
            // below drops that case.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            File apkFile = new File(appInfo.sourceDir);

            // An unreadable APK ends handling with no analysis and no notification.
            if(!apkFile.canRead()) return;

            AnalysisResult result = checker.analyze(apkFile);
            // Any one flag is enough: a result with only sizeMismatch set still warns and includes
            // the repair PendingIntent.
            if(result.hasDuplicates || result.dexSuspicious || result.sizeMismatch) {
                bl builder = new bl(this);
                builder.b(Notification.PRIORITY_HIGH);

                // notification icon
                builder.a(R.drawable.ic_notification);
                // large icon
                builder.e = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // set ticker text
                builder.d(getString(R.string.notification_ticker));
                // notification title
                builder.a(getString(R.string.notification_title));
                // notification content
                builder.b(getString(R.string.notification_text, appInfo.loadLabel(packageManager)));
                // info text
                builder.c(getString(R.string.notification_info));
                // opens the main activity
                builder.a(PendingIntent.getActivity(this, 0,
                        new Intent(this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT));
                // A suspicious dex result skips the repair PendingIntent, leaving only the
                // uninstall one.
                if(!result.dexSuspicious) {
                    // repair intent
                    Intent repair = new Intent(this, RepairActivity.class);
                    repair.putExtra(RepairActivity.EXTRA_PACKAGE_NAME, packageName);
                    // PendingIntent matching ignores extras, so with request code 0 and
                    // FLAG_CANCEL_CURRENT a newer repair PendingIntent cancels the one held by an
                    // earlier notification for another package.
                    builder.a(0, getString(R.string.repair), PendingIntent.getActivity(this, 0,
                            repair, PendingIntent.FLAG_CANCEL_CURRENT));
                }
                // uninstall intent
                Intent uninstall = g.c(packageName);
                // The notification is posted under a fixed tag and id 1, so a warning for a later
                // package replaces the earlier one.
                builder.a(0, getString(R.string.uninstall), PendingIntent.getActivity(this, 0,
                        uninstall, PendingIntent.FLAG_CANCEL_CURRENT));

                // post notification
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify("IntegrityService", 1, builder.a());
            }

        } catch (PackageManager.NameNotFoundException | IOException e) {
            // ignore when application was uninstalled (NameNotFoundException), or the apk could not be read (IOException)
        }



    }
}

/*
 * Drives the app under Robolectric as a device would, and also supplies the helpers that JobsTest
 * calls. install registers a file with the shadow PackageManager, and packageAdded delivers the
 * install broadcast and runs the started services on this thread. start routes every AsyncTask
 * through a counting executor, and waitForBackground idles the main looper until that count is
 * zero. screen and describe turn views and notifications into plain text lines. The executor must
 * be replaced before the activity is built, so that tasks started during its lifecycle are
 * counted.
 */
package de.ixlelia.appintegrity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: Robolectric plays the device. Each file named in -Dapks is installed as an app named
 * after the file; the device delivers PACKAGE_ADDED to the manifest's receiver and runs the service
 * it starts, and the notification posted for that app is printed. Then the launcher activity starts,
 * and once its scan has ended the screen is printed. The device is a tablet, so a longer grid fits.
 * <pre>mvn -q test -Dtest=Launch -Dapks=one.apk,two.apk</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class Launch {

    /**
     * Counts queued or running AsyncTasks. It is raised before a task is queued and lowered after
     * it runs, and it is read across threads.
     */
    private static final AtomicInteger BACKGROUND_TASKS = new AtomicInteger();

    @Test
    public void run() throws Exception {
        // With no -Dapks the split yields one empty string, which is skipped, so only the launcher
        // runs.
        final String apks = System.getProperty("apks", "");
        for (final String path : apks.split(",")) {
            if (path.isEmpty()) continue;
            final String name = install(new File(path));
            final Notification notification = packageAdded(name);
            System.out.println("installed " + name + ": " + (notification == null ? "no notification" : describe(notification)));
        }
        final Activity activity = startLauncher();
        waitForBackground();
        System.out.println("screen:");
        for (final String line : screen(activity.findViewById(android.R.id.content), new ArrayList<String>())) {
            System.out.println("  " + line);
        }
    }

    /**
     * Installs the file as an app named after it, without its extension; returns that name.
     */
    public static String install(final File apk) {
        // Strips only the last extension: dup.apk gives dup, a.b.apk gives a.b, and a name without
        // a dot stays as it is.
        final String name = apk.getName().replaceFirst("\\.[^.]*$", "");
        final PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = name;
        // Both source dirs point at the given file, so any reader of the app's APK opens this
        // file.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return name;
    }

    /**
     * What the device does on install: PACKAGE_ADDED to each receiver that resolves it, then each
     * service those receivers start. Returns the notification posted for the package, or null.
     */
    public static Notification packageAdded(final String packageName) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Taken beforehand, so a repost under the same tag and id shows up as a different object.
        final Notification before = shadowOf(notifications).getNotification("IntegrityService", 1);
        final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (final ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            // Sends explicit copies of the intent, which reach each resolved receiver by class
            // name.
            app.sendBroadcast(new Intent(added).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
        // Runs the queued onReceive calls, which may start services.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes what it returns, so the loop ends once no started service
        // is left. Each service runs create, handleIntent and destroy in turn.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService(Class.forName(service.getComponent().getClassName()).asSubclass(IntentService.class), service)
                    .create().handleIntent().destroy();
        }
        final Notification after = shadowOf(notifications).getNotification("IntegrityService", 1);
        // Returns null when nothing new was posted.
        return after == before ? null : after;
    }

    public static String describe(final Notification notification) {
        // Produces "title | text | actions: Repair Uninstall", and with no actions the text ends
        // at "actions:".
        final StringBuilder text = new StringBuilder()
                .append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" | ")
                .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append(" | actions:");
        if (notification.actions != null) {
            for (final Notification.Action action : notification.actions) text.append(' ').append(action.title);
        }
        return text.toString();
    }

    /**
     * Starts the activity that the launcher starts.
     */
    public static Activity startLauncher() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(launch);
    }

    /**
     * Starts the activity that the intent names. The app's AsyncTasks run one after another on the
     * device's own threads, counted so that waitForBackground knows when they are done.
     */
    public static Activity start(final Intent intent) throws Exception {
        // Replaces the executor for every AsyncTask started from here on, in this and later
        // activities.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // The task is counted before it is queued, so waitForBackground never sees zero while
            // a task is still waiting in the serial queue.
            BACKGROUND_TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Lowering the count in finally means a task that throws still counts down, so
                    // the wait cannot hang on it.
                    BACKGROUND_TASKS.decrementAndGet();
                }
            });
        });
        // setup() takes the activity through create, start and resume, so tasks launched there are
        // already counted when it returns.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /**
     * Lets the main looper run until every AsyncTask has ended and its results are shown.
     */
    public static void waitForBackground() throws InterruptedException {
        // The do-while idles at least once even with no tasks. Idling runs the results that tasks
        // posted to the main looper, and those results may start more tasks.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (BACKGROUND_TASKS.get() > 0);
        // Runs one last pass over messages delayed by up to 100 ms, such as results posted just as
        // the count reached zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Each shown text below view; in the grid, a header (drawn from its filler's tag) in brackets,
     * or a row's label, finding and shown button on one line.
     */
    public static List<String> screen(final View view, final List<String> lines) {
        // A hidden view and everything below it add nothing.
        if (!view.isShown()) return lines;
        if (view instanceof TextView) {
            lines.add(((TextView) view).getText().toString());
        } else if (view.getId() == android.R.id.list) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The cell is read as each grid child's first child.
                final View cell = ((ViewGroup) ((ViewGroup) view).getChildAt(i)).getChildAt(0);
                // A header cell carries its title TextView as its tag.
                if (cell.getTag() instanceof TextView) {
                    lines.add("[" + ((TextView) cell.getTag()).getText() + "]");
                } else if (cell.findViewById(R.id.app_name) != null) {
                    // Gives lines such as "  dup - Exploits Android bug #8219321 [Uninstall]",
                    // with the bracket only while the button is shown. Cells that are neither
                    // header nor row are ignored.
                    lines.add("  " + text(cell, R.id.app_name) + " - " + text(cell, R.id.app_info)
                            + (cell.findViewById(R.id.btn_uninstall).isShown() ? " [" + text(cell, R.id.btn_uninstall) + "]" : ""));
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) screen(((ViewGroup) view).getChildAt(i), lines);
        }
        return lines;
    }

    private static CharSequence text(final View row, final int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}

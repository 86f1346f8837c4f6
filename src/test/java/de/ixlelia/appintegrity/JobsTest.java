/*
 * Runs each user-facing job end to end under Robolectric on a tablet-sized screen. Test APKs from
 * Apks are installed through Launch, the launcher activity is started and its background scan
 * awaited. The screen, dialogs, started intents and notifications are then compared with expected
 * text. Package names come from the file names in a fresh TemporaryFolder, so dup, dex, broken and
 * clean are also the labels asserted.
 */
package de.ixlelia.appintegrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import de.ixlelia.appintegrity.activity.RepairActivity;
import de.ixlelia.appintegrity.adapter.GroupedListAdapter;
import de.ixlelia.appintegrity.dialog.MaliciousAppDialog;
import de.ixlelia.appintegrity.dialog.UnreadableAppDialog;
import de.ixlelia.appintegrity.dialog.VulnerabilityDialog;
import de.ixlelia.appintegrity.verify.VulnerabilityTester;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * One test a job, through the app as its manifest joins it, with Launch playing the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class JobsTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds two stored classes.dex entries holding "first" and "last", so the scan reports
     * duplicates and a repair must keep "last".
     */
    private String installDuplicates() throws Exception {
        return Launch.install(Apks.crafted(new File(folder.getRoot(), "dup.apk"),
                new String[]{"classes.dex", "classes.dex", "0", "first"}, new String[]{"classes.dex", "classes.dex", "0", "last"}));
    }

    /**
     * An extra length of 65533 is above 0x7FFF, so ApkAnalyzer flags the dex as suspicious.
     */
    private String installDex() throws Exception {
        return Launch.install(Apks.crafted(new File(folder.getRoot(), "dex.apk"), new String[]{"classes.dex", "classes.dex", "65533", "dex"}));
    }

    private Activity startAndScan() throws Exception {
        final Activity activity = Launch.startLauncher();
        // The scan runs as AsyncTasks, so its results appear only after waitForBackground.
        Launch.waitForBackground();
        return activity;
    }

    private static List<String> screen(final Activity activity) {
        return Launch.screen(activity.findViewById(android.R.id.content), new ArrayList<String>());
    }

    /**
     * The grid cell whose row shows the label.
     */
    private static View cell(final Activity activity, final String label) {
        // Only laid-out children are searched, so a row that is not on screen counts as missing
        // and fails the test.
        final ViewGroup grid = activity.findViewById(android.R.id.list);
        for (int i = 0; i < grid.getChildCount(); i++) {
            final TextView name = grid.getChildAt(i).findViewById(R.id.app_name);
            if (name != null && label.contentEquals(name.getText())) return grid.getChildAt(i);
        }
        throw new AssertionError("no row " + label);
    }

    private static AlertDialog shownDialog(final Activity activity, final String tag, final Class<?> type) {
        ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
        assertTrue(type.isInstance(((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void statusShowsEachBugThePlatformHas() throws Exception {
        final VulnerabilityTester tester = new VulnerabilityTester(app);
        // Expectations come from VulnerabilityTester itself, so the test holds for whatever
        // platform level Robolectric plays.
        final boolean[] bugs = {tester.isBug8219321Vulnerable(), tester.isBug9695860Vulnerable(), tester.isBug9950697Vulnerable()};
        final boolean vulnerable = bugs[0] || bugs[1] || bugs[2];
        final Activity activity = startAndScan();
        final List<String> expected = new ArrayList<>(Collections.singletonList(vulnerable ? "Vulnerable" : "Not vulnerable"));
        final String[] ids = {"8219321", "9695860", "9950697"};
        // Each bug the platform has adds one line between the verdict and "No threats found", in
        // id order.
        for (int i = 0; i < 3; i++) if (bugs[i]) expected.add("Android bug #" + ids[i]);
        expected.add("No threats found");
        assertEquals(expected, screen(activity));
        final ImageView shield = activity.findViewById(R.id.patch_status_icon);
        assertEquals(vulnerable ? R.drawable.ic_shield_red : R.drawable.ic_shield_green,
                shadowOf(shield.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanListsThreatsAndWarningsAndRefreshScansAgain() throws Exception {
        final Activity activity = startAndScan();
        assertTrue(activity.findViewById(R.id.no_threats).isShown());

        // These apps are installed after the first scan, so only the refresh below can find them.
        installDuplicates();
        installDex();
        Launch.install(Apks.notZip(folder.newFile("broken.apk")));
        Launch.install(Apks.plain(folder.newFile("clean.apk"), "classes.dex", "dex"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        Launch.waitForBackground();

        final List<String> lines = screen(activity);
        // clean is absent, broken is listed under Warnings, and anything before [Threats] belongs
        // to the status part that is cut away.
        assertEquals(Arrays.asList("[Threats]", "  dup - Exploits Android bug #8219321 [Uninstall]",
                "  dex - Exploits Android bug #9695860 [Uninstall]", "[Warnings]", "  broken - The app could not be read"),
                lines.subList(lines.indexOf("[Threats]"), lines.size()));
        assertFalse(activity.findViewById(R.id.no_threats).isShown());

        // Groups follow the priority given, and view types stay below the type count.
        final GroupedListAdapter grouped = new GroupedListAdapter(activity);
        // The priority-1 group is added first and the priority-0 group second, yet item 0 comes
        // from the priority-0 group.
        grouped.addAdapter(R.string.warnings, new ArrayAdapter<>(activity, 0, Arrays.asList("later")), 0, 1);
        grouped.addAdapter(R.string.threats, new ArrayAdapter<>(activity, 0, Arrays.asList("first")), 0, 0);
        assertEquals(Arrays.asList("first", "later"), Arrays.asList(grouped.getItem(0), grouped.getItem(1)));
        assertEquals(grouped.getViewTypeCount() - 1, grouped.getItemViewType(1));
    }

    @Test
    public void vulnerabilityRowTapExplainsThatBug() throws Exception {
        final Activity activity = startAndScan();
        // vulnerability_2 is the row for the second of the three bugs, 9695860.
        activity.findViewById(R.id.vulnerability_2).performClick();
        final AlertDialog dialog = shownDialog(activity, "PATCH_STATUS_DIALOG", VulnerabilityDialog.class);
        assertEquals("Android bug #9695860", shadowOf(dialog).getTitle().toString());
        // The message starts with the device notice exactly when the platform has that bug.
        assertEquals(new VulnerabilityTester(app).isBug9695860Vulnerable(),
                shadowOf(dialog).getMessage().toString().startsWith("Your device has Android bug #9695860"));
    }

    @Test
    public void gridRowTapOpensTheDialogOfItsFinding() throws Exception {
        installDuplicates();
        Launch.install(Apks.notZip(folder.newFile("broken.apk")));
        final Activity activity = startAndScan();
        final GridView grid = activity.findViewById(android.R.id.list);

        View row = cell(activity, "dup");
        // getPositionForView maps the row back to its adapter position, so the click carries that
        // row's position.
        grid.performItemClick(row, grid.getPositionForView(row), 0);
        AlertDialog dialog = shownDialog(activity, "MALICIOUS_DIALOG", MaliciousAppDialog.class);
        assertEquals("dup", shadowOf(dialog).getTitle().toString());
        assertEquals("Exploits Android bug #8219321\n\nDuplicate entries:\nclasses.dex", shadowOf(dialog).getMessage().toString());
        // The positive button is Repair, which is present because the duplicates state is not
        // DEX_SUSPICIOUS.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent repair = shadowOf(app).getNextStartedActivity();
        assertEquals(RepairActivity.class.getName(), repair.getComponent().getClassName());
        assertEquals("dup", repair.getStringExtra(RepairActivity.EXTRA_PACKAGE_NAME));

        row = cell(activity, "broken");
        grid.performItemClick(row, grid.getPositionForView(row), 0);
        // An unreadable app opens the other dialog under its own tag.
        shownDialog(activity, "NOT_READABLE_DIALOG", UnreadableAppDialog.class);
    }

    @Test
    public void uninstallButtonAsksTheSystemToUninstall() throws Exception {
        installDuplicates();
        final Activity activity = startAndScan();
        // Presses the row's own uninstall button here, not a dialog's.
        cell(activity, "dup").findViewById(R.id.btn_uninstall).performClick();
        final Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:dup", uninstall.getDataString());
    }

    @Test
    public void bannerTapOpensTheVendorPage() throws Exception {
        final Activity activity = startAndScan();
        activity.findViewById(R.id.banner).performClick();
        final Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example", browser.getDataString());
    }

    @Test
    public void marketingShowsBannerAndNotification() throws Exception {
        final Activity activity = startAndScan();
        final ImageView banner = activity.findViewById(R.id.whatsbox_banner);
        assertEquals(R.drawable.whatsbox_banner, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // The tag and id match those that MarketingNotifier.showMarketingNotification posts with.
        final Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("MarketingNotifier", 1);
        assertEquals("http://www.vendor.example", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void newInstallIsCheckedAndNotified() throws Exception {
        // packageAdded drives the manifest's receiver and service and returns the newly posted
        // notification.
        final Notification duplicates = Launch.packageAdded(installDuplicates());
        assertEquals("Potentially malicious app | dup exploits a signature bug | actions: Repair Uninstall", Launch.describe(duplicates));
        final String dex = installDex();
        // The dex case gets no Repair action, matching MaliciousAppDialog.
        assertEquals("Potentially malicious app | dex exploits a signature bug | actions: Uninstall", Launch.describe(Launch.packageAdded(dex)));
        // Clean and unreadable installs post nothing, so packageAdded returns null for both.
        assertNull(Launch.packageAdded(Launch.install(Apks.plain(folder.newFile("clean.apk"), "classes.dex", "dex"))));
        assertNull(Launch.packageAdded(Launch.install(Apks.notZip(folder.newFile("broken.apk")))));
    }

    @Test
    public void repairActionInstallsACopyWithoutDuplicates() throws Exception {
        final Notification notification = Launch.packageAdded(installDuplicates());
        // actions[0] is Repair, the first action listed for the duplicates notification.
        final Activity activity = Launch.start(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        Launch.waitForBackground();
        assertTrue(activity.isFinishing());
        final File repaired = new File(app.getFilesDir(), "tmp/dup.apk");
        final Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(repaired.getPath(), install.getData().getPath());
        try (ZipFile zip = new ZipFile(repaired)) {
            assertEquals(1, zip.size());
            final ZipEntry entry = zip.getEntry("classes.dex");
            // One entry is left, holding the second copy's content, as ZipDuplicateRemover keeps
            // the last copy.
            assertEquals("last", new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
        }
    }
}

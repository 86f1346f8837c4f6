/*
 * Main screen: shows whether the device has any of three checked bugs and lists installed apps
 * flagged by a background scan. onCreate binds the views and builds a GroupedListAdapter over the
 * threats and warnings lists. It then calls refreshStatus, which queries VulnerabilityTester,
 * updates the banner and bug rows, clears both lists and starts a fresh ScanTask. ScanTask appends
 * to the lists and drives the progress and empty-state views through this class's package-private
 * fields. The refresh menu item repeats refreshStatus, and taps on bug rows, the banner or grid
 * items open dialogs or the browser.
 */
package de.ixlelia.appintegrity.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.ixlelia.appintegrity.R;
import de.ixlelia.appintegrity.adapter.AppListAdapter;
import de.ixlelia.appintegrity.adapter.GroupedListAdapter;
import de.ixlelia.appintegrity.dialog.MaliciousAppDialog;
import de.ixlelia.appintegrity.dialog.UnreadableAppDialog;
import de.ixlelia.appintegrity.dialog.VulnerabilityDialog;
import de.ixlelia.appintegrity.verify.ApkAnalyzer;
import de.ixlelia.appintegrity.verify.AppInfo;
import de.ixlelia.appintegrity.verify.AppStatus;
import de.ixlelia.appintegrity.verify.MarketingNotifier;
import de.ixlelia.appintegrity.verify.VulnerabilityTester;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Indicates if there are missing patches.
     */
    TextView patchStatus;

    /**
     * Indicates if there are missing patches.
     */
    ImageView patchStatusIcon;

    /**
     * Information about Android Bug #8219321.
     */
    TextView vulnerability1;

    /**
     * Information about Android Bug #9695860.
     */
    TextView vulnerability2;

    /**
     * Information about Android Bug #9950697.
     */
    TextView vulnerability3;

    /**
     * The table showing suspicious apps.
     */
    StickyGridHeadersGridView threatGrid;

    /**
     * Displayed when no potentially malicious apps were found.
     */
    TextView noThreats;

    /**
     * Displayed when apps cannot be scanned because APK access requires API level 9.
     */
    TextView noApkAccess;

    /**
     * Displayed while scanning is in progress.
     */
    TextView scanning;

    /**
     * Displays the currently analyzed app.
     */
    TextView scanProgressInfo;

    /**
     * Displays scan progress.
     */
    ProgressBar scanProgress;

    /**
     * Apps whose APK could not be read.
     */
    final List warnings = new ArrayList();

    /**
     * Apps found to be potentially malicious.
     */
    final List threats = new ArrayList();

    /**
     * Adapter grouping threats and warnings for the grid.
     */
    GroupedListAdapter threatAdapter;

    /**
     * Checks if the Android security bug was patched.
     */
    private VulnerabilityTester patchChecker;

    /**
     * Analyzes an APK file.
     */
    ApkAnalyzer apkAnalyzer;

    /**
     * Scans apps in a background thread.
     */
    private ScanTask scanTask;

    /**
     * Views must be bound and the adapter attached before refreshStatus runs, because it writes to
     * those views and notifies the adapter.
     */
    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MarketingNotifier.showMarketingNotification(getApplicationContext());
        MarketingNotifier.showBanner(getApplicationContext(), (ImageView) findViewById(R.id.whatsbox_banner));
        patchChecker = new VulnerabilityTester(this);
        apkAnalyzer = new ApkAnalyzer();
        patchStatus = (TextView) findViewById(R.id.patch_status);
        patchStatusIcon = (ImageView) findViewById(R.id.patch_status_icon);
        vulnerability1 = (TextView) findViewById(R.id.vulnerability_1);
        vulnerability1.setOnClickListener(this);
        vulnerability2 = (TextView) findViewById(R.id.vulnerability_2);
        vulnerability2.setOnClickListener(this);
        vulnerability3 = (TextView) findViewById(R.id.vulnerability_3);
        vulnerability3.setOnClickListener(this);
        // The grid uses the framework list id, not an app-defined one.
        threatGrid = (StickyGridHeadersGridView) findViewById(android.R.id.list);
        noThreats = (TextView) findViewById(R.id.no_threats);
        noApkAccess = (TextView) findViewById(R.id.no_apk_access);
        scanning = (TextView) findViewById(R.id.scanning);
        scanProgressInfo = (TextView) findViewById(R.id.scan_progress_info);
        scanProgress = (ProgressBar) findViewById(R.id.scan_progress);

        final View patchStatusBar = findViewById(R.id.banner);
        patchStatusBar.setOnClickListener(this);

        // Each section's AppListAdapter is backed by the same list objects that ScanTask appends
        // to, so the lists must be changed in place, never replaced, for notifyDataSetChanged to
        // show new results.
        threatAdapter = new GroupedListAdapter(this);
        threatAdapter.addAdapter(R.string.threats, new AppListAdapter(this, threats), R.drawable.ic_category_threat, 0);
        threatAdapter.addAdapter(R.string.warnings, new AppListAdapter(this, warnings), R.drawable.ic_category_warning, 0);
        threatGrid.setAdapter(threatAdapter);
        threatGrid.setOnItemClickListener(this);

        refreshStatus();
    }

    /**
     * Recomputes the three bug checks, resets the results and restarts the scan, so it is safe to
     * call again from the refresh action.
     */
    private void refreshStatus() {
        final boolean bug8219321 = patchChecker.isBug8219321Vulnerable();
        final boolean bug9695860 = patchChecker.isBug9695860Vulnerable();
        final boolean bug9950697 = patchChecker.isBug9950697Vulnerable();
        // The overall status turns red if any single bug is present.
        final boolean vulnerable = bug8219321 || bug9695860 || bug9950697;

        patchStatus.setText(vulnerable ? R.string.vulnerable : R.string.not_vulnerable);
        patchStatusIcon.setImageResource(vulnerable ? R.drawable.ic_shield_red : R.drawable.ic_shield_green);
        vulnerability1.setText(getString(R.string.vulnerability_found, "8219321"));
        vulnerability1.setVisibility(bug8219321 ? View.VISIBLE : View.GONE);
        vulnerability2.setText(getString(R.string.vulnerability_found, "9695860"));
        vulnerability2.setVisibility(bug9695860 ? View.VISIBLE : View.GONE);
        vulnerability3.setText(getString(R.string.vulnerability_found, "9950697"));
        vulnerability3.setVisibility(bug9950697 ? View.VISIBLE : View.GONE);
        // Clearing and notifying before the new task starts keeps the previous scan's rows from
        // staying on screen.
        warnings.clear();
        threats.clear();
        threatAdapter.notifyDataSetChanged();
        // The old task checks isCancelled once per app, so it stops within one app of this call.
        if (scanTask != null) scanTask.cancel(true);
        // A new ScanTask is created each time because an AsyncTask instance can be executed only
        // once.
        scanTask = new ScanTask(this);
        scanTask.execute();
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_refresh) {
            refreshStatus();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling here stops the background loop from updating views of a destroyed activity after
     * its next check.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (scanTask != null) scanTask.cancel(true);
    }

    /**
     * Each bug dialog receives the negated vulnerable flag, so it gets true when the device is
     * patched. The check is recomputed on each click. The banner opens an external web page in a
     * browser.
     */
    @SuppressWarnings("deprecation")
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.vulnerability_1:
                VulnerabilityDialog.newInstance(!patchChecker.isBug8219321Vulnerable(), "8219321").show(getSupportFragmentManager(), "PATCH_STATUS_DIALOG");
                break;
            case R.id.vulnerability_2:
                VulnerabilityDialog.newInstance(!patchChecker.isBug9695860Vulnerable(), "9695860").show(getSupportFragmentManager(), "PATCH_STATUS_DIALOG");
                break;
            case R.id.vulnerability_3:
                VulnerabilityDialog.newInstance(!patchChecker.isBug9950697Vulnerable(), "9950697").show(getSupportFragmentManager(), "PATCH_STATUS_DIALOG");
                break;
            case R.id.banner:
                final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(browserIntent);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    public void onItemClick(final AdapterView adapterView,
                            final View view, final int position, final long id) {
        // The cast relies on both grouped adapters holding only AppInfo items.
        final AppInfo item = (AppInfo) threatAdapter.getItem(position);
        // UNREADABLE has its own dialog, and the three threat states share MaliciousAppDialog,
        // which gets the state to tell them apart. ScanTask sets getDuplicates only for DUPLICATES
        // and passes null otherwise.
        switch (item.getState()) {
            case AppStatus.UNREADABLE:
                UnreadableAppDialog.newInstance(item.getPackageName()).show(getSupportFragmentManager(), "NOT_READABLE_DIALOG");
                break;
            case AppStatus.DUPLICATES:
            case AppStatus.DEX_SUSPICIOUS:
            case AppStatus.SIZE_MISMATCH:
                MaliciousAppDialog.newInstance(item.getPackageName(), item.getDuplicates(), item.getState()).show(getSupportFragmentManager(), "MALICIOUS_DIALOG");
                break;
        }
    }
}

/*
 * Screen that shows progress while a RepairTask rebuilds an installed package's APK. The package
 * name comes from the EXTRA_PACKAGE_NAME intent extra, and the task reads it through the
 * packageName field. The task starts in onCreate and is cancelled in onDestroy.
 */
package de.ixlelia.appintegrity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import de.ixlelia.appintegrity.R;

public class RepairActivity extends Activity {

    public static final String EXTRA_PACKAGE_NAME = "RepairActivity.EXTRA_PACKAGE_NAME";

    TextView progressInfo;

    String packageName;

    private RepairTask repairTask;

    @Override protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair);

        progressInfo = (TextView) findViewById(R.id.progressInfo);

        // Must be set before the task is created, since the task reads it from the background
        // thread.
        packageName = getIntent().getStringExtra(EXTRA_PACKAGE_NAME);
        repairTask = new RepairTask(this);
        repairTask.execute();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        if (repairTask != null) repairTask.cancel(true);
    }
}

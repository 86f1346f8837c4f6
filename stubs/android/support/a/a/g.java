package android.support.a.a;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the support library's intent helper under its short name: the system's uninstall
 * request for a package.
 */
public final class g {

    public static Intent c(String packageName) {
        return new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
    }
}

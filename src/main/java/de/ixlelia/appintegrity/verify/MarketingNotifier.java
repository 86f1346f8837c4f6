/*
 * Shows vendor advertising. One method puts a fixed drawable into a given ImageView, and the other
 * posts a notification whose tap sends an ACTION_VIEW intent for the vendor page. Neither method
 * keeps state.
 */
package de.ixlelia.appintegrity.verify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.bl;
import android.widget.ImageView;

import de.ixlelia.appintegrity.R;

/**
 * Advertises the vendor: a banner image in the status bar and a notification that opens the
 * vendor's page.
 */
public final class MarketingNotifier {

    private MarketingNotifier() {
    }

    public static void showBanner(final Context context, final ImageView banner) {
        banner.setImageResource(R.drawable.whatsbox_banner);
    }

    /**
     * The tag and id are fixed, so each start replaces the earlier notification.
     */
    public static void showMarketingNotification(final Context context) {
        final bl builder = new bl(context);
        builder.a(R.drawable.ic_notification);
        builder.a(context.getString(R.string.marketing_title));
        builder.b(context.getString(R.string.marketing_text));
        // The PendingIntent uses request code 0 and no flags, so a later call with an equal intent
        // gets the existing PendingIntent back unchanged.
        builder.a(PendingIntent.getActivity(context, 0,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")), 0));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("MarketingNotifier", 1, builder.a());
    }
}

package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's notification builder under its short name, as the app calls
 * it; each call is handed on to the platform's Notification.Builder.
 */
public class bl {

    /**
     * The large icon, set by the caller before a() builds the notification.
     */
    public Bitmap e;

    private final Notification.Builder builder;

    public bl(Context context) {
        builder = new Notification.Builder(context);
    }

    /** Priority. */
    public bl b(int priority) {
        builder.setPriority(priority);
        return this;
    }

    /** Small icon. */
    public bl a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    /** Ticker text. */
    public bl d(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    /** Title. */
    public bl a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    /** Text. */
    public bl b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    /** Info text. */
    public bl c(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    /** What a tap on the notification opens. */
    public bl a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    /** An action button. */
    public bl a(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    /** Builds the notification. */
    public Notification a() {
        builder.setLargeIcon(e);
        return builder.build();
    }
}

/*
 * Runs Robolectric checks of the color-list and drawable helpers in this package.
 * R.color.alpha_selector is read into a ColorStateList, and the color picked for three state sets
 * is compared with fixed ARGB values. A wrapper around the launcher icon is expected to pass its
 * bounds and auto-mirroring on to the wrapped drawable and to report the same width.
 */
package android.support.v7.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import de.ixlelia.appintegrity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The support-library helpers kept in the first commit.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportHelpersTest {

    /**
     * An empty state set matches only items that require no state, so it stands in for a disabled
     * view.
     */
    private static final int[] DISABLED = {};
    private static final int[] PRESSED = {android.R.attr.state_enabled, android.R.attr.state_pressed};
    private static final int[] ENABLED = {android.R.attr.state_enabled};

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorStateListDrawableAndWrapper() {
        // From API 23 on the framework inflates the list, and it knows android:alpha alone.
        final ColorStateList colors = b.a(context, R.color.alpha_selector);
        // getColorForState returns the 0 default only when no item matches, so any nonzero result
        // means an item was found.
        assertEquals(0x800000ff, colors.getColorForState(DISABLED, 0));
        assertEquals(0x8000ff00, colors.getColorForState(PRESSED, 0));

        final Drawable drawable = b.b(context, R.drawable.ic_launcher);
        assertEquals(48, drawable.getIntrinsicWidth());
        final android.support.v7.c.a.a_2 wrapper = new android.support.v7.c.a.a_2(drawable);
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.setAutoMirrored(true);
        assertEquals(new Rect(1, 2, 30, 40), drawable.getBounds());
        assertTrue(wrapper.isAutoMirrored() && drawable.isAutoMirrored());
        assertEquals(48, wrapper.getIntrinsicWidth());
    }

    @Test
    public void inflaterAppliesTheAppAlphaBeforeAndroidAlpha() throws Exception {
        final Resources resources = context.getResources();
        // Requires the same colors with the app theme and with no theme at all.
        for (final Resources.Theme theme : new Resources.Theme[]{context.getTheme(), null}) {
            final ColorStateList colors = a_2.a(resources, resources.getXml(R.color.alpha_selector), theme);
            // This path gives 0x40 for the disabled alpha, half the 0x80 of the first test, while
            // the pressed color stays 0x80 alpha.
            assertEquals(0x400000ff, colors.getColorForState(DISABLED, 0));
            assertEquals(0x8000ff00, colors.getColorForState(PRESSED, 0));
            assertEquals(0x80ff0000, colors.getColorForState(ENABLED, 0));
        }
    }
}

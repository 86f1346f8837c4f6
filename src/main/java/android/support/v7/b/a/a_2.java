package android.support.v7.b.a;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import de.ixlelia.appintegrity.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pairs an inflated ColorStateList with the Configuration it was inflated under, so a cached entry
 * can be dropped once the configuration differs.
 */
class a_2 {
    final ColorStateList a;
    final Configuration b;

    a_2(ColorStateList colorStateList, Configuration configuration) {
        this.a = colorStateList;
        this.b = configuration;
    }

    public static ColorStateList a(Resources resources,
            XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

        // The loop before this skips events ahead of the root element; reaching END_DOCUMENT first
        // means the file has no element at all.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final String name = parser.getName();
        // Only a <selector> root is accepted.
        if (name.equals("selector")) {
            return a(resources, parser, attrs, theme);
        }
        throw new XmlPullParserException(parser.getPositionDescription()
                + ": invalid color state list tag " + name);
    }

    private static ColorStateList a(Resources resources, XmlPullParser parser,
            AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Items must be direct children of the selector, one level deeper.
        final int baseDepth = parser.getDepth() + 1;
        // Start capacity 20. The arrays are replaced by whatever c.a returns for each item, so
        // only the first listSize entries are meaningful.
        int[][] stateSetList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        // Stops at end of document or at the END_TAG that closes the selector, which is the first
        // end tag below baseDepth.
        for (int type, depth = -1; (type=parser.next()) != XmlPullParser.END_DOCUMENT
                && (((depth=parser.getDepth()) >= baseDepth) || type != XmlPullParser.END_TAG);) {
            // Nested elements and any tag other than <item> are ignored.
            if (type != XmlPullParser.START_TAG || depth > baseDepth
                        || !parser.getName().equals("item")) {continue;}

            TypedArray divider = null;
            // With a theme, theme attribute references in the item can resolve. Without one, only
            // plain resource values are read.
            if (theme != null) {
                divider = theme.obtainStyledAttributes(attrs,
                        android.support.v7.a.a_2.P, 0, 0x00);
            } else {
                divider = resources.obtainAttributes(attrs, android.support.v7.a.a_2.P);
            }
            int baseColor = divider.getColor(android.support.v7.a.a_2.Q, -65281);
            float alphaMod = 1.0f;
            // The alpha at index R wins over S. Without either, 1.0 leaves the color's alpha
            // unchanged.
            if (divider.hasValue(android.support.v7.a.a_2.R)) {
                alphaMod = divider.getFloat(android.support.v7.a.a_2.R, 1.0f);
            } else if (divider.hasValue(android.support.v7.a.a_2.S)) {
                alphaMod = divider.getFloat(android.support.v7.a.a_2.S, 1.0f);
            }
            divider.recycle();
            int attrCount = attrs.getAttributeCount();
            final int[] stateSpec = new int[attrCount];
            int stateSpecIndex = 0;
            // Every attribute other than color and alpha counts as a state. "true" keeps the id
            // and "false" stores the negated id, so the item matches only while that state is off.
            for (int j = 0; j < attrCount; ++j) {
                final int stateResId = attrs.getAttributeNameResource(j);
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    boolean hasState = attrs.getAttributeBooleanValue(j, false);
                    stateSpec[stateSpecIndex++] = hasState ? stateResId : -stateResId;
                }
            }
            stateSetList = (int[][]) c.a(
                    stateSetList, listSize, StateSet.trimStateSet(stateSpec, stateSpecIndex));
            // New alpha is round(alpha(baseColor) * alphaMod). For example, 255 * 0.5 = 127.5
            // gives 128.
            colorList = c.a(colorList, listSize,
                    android.support.v4.b.a_2.b(baseColor,
                            Math.round(Color.alpha(baseColor) * alphaMod)));
            ++listSize;
        }
        // Copies to exact-length arrays. ColorStateList uses the first matching state set, so item
        // order matters. An empty selector gives zero-length arrays.
        int[][] stateSpec = new int[listSize][];
        final int[] colorStateSet = new int[listSize];
        System.arraycopy(colorList, 0, colorStateSet, 0, listSize);
        System.arraycopy(stateSetList, 0, stateSpec, 0, listSize);
        return new ColorStateList(stateSpec, colorStateSet);
    }
}

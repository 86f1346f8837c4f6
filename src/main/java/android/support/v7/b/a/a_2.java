/*
 * Parses a color state list from XML. a() skips to the first start tag, requires it to be
 * selector, and passes the parser to inflate(), which reads each direct item child into a state
 * set and a color. Item attributes are read through the theme when one is given, otherwise through
 * plain resources. An instance of the class only pairs a parsed list with the Configuration it was
 * built under.
 */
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

class a_2 {
    final ColorStateList colorStateList;
    final Configuration configuration;

    a_2(ColorStateList colorStateList, Configuration configuration) {
        this.colorStateList = colorStateList;
        this.configuration = configuration;
    }

    public static ColorStateList a(Resources resources,
            XmlPullParser parser, Resources.Theme theme) throws IOException, XmlPullParserException {
        final AttributeSet attrs = Xml.asAttributeSet(parser);
        int type;
        while ((type=parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);

        // An empty or tagless document ends the skip loop at END_DOCUMENT and is rejected here.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        final String name = parser.getName();
        if (name.equals("selector")) {
            return inflate(resources, parser, attrs, theme);
        }
        throw new XmlPullParserException(parser.getPositionDescription()
                + ": invalid color state list tag " + name);
    }

    private static ColorStateList inflate(Resources resources, XmlPullParser parser,
            AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        // Items count only one level below selector. For example, selector at depth 1 gives
        // baseDepth 2, so elements nested at depth 3 are skipped.
        final int baseDepth = parser.getDepth() + 1;
        // Room for 20 entries to start with; listSize counts the items actually stored.
        int[][] stateSetList = new int[20][];
        int[] colorList = new int[20];
        int listSize = 0;
        // The loop stops at end of document or at an end tag shallower than baseDepth, which is
        // selector's own closing tag.
        for (int type, depth = -1; (type=parser.next()) != XmlPullParser.END_DOCUMENT
                && (((depth=parser.getDepth()) >= baseDepth) || type != XmlPullParser.END_TAG);) {
            if (type != XmlPullParser.START_TAG || depth > baseDepth
                        || !parser.getName().equals("item")) {continue;}

            TypedArray typedArray = null;
            if (theme != null) {
                typedArray = theme.obtainStyledAttributes(attrs,
                        R.styleable.ColorStateListItem, 0, 0x00);
            } else {
                typedArray = resources.obtainAttributes(attrs, R.styleable.ColorStateListItem);
            }
            // An item without a color falls back to magenta.
            int baseColor = typedArray.getColor(R.styleable.ColorStateListItem_android_color, Color.MAGENTA);
            float alphaMod = 1.0f;
            // The app's alpha wins over android:alpha. Without either, 1.0 leaves the color's alpha
            // unchanged.
            if (typedArray.hasValue(R.styleable.ColorStateListItem_alpha)) {
                alphaMod = typedArray.getFloat(R.styleable.ColorStateListItem_alpha, 1.0f);
            } else if (typedArray.hasValue(R.styleable.ColorStateListItem_android_alpha)) {
                alphaMod = typedArray.getFloat(R.styleable.ColorStateListItem_android_alpha, 1.0f);
            }
            typedArray.recycle();
            int attrCount = attrs.getAttributeCount();
            // Each attribute other than color and the two alpha attributes is a state. True stores
            // its id and false stores the negated id, which a state set reads as must-not-be-set,
            // so state_pressed="false" stores minus the pressed id.
            final int[] stateSpec = new int[attrCount];
            int stateSpecIndex = 0;
            for (int j = 0; j < attrCount; ++j) {
                final int stateResId = attrs.getAttributeNameResource(j);
                if (stateResId != android.R.attr.color && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    boolean hasState = attrs.getAttributeBooleanValue(j, false);
                    stateSpec[stateSpecIndex++] = hasState ? stateResId : -stateResId;
                }
            }
            // trimStateSet cuts stateSpec to the stateSpecIndex entries actually filled, dropping
            // the slots reserved for skipped attributes.
            stateSetList = (int[][]) c.a(
                    stateSetList, listSize, StateSet.trimStateSet(stateSpec, stateSpecIndex));
            // The alpha passed on is the color's own alpha scaled and rounded. An alpha of 255
            // with alphaMod 0.5 gives 127.5, which rounds to 128.
            colorList = c.a(colorList, listSize,
                    android.support.v4.b.a_2.b(baseColor,
                            Math.round(Color.alpha(baseColor) * alphaMod)));
            ++listSize;
        }
        // Only the listSize filled entries are copied, so the list has no trailing empty slots. A
        // selector with no items yields a list with zero entries.
        int[][] stateSets = new int[listSize][];
        final int[] colors = new int[listSize];
        System.arraycopy(colorList, 0, colors, 0, listSize);
        System.arraycopy(stateSetList, 0, stateSets, 0, listSize);
        return new ColorStateList(stateSets, colors);
    }
}

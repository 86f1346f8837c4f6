package de.ixlelia.appintegrity.verify;

import java.util.ArrayList;
import java.util.List;

/**
 * What ApkAnalyzer found in one APK. Each flag stands for one of the three platform bugs.
 */
public final class AnalysisResult {

    /**
     * Android bug #8219321: two central directory entries share a name.
     */
    public boolean hasDuplicates;

    /**
     * The names found more than once, each listed once.
     */
    public final List duplicates = new ArrayList();

    /**
     * Android bug #9695860: the local extra field length of classes.dex is negative as a signed
     * 16-bit value.
     */
    public boolean dexSuspicious;

    /**
     * Android bug #9950697: an entry's local name length differs from its central one.
     */
    public boolean sizeMismatch;
}

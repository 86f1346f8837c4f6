/*
 * Defines the scan states as int constants, with alias names bound to the same compile-time
 * values, and values() returns them in ascending order.
 */
package de.ixlelia.appintegrity.verify;

/**
 * The state of a scanned app. Callers switch on these values and index arrays by getState() - 1,
 * so they run from 1 to 5 without gaps. UNREADABLE, DUPLICATES, DEX_SUSPICIOUS and SIZE_MISMATCH
 * name the same values by what the scan found.
 */
public final class AppStatus {

    public static final int SAFE = 1;
    public static final int NOT_READABLE = 2;
    public static final int EXPLOITS_8219321 = 3;
    public static final int EXPLOITS_9695860 = 4;
    public static final int EXPLOITS_9950697 = 5;

    /**
     * An alias equals its original at compile time, so one switch cannot list both names as cases,
     * because the labels would clash.
     */
    public static final int UNREADABLE = NOT_READABLE;
    public static final int DUPLICATES = EXPLOITS_8219321;
    public static final int DEX_SUSPICIOUS = EXPLOITS_9695860;
    public static final int SIZE_MISMATCH = EXPLOITS_9950697;

    private AppStatus() {
    }

    /**
     * Returns a new array on every call, so callers may change it. Index i holds state i + 1, so
     * index 3 holds DEX_SUSPICIOUS (4).
     */
    public static int[] values() {
        return new int[]{SAFE, NOT_READABLE, EXPLOITS_8219321, EXPLOITS_9695860, EXPLOITS_9950697};
    }
}

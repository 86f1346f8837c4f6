/*
 * Mutable scan snapshot that ScanTask shares between its loop and its UI callbacks. It holds the
 * counts of total, scanned, flagged and unreadable apps, the current app label, and whether the
 * loop is still running.
 */
package de.ixlelia.appintegrity.activity;

class ScanProgress {

    public int totalCount;
    public int scannedCount;
    public int threatCount;
    public int unreadableCount;
    public String currentAppName;
    public boolean scanning;

    public ScanProgress(final int _totalCount) {
        totalCount = _totalCount;
    }
}

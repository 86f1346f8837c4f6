/*
 * Walks the central directory entries of an APK in order and sets the independent flags of one
 * AnalysisResult, so one APK can set several of them. A name seen earlier marks a duplicate, and a
 * local name length unlike the central one marks a mismatch. For classes.dex the local header is
 * read straight from the file to test its extra length.
 */
package de.ixlelia.appintegrity.verify;

import de.ixlelia.appintegrity.activity.ApkCentralDirectory;
import de.ixlelia.appintegrity.activity.ZipEntryInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks for the traces of the three signature bugs in an APK's zip structure.
 */
public final class ApkAnalyzer {

    /**
     * Throws IOException when the file cannot be read as a zip.
     */
    public AnalysisResult analyze(final File apk) throws IOException {
        final ApkCentralDirectory directory = new ApkCentralDirectory(apk);
        final AnalysisResult result = new AnalysisResult();
        final Set names = new HashSet();
        for (final Object entry : directory.getEntries()) {
            final ZipEntryInfo info = (ZipEntryInfo) entry;
            // names.add returns false from the second copy on, and the contains check lists each
            // name once, so three copies of a.txt put a.txt in the list once.
            if (!names.add(info.name) && !result.duplicates.contains(info.name)) {
                result.hasDuplicates = true;
                result.duplicates.add(info.name);
            }
            if (info.localNameLength != info.nameLength) {
                result.sizeMismatch = true;
            }
            // An unpatched platform reads this length as a signed short, so 0x8000 and above
            // move the start of the code backwards.
            if ("classes.dex".equals(info.name) && localExtraLength(apk, info.localHeaderOffset) >= 0x8000) {
                result.dexSuspicious = true;
            }
        }
        return result;
    }

    /**
     * Offset 28 of a local header holds its extra field length, little-endian.
     */
    private static int localExtraLength(final File apk, final long localHeaderOffset) throws IOException {
        // Opens a fresh handle for each classes.dex entry, and the finally block closes it even
        // when a read throws.
        final RandomAccessFile raf = new RandomAccessFile(apk, "r");
        try {
            raf.seek(localHeaderOffset + 28);
            // Java evaluates the left read first, so the first byte is the low one, and the bytes
            // FD FF give 0xFFFD.
            return raf.read() & 0xff | (raf.read() & 0xff) << 8;
        } finally {
            raf.close();
        }
    }
}

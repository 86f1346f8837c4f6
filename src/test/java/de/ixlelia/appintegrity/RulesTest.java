/*
 * Checks, under Robolectric, the three pieces the jobs lean on: ApkAnalyzer's flags on small zips
 * built by Apks, ZipDuplicateRemover's output, and VulnerabilityTester run on the host JVM. Every
 * input and output file is a fresh temp file, and findings() folds a result into one string, so
 * each assertion pins the exact set of flags raised, not just one of them.
 */
package de.ixlelia.appintegrity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.ixlelia.appintegrity.verify.AnalysisResult;
import de.ixlelia.appintegrity.verify.ApkAnalyzer;
import de.ixlelia.appintegrity.verify.VulnerabilityTester;
import de.ixlelia.appintegrity.verify.ZipDuplicateRemover;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The rules the jobs rest on: the analyzer's findings, the repair and the platform tester.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final ApkAnalyzer analyzer = new ApkAnalyzer();

    /**
     * Each String[] is one entry's four fields, the last being its content.
     */
    private AnalysisResult analyze(final String[]... entries) throws IOException {
        return analyzer.analyze(Apks.crafted(folder.newFile(), entries));
    }

    private static String findings(final AnalysisResult result) {
        // Flags join with no separator in the fixed order duplicates, dex, size, so "" means a
        // clean result and "dexsize" would mean two flags.
        return (result.hasDuplicates ? "duplicates " + result.duplicates : "")
                + (result.dexSuspicious ? "dex" : "") + (result.sizeMismatch ? "size" : "");
    }

    @Test
    public void analyzerFindsEachBugOnItsOwn() throws Exception {
        // a has three copies and classes.dex two, yet each name is listed once, and neither dex
        // nor size is raised.
        assertEquals("duplicates [a, classes.dex]", findings(analyze(new String[]{"a", "a", "0", "1"},
                new String[]{"classes.dex", "classes.dex", "0", "2"}, new String[]{"a", "a", "0", "3"},
                new String[]{"classes.dex", "classes.dex", "0", "4"}, new String[]{"a", "a", "0", "5"})));
        // 32768 in the third field is enough for dex here, while the clean test shows 32767 is
        // not.
        assertEquals("dex", findings(analyze(new String[]{"classes.dex", "classes.dex", "32768", "1"})));
        // Only b's second field differs from its name, and that alone raises size.
        assertEquals("size", findings(analyze(new String[]{"a", "a", "0", "1"}, new String[]{"b", "b.bak", "0", "2"})));
    }

    @Test
    public void analyzerPassesCleanZipsAndRefusesOtherFiles() throws Exception {
        // A third field this large on an entry other than classes.dex raises nothing.
        assertEquals("", findings(analyze(new String[]{"classes.dex", "classes.dex", "32767", "1"},
                new String[]{"res.bin", "res.bin", "65533", "2"})));
        assertEquals("", findings(analyzer.analyze(Apks.plain(folder.newFile(), "AndroidManifest.xml", "m", "classes.dex", "d"))));
        try {
            // The AssertionError is no IOException, so it escapes the catch and fails the test if
            // analyze returns.
            analyzer.analyze(Apks.notZip(folder.newFile()));
            throw new AssertionError("a file that is no zip was analyzed");
        } catch (IOException expected) {
        }
    }

    @Test
    public void repairKeepsTheLastCopyWithItsOwnMethod() throws Exception {
        final File stored = folder.newFile();
        new ZipDuplicateRemover().removeDuplicateEntries(Apks.crafted(folder.newFile(), new String[]{"a", "a", "0", "first"},
                new String[]{"b", "b", "0", "only"}, new String[]{"a", "a", "0", "last"}), stored);
        final File deflated = folder.newFile();
        new ZipDuplicateRemover().removeDuplicateEntries(Apks.plain(folder.newFile(), "c", "deflated"), deflated);
        try (ZipFile zip = new ZipFile(stored); ZipFile other = new ZipFile(deflated)) {
            // b now comes first: the kept a sits where its last copy stood, and its content shows
            // which copy survived.
            assertEquals(Arrays.asList("b", "a"), Collections.list(zip.entries()).stream().map(ZipEntry::getName).toList());
            assertEquals("last", new String(zip.getInputStream(zip.getEntry("a")).readAllBytes(), "UTF-8"));
            // A crafted entry stays STORED and a plain one stays DEFLATED, so the remover keeps
            // each entry's method rather than forcing one.
            assertEquals(ZipEntry.STORED, zip.getEntry("a").getMethod());
            assertEquals(ZipEntry.DEFLATED, other.getEntry("c").getMethod());
            assertEquals("deflated", new String(other.getInputStream(other.getEntry("c")).readAllBytes(), "UTF-8"));
        }
    }

    /**
     * The JDK's ZipFile opens a file with a duplicate name and reads both lengths of a local
     * header unsigned; the zips written for that carry the bug that the analyzer sees.
     */
    @Test
    public void testerAnswersForThisMachinesZipFile() throws Exception {
        // The tester's zips are read back from this context's cache directory below.
        final Context context = RuntimeEnvironment.getApplication();
        final VulnerabilityTester tester = new VulnerabilityTester(context);
        assertTrue(tester.isBug8219321Vulnerable());
        assertFalse(tester.isBug9695860Vulnerable());
        assertFalse(tester.isBug9950697Vulnerable());
        // Each zip the tester wrote raises exactly its own flag, tying each bug number to one
        // analyzer finding.
        assertEquals("duplicates [classes.dex]", findings(analyzer.analyze(new File(context.getCacheDir(), "bug8219321.zip"))));
        assertEquals("dex", findings(analyzer.analyze(new File(context.getCacheDir(), "bug9695860.zip"))));
        assertEquals("size", findings(analyzer.analyze(new File(context.getCacheDir(), "bug9950697.zip"))));
    }
}

/*
 * Writes zip files for the tests, either byte by byte or through the JDK. crafted lays out all
 * local headers with their data, then the central directory, then the end record, writing every
 * field through le. Because every field is written by hand, central and local names and extra
 * lengths can be made to disagree. plain gives a well-formed zip, and notZip gives a file that is
 * not a zip at all.
 */
package de.ixlelia.appintegrity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the test APKs: crafted zips of stored entries, plain zips and a file that is no zip.
 */
final class Apks {

    private Apks() {
    }

    /**
     * Each entry is {central name, local name, local extra length, content}.
     */
    static File crafted(final File file, final String[]... entries) throws IOException {
        final ByteArrayOutputStream local = new ByteArrayOutputStream();
        final ByteArrayOutputStream central = new ByteArrayOutputStream();
        for (final String[] entry : entries) {
            final byte[] name = entry[0].getBytes(StandardCharsets.UTF_8);
            final byte[] localName = entry[1].getBytes(StandardCharsets.UTF_8);
            final int extra = Integer.parseInt(entry[2]);
            final byte[] data = entry[3].getBytes(StandardCharsets.UTF_8);
            final CRC32 crc = new CRC32();
            crc.update(data);
            // Taken before the header is written, this is where the entry's local header starts,
            // and the central record stores it as the offset.
            final int offset = local.size();
            // Method 0 means stored, so both sizes equal the data length. The int cast keeps the
            // CRC's low 32 bits, which le then writes as four bytes.
            le(local, 0x04034b50, 4, 10, 2, 0, 4, 0, 4, (int) crc.getValue(), 4, data.length, 4, data.length, 4,
                    localName.length, 2, extra, 2);
            local.write(localName);
            // The extra field is filled with as many zero bytes as given, for example 65533 for
            // the dex APK.
            local.write(new byte[extra]);
            local.write(data);
            le(central, 0x02014b50, 4, 10, 2, 10, 2, 0, 4, 0, 4, (int) crc.getValue(), 4, data.length, 4, data.length, 4,
                    name.length, 2, 0, 4, 0, 4, 0, 4, offset, 4);
            central.write(name);
        }
        final ByteArrayOutputStream end = new ByteArrayOutputStream();
        // The central directory starts right after the local data, so local.size() is its offset,
        // and the entry count is written twice.
        le(end, 0x06054b50, 4, 0, 4, entries.length, 2, entries.length, 2, central.size(), 4, local.size(), 4, 0, 2);
        try (FileOutputStream out = new FileOutputStream(file)) {
            local.writeTo(out);
            central.writeTo(out);
            end.writeTo(out);
        }
        return file;
    }

    /**
     * Writes {value, byte count} pairs little-endian.
     */
    private static void le(final ByteArrayOutputStream out, final int... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            // out.write keeps only the low byte, so shifting by 8 * b writes the low byte first,
            // and (0x1234, 2) gives 34 12.
            for (int b = 0; b < pairs[i + 1]; b++) out.write(pairs[i] >>> (8 * b));
        }
    }

    /**
     * A zip of deflated entries written by the JDK; names and contents alternate.
     */
    static File plain(final File file, final String... namesAndContents) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    static File notZip(final File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a zip file".getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }
}

/*
 * Reads the input zip twice with ZipInputStream. The first pass counts how often each name occurs.
 * The second pass lowers that count and writes an entry only when the count reaches zero, which
 * happens at its last copy. Each kept entry's content is buffered whole in memory. Only the name
 * and the method carry over, plus size and CRC for stored entries, and other header fields are not
 * copied.
 */
package de.ixlelia.appintegrity.verify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Copies a zip file with one entry per name. Of a duplicated name the last copy is kept, the one
 * that an unpatched platform's signature check reads.
 */
public final class ZipDuplicateRemover {

    public void removeDuplicateEntries(final File in, final File out) throws IOException {
        // The first pass counts each name, so the second can skip all copies but the last.
        final Map remaining = new HashMap();
        ZipInputStream input = new ZipInputStream(new FileInputStream(in));
        try {
            for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
                final Integer count = (Integer) remaining.get(entry.getName());
                remaining.put(entry.getName(), count == null ? 1 : count + 1);
            }
        } finally {
            input.close();
        }
        input = new ZipInputStream(new FileInputStream(in));
        final ZipOutputStream output = new ZipOutputStream(new FileOutputStream(out));
        try {
            for (ZipEntry entry; (entry = input.getNextEntry()) != null; ) {
                // For two classes.dex entries the count starts at 2. The first copy drops it to 1
                // and is skipped unread, because getNextEntry passes over its data. The second
                // drops it to 0 and is copied. Output order follows each name's last copy.
                final int count = (Integer) remaining.get(entry.getName()) - 1;
                remaining.put(entry.getName(), count);
                // ZipOutputStream rejects a second entry under a name it already wrote, so the
                // earlier copies must be skipped.
                if (count > 0) continue;
                final byte[] data = readAll(input);
                final ZipEntry copy = new ZipEntry(entry.getName());
                // For deflated entries, ZipOutputStream works out sizes and CRC itself while
                // writing.
                copy.setMethod(entry.getMethod());
                if (entry.getMethod() == ZipEntry.STORED) {
                    // A stored entry needs its sizes and checksum before its data.
                    final CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setSize(data.length);
                    copy.setCompressedSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                output.putNextEntry(copy);
                output.write(data);
                output.closeEntry();
            }
        } finally {
            input.close();
            output.close();
        }
    }

    private static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        // read returns -1 at the end of the entry, and until then the chunks of up to 8192 bytes
        // are gathered.
        for (int count; (count = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }
}

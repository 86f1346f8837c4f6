/*
 * Parses the central directory of a zip file into a list of ZipEntryInfo records, one per entry,
 * in directory order. The constructor does all the work at once. It scans backward from the end of
 * the file for the end-of-central-directory signature and reads the entry count and the directory
 * offset from that record. It then walks the fixed 46-byte headers with their variable name, extra
 * and comment fields. Last, it opens the file again for each entry to read the name length from
 * its local header. Any exception during parsing is rethrown as an IOException that carries only
 * the message.
 */
package de.ixlelia.appintegrity.activity;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ApkCentralDirectory {

    /**
     * Holds a 4-byte scratch buffer, so this instance serves only this directory's single-threaded
     * parse.
     */
    private final LittleEndianReader reader = new LittleEndianReader();

    /**
     * Raw list of ZipEntryInfo, filled once by the constructor and returned as-is by getEntries.
     */
    private final List entries = new ArrayList();

    public ApkCentralDirectory(final File source) throws IOException {
        readEntries(source);
    }

    private void readEntries(final File source) throws IOException {
        final RandomAccessFile raf = new RandomAccessFile(source.getPath(), "r");
        try {
            // find the end of central directory record.
            long endLocation = raf.length() - 22; // minimum size of the end of central directory record
            if (endLocation < 0) {
                throw new ZipException("File too short to be a zip file: " + raf.length());
            }
            // The record's comment is at most 65535 bytes, so the signature cannot lie much
            // further back than 64 KiB before the minimal position. For small files the search
            // stops at 0; a 1000-byte file is scanned from 978 down to 0.
            long scanOffset = endLocation - 65536;
            if (scanOffset < 0) {
                scanOffset = 0;
            }
            while (true) {
                raf.seek(endLocation);
                // readInt reads big-endian, and reverseBytes turns the value into the
                // little-endian order the zip format stores, so it can be compared with ENDSIG.
                if (Integer.reverseBytes(raf.readInt()) == ZipFile.ENDSIG) {
                    break;
                }
                if (--endLocation < scanOffset) {
                    throw new ZipException("EOCD not found; not a zip file?");
                }
            }

            // read in the end of central directory record
            InputStream fileIn = new FileInputStream(source);
            // After the matching readInt the pointer sits just past the 4-byte signature, so this
            // stream starts at the disk number field.
            fileIn.skip(raf.getFilePointer());
            final BufferedInputStream in = new BufferedInputStream(fileIn, 22);
            final int diskNumber = reader.readShortLE(in);
            final int diskWithCentralDir = reader.readShortLE(in);
            final int numEntries = reader.readShortLE(in);
            final int totalNumEntries = reader.readShortLE(in);
            // skip the central directory size
            reader.readIntLE(in);
            // readIntLE already masks to unsigned, so offsets above 2 GiB stay positive.
            final long centralDirOffset = reader.readIntLE(in);
            final int commentLength = reader.readShortLE(in);
            in.close();
            // Counts that differ, or a nonzero disk number, mean the directory is split across
            // several disks.
            if (numEntries != totalNumEntries || diskNumber != 0 || diskWithCentralDir != 0) {
                throw new ZipException("spanned archives not supported");
            }
            if (commentLength > 0) {
                final byte[] comment = new byte[commentLength];
                raf.readFully(comment);
            }

            // read in the entries
            fileIn =
                    new FileInputStream(source);
            fileIn.skip(centralDirOffset);
            final BufferedInputStream in2 = new BufferedInputStream(fileIn, 4096);
            // Reused buffer for the fixed part of each header. The name length is at bytes 28-29,
            // the extra length at 30-31, the comment length at 32-33 and the local header offset
            // at 42-45, all little-endian.
            final byte[] CDIR_HEADER = new byte[46];
            for (int i = 0; i < numEntries; ++i) {
                readFully(in2, CDIR_HEADER);

                final int nameLen = CDIR_HEADER[28] & 0xff | (CDIR_HEADER[29] & 0xff) << 8;

                final byte[] fileName = new byte[nameLen];
                readFully(in2, fileName);
                // Names are always decoded as UTF-8, whatever the header flags say.
                final String name = new String(fileName, 0, fileName.length, "UTF-8");

                final int extraLen = CDIR_HEADER[30] & 0xff | (CDIR_HEADER[31] & 0xff) << 8;
                final int commentByteCount = CDIR_HEADER[32] & 0xff | (CDIR_HEADER[33] & 0xff) << 8;

                byte[] extra = null;
                if (extraLen > 0) {
                    extra = new byte[extraLen];
                    readFully(in2, extra);
                }

                // The entry comment is read only so that the stream lands on the next header.
                if (commentByteCount > 0) {
                    final byte[] commentBytes = new byte[commentByteCount];
                    readFully(in2, commentBytes);
                }

                // The int OR turns negative when byte 45 is 0x80 or more, and the mask restores
                // the unsigned value. For example, bytes 00 00 00 80 give -2147483648 and then
                // 2147483648.
                final long localHeaderRelOffsetSigned = ((CDIR_HEADER[42] & 0xff) << 0
                        | (CDIR_HEADER[43] & 0xff) << 8
                        | (CDIR_HEADER[44] & 0xff) << 16
                        | (CDIR_HEADER[45] & 0xff) << 24);
                final long localHeaderRelOffset = localHeaderRelOffsetSigned & 0xffffffffL;

                final ZipEntryInfo entry = new ZipEntryInfo(
                        name,
                        extra,
                        nameLen,
                        localHeaderRelOffset
                );
                entries.add(entry);
            }
            in2.close();

            // read the localNameLen values
            for (final Object entry : entries) {
                final ZipEntryInfo zipEntry = (ZipEntryInfo) entry;
                final InputStream input = new FileInputStream(source);
                // The local file header stores its name length at offset 26, after the signature,
                // versions, flags, method, time, date, CRC and sizes. This value can differ from
                // the central directory's nameLen.
                input.skip(zipEntry.localHeaderOffset + 26);
                final int low = input.read();
                final int high = input.read();
                input.close();
                zipEntry.localNameLength = low & 0xff | (high & 0xff) << 8;
            }
        } catch (Exception e) {
            // Callers see every parsing failure, ZipException and EOFException included, as a
            // plain IOException with the same message.
            throw new IOException(e.getMessage());
        } finally {
            raf.close();
        }
    }

    /**
     * Loops because InputStream.read may return fewer bytes than asked for; a return of 0 or -1
     * before the array is full throws EOFException.
     */
    private static void readFully(final InputStream in, final byte[] b)
            throws IOException {
        int len = b.length;
        int offset = 0;
        while (len > 0) {
            final int count = in.read(b, offset, len);
            if (count <= 0) {
                throw new EOFException();
            }
            offset += count;
            len -= count;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List getEntries() {
        return entries;
    }
}

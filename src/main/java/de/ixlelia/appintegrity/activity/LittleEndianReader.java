/*
 * Reads unsigned 16- and 32-bit little-endian integers from a stream through one shared 4-byte
 * buffer, so an instance must not be used by two threads at once.
 */
package de.ixlelia.appintegrity.activity;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

final class LittleEndianReader {

    private byte[] buffer = new byte[4];

    final int readShortLE(final InputStream in) throws IOException {
        // A single read call must deliver both bytes; a shorter read throws even if more data
        // would follow.
        if (in.read(buffer, 0, 2) != 2) {
            throw new EOFException("in ZipEntry.readShortLE(InputStream)");
        }
        // Low byte first: bytes 0x34 0x12 give 0x1234.
        return buffer[0] & 0xff | (buffer[1] & 0xff) << 8;
    }

    final long readIntLE(final InputStream in) throws IOException {
        if (in.read(buffer, 0, 4) != 4) {
            throw new EOFException("in ZipEntry.readIntLE(InputStream)");
        }
        // The final mask keeps the result unsigned: bytes FF FF FF FF give 4294967295, not -1.
        return ((buffer[0] & 0xff) << 0
                | (buffer[1] & 0xff) << 8
                | (buffer[2] & 0xff) << 16
                | (buffer[3] & 0xff) << 24) & 0xffffffffL;
    }
}

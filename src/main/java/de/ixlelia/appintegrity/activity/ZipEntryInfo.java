/*
 * One central directory entry as read by ApkCentralDirectory: the decoded name, the raw extra
 * field, the central name length and the unsigned local header offset. localNameLength is filled
 * in later from the local header, so it is the only mutable field.
 */
package de.ixlelia.appintegrity.activity;

public final class ZipEntryInfo {

    public final String name;
    /**
     * Null when the entry's extra length is zero.
     */
    public final byte[] extra;
    public final long nameLength;
    public final long localHeaderOffset;
    public long localNameLength;

    public ZipEntryInfo(
            final String _name,
            final byte[] _extra,
            final long _nameLength,
            final long _localHeaderOffset) {
        name = _name;
        extra = _extra;
        nameLength = _nameLength;
        localHeaderOffset = _localHeaderOffset;
    }
}

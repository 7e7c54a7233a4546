/*
 * Each constant carries its stored integer and a file extension. For example, MPEG is saved as 1
 * in the database, and its attachment file name ends in mp3.
 */
package com.cyvotra.mylbw.model;

/**
 * The media type of a stored annotation attachment; OCTET_STREAM marks a file whose type is not
 * known yet.
 */
public enum MimeType implements IDBEnum {
    OCTET_STREAM(0, "bin"),
    MPEG(1, "mp3");

    private final int dbValue;
    private final String extension;

    MimeType(int dbValue, String extension) {
        this.dbValue = dbValue;
        this.extension = extension;
    }

    /**
     * The file name extension of a stored attachment of this type.
     */
    public String getExtension() {
        return extension;
    }

    @Override
    public int getDbValue() {
        return dbValue;
    }
}

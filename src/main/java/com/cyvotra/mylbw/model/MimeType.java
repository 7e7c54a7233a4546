package com.cyvotra.mylbw.model;

/**
 * The media type of a stored annotation attachment; OCTET_STREAM marks a file whose type is not
 * known yet.
 */
public enum MimeType implements IDBEnum {
    OCTET_STREAM(0),
    MPEG(1);

    private final int dbValue;

    MimeType(int dbValue) {
        this.dbValue = dbValue;
    }

    @Override
    public int getDbValue() {
        return dbValue;
    }
}

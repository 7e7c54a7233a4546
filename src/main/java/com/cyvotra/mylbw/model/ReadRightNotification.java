/*
 * Maps one row of read_right_notification, keyed by document id, so at most one end date is stored
 * per document. The date is a java.util.Date, converted by whatever code reads the @Field
 * annotations.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;
import java.util.Date;

/**
 * When the reader's right to read a document ends.
 */
@Table(name = ReadRightNotification.TABLE_NAME)
public class ReadRightNotification {
    public static final String TABLE_NAME = "read_right_notification";

    public static final String DOCUMENT_ID = "document_id";
    public static final String READ_RIGHT_END_DATE = "read_right_end_date";

    @Expose
    private long documentId;
    /**
     * It may be null until set; nothing here compares it with the current time.
     */
    @Expose
    private Date readRightEndDate;

    @Field(name = DOCUMENT_ID, primary = true)
    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    @Field(name = READ_RIGHT_END_DATE)
    public Date getReadRightEndDate() {
        return readRightEndDate;
    }

    public void setReadRightEndDate(Date readRightEndDate) {
        this.readRightEndDate = readRightEndDate;
    }
}

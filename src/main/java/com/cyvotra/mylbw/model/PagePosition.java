/*
 * Maps one row of page_position, which places a page in a version. versionId points to the
 * version, and pageId points to a Page row by its id. No getter is marked primary, so no single
 * column here acts as the key. trial is a flag of this placement, and info is a JSON string that
 * the class never parses.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * The place of a page in one version; info holds the page's box and label as JSON.
 */
@Table(name = PagePosition.TABLE_NAME)
public class PagePosition {
    public static final String TABLE_NAME = "page_position";

    public static final String VERSION_ID = "version_id";
    public static final String PAGE_ID = "page_id";
    public static final String POSITION = "position";
    public static final String TRIAL = "trial";
    public static final String INFO = "info";

    @Expose
    private long versionId;
    @Expose
    private long pageId;
    /**
     * The page's index within its version, kept as an int. This class sets no base or range on it,
     * so whether it counts from 0 or 1 depends on the writer.
     */
    @Expose
    private int position;
    @Expose
    private boolean trial;
    @Expose
    private String info;

    @Field(name = VERSION_ID)
    public long getVersionId() {
        return versionId;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    @Field(name = PAGE_ID)
    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    @Field(name = POSITION)
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Field(name = TRIAL)
    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    @Field(name = INFO)
    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

/*
 * Maps one row of the news table onto a bean keyed by a long id. Every stored property has a
 * getter marked with @Field and a field marked with @Expose. dataDir has neither annotation, so
 * annotation-driven mapping ignores it. A Gson instance limited to exposed fields leaves it out as
 * well. The three flags for viewed, downloaded and posted are independent booleans, each kept in
 * its own column.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;
import java.io.File;
import java.util.Date;

/**
 * An item of the news feed; its files are unpacked into its data directory.
 */
@Table(name = News.TABLE_NAME)
public class News {
    public static final String TABLE_NAME = "news";

    public static final String ID = "id";
    public static final String DATE = "date";
    public static final String TITLE = "title";
    public static final String SHORT_CONTENT = "short_content";
    /**
     * filterVersion is a long and filterCategory a string. This class only stores them; it applies
     * no filtering itself.
     */
    public static final String FILTER_VERSION = "filter_version";
    public static final String FILTER_CATEGORY = "filter_category";
    public static final String IS_VIEWED = "is_viewed";
    public static final String IS_DOWNLOADED = "is_downloaded";
    public static final String IS_POSTED = "is_posted";

    @Expose
    private long id;
    @Expose
    private Date date;
    @Expose
    private String title;
    @Expose
    private String shortContent;
    @Expose
    private long filterVersion;
    @Expose
    private String filterCategory;
    @Expose
    private boolean viewed;
    @Expose
    private boolean downloaded;
    @Expose
    private boolean posted;

    /**
     * Not a column: where the item's files are unpacked, set when the row is loaded.
     */
    private File dataDir;

    @Field(name = ID, primary = true)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Field(name = DATE)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Field(name = TITLE)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Field(name = SHORT_CONTENT)
    public String getShortContent() {
        return shortContent;
    }

    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    @Field(name = FILTER_VERSION)
    public long getFilterVersion() {
        return filterVersion;
    }

    public void setFilterVersion(long filterVersion) {
        this.filterVersion = filterVersion;
    }

    @Field(name = FILTER_CATEGORY)
    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    @Field(name = IS_VIEWED)
    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    @Field(name = IS_DOWNLOADED)
    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    @Field(name = IS_POSTED)
    public boolean isPosted() {
        return posted;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }

    public File getDataDir() {
        return dataDir;
    }

    public void setDataDir(File dataDir) {
        this.dataDir = dataDir;
    }
}

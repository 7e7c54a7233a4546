/*
 * Maps one row of the versions table, holding catalogue metadata, ownership and shop flags,
 * download progress and trial-reading limits for a single version. The string constants give the
 * column names used by the @Field annotations, which sit mostly on getters and in three cases on
 * setters. The nested VersionState enum records download progress as ordered database values.
 * isDownloaded, isDownloading and getActualSize derive their answers from the state, owner and
 * trial fields rather than from columns of their own. coverPath is the one field with neither a
 * column nor Gson exposure.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * Description of DB structure for {@code versions} table.
 */
@Table(name = Version.TABLE_NAME)
public class Version {
    public static final String TABLE_NAME = "versions";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TITLE_SHORT = "title_short";
    public static final String OWNER = "owner";
    public static final String DOCUMENT_ID = "document_id";
    public static final String DOCUMENT_TYPE = "document_type";
    public static final String AUTHOR = "author";
    public static final String ON_DESK = "on_desk";
    public static final String SHOP = "shop";
    public static final String ISBN = "isbn";
    public static final String COVER_DOWNLOADED = "cover_downloaded";
    public static final String NEED_UPDATE_COVER = "need_update_cover";
    public static final String LAST_SEEN_PAGE = "last_seen_page";
    public static final String PAGES_DOWNLOADED = "pages_downloaded";
    public static final String SIZE = "size";
    public static final String ENTITY_VERSION = "entity_version";
    public static final String UPDATED = "updated";
    public static final String STATE = "state";
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION2 = "description2";
    public static final String EDITION = "edition";
    public static final String EDITION_SHORT = "edition_short";
    public static final String PUBLISHER_NAME = "publisher_name";
    public static final String PUBLICATION_TYPE_NAME = "publication_type_name";
    public static final String PAGE_COUNT = "page_count";
    public static final String GLYPH_VERSION = "glyph_version";
    public static final String SERIES = "series";
    public static final String CONCURRENT_ONLY = "concurrent_only";
    public static final String TRIAL_SIZE = "trial_size";
    public static final String TRIAL_PAGE_COUNT = "trial_page_count";
    public static final String TRIAL_READING = "trial_reading";
    public static final String PRINT_SHOP = "print_shop";
    public static final String SUBTITLE = "subtitle";

    @Expose
    private long versionId; // ID

    @Expose
    private String title; // TITLE
    @Expose
    private String titleshort; // TITLE_SHORT

    /**
     * Defaults to true, so a new Version counts as owned and getActualSize returns the full size
     * until setOwner(false) is called.
     */
    @Expose
    private boolean owner = true; // OWNER

    @Expose
    private String authors; // AUTHOR

    @Expose
    private String isbn; // ISBN

    @Expose
    private boolean onDesk; // ON_DESK

    private String coverPath;

    @Expose
    private boolean coverDownloaded = false; // COVER_DOWNLOADED
    @Expose
    private boolean needUpdateCover = false; // NEED_UPDATE_COVER

    @Expose
    private boolean shop = false;  // SHOP

    /**
     * Defaults to NOT_DOWNLOADED, and setState refuses null, which is what lets isDownloaded and
     * isDownloading call getState() without a null check.
     */
    @Expose
    private VersionState state = VersionState.NOT_DOWNLOADED; // STATE

    /**
     * -1 means no page has been recorded yet; it keeps that value until setLastSeenPage stores a
     * page.
     */
    @Expose
    private int lastSeenPage = -1; // LAST_SEEN_PAGE
    @Expose
    private int pagesDownloaded; // PAGES_DOWNLOADED
    @Expose
    private long size; // SIZE
    @Expose
    private int entityVersion; // ENTITY_VERSION

    @Expose
    private boolean updated; // UPDATED

    @Expose
    private String description; // DESCRIPTION
    @Expose
    private String description2;// DESCRIPTION2
    @Expose
    private String edition; // EDITION
    @Expose
    private String editionShort; // EDITION_SHORT
    @Expose
    private String publisherName; // PUBLISHER_NAME
    @Expose
    private String publicationTypeName; // PUBLICATION_TYPE_NAME
    @Expose
    private int pageCount; // PAGE_COUNT


    @Expose
    private long documentId;  // DOCUMENT_ID
    @Expose
    private int documentType;  // DOCUMENT_TYPE


    @Expose
    private int glyphVersion; // GLYPH_VERSION
    @Expose
    private String series;  // SERIES

    @Expose
    private boolean concurrentOnly; // CONCURRENT_ONLY
    /**
     * Byte size that getActualSize returns in place of size when trial reading is on and the user
     * is not the owner.
     */
    @Expose
    private long trialSize; //TRIAL_SIZE
    @Expose
    private int trialPageCount; //TRIAL_PAGE_COUNT
    /**
     * Combined with owner in getActualSize; on its own it does not change which size is reported.
     */
    @Expose
    private boolean trialReading; //TRIAL_READING
    @Expose
    private boolean printShop = false;  // PRINT_SHOP
    @Expose
    private String subtitle; // SUBTITLE


    /**
     * Picks the byte size that applies: a non-owner in trial mode gets trialSize, and every other
     * case gets size. For example, with trialReading true, owner false, trialSize 2000 and size
     * 50000 it returns 2000; with owner true it returns 50000 whatever the trial flag is.
     */
    public long getActualSize() {
        if (trialReading && !owner) {
            return trialSize;
        } else {
            return size;
        }
    }

    @Field(name = AUTHOR)
    public String getAuthors() {
        return authors;
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Field(name = DESCRIPTION)
    public String getDescription() {
        return description;
    }

    @Field(name = DESCRIPTION2)
    public String getDescription2() {
        return description2;
    }

    @Field(name = DOCUMENT_ID, index = true)
    public long getDocumentId() {
        return documentId;
    }

    @Field(name = DOCUMENT_TYPE)
    public int getDocumentType() {
        return documentType;
    }

    @Field(name = EDITION)
    public String getEdition() {
        return edition;
    }

    @Field(name = EDITION_SHORT)
    public String getEditionShort() {
        return editionShort;
    }

    @Field(name = ENTITY_VERSION)
    public int getEntityVersion() {
        return entityVersion;
    }

    public int getGlyphVersion() {
        return glyphVersion;
    }

    @Field(name = ISBN)
    public String getIsbn() {
        return isbn;
    }

    @Field(name = LAST_SEEN_PAGE)
    public int getLastSeenPage() {
        return lastSeenPage;
    }

    @Field(name = PAGE_COUNT)
    public int getPageCount() {
        return pageCount;
    }

    public int getPagesDownloaded() {
        return pagesDownloaded;
    }

    @Field(name = PUBLICATION_TYPE_NAME)
    public String getPublicationTypeName() {
        return publicationTypeName;
    }

    @Field(name = PUBLISHER_NAME)
    public String getPublisherName() {
        return publisherName;
    }

    @Field(name = SERIES)
    public String getSeries() {
        return series;
    }

    @Field(name = SIZE)
    public long getSize() {
        return size;
    }

    @Field(name = STATE)
    public VersionState getState() {
        return state;
    }

    @Field(name = SUBTITLE)
    public String getSubtitle() {
        return subtitle;
    }

    @Field(name = TITLE)
    public String getTitle() {
        return title;
    }

    @Field(name = TITLE_SHORT)
    public String getTitleshort() {
        return titleshort;
    }

    public int getTrialPageCount() {
        return trialPageCount;
    }

    @Field(name = TRIAL_SIZE)
    public long getTrialSize() {
        return trialSize;
    }

    /**
     * Primary key of the versions table; unlike the thumbnail id, it is not flagged autoIncrement.
     */
    @Field(name = ID, primary = true)
    public long getVersionId() {
        return versionId;
    }

    @Field(name = CONCURRENT_ONLY)
    public boolean isConcurrentOnly() {
        return concurrentOnly;
    }

    @Field(name = COVER_DOWNLOADED)
    public boolean isCoverDownloaded() {
        return coverDownloaded;
    }

    /**
     * Counts both full and trial downloads as downloaded, that is states 100 and 99; every
     * in-progress state, NOT_DOWNLOADED and CLEANUP_REQUESTED return false.
     */
    public boolean isDownloaded() {
        return getState() == VersionState.DOWNLOADED || getState() == VersionState.TRIAL_DOWNLOADED;
    }

    /**
     * Delegates to the state's downloading flag, which is true only for DOWNLOAD_REQUESTED through
     * DOWNLOADING_PAGES (values 25 to 75). The enum method is private but reachable here because
     * the enum is nested in this class.
     */
    public boolean isDownloading() {
        return getState().isDownloading();
    }

    @Field(name = NEED_UPDATE_COVER)
    public boolean isNeedUpdateCover() {
        return needUpdateCover;
    }

    @Field(name = ON_DESK)
    public boolean isOnDesk() {
        return onDesk;
    }

    @Field(name = OWNER)
    public boolean isOwner() {
        return owner;
    }

    @Field(name = PRINT_SHOP)
    public boolean isPrintShop() {
        return printShop;
    }

    @Field(name = SHOP)
    public boolean isShop() {
        return shop;
    }

    public boolean isTrialReading() {
        return trialReading;
    }

    @Field(name = UPDATED, index = true)
    public boolean isUpdated() {
        return updated;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setConcurrentOnly(boolean concurrentOnly) {
        this.concurrentOnly = concurrentOnly;
    }

    public void setCoverDownloaded(boolean coverDownloaded) {
        this.coverDownloaded = coverDownloaded;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setEditionShort(String editionShort) {
        this.editionShort = editionShort;
    }

    public void setEntityVersion(int entityVersion) {
        this.entityVersion = entityVersion;
    }

    public void setGlyphVersion(int glyphVersion) {
        this.glyphVersion = glyphVersion;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLastSeenPage(int lastSeenPage) {
        this.lastSeenPage = lastSeenPage;
    }

    public void setNeedUpdateCover(boolean needUpdateCover) {
        this.needUpdateCover = needUpdateCover;
    }

    public void setOnDesk(boolean onDesk) {
        this.onDesk = onDesk;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * The column annotation for pages_downloaded is on this setter rather than on
     * getPagesDownloaded; trial_page_count and trial_reading below follow the same pattern.
     */
    @Field(name = PAGES_DOWNLOADED)
    public void setPagesDownloaded(int pagesDownloaded) {
        this.pagesDownloaded = pagesDownloaded;
    }

    public void setPrintShop(boolean printShop) {
        this.printShop = printShop;
    }

    public void setPublicationTypeName(String publicationTypeName) {
        this.publicationTypeName = publicationTypeName;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Throws NullPointerException instead of storing null, so after construction getState() always
     * returns a value.
     */
    public void setState(VersionState state) {
        if (state == null) {
            throw new NullPointerException("state can not be null");
        }
        this.state = state;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleshort(String titleshort) {
        this.titleshort = titleshort;
    }

    @Field(name = TRIAL_PAGE_COUNT)
    public void setTrialPageCount(int trialPageCount) {
        this.trialPageCount = trialPageCount;
    }

    @Field(name = TRIAL_READING)
    public void setTrialReading(boolean trialReading) {
        this.trialReading = trialReading;
    }

    public void setTrialSize(long trialSize) {
        this.trialSize = trialSize;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    /**
     * Download lifecycle of a version. dbValue is the number stored in the state column and rises
     * with progress, from CLEANUP_REQUESTED at -10 to DOWNLOADED at 100. The boolean marks which
     * states count as downloading for Version.isDownloading.
     */
    public enum VersionState implements IDBEnum {

        /**
         * The only negative value, below NOT_DOWNLOADED; it counts as neither downloading nor
         * downloaded.
         */
        CLEANUP_REQUESTED(-10, false),

        NOT_DOWNLOADED(0, false),

        DOWNLOAD_REQUESTED(25, true),

        DOWNLOADING_EPUB(30, true),

        /**
         * Intermediate completed steps such as EPUB_DOWNLOADED keep downloading true, so
         * isDownloading stays true between stages; only TRIAL_DOWNLOADED and DOWNLOADED close the
         * sequence with false.
         */
        EPUB_DOWNLOADED(35, true),
        DOWNLOADING_DATA(50, true),
        DATA_DOWNLOADED(55, true),


        DOWNLOADING_INDEX(60, true),
        INDEX_DOWNLOADED(65, true),

        DOWNLOADING_PAGES(75, true),

        /**
         * 99 sits just below DOWNLOADED, and Version.isDownloaded treats it as downloaded as well.
         */
        TRIAL_DOWNLOADED(99, false),

        DOWNLOADED(100, false);

        private final int dbValue;
        private final boolean downloading;

        VersionState(int dbValue, boolean downloading) {
            this.dbValue = dbValue;
            this.downloading = downloading;
        }

        private boolean isDownloading() {
            return downloading;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }
    }
}

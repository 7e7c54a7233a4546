/*
 * Maps a library document both to a row of the documents table and to JSON. String constants name
 * the columns, @Field on each getter binds it to its column, and @Expose marks the fields sent in
 * JSON. DocumentFormat keeps the content format as a fixed number, and coverPath is a plain
 * property that carries neither annotation.
 */
package com.cyvotra.mylbw.model;

import com.google.gson.annotations.Expose;

/**
 * A document of the library, the row shared by all its versions.
 */
@Table(name = Document.TABLE_NAME)
public class Document {
    public static final String TABLE_NAME = "documents";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String TITLE_SHORT = "title_short";
    public static final String DESCRIPTION = "description";
    public static final String AUTHOR = "author";
    public static final String ISBN = "isbn";
    public static final String DOCUMENT_TYPE = "document_type";
    public static final String LANGUAGE = "language";
    public static final String SERIES = "series";
    public static final String EXTENSION = "extension";
    public static final String SORT = "sort";
    public static final String IS_ARCHIVE = "is_archive";
    public static final String ARCHIVE_NAME = "archive_name";
    public static final String SHOP = "shop";
    public static final String SINGLE_COVER = "single_cover";
    public static final String COVER_DOWNLOADED = "cover_downloaded";
    public static final String NEED_UPDATE_COVER = "need_update_cover";
    public static final String UPDATED = "updated";
    public static final String ENTITY_VERSION = "entity_version";
    public static final String FORMAT = "format";

    /**
     * The file format of a document's content.
     */
    public enum DocumentFormat implements IDBEnum {
        /**
         * Each format carries a fixed number, 0 for PDF and 1 for EPUB, which getDbValue returns.
         * The numbers do not follow declaration order, so reordering the constants keeps them, but
         * changing a number breaks agreement with numbers already held.
         */
        PDF(0),
        EPUB(1);

        private final int dbValue;

        DocumentFormat(int dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public int getDbValue() {
            return dbValue;
        }
    }

    /**
     * Property names often differ from their columns: documentId maps to id, titleshort to
     * title_short, authors to author and archive to is_archive. Under Gson's default naming, the
     * JSON keys follow the field names instead.
     */
    @Expose
    private long documentId;
    @Expose
    private String title;
    @Expose
    private String titleshort;
    @Expose
    private String description;
    @Expose
    private String authors;
    @Expose
    private String isbn;
    /**
     * documentType and sort are plain ints that are 0 until set; nothing here limits their range.
     */
    @Expose
    private int documentType;
    @Expose
    private String language;
    @Expose
    private String series;
    /**
     * The text fields from title through archiveName stay null until set.
     */
    @Expose
    private String extension;
    @Expose
    private int sort;
    /**
     * Six flags follow, from archive through updated, all false until set; isArchive and isShop
     * read the fields archive and shop.
     */
    @Expose
    private boolean archive;
    @Expose
    private String archiveName;
    @Expose
    private boolean shop;
    @Expose
    private boolean singleCover;
    @Expose
    private boolean coverDownloaded;
    @Expose
    private boolean needUpdateCover;
    @Expose
    private boolean updated;
    /**
     * Stays 0 until set; it is only stored and returned here, never changed.
     */
    @Expose
    private int entityVersion;
    /**
     * Starts as PDF, so a new object reads as PDF, and so does one Gson builds through the default
     * constructor from JSON that lacks this key.
     */
    @Expose
    private DocumentFormat format = DocumentFormat.PDF;

    /**
     * Not a column: the cover file's path, set when the row is loaded.
     */
    private String coverPath;

    /**
     * Unlike Category's id, this key is not marked autoIncrement.
     */
    @Field(name = ID, primary = true)
    public long getDocumentId() {
        return documentId;
    }

    /**
     * Stores the id as given; it is 0 until set.
     */
    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    @Field(name = TITLE)
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Field(name = TITLE_SHORT)
    public String getTitleshort() {
        return titleshort;
    }

    public void setTitleshort(String titleshort) {
        this.titleshort = titleshort;
    }

    @Field(name = DESCRIPTION)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Field(name = AUTHOR)
    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    @Field(name = ISBN)
    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    @Field(name = DOCUMENT_TYPE)
    public int getDocumentType() {
        return documentType;
    }

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

    @Field(name = LANGUAGE)
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Field(name = SERIES)
    public String getSeries() {
        return series;
    }

    public void setSeries(String series) {
        this.series = series;
    }

    @Field(name = EXTENSION)
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Field(name = SORT)
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Field(name = IS_ARCHIVE)
    public boolean isArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    @Field(name = ARCHIVE_NAME)
    public String getArchiveName() {
        return archiveName;
    }

    public void setArchiveName(String archiveName) {
        this.archiveName = archiveName;
    }

    @Field(name = SHOP)
    public boolean isShop() {
        return shop;
    }

    public void setShop(boolean shop) {
        this.shop = shop;
    }

    @Field(name = SINGLE_COVER)
    public boolean isSingleCover() {
        return singleCover;
    }

    public void setSingleCover(boolean singleCover) {
        this.singleCover = singleCover;
    }

    @Field(name = COVER_DOWNLOADED)
    public boolean isCoverDownloaded() {
        return coverDownloaded;
    }

    public void setCoverDownloaded(boolean coverDownloaded) {
        this.coverDownloaded = coverDownloaded;
    }

    @Field(name = NEED_UPDATE_COVER)
    public boolean isNeedUpdateCover() {
        return needUpdateCover;
    }

    public void setNeedUpdateCover(boolean needUpdateCover) {
        this.needUpdateCover = needUpdateCover;
    }

    @Field(name = UPDATED)
    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    @Field(name = ENTITY_VERSION)
    public int getEntityVersion() {
        return entityVersion;
    }

    public void setEntityVersion(int entityVersion) {
        this.entityVersion = entityVersion;
    }

    @Field(name = FORMAT)
    public DocumentFormat getFormat() {
        return format;
    }

    /**
     * Takes any DocumentFormat; setting null replaces the PDF default.
     */
    public void setFormat(DocumentFormat format) {
        this.format = format;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }
}

/*
 * Holds the descriptive data of one document version as read from a server response: text fields,
 * numeric sizes and counts, and two flags. Every field carries Gson's @Expose, so each one takes
 * part in JSON conversion even when Gson is set to skip fields without that annotation. The
 * getters and setters pass values straight through, except that the glyph version getter maps null
 * to 0.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * This class represents a server response object that describes
 * one document version.
 *
 */
@SuppressWarnings("WeakerAccess")
public class VersionInfo {

    @Expose
    private String title;
    @Expose
    private String titleshort;
    @Expose
    private String description1;
    @Expose
    private String isbn;

    @Expose
    private String authors;
    @Expose
    private String subtitle;

    @Expose
    private String description2;
    @Expose
    private String publisherName;
    @Expose
    private String publicationTypeName;
    /**
     * Boxed Long fields such as this one stay null when the JSON has no value. The primitive long
     * sizes below fall back to 0 instead, so callers must check these for null before unboxing.
     */
    @Expose
    private Long publicationTypeNumber;
    @Expose
    private String series;
    @Expose
    private String language;
    @Expose
    private Long numberOfPages;
    @Expose
    private String edition;
    @Expose
    private String editionShort;
    /**
     * The id is boxed, so it may be null if the response lacks it. getId returns it unchanged, so
     * unboxing it or comparing it with == needs a null check first.
     */
    @Expose
    private Long id;
    /**
     * This field is primitive, so an absent or null JSON value leaves it at 0, which cannot be
     * told apart from a real size of zero.
     */
    @Expose
    private long pdfSize;
    @Expose
    private long trialPdfSize;

    /**
     * As a primitive flag, this reads as false whenever the response omits it.
     */
    @Expose
    private boolean printShop;

    /**
     * The field is boxed, so a missing value stays null here, but getGlyphVersion hides that from
     * callers by returning 0.
     */
    @Expose
    private Integer glyphVersion;

    /**
     * The explicit false equals the primitive default. Gson keeps it when the field is absent,
     * because the implicit no-argument constructor runs this initializer.
     */
    @Expose
    private boolean trialReading = false;

    public String getAuthors() {
        return authors;
    }

    public String getDescription1() {
        return description1;
    }

    public String getDescription2() {
        return description2;
    }

    public String getEdition() {
        return edition;
    }

    public String getEditionShort() {
        return editionShort;
    }

    /**
     * Null becomes 0, so callers always get a non-null Integer. For example, a response without
     * glyphVersion yields 0 and one with 3 yields 3, while the stored field itself stays null.
     */
    public Integer getGlyphVersion() {
        return (glyphVersion== null) ? 0 : glyphVersion;
    }

    public Long getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getLanguage() {
        return language;
    }

    public Long getNumberOfPages() {
        return numberOfPages;
    }

    public long getPdfSize() {
        return pdfSize;
    }

    public String getPublicationTypeName() {
        return publicationTypeName;
    }

    public Long getPublicationTypeNumber() {
        return publicationTypeNumber;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getSeries() {
        return series;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleshort() {
        return titleshort;
    }

    public long getTrialPdfSize() {
        return trialPdfSize;
    }

    public boolean isPrintShop() {
        return printShop;
    }

    public boolean isTrialReading() {
        return trialReading;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public void setDescription2(String description2) {
        this.description2 = description2;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public void setEditionShort(String editionShort) {
        this.editionShort = editionShort;
    }

    public void setGlyphVersion(final Integer glyphVersion) {
        this.glyphVersion = glyphVersion;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNumberOfPages(Long numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public void setPdfSize(long pdfSize) {
        this.pdfSize = pdfSize;
    }

    public void setPrintShop(final boolean printShop) {
        this.printShop = printShop;
    }

    public void setPublicationTypeName(String publicationTypeName) {
        this.publicationTypeName = publicationTypeName;
    }

    public void setPublicationTypeNumber(Long publicationTypeNumber) {
        this.publicationTypeNumber = publicationTypeNumber;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setSeries(String series) {
        this.series = series;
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

    public void setTrialPdfSize(long trialPdfSize) {
        this.trialPdfSize = trialPdfSize;
    }

    public void setTrialReading(boolean trialReading) {
        this.trialReading = trialReading;
    }

    @Override
    public String toString() {
        // The text lists every field except glyphVersion, under the label shown. A newly added
        // field appears in this output only if it is also added here.
        return "DescriptionWithLink{" +
                "title='" + title + '\'' +
                ", titleshort='" + titleshort + '\'' +
                ", description1='" + description1 + '\'' +
                ", isbn='" + isbn + '\'' +
                ", authors='" + authors + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", description2='" + description2 + '\'' +
                ", publisherName='" + publisherName + '\'' +
                ", publicationTypeName='" + publicationTypeName + '\'' +
                ", publicationTypeNumber=" + publicationTypeNumber +
                ", series='" + series + '\'' +
                ", language='" + language + '\'' +
                ", trialReading=" + trialReading +
                ", numberOfPages=" + numberOfPages +
                ", edition='" + edition + '\'' +
                ", editionShort='" + editionShort + '\'' +
                ", printShop='" + printShop + '\'' +
                ", pdfSize='" + pdfSize + '\'' +
                ", trialPdfSize='" + trialPdfSize + '\'' +
                ", id=" + id +
                '}';
    }
}

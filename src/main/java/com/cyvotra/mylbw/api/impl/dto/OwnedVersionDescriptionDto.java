/*
 * Holds the descriptive data of one owned version as a Gson-mapped bean: title, short title,
 * authors, ISBN, description and the ids of its pages. It has plain getters and setters and no
 * validation.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.List;

import com.google.gson.annotations.Expose;

public class OwnedVersionDescriptionDto {
    @Expose
    private String authors;

    @Expose
    private String description;

    @Expose
    private String isbn;

    /**
     * Page ids of the version. The getter returns the same list instance that was set, so a change
     * made through either reference is seen by both.
     */
    @Expose
    private List<Long> listPageId;

    @Expose
    private String title;

    @Expose
    private String titleshort;

    /**
     * A boxed Long, so an absent version id stays null instead of becoming 0.
     */
    @Expose
    private Long versionId;

    public String getAuthors() {
        return authors;
    }

    public String getDescription() {
        return description;
    }

    public String getIsbn() {
        return isbn;
    }

    public List<Long> getListPageId() {
        return listPageId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleshort() {
        return titleshort;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setAuthors(String authors) {
        this.authors= authors;
    }

    public void setDescription(String description) {
        this.description= description;
    }

    public void setIsbn(String isbn) {
        this.isbn= isbn;
    }

    public void setListPageId(List<Long> listPageId) {
        this.listPageId= listPageId;
    }

    public void setTitle(String title) {
        this.title= title;
    }

    public void setTitleshort(String titleshort) {
        this.titleshort= titleshort;
    }

    public void setVersionId(Long versionId) {
        this.versionId= versionId;
    }
}

/*
 * Groups arrays of categories, read rights and verifications with a verificationReader flag in one
 * Gson-mapped object. The accessors store and return the arrays themselves, without copying them.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class PakListDocVersUpdateDTO {

    @Expose
    private CategoryDTO[] categories;

    @Expose
    private DocDTO[] readrights;

    @Expose
    private Verification[] verificationList;

    /**
     * A primitive flag, so it reads false when it is never set or when the JSON leaves it out.
     */
    @Expose
    private boolean verificationReader;

    public CategoryDTO[] getCategories() {
        return categories;
    }

    public DocDTO[] getReadrights() {
        return readrights;
    }

    public Verification[] getVerificationList() {
        return verificationList;
    }

    public boolean isVerificationReader() {
        return verificationReader;
    }

    public void setCategories(CategoryDTO[] categories) {
        this.categories= categories;
    }

    public void setReadrights(DocDTO[] readrights) {
        this.readrights= readrights;
    }

    public void setVerificationList(Verification[] verificationList) {
        this.verificationList= verificationList;
    }

    public void setVerificationReader(boolean verificationReader) {
        this.verificationReader= verificationReader;
    }

}

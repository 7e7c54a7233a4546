package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * ver is sent under the alias listId; doc is sent under its own field name.
 */
public class ListInformationDoc {

    @Expose
    private Long doc;
    @SerializedName("listId")
    @Expose
    private Long[] ver;

    public ListInformationDoc(){}

    public Long getDoc() {
        return doc;
    }

    public Long[] getVer() {
        return ver;
    }

    public void setDoc(Long doc) {
        this.doc = doc;
    }

    public void setVer(Long[] ver) {
        this.ver = ver;
    }

    /**
     * Array comes before the document id here, the reverse of the field order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public ListInformationDoc(Long[] ver, Long doc) {
        this.ver = ver;
        this.doc = doc;
    }
}

package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * This class represents a server response object that contains
 * a list of documents.
 *
 */
public class VersionWithProductsList extends BaseResponse {

    /**
     * List of ListInformationDoc objects
     */
    @Expose
    private ListInformationDoc docs[] = new ListInformationDoc[0];

    public ListInformationDoc[] getDocs() {
        return docs;
    }

    public void setDocs(ListInformationDoc[] docs) {
        this.docs = docs;
    }
}

/*
 * Carries a single exposed id; there is no getter, so code can set the value but not read it.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * Request body of the annotations service's getMedia: the content whose media file is fetched.
 */
public class AnnotationMediaDto {
    @Expose
    private String contentUUID;

    public void setContentUUID(String contentUUID) {
        this.contentUUID = contentUUID;
    }
}

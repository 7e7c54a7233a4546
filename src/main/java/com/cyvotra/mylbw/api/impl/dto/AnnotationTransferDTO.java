/*
 * The body has two exposed fields: one base version id and an array of target ids.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * Request body of the annotations service's transferAnnotations: the annotations of the base
 * version are carried over to the target versions.
 */
public class AnnotationTransferDTO {
    @Expose
    private long baseVersion;
    @Expose
    private Long[] targetVersions;

    public void setBaseVersion(long baseVersion) {
        this.baseVersion = baseVersion;
    }

    /**
     * Keeps the caller's array itself, so changes made to it before sending show in the body.
     */
    public void setTargetVersions(Long[] targetVersions) {
        this.targetVersions = targetVersions;
    }
}

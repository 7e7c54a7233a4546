/*
 * Carries one batch of annotation changes as twelve exposed arrays, grouped as new, modified and
 * deleted for each kind, plus an array of version ids. It also holds helpers the change DTOs
 * share: a UTC date format for their text form and equality that tolerates null. Each setter
 * stores the caller's array itself, so edits to that array before sending still show in the body.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.annotations.Expose;

/**
 * The body of the updateAnnotations call: the reader's new, changed and deleted annotation
 * folders, annotations, places and contents.
 */
public class AnnotationsUpdateChangesDto {

    /**
     * The form of the update times written by the change DTOs' toString (ISO 8601 in UTC).
     */
    public static final DateFormat DATE_FORMAT = utcFormat();

    /**
     * An array that was never set stays null; nothing here replaces it with an empty array.
     */
    @Expose
    private Long[] versionIds;
    @Expose
    private NewAnnotationDto[] newAnnotations;
    @Expose
    private NewPlaceDto[] newPlaces;
    @Expose
    private NewGroupDto[] newGroups;
    @Expose
    private NewContentDto[] newContents;
    @Expose
    private ModifiedGroupDto[] modifiedGroups;
    @Expose
    private ModifiedAnnotationDto[] modifiedAnnotations;
    @Expose
    private ModifiedPlaceDto[] modifiedPlaces;
    @Expose
    private ModifiedContentDto[] modifiedContents;
    /**
     * Deleted items are sent as bare strings, while new and modified items carry full DTOs.
     */
    @Expose
    private String[] deletedContents;
    @Expose
    private String[] deletedPlaces;
    @Expose
    private String[] deletedAnnotations;
    @Expose
    private String[] deletedGroups;

    /**
     * Runs once, so DATE_FORMAT is a single instance shared by every caller.
     */
    private static DateFormat utcFormat() {
        // The Z is a literal letter, not a zone pattern, so it is only true because the next line
        // sets the zone to UTC. Locale.ROOT keeps the digits the same on every device.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Null-tolerant equality used by the change DTOs.
     */
    public static boolean equals(Object one, Object another) {
        // Two nulls are equal, and null against a value is not; otherwise the first object's
        // equals decides. For example, equals(null, null) is true and equals(null, "a") is false.
        return one == null ? another == null : one.equals(another);
    }

    /**
     * Null-tolerant, element-wise equality of two lists.
     */
    public static boolean listEquals(List<?> one, List<?> another) {
        // Delegates to equals, which for java.util.List compares size and then elements in order;
        // null lists are handled the same way.
        return equals(one, another);
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public Long[] getVersionIds() {
        return versionIds;
    }

    public void setVersionIds(Long[] versionIds) {
        this.versionIds = versionIds;
    }

    public NewAnnotationDto[] getNewAnnotations() {
        return newAnnotations;
    }

    public void setNewAnnotations(NewAnnotationDto[] newAnnotations) {
        this.newAnnotations = newAnnotations;
    }

    public NewPlaceDto[] getNewPlaces() {
        return newPlaces;
    }

    public void setNewPlaces(NewPlaceDto[] newPlaces) {
        this.newPlaces = newPlaces;
    }

    public NewGroupDto[] getNewGroups() {
        return newGroups;
    }

    public void setNewGroups(NewGroupDto[] newGroups) {
        this.newGroups = newGroups;
    }

    public NewContentDto[] getNewContents() {
        return newContents;
    }

    public void setNewContents(NewContentDto[] newContents) {
        this.newContents = newContents;
    }

    public ModifiedGroupDto[] getModifiedGroups() {
        return modifiedGroups;
    }

    public void setModifiedGroups(ModifiedGroupDto[] modifiedGroups) {
        this.modifiedGroups = modifiedGroups;
    }

    public ModifiedAnnotationDto[] getModifiedAnnotations() {
        return modifiedAnnotations;
    }

    public void setModifiedAnnotations(ModifiedAnnotationDto[] modifiedAnnotations) {
        this.modifiedAnnotations = modifiedAnnotations;
    }

    public ModifiedPlaceDto[] getModifiedPlaces() {
        return modifiedPlaces;
    }

    public void setModifiedPlaces(ModifiedPlaceDto[] modifiedPlaces) {
        this.modifiedPlaces = modifiedPlaces;
    }

    public ModifiedContentDto[] getModifiedContents() {
        return modifiedContents;
    }

    public void setModifiedContents(ModifiedContentDto[] modifiedContents) {
        this.modifiedContents = modifiedContents;
    }

    public String[] getDeletedContents() {
        return deletedContents;
    }

    public void setDeletedContents(String[] deletedContents) {
        this.deletedContents = deletedContents;
    }

    public String[] getDeletedPlaces() {
        return deletedPlaces;
    }

    public void setDeletedPlaces(String[] deletedPlaces) {
        this.deletedPlaces = deletedPlaces;
    }

    public String[] getDeletedAnnotations() {
        return deletedAnnotations;
    }

    public void setDeletedAnnotations(String[] deletedAnnotations) {
        this.deletedAnnotations = deletedAnnotations;
    }

    public String[] getDeletedGroups() {
        return deletedGroups;
    }

    public void setDeletedGroups(String[] deletedGroups) {
        this.deletedGroups = deletedGroups;
    }
}

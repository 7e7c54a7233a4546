/*
 * Describes one group for Gson transfer through two boolean flags, a description, a name, a share
 * name and a uuid, each with a plain getter and setter and no checks.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class GroupDto {

    /**
     * Both flags are primitives, so they read false until a setter or deserialization sets them.
     */
    @Expose
    private boolean master;
    @Expose
    private boolean shared;
    @Expose
    private String description;
    @Expose
    private String name;
    @Expose
    private String shareName;
    @Expose
    private String uuid;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public String getShareName() {
        return shareName;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isMaster() {
        return master;
    }

    public boolean isShared() {
        return shared;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The argument called shareCode is stored in shareName, so the exposed key stays shareName
     * whatever the argument is called.
     */
    public void setShareName(String shareCode) {
        this.shareName = shareCode;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

}

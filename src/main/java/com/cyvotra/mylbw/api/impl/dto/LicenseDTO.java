/*
 * Holds a license string and an optional email for Gson transfer.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class LicenseDTO {
    @Expose
    private String email;
    @Expose
    private String license;

    public LicenseDTO(){}

    public String getEmail() {
        return email;
    }

    public String getLicense() {
        return license;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * Delegates to the two-argument constructor with a null email, so only the license is set.
     */
    public LicenseDTO(String license){
        this(license, null);
    }

    /**
     * Arguments run license then email, the reverse of field declaration order.
     */
    @SuppressWarnings("UnusedDeclaration")
    public LicenseDTO(String license, String email) {
        this.license = license;
        this.email = email;
    }
}

/*
 * Outgoing request body with only setters. It holds an InstallationDTOv2 and a pak login string,
 * which Gson reads through the fields.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

public class ReadersPakRequestBody {
    @Expose
    private InstallationDTOv2 installation;

    @Expose
    private String pakLogin;

    public void setInstallation(InstallationDTOv2 installation) {
        this.installation= installation;
    }

    public void setPakLogin(String pakLogin) {
        this.pakLogin= pakLogin;
    }

}

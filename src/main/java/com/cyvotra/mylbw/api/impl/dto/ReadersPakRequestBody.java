package com.cyvotra.mylbw.api.impl.dto;

import wb.BookmarksUiState;

/**
 * Write-only: there are setters but no getters.
 */
public class ReadersPakRequestBody {
    @BookmarksUiState
    private InstallationDTOv2 installation;

    @BookmarksUiState
    private String pakLogin;

    public void setInstallation(InstallationDTOv2 installation) {
        this.installation= installation;
    }

    public void setPakLogin(String pakLogin) {
        this.pakLogin= pakLogin;
    }

}

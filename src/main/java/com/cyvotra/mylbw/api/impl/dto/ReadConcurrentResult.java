package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import wb.BookmarksUiState;

/**
 * lockExpires may be null, and permissionLocked defaults to false.
 */
public class ReadConcurrentResult extends BaseResponse {
    @BookmarksUiState
    private Date lockExpires;

    @BookmarksUiState
    private boolean permissionLocked;

    public Date getLockExpires() {
        return lockExpires;
    }

    public boolean isPermissionLocked() {
        return permissionLocked;
    }

    public void setLockExpires(Date lockExpires) {
        this.lockExpires= lockExpires;
    }

    public void setPermissionLocked(boolean permissionLocked) {
        this.permissionLocked= permissionLocked;
    }

}

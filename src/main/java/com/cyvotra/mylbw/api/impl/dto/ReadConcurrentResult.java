/*
 * Response that adds two values to the BaseResponse fields: whether the permission is locked and
 * when the lock expires. lockExpires is null until it is set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import java.util.Date;

import com.google.gson.annotations.Expose;

public class ReadConcurrentResult extends BaseResponse {
    @Expose
    private Date lockExpires;

    @Expose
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

package com.cyvotra.mylbw.api.impl.dto;

import com.google.gson.annotations.Expose;

/**
 * Model class used for registration of mobile devices for push notifications
 *
 */
public class PushNotificationDeviceDTO {
    
    /**
     * Id of device used for push notifications
     */
    @Expose
    private String deviceToken;

    /**
     * Flag to use Firebase for notifications. Default is TRUE
     */
    @Expose
    private boolean firebase = true;
    
    public String getDeviceToken() {
        return deviceToken;
    }

    
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}

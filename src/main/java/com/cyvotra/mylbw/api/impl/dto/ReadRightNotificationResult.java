/*
 * Response that returns a list of ReadRightNotification models along with the BaseResponse fields.
 * The same list instance is stored and returned, and it is null until set.
 */
package com.cyvotra.mylbw.api.impl.dto;

import com.cyvotra.mylbw.model.ReadRightNotification;

import java.util.List;

import com.google.gson.annotations.Expose;

public class ReadRightNotificationResult extends BaseResponse {

    @Expose
    private List<ReadRightNotification> readRightNotificationList;

    public List<ReadRightNotification> getReadRightNotificationList() {
        return readRightNotificationList;
    }

    public void setReadRightNotificationList(List<ReadRightNotification> readRightNotificationList) {
        this.readRightNotificationList= readRightNotificationList;
    }
}

/*
 * Gson target for one link. url is null when the JSON has none, and targetX and targetY become 0
 * when their keys are absent.
 */
package com.cyvotra.mylbw.model.docinfo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

/**
 * A link on a page: source and destination page, optional url, its box (kept as read) and the
 * target point.
 */
public class LinkInfo {
    @Expose
    private int src;
    @Expose
    private int dst;
    @Expose
    private String url;
    @Expose
    private JsonElement box;
    @Expose
    private float targetX;
    @Expose
    private float targetY;

    public int getSrc() {
        return src;
    }

    public int getDst() {
        return dst;
    }

    public String getUrl() {
        return url;
    }
}

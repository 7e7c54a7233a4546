/*
 * SerializedName maps the short JSON keys w and b onto word and boxes; only the word text has a
 * getter.
 */
package com.cyvotra.mylbw.model.docinfo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A word of a page with the boxes where it appears (kept as read).
 */
public class Word {
    @Expose
    @SerializedName("w")
    private String word;
    @Expose
    @SerializedName("b")
    private JsonElement boxes;

    public String getWord() {
        return word;
    }
}

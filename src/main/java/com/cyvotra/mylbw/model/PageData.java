/*
 * Holds a downloaded page's content in memory. Box, label and raw bytes are set directly. The
 * words arrive as a JSON string through setWordsData and become a List<Word> only when
 * parseWordsData runs. getWords therefore returns null until parseWordsData has been called on a
 * non-null words string.
 */
package com.cyvotra.mylbw.model;

import com.cyvotra.mylbw.model.docinfo.Word;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import java.util.Arrays;
import java.util.List;

import app.reader.JsonConverter;

/**
 * The content of one downloaded page: its PDF data, box, label and the JSON of its words
 * ({"words":[{"w":..,"b":[..]}]}), parsed on demand.
 */
public class PageData {

    private JsonElement box;
    private String label;
    private byte[] data;
    private String wordsData;
    private List<Word> words;

    /**
     * The shape of the words JSON.
     */
    private static final class PageWords {
        @Expose
        private Word[] words;
    }

    /**
     * Parses the words JSON once; without words JSON the words stay null.
     */
    public void parseWordsData() {
        // Once words is non-null, later calls do nothing, even if setWordsData has given new JSON
        // in the meantime. If the parse found no words array, words stays null, and the next call
        // parses again.
        if (words == null && wordsData != null) {
            Word[] parsed = JsonConverter.fromJson(wordsData, PageWords.class).words;
            // Arrays.asList wraps the parsed array, so the returned list has a fixed size and add
            // or remove would throw.
            words = parsed == null ? null : Arrays.asList(parsed);
        }
    }

    public List<Word> getWords() {
        return words;
    }

    public JsonElement getBox() {
        return box;
    }

    public void setBox(JsonElement box) {
        this.box = box;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setWordsData(String wordsData) {
        this.wordsData = wordsData;
    }
}

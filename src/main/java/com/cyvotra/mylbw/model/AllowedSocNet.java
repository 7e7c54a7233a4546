package com.cyvotra.mylbw.model;

import app.reader.JsonConverter;

import com.google.gson.annotations.Expose;

/**
 * The model for enumeration of allowed social networks with their
 * identifiers and names.
 */
@Table(name = "allowed_soc_net")
public class AllowedSocNet {
    public static final String ID = "id";
    public static final String NAME = "name";

    /**
     * Social net identifier
     */
    @Expose
    private String id;
    /**
     * The name of social network
     */
    @Expose
    private String name;

    /**
     * The no-argument constructor leaves both fields null, for callers that fill a row field by
     * field.
     */
    public AllowedSocNet() {
    }

    @Field(name = ID, primary = true)
    public String getId() {
        return id;
    }

    @Field(name = NAME)
    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The text is the JSON of the exposed fields rather than a list of fields here.
        return JsonConverter.toJson(this);
    }

    public AllowedSocNet(String id, String name) {
        this.id = id;
        this.name = name;
    }
}

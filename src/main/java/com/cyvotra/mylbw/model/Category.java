/*
 * Maps a library category to a row of the categories table; the database generates the local id,
 * which is separate from the server's id.
 */
package com.cyvotra.mylbw.model;

/**
 * A category of the library; remote_id is -1 for a category the server does not know.
 */
@Table(name = Category.TABLE_NAME)
public class Category {
    public static final String TABLE_NAME = "categories";

    public static final String ID = "id";
    public static final String REMOTE_ID = "remote_id";
    /**
     * The column is named orderliness, while the property is named order.
     */
    public static final String ORDER = "orderliness";
    public static final String NAME = "name";

    private long id;
    /**
     * Starts at -1, so a category built locally counts as unknown to the server until a remote id
     * is set.
     */
    private long remoteId = -1;
    private int order;
    private String name;

    @Field(name = ID, primary = true, autoIncrement = true)
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Field(name = REMOTE_ID)
    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    @Field(name = ORDER)
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Field(name = NAME)
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

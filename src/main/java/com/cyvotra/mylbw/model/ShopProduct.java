/*
 * Holds one shop product as plain data: an id, a title, a description, a numeric type code, an
 * optional duration and a store product id, all marked for Gson exposure. The short constants name
 * the type codes that the int type field is compared against, and isConsumable groups three of
 * them. Equality and hashing use the same six fields, so instances work as map or set keys as long
 * as they are not changed while stored.
 */
package com.cyvotra.mylbw.model;

import java.util.Objects;

import com.google.gson.annotations.Expose;

/**
 * <p>A model class for a product offered in the shop.</p>
 */
public class ShopProduct {

    /**
     * Type codes for the type field; they are declared short but compared against an int, so each
     * widens to the same int value, 0 through 6.
     */
    public static final short TYPE_PRODUCT_ARSUBSCRIPTION = 0;
    public static final short TYPE_PRODUCT_NRSUBSCRIPTION = 1;
    public static final short TYPE_PRODUCT_VERSIONRENTPRODUCT = 2;
    public static final short TYPE_PRODUCT_SELLINGPRODUCT = 3;
    public static final short TYPE_PRODUCT_SELLINGPACKET = 4;
    public static final short TYPE_PRODUCT_DOCUMENTRENTPRODUCT = 5;
    public static final short TYPE_PRODUCT_ALLVERSIONSPRODUCT = 6;

    @Expose
    private long productId;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * Stored as int rather than short, so any int can be set; only values equal to one of the
     * constants above take part in isConsumable.
     */
    @Expose
    private int type;
    /**
     * Boxed so it can be null; equals and hashCode go through Objects, so two null durations count
     * as equal.
     */
    @Expose
    private Integer duration;
    @Expose
    private String appleProductId;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof means a subclass instance never equals a plain
        // ShopProduct, even when all fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ShopProduct that = (ShopProduct) o;
        return productId == that.productId &&
                type == that.type &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(duration, that.duration) &&
                Objects.equals(appleProductId, that.appleProductId);
    }

    public String getAppleProductId() {
        return appleProductId;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDuration() {
        return duration;
    }

    public long getProductId() {
        return productId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(productId, title, description, type, duration, appleProductId);
    }

    /**
     * True only for types 1, 2 and 5 (non-renewing subscription, version rent, document rent); for
     * example, type 0 or type 3 gives false.
     */
    public boolean isConsumable() {
        return type == TYPE_PRODUCT_NRSUBSCRIPTION || type == TYPE_PRODUCT_VERSIONRENTPRODUCT || type == TYPE_PRODUCT_DOCUMENTRENTPRODUCT;
    }

    public void setAppleProductId(String appleProductId) {
        this.appleProductId = appleProductId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}

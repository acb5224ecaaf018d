/*
 * Holds one product of a sale item as plain fields that are all Strings or ints, so the object can
 * be serialized. Every field except productId has a getter. Only productId, specId, name and
 * quantity have setters, so the other fields can't be set through this class's methods.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * A product of a sale item. An order refers to it by productId.
 */
public final class Product implements Serializable {
    private String id;
    private String productId;
    private String specId;
    private String name;
    /**
     * HTML.
     */
    private String description;
    private String thumbnail;
    /**
     * TICKETS for the ticket itself, else an add-on.
     */
    private String type;
    private int addonPrice;
    private int quantity;

    public String getId() {
        return id;
    }

    public String getSpecId() {
        return specId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public int getAddonPrice() {
        return addonPrice;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores any int as given. Zero and negative values are not checked here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}

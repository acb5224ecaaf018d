package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * A sale event or a discount applied to an order.
 */
public final class EventInfo implements Serializable {
    private String name;
    /**
     * HTML.
     */
    private String description;
    /**
     * HTML.
     */
    private String welnenixAgentSlogan;
    /**
     * PERCENT_DISCOUNT, PERSON_DISCOUNT or PRICE_DISCOUNT.
     */
    private String eventType;
    /**
     * The discount now, as digits.
     */
    private String nowDiscount;
    /**
     * Unlike nowDiscount, this is a number with a setter; nothing here keeps the two in step.
     */
    private int discount;
    /**
     * Whether coupons and codes may be used with this event.
     */
    private boolean otherDiscount;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getWelnenixAgentSlogan() {
        return welnenixAgentSlogan;
    }

    public String getEventType() {
        return eventType;
    }

    public String getNowDiscount() {
        return nowDiscount;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean getOtherDiscount() {
        return otherDiscount;
    }

    /**
     * Only name, discount and otherDiscount have setters; the HTML fields, eventType and
     * nowDiscount can only be read.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setOtherDiscount(boolean otherDiscount) {
        this.otherDiscount = otherDiscount;
    }
}

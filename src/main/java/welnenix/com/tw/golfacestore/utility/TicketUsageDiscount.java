/*
 * Serializable holder for one chosen discount: its type string, amount, display name, category and
 * whether it combines with an event. It has only getters and setters and no validation.
 */
package welnenix.com.tw.golfacestore.utility;

import java.io.Serializable;

public class TicketUsageDiscount implements Serializable {
    /**
     * These are the same strings getDiscountPrice in TicketOrderUtility matches against an order's
     * coupon type.
     */
    public static final String TYPE_PERCENT_DISCOUNT = "PERCENT_DISCOUNT";
    public static final String TYPE_PRICE_DISCOUNT = "PRICE_DISCOUNT";

    /**
     * Values meant for category, telling a discount ticket from a discount code.
     */
    public static final int DISCOUNT_TICKET = 0;
    public static final int DISCOUNT_CODE = 1;

    private String type;
    private int discount;
    private String name;
    private int category;
    private boolean withEvent;

    public TicketUsageDiscount() {
        //DO NOTHING
    }

    public int getCategory() {
        return category;
    }
    public int getDiscount() {
        return discount;
    }
    public String getName() {
        return name;
    }
    public String getType() {
        return type;
    }

    public boolean isWithEvent() {
        return withEvent;
    }

    public void setCategory(int category) {
        this.category = category;
    }
    public void setDiscount(int discountVal) {
       this.discount = discountVal;
    }
    public void setName(String name) {
       this.name = name;
    }
    public void setType(String type) {
        this.type = type;
    }

    public void setWithEvent(boolean withEvent) {
        this.withEvent = withEvent;
    }
}

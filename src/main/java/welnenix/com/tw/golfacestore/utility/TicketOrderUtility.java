/*
 * Computes the prices and discounts of a ticket order, comparing the original purchase with an
 * optional replacement sale item and spec. init runs once from either constructor and caches the
 * event info, the summed add-on cost and the original package price. Those cached values feed both
 * the event discount and the coupon discount. The New methods read the replacement item and spec,
 * which only the three-argument constructor supplies, while the Original methods read the order
 * record.
 */
package welnenix.com.tw.golfacestore.utility;

import android.util.Log;

import welnenix.com.tw.golfacestore.api.data_class.Addon;
import welnenix.com.tw.golfacestore.api.data_class.EventInfo;
import welnenix.com.tw.golfacestore.api.data_class.OrderInfo;
import welnenix.com.tw.golfacestore.api.data_class.PurchaseInfo;
import welnenix.com.tw.golfacestore.api.data_class.SaleItem;
import welnenix.com.tw.golfacestore.api.data_class.Spec;

import java.util.ArrayList;

public class TicketOrderUtility {
    private static final String TAG = TicketOrderUtility.class.getName();
    private final OrderInfo ticketRecord;
    private SaleItem newSaleItemContent;
    private Spec newSpec;
    private EventInfo eventInfo;
    private int addonPrice;
    private int salePackagePrice;

    public TicketOrderUtility(OrderInfo ticketRecord) {
        this.ticketRecord = ticketRecord;
        init();
    }

    public TicketOrderUtility(OrderInfo ticketRecord, SaleItem newSaleItemContent, Spec newSpec) {
        this.ticketRecord = ticketRecord;
        this.newSaleItemContent = newSaleItemContent;
        this.newSpec = newSpec;
        init();
    }

    /**
     * Returns the event discount as an amount, or 0 when there is no event. A null event type
     * returns the event's fixed discount unchanged. Otherwise nowDiscount is parsed as an integer
     * and applied by type, with the base price being the package price (the new spec's when isNew
     * and present) plus addonPrice.
     */
    private int getEventDiscount(boolean isNew) {
        if(eventInfo == null) {
            return 0;
        }
        String eventType = eventInfo.getEventType();

        Log.v(TAG, "eventType = " + eventType);

        if(eventType == null) {
            return eventInfo.getDiscount();
        }

        final int packagePrice = (isNew && newSpec != null ? newSpec.getSalePackagePrice() : this.salePackagePrice) + addonPrice;
        try {
            String nowDiscount = "";
            if(eventInfo.getNowDiscount() != null) {
                // A null nowDiscount stays empty, and parseInt then throws, so the catch block
                // yields 0.
                nowDiscount = eventInfo.getNowDiscount().trim();
            }
            Log.v(TAG, "nowDiscount = " + nowDiscount);
            switch (eventType) {
                case "PERCENT_DISCOUNT":
                    // nowDiscount is the percentage still paid. For example, package 2000 with
                    // "85" gives 2000 - round(85*2000/100F) = 300 off. The product is taken in int
                    // before the float division.
                    return packagePrice - Math.round(Integer.parseInt(nowDiscount) * packagePrice / 100F);
                case "PERSON_DISCOUNT":
                    int playerSize;
                    if(isNew) {
                        // 購物車裡還沒選過 (ticketRecord的newSpec), 會出現null
                        if(newSpec == null) {
                            return 0;
                        }

                        playerSize = newSpec.getGuestNumber();
                    }
                    else {
                        // For the original order the guest count comes from the purchase info, or
                        // 0 when that is absent.
                        playerSize = ticketRecord.getPurchaseInfo() == null ? 0 : ticketRecord.getPurchaseInfo().getGuestNumber();
                    }

                    // A per-person amount times players, for example "200" with 4 guests gives
                    // 800.
                    return Integer.parseInt(nowDiscount) * playerSize;
                case "PRICE_DISCOUNT":
                    return Integer.parseInt(nowDiscount);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Needs ticketRecord already assigned. Add-ons sum price times quantity, for example 2x150 +
     * 1x300 = 600. salePackagePrice stays 0 without purchase info.
     */
    private void init() {
        PurchaseInfo purchaseInfo = ticketRecord.getPurchaseInfo();

        if(ticketRecord.getOriginSaleItemInfo() != null) {
            this.eventInfo = ticketRecord.getOriginSaleItemInfo().getEventInfo();
        }

        if(purchaseInfo != null) {
            ArrayList<Addon> addons = purchaseInfo.getAddonList();

            if (addons != null) {
                for (int i = 0; i < addons.size(); i++) {
                    Addon addon = addons.get(i);
                    addonPrice += addon.getPrice() * addon.getQuantity();
                }
            }
        }
        if(ticketRecord.getPurchaseInfo() != null) {
            this.salePackagePrice = ticketRecord.getPurchaseInfo().getSalePackagePrice();
        }
    }

    public int getAddonPrice() {
        return addonPrice;
    }

    /**
     * Returns the order's coupon discount as an amount, or 0 when the order has no coupon type.
     * With isNew the base is getNewPackagePrice, which reads newSpec directly.
     */
    public int getDiscountPrice(boolean isNew, boolean withEvent) {
        String discountCouponType = ticketRecord.getDiscountCouponType();

        if(discountCouponType == null) {
            return 0;
        }
        int result = 0;
        int packagePrice = isNew ? getNewPackagePrice() : this.salePackagePrice;
        Log.v(TAG, "packagePrice = " + packagePrice + " , includeEvent = " + withEvent);
        int val = ticketRecord.getDiscountCouponPrice();
        Log.v(TAG, "discountCouponType = " + discountCouponType);

        int playerSize;
        switch (discountCouponType) {
            case TicketUsageDiscount.TYPE_PRICE_DISCOUNT:
                result = val;
                break;
            case TicketUsageDiscount.TYPE_PERCENT_DISCOUNT:
                // The coupon applies to package plus add-ons, first reduced by the original event
                // discount when withEvent is set. For example, 2000 + 600 - 300 = 2300 at val 90
                // gives 2300 - 2070 = 230.
                packagePrice += addonPrice;
                if(withEvent) {
                    packagePrice -= getOriginalEventDiscount();
                }

                result = packagePrice - Math.round(val * packagePrice / 100F);

                Log.v(TAG, "test discountPrice = " + result);
                break;
            // Uses newSpec's guest count whenever newSpec is set, whatever isNew says.
            case "PERSON_DISCOUNT":
                if(newSpec == null) {
                    playerSize = ticketRecord.getPurchaseInfo() == null ? 0 : ticketRecord.getPurchaseInfo().getGuestNumber();
                }
                else {
                    playerSize = newSpec.getGuestNumber();
                }
                result = val * playerSize;
                break;
            // Any other coupon type counts its value only for the original order; for a new one
            // the result stays 0.
            default:
                if(!isNew) {
                    result = val;
                }
        }
        return result;
    }

    public int getNewEventDiscount() {
        return getEventDiscount(true);
    }

    /**
     * Reads newSpec without a null check, so call it only when the three-argument constructor
     * supplied one.
     */
    public int getNewPackagePrice() {
        return newSpec.getSalePackagePrice();
    }

    public String getNewSpecName() {
        return newSaleItemContent.getName() + newSpec.getName();
    }

    public String getNewSpecTeeOffTime() {
        // Builds date(weekday)time with no spaces, the same layout getOriginalTeeOffTime uses for
        // the record.
        return newSaleItemContent.getTeeOffDate() + "(" + newSaleItemContent.getTeeOffWeekday() + ")" + newSaleItemContent.getTeeOffTime();
    }

    public int getOriginalEventDiscount() {
        return getEventDiscount(false);
    }

    /**
     * Reads the record directly rather than the cached salePackagePrice; both give 0 without
     * purchase info.
     */
    public int getOriginalPackagePrice() {
        return ticketRecord.getPurchaseInfo() == null ? 0 : ticketRecord.getPurchaseInfo().getSalePackagePrice();
    }

    public String getOriginalSpecName() {
        return ticketRecord.getTicketName() + ticketRecord.getSpecName();
    }

    public String getOriginalTeeOffTime() {
        return ticketRecord.getTeeOffDate() + "(" + ticketRecord.getTeeOffWeekday() + ")" + ticketRecord.getTeeOffTime();
    }
}

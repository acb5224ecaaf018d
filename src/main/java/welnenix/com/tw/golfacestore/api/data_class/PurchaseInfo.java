/*
 * Serializable data holder for one purchase: package, per-person, cart and caddy prices and
 * counts, guest number, markup strings, the chosen spec, add-on and product lists, and two
 * EventInfo objects. Every member is a plain getter or setter, so no field is validated or derived
 * from another. Fields start at Java defaults (0, false, null) until set, and references passed to
 * setters are stored as given, not copied.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Default Java serialization writes every field; with no serialVersionUID declared, the stream id
 * is computed from the class shape, and non-null lists or EventInfo values can only be written if
 * Addon, Product and EventInfo are serializable too.
 */
public final class PurchaseInfo implements Serializable {


    private int salePackagePrice;
    private int salePersonPrice;
    private int guestNumber;
    private int cartPrice;
    private ArrayList<Addon> addonList;
    /**
     * Both markup prices are held as String, unlike the int prices, and nothing here parses or
     * checks them.
     */
    private String markupPrice;
    private String listMarkupPrice;
    private EventInfo eventInfo;

    private String specName;
    private int caddyPrice;
    private int caddyNumber;
    private String selectedSpec;

    private ArrayList<Product> productList;

    private int cartNumber;
    /**
     * totalPrice is not computed from the other prices or counts; it holds whatever setTotalPrice
     * last stored.
     */
    private int totalPrice;

    /**
     * discountInfo shares the EventInfo type with eventInfo but is a separate field; setting one
     * leaves the other unchanged.
     */
    private EventInfo discountInfo;

    private boolean specCheck;


    public ArrayList<Addon> getAddonList() {
        return addonList;
    }

    public int getCaddyNumber() {
        return caddyNumber;
    }

    public int getCaddyPrice() {
        return caddyPrice;
    }

    public int getCartNumber() {
        return cartNumber;
    }

    public int getCartPrice() {
        return cartPrice;
    }

    public EventInfo getDiscountInfo() {
        return discountInfo;
    }

    public EventInfo getEventInfo() {
        return eventInfo;
    }

    public int getGuestNumber() {
        return guestNumber;
    }

    public String getListMarkupPrice() {
        return listMarkupPrice;
    }

    public String getMarkupPrice() {
        return markupPrice;
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public int getSalePackagePrice() {
        return salePackagePrice;
    }

    public int getSalePersonPrice() {
        return salePersonPrice;
    }

    public String getSelectedSpec() {
        return selectedSpec;
    }

    public boolean getSpecCheck() {
        return specCheck;
    }

    public String getSpecName() {
        return specName;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setAddonList(ArrayList<Addon> addonList) {
        this.addonList = addonList;
    }

    public void setCaddyNumber(int caddyNumber) {
        this.caddyNumber = caddyNumber;
    }

    public void setCaddyPrice(int caddyPrice) {
        this.caddyPrice = caddyPrice;
    }

    public void setCartNumber(int cartNumber) {
        this.cartNumber = cartNumber;
    }

    public void setCartPrice(int cartPrice) {
        this.cartPrice = cartPrice;
    }

    public void setDiscountInfo(EventInfo discountInfo) {
        this.discountInfo = discountInfo;
    }

    public void setEventInfo(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void setGuestNumber(int guestNumber) {
        this.guestNumber = guestNumber;
    }

    public void setListMarkupPrice(String listMarkupPrice) {
        this.listMarkupPrice = listMarkupPrice;
    }

    public void setMarkupPrice(String markupPrice) {
        this.markupPrice = markupPrice;
    }

    /**
     * The caller's list itself is stored, so later changes to it are seen through getProductList.
     */
    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    public void setSalePackagePrice(int salePackagePrice) {
        this.salePackagePrice = salePackagePrice;
    }

    public void setSalePersonPrice(int salePersonPrice) {
        this.salePersonPrice = salePersonPrice;
    }

    public void setSelectedSpec(String selectedSpec) {
        this.selectedSpec = selectedSpec;
    }

    public void setSpecCheck(boolean specCheck) {
        this.specCheck = specCheck;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }
}

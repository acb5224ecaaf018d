/*
 * A mutable bean for one order, used in both directions: Gson fills it by field name from a reply,
 * and callers fill it through setters before it goes out. Fields with a getter and no setter
 * (status, purchaseDate, cardkey, ...) get their values only from deserialization or clone.
 * Setter-only fields (area, couponId, discount, contactInfo, ...) are only set for a request.
 * clone gives a shallow copy, so a caller can change scalar fields of the copy while lists and
 * nested objects stay shared with the original.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An order, as the order list and order info calls return it. It is also the request of the order
 * calls, which send it whole through Gson, so every field name is a JSON key.
 */
public final class OrderInfo implements Serializable, Cloneable {
    /**
     * Gson needs no annotations here because it reads and writes fields directly, so renaming any
     * field changes its JSON key.
     */
    private String orderNumber;
    private String saleItemId;
    private String ticketId;
    private String ticketName;
    private String specName;
    /**
     * ACTIVATE, CHANGED, CHECKIN, CONFIRM, OVERDUE, OVERDUE_TEEOFF, REFUND, TRANSFERED or USED.
     */
    private String status;
    /**
     * The amount as digits.
     */
    private String orderPrice;
    /**
     * purchaseDate and paymentExpired are kept as the text the server sends; nothing here parses
     * them.
     */
    private String purchaseDate;
    private String paymentExpired;
    private String courseId;
    private String courseName;
    private String courseImage;
    private String courseLateBirdRefundRule;
    private String area;
    private String courseAddress;
    private String coursePhone;
    private double courseLat;
    private double courseLong;
    private String courseCaddyPrice;
    private String courseCartPrice;
    private String courseWeekdaysPrice;
    private String courseWeekendsPrice;
    private int holesCount;
    private int listPrice;
    private int saleItemPrice;
    /**
     * yyyy-MM-dd
     */
    private String teeOffDate;
    /**
     * HH:mm
     */
    private String teeOffTime;
    /**
     * The weekday is stored as text beside teeOffDate and teeOffTime, and each is set on its own,
     * so nothing keeps the weekday matching the date.
     */
    private String teeOffWeekday;
    /**
     * Nested objects and lists stay null when their key is absent or null, so getters such as
     * getPurchaseInfo and getPlayerList can return null.
     */
    private PurchaseInfo purchaseInfo;
    private SaleItem originSaleItemInfo;
    /**
     * addonList has a setter but no getter, so add-ons go out with a request and are never read
     * back through this class, unlike productList.
     */
    private ArrayList<Product> productList;
    private ArrayList<Addon> addonList;
    private ArrayList<String> playerList;
    private TransferContent tmpLastUser;
    private TransferContent tmpNextUser;
    private String qrcodeLink;
    /**
     * Primitive fields cannot be null. When a reply lacks their key, Gson leaves them at 0 or
     * false, so a reply without refundFee gives getRefundFee() 0.
     */
    private int refundFee;
    /**
     * Per refund step, as are refundFeePrice and stepTime; nowStep is the step the order is in.
     */
    private ArrayList<Integer> refundFeePercentage;
    /**
     * Kept aligned by index with refundFeePercentage and stepTime; nothing in this class checks
     * that the three lists have the same length.
     */
    private ArrayList<Integer> refundFeePrice;
    private ArrayList<String> stepTime;
    /**
     * A plain int with no bounds check here, so a caller that indexes the three refund lists with
     * it must check their sizes first.
     */
    private int nowStep;
    private String welnenixRefundMessage;
    private String discountCouponType;
    private int discountCouponPrice;
    private String couponId;
    private String discountCode;
    /**
     * couponId, discountCode and discount have setters only, while discountCouponType and
     * discountCouponPrice have getters only.
     */
    private int discount;
    /**
     * payByPrime, payByToken or payByGooglePay.
     */
    private String payType;
    /**
     * Of the payment fields beside payType, only prime and saveCard have setters, so cardkey and
     * cardtoken get their values only from a reply.
     */
    private String prime;
    private String cardkey;
    private String cardtoken;
    private boolean saveCard;
    /**
     * The buyer is held twice, nested in contactInfo and flat in the four orderContact fields.
     * Each is set on its own, and nothing copies one into the other.
     */
    private ContactInfo contactInfo;
    private String orderContactName;
    private String orderContactPhone;
    private String orderContactEmail;
    private String orderContactAddress;
    /**
     * The invoice is held the same two ways: in invoiceInfo and in the six flat fields after it,
     * each set separately.
     */
    private InvoiceInfo invoiceInfo;
    private String invoiceType;
    private String deviceType;
    private String deviceCode;
    private String donateCode;
    private String companyName;
    private String vatNumber;
    /**
     * myOrder and the flags after it have getters only, so they get their values only from
     * replies.
     */
    private boolean myOrder;
    private boolean useFirstRefund;
    private boolean withPaymentCard;
    /**
     * These boolean fields keep their "is" prefix as JSON keys, because Gson uses field names, not
     * the isChanged-style getters below.
     */
    private boolean isChanged;
    private boolean isRefundable;
    private boolean isTransfer;
    private boolean isPlayerChangeable;
    private boolean isSmartCart;
    private boolean isFirstRefund;

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getSaleItemId() {
        return saleItemId;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getTicketName() {
        return ticketName;
    }

    public String getSpecName() {
        return specName;
    }

    public String getStatus() {
        return status;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPaymentExpired() {
        return paymentExpired;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public String getCourseLateBirdRefundRule() {
        return courseLateBirdRefundRule;
    }

    public String getTeeOffDate() {
        return teeOffDate;
    }

    public String getTeeOffTime() {
        return teeOffTime;
    }

    public String getTeeOffWeekday() {
        return teeOffWeekday;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public SaleItem getOriginSaleItemInfo() {
        return originSaleItemInfo;
    }

    public ArrayList<Product> getProductList() {
        return productList;
    }

    public ArrayList<String> getPlayerList() {
        return playerList;
    }

    public TransferContent getTmpLastUser() {
        return tmpLastUser;
    }

    public TransferContent getTmpNextUser() {
        return tmpNextUser;
    }

    public String getQrcodeLink() {
        return qrcodeLink;
    }

    public int getRefundFee() {
        return refundFee;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show in this order
     * and in any clone of it.
     */
    public ArrayList<Integer> getRefundFeePercentage() {
        return refundFeePercentage;
    }

    public ArrayList<Integer> getRefundFeePrice() {
        return refundFeePrice;
    }

    public ArrayList<String> getStepTime() {
        return stepTime;
    }

    public int getNowStep() {
        return nowStep;
    }

    public String getWelnenixRefundMessage() {
        return welnenixRefundMessage;
    }

    public String getDiscountCouponType() {
        return discountCouponType;
    }

    public int getDiscountCouponPrice() {
        return discountCouponPrice;
    }

    public String getPayType() {
        return payType;
    }

    public String getPrime() {
        return prime;
    }

    public String getCardkey() {
        return cardkey;
    }

    public String getCardtoken() {
        return cardtoken;
    }

    public boolean getSaveCard() {
        return saveCard;
    }

    public String getOrderContactName() {
        return orderContactName;
    }

    public String getOrderContactEmail() {
        return orderContactEmail;
    }

    public String getOrderContactAddress() {
        return orderContactAddress;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getDonateCode() {
        return donateCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public boolean getMyOrder() {
        return myOrder;
    }

    public boolean getUseFirstRefund() {
        return useFirstRefund;
    }

    public boolean getWithPaymentCard() {
        return withPaymentCard;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isRefundable() {
        return isRefundable;
    }

    public boolean isTransfer() {
        return isTransfer;
    }

    public boolean isPlayerChangeable() {
        return isPlayerChangeable;
    }

    public boolean isSmartCart() {
        return isSmartCart;
    }

    public boolean isFirstRefund() {
        return isFirstRefund;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setSaleItemId(String saleItemId) {
        this.saleItemId = saleItemId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public void setTicketName(String ticketName) {
        this.ticketName = ticketName;
    }

    public void setSpecName(String specName) {
        this.specName = specName;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCourseAddress(String courseAddress) {
        this.courseAddress = courseAddress;
    }

    public void setCoursePhone(String coursePhone) {
        this.coursePhone = coursePhone;
    }

    public void setCourseLat(double courseLat) {
        this.courseLat = courseLat;
    }

    public void setCourseLong(double courseLong) {
        this.courseLong = courseLong;
    }

    public void setCourseCaddyPrice(String courseCaddyPrice) {
        this.courseCaddyPrice = courseCaddyPrice;
    }

    public void setCourseCartPrice(String courseCartPrice) {
        this.courseCartPrice = courseCartPrice;
    }

    public void setCourseWeekdaysPrice(String courseWeekdaysPrice) {
        this.courseWeekdaysPrice = courseWeekdaysPrice;
    }

    public void setCourseWeekendsPrice(String courseWeekendsPrice) {
        this.courseWeekendsPrice = courseWeekendsPrice;
    }

    public void setHolesCount(int holesCount) {
        this.holesCount = holesCount;
    }

    public void setListPrice(int listPrice) {
        this.listPrice = listPrice;
    }

    public void setSaleItemPrice(int saleItemPrice) {
        this.saleItemPrice = saleItemPrice;
    }

    public void setTeeOffDate(String teeOffDate) {
        this.teeOffDate = teeOffDate;
    }

    public void setTeeOffTime(String teeOffTime) {
        this.teeOffTime = teeOffTime;
    }

    public void setTeeOffWeekday(String teeOffWeekday) {
        this.teeOffWeekday = teeOffWeekday;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * Stores the given list reference as it is, so the caller and this order share that list from
     * then on.
     */
    public void setProductList(ArrayList<Product> productList) {
        this.productList = productList;
    }

    public void setAddonList(ArrayList<Addon> addonList) {
        this.addonList = addonList;
    }

    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPrime(String prime) {
        this.prime = prime;
    }

    public void setSaveCard(boolean saveCard) {
        this.saveCard = saveCard;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public void setOrderContactName(String orderContactName) {
        this.orderContactName = orderContactName;
    }

    public void setOrderContactPhone(String orderContactPhone) {
        this.orderContactPhone = orderContactPhone;
    }

    public void setOrderContactEmail(String orderContactEmail) {
        this.orderContactEmail = orderContactEmail;
    }

    public void setOrderContactAddress(String orderContactAddress) {
        this.orderContactAddress = orderContactAddress;
    }

    public void setInvoiceInfo(InvoiceInfo invoiceInfo) {
        this.invoiceInfo = invoiceInfo;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDonateCode(String donateCode) {
        this.donateCode = donateCode;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    /**
     * Object.clone copies each field's value. Strings and numbers are then independent, but
     * purchaseInfo, contactInfo, invoiceInfo and every list are the same objects in both. For
     * example, clone().getProductList().add(p) also adds p to the original's list, while
     * setProductList on the clone leaves the original untouched.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. Wrapping it in an unchecked
            // AssertionError means clone needs no throws clause.
            throw new AssertionError(e);
        }
    }

}

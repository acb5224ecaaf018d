/*
 * A write-only bean for how an order's invoice is issued, set through six setters and nested into
 * OrderInfo by setInvoiceInfo. OrderInfo also has six flat fields with the same names, so the same
 * values can travel either way, and each copy is set on its own.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * How the invoice of an order is issued.
 */
public final class InvoiceInfo implements Serializable {
    /**
     * donate, two or three.
     */
    private String invoiceType;
    /**
     * phone, green, ident, paper or empty.
     */
    private String deviceType;
    private String deviceCode;
    private String donateCode;
    private String companyName;
    private String vatNumber;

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
}

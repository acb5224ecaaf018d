/*
 * A write-only bean: its four fields have setters and no getters, so nothing in this class reads
 * them back. It travels nested in OrderInfo through setContactInfo.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * The buyer of an order.
 */
public final class ContactInfo implements Serializable {
    private String name;
    private String phone;
    private String email;
    private String address;

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

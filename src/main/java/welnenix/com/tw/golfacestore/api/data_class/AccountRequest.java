/*
 * A mutable bean filled through setters after construction with the default constructor. type
 * picks Email or Phone. The other fields hold the account's address, username, phone number parts,
 * password and verification code.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * Who asks for a password reset: an e-mail address, or a username and phone number.
 */
public final class AccountRequest implements Serializable {
    /**
     * Email or Phone.
     */
    private String type;
    private String email;
    private String username;
    private String phoneNumber;
    /**
     * nationalNumber, regionCode, password and verificationCode have setters but no getters, so
     * nothing in this class reads them back; they leave only with the serialized object.
     */
    private String nationalNumber;
    private String regionCode;
    private String password;
    private String verificationCode;

    public String getType() {
        return type;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNationalNumber(String nationalNumber) {
        this.nationalNumber = nationalNumber;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }
}

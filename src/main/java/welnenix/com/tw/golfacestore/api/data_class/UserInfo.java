/*
 * Serializable data holder for one user account: identifiers, session and referral strings,
 * contact details, profile fields, two verification flags and a password. Members are plain
 * getters and setters with no checks, so dates and years stay as unparsed strings and no field
 * depends on another. Unset strings are null and unset flags are false.
 */
package welnenix.com.tw.golfacestore.api.data_class;

import java.io.Serializable;

/**
 * Declared final and serialized by default with no serialVersionUID, so adding or removing fields
 * changes the computed stream id.
 */
public final class UserInfo implements Serializable {

    private String id;
    private String username;
    /**
     * userSession is stored like any other string; nothing here ties it to id or username.
     */
    private String userSession;
    private String referCode;
    private String email;
    private String contactEmail;
    private String phoneNumber;
    private String realName;
    private String sex;
    private String birthday;
    private String userImage;
    private String address;
    private String companyAddress;

    /**
     * playYear and dateStartPlaying are independent strings; neither is derived from or checked
     * against the other.
     */
    private String playYear;
    private String dateStartPlaying;


    /**
     * Both verification flags default to false and change only through their setters.
     */
    private boolean phoneVerified;
    private boolean emailVerified;

    /**
     * password is an ordinary non-transient field, so default serialization writes it along with
     * the rest of the object.
     */
    private String password;

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getDateStartPlaying() {
        return dateStartPlaying;
    }

    public String getEmail() {
        return email;
    }

    public boolean getEmailVerified() {
        return emailVerified;
    }

    public String getId() {
        return id;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean getPhoneVerified() {
        return phoneVerified;
    }

    public String getPlayYear() {
        return playYear;
    }

    public String getRealName() {
        return realName;
    }

    public String getReferCode() {
        return referCode;
    }

    public String getSex() {
        return sex;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserSession() {
        return userSession;
    }

    public String getUsername() {
        return username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setDateStartPlaying(String dateStartPlaying) {
        this.dateStartPlaying = dateStartPlaying;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneVerified(boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public void setPlayYear(String playYear) {
        this.playYear = playYear;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setReferCode(String referCode) {
        this.referCode = referCode;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

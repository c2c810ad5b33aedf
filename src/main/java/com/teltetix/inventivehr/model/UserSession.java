/*
 * Holds the logged-in user's ids, name, photo, QR, PIN and tracking settings. Many getters and
 * setters are aliases: each group reads or writes one private field, so a value set through any
 * name is seen through every getter of its group. The getters for email, mobile, grade,
 * designation and company id always return null.
 */
package com.teltetix.inventivehr.model;

/**
 * The logged-in user, as stored in User_Table by UserDao. Callers name some fields in more
 * than one way; each alias reads or writes the one field.
 */
public class UserSession {
    private String userId;
    private String loginId;
    /**
     * empId is read by getEmpId and getEmployeeId. empNo, below, is a different field that is read
     * as the employee number and the code.
     */
    private String empId;
    private String empNo;
    private String password;
    /**
     * One field sits behind setUsername, setUserName and six getters, including getName and
     * getFullName. For example, setUserName("A") makes getEmpName return "A".
     */
    private String username;
    /**
     * setPhotoUrl and setPhoto write this field; getPhotoUrl, getImageUrl and getProfileImage read
     * it.
     */
    private String photoUrl;
    private String qrUrl;
    /**
     * Written by setUserPin and setUserPinCode, and read by getUserPin and getPin.
     */
    private String userPin;
    /**
     * An int, so it reads 0 until set. getTrackingEnabled returns the same int, not a boolean.
     */
    private int isTracking;
    /**
     * The frequency is text; nothing here parses it into an interval.
     */
    private String trackingFrequency;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getEmployeeId() {
        return empId;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getEmployeeNo() {
        return empNo;
    }

    public String getEmpCode() {
        return empNo;
    }

    public String getEmployeeCode() {
        return empNo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserName() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }

    public String getName() {
        return username;
    }

    public String getEmpName() {
        return username;
    }

    public String getEmployeeName() {
        return username;
    }

    public String getFullName() {
        return username;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPhoto(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getImageUrl() {
        return photoUrl;
    }

    public String getProfileImage() {
        return photoUrl;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public void setQrUrl(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public void setQrCode(String qrUrl) {
        this.qrUrl = qrUrl;
    }

    public String getUserPin() {
        return userPin;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public void setUserPinCode(String userPin) {
        this.userPin = userPin;
    }

    public String getPin() {
        return userPin;
    }

    public int getIsTracking() {
        return isTracking;
    }

    public void setIsTracking(int isTracking) {
        this.isTracking = isTracking;
    }

    public int getTrackingEnabled() {
        return isTracking;
    }

    public String getTrackingFrequency() {
        return trackingFrequency;
    }

    public void setTrackingFrequency(String trackingFrequency) {
        this.trackingFrequency = trackingFrequency;
    }

    // User_Table holds no column for these: GetUserAccess does not answer them.
    public String getEmail() {
        // Returns null unconditionally, so a caller must handle null before using the value.
        return null;
    }

    public String getMobile() {
        return null;
    }

    public String getGrade() {
        return null;
    }

    public String getDesignation() {
        return null;
    }

    public String getCompanyId() {
        return null;
    }
}

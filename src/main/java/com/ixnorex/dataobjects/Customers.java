/*
 * Holds one customer row: integer mobile and record ids, survey and store ids as text, and the
 * customer's name, mobile, birth and wedding dates, address, e-mail, comment, gender and created
 * and updated times, all as strings. Each value is stored and returned exactly as given, with no
 * validation, trimming or format conversion.
 */
package com.ixnorex.dataobjects;

/**
 * Plain holder for one row of the Customer table.
 */
public class Customers {
    /**
     * Can be set but has no getter in this class.
     */
    private int mobileId;
    private int id;
    /**
     * Survey and store ids are strings here, while Comment holds them as ints, so matching rows
     * across the two needs a conversion.
     */
    private String surveyId;
    private String storeId;
    private String customerName;
    private String customerMobile;
    /**
     * Birth and wedding dates are kept as whatever text the caller sets; no date format is checked
     * or parsed here.
     */
    private String customerDob;
    private String customerWed;
    private String customerAddr;
    private String customerEmail;
    private String customerComment;
    private String customerGender;
    /**
     * Unlike in Comment, both times have setters here and are stored as the given text.
     */
    private String createdAt;
    private String updatedAt;

    public void setMobileId(int mobileId) {
        this.mobileId = mobileId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerMobile() {
        return customerMobile;
    }

    public void setCustomerMobile(String customerMobile) {
        this.customerMobile = customerMobile;
    }

    public String getCustomerDob() {
        return customerDob;
    }

    public void setCustomerDob(String customerDob) {
        this.customerDob = customerDob;
    }

    public String getCustomerWed() {
        return customerWed;
    }

    public void setCustomerWed(String customerWed) {
        this.customerWed = customerWed;
    }

    public String getCustomerAddr() {
        return customerAddr;
    }

    public void setCustomerAddr(String customerAddr) {
        this.customerAddr = customerAddr;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerComment() {
        return customerComment;
    }

    public void setCustomerComment(String customerComment) {
        this.customerComment = customerComment;
    }

    public String getCustomerGender() {
        return customerGender;
    }

    public void setCustomerGender(String customerGender) {
        this.customerGender = customerGender;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}

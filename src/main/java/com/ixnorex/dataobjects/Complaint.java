/*
 * Holds one complaint record as plain text fields, each exposed through a get/set pair that reads
 * or writes the field with no checks or conversion. Every field is a String, including ids,
 * statuses and timestamps, so any parsing of numbers or dates is left to the caller. A field that
 * was never set stays null. toString is the only method that reads several fields together, and it
 * prints only part of the record.
 */
package com.ixnorex.dataobjects;

public class Complaint {
    /**
     * Kept apart from created_at. It has its own accessors and is left out of toString.
     */
    private String conversation_created_at;
    private String merchant_id;
    private String customer_status;
    private String resolved_date;
    private String updated_at;
    private String store_location;
    private String store_name;
    private String customer_id;
    private String complaint_code;
    private String merchant_status;
    private String store_id;
    private String complaint_id;
    private String contact_customer_with;
    private String reminder_date;
    private String created_at;
    /**
     * status_star and status_flag are stored as text like every other field here, so callers must
     * compare them as strings, not as numbers or booleans.
     */
    private String status_star;
    private String complaint_message;
    private String status_flag;
    public String getComplaint_id() {
        return complaint_id;
    }
    public void setComplaint_id(String complaint_id) {
        this.complaint_id = complaint_id;
    }
    public String getCustomer_id() {
        return customer_id;
    }
    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }
    public String getStore_id() {
        return store_id;
    }
    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }
    public String getMerchant_id() {
        return merchant_id;
    }
    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }
    public String getMerchant_status() {
        return merchant_status;
    }
    public void setMerchant_status(String merchant_status) {
        this.merchant_status = merchant_status;
    }
    public String getCustomer_status() {
        return customer_status;
    }
    public void setCustomer_status(String customer_status) {
        this.customer_status = customer_status;
    }
    /**
     * Declared among the accessors rather than with the other fields. Its place in the class
     * changes nothing: it starts as null and is read and written only through the pair below.
     */
    private String custom_complaint_subject;
    public String getReminder_date() {
        return reminder_date;
    }
    public void setReminder_date(String reminder_date) {
        this.reminder_date = reminder_date;
    }
    /**
     * Returns null until setResolved_date has been called. No value is derived from the status
     * fields.
     */
    public String getResolved_date() {
        return resolved_date;
    }
    public void setResolved_date(String resolved_date) {
        this.resolved_date = resolved_date;
    }

    public String getComplaint_code() {
        return complaint_code;
    }
    public void setComplaint_code(String complaint_code) {
        this.complaint_code = complaint_code;
    }
    public String getCustom_complaint_subject() {
        return custom_complaint_subject;
    }
    public void setCustom_complaint_subject(String custom_complaint_subject) {
        this.custom_complaint_subject = custom_complaint_subject;
    }
    public String getComplaint_message() {
        return complaint_message;
    }
    public void setComplaint_message(String complaint_message) {
        this.complaint_message = complaint_message;
    }
    public String getContact_customer_with() {
        return contact_customer_with;
    }
    public void setContact_customer_with(String contact_customer_with) {
        this.contact_customer_with = contact_customer_with;
    }
    public String getCreated_at() {
        return created_at;
    }
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
    public String getUpdated_at() {
        return updated_at;
    }
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }
    public String getStore_name() {
        return store_name;
    }
    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }
    public String getStore_location() {
        return store_location;
    }
    public void setStore_location(String store_location) {
        this.store_location = store_location;
    }
    public String getCustomer_name() {
        return customer_name;
    }
    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getConversation_created_at() {
        return conversation_created_at;
    }

    public void setConversation_created_at(String conversation_created_at) {
        this.conversation_created_at = conversation_created_at;
    }

    /**
     * Declared after the accessors that use it, which Java allows for fields. Like the rest, it
     * starts as null.
     */
    private String customer_name;

    public String getStatus_flag() {
        return status_flag;
    }

    public void setStatus_flag(String status_flag) {
        this.status_flag = status_flag;
    }

    public String getStatus_star() {
        return status_star;
    }

    public void setStatus_star(String status_star) {
        this.status_star = status_star;
    }

    /**
     * Builds a one-line summary of fourteen of the twenty fields, quoting each value, so a null
     * field prints as 'null' inside quotes. created_at, updated_at, resolved_date, reminder_date,
     * conversation_created_at and contact_customer_with are not printed, so they never appear in
     * output built from this method.
     */
    @Override
    public String toString() {
        return "Complaint{" +
                "complaint_id='" + complaint_id + '\'' +
                ", customer_id='" + customer_id + '\'' +
                ", store_id='" + store_id + '\'' +
                ", merchant_id='" + merchant_id + '\'' +
                ", merchant_status='" + merchant_status + '\'' +
                ", customer_status='" + customer_status + '\'' +
                ", complaint_code='" + complaint_code + '\'' +
                ", custom_complaint_subject='" + custom_complaint_subject + '\'' +
                ", complaint_message='" + complaint_message + '\'' +
                ", status_flag='" + status_flag + '\'' +
                ", status_star='" + status_star + '\'' +
                ", store_location='" + store_location + '\'' +
                ", store_name='" + store_name + '\'' +
                ", customer_name='" + customer_name + '\'' +
                '}';
    }


}

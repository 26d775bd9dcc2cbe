/*
 * Holds the signed-in merchant's profile: an integer user id and device row id, and text fields
 * for name, display name, e-mail, mobile, password, role, gender, birth date, city, country,
 * stores, active store, pictures and a few status values. Values are stored and returned as given;
 * nothing is parsed or checked.
 */
package com.ixnorex.dataobjects;

/**
 * Plain holder for the signed-in merchant, as the login answer and the users table carry it.
 */
public class Merchant {
    private int user_id;
    /**
     * Can be set but has no getter in this class.
     */
    private int mobile_id;
    private String name;
    private String display_name;
    private String email;
    private String mobile;
    private String password;
    private String role;
    private String gender;
    private String dob;
    private String city;
    private String country;
    /**
     * stores and active_store are each one string; any list structure inside them is left to
     * whoever writes and reads them.
     */
    private String stores;
    private String active_store;
    private String profile_pic;
    /**
     * otp, location_state, designation, profile_pic_cover and user_profile_status have getters but
     * no setters, so within this class they are never assigned and read back as null.
     */
    private String otp;
    private String location_state;
    private String designation;
    private String profile_pic_cover;
    private String user_profile_status;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setMobile_id(int mobile_id) {
        this.mobile_id = mobile_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStores() {
        return stores;
    }

    public void setStores(String stores) {
        this.stores = stores;
    }

    public String getActive_store() {
        return active_store;
    }

    public void setActive_store(String active_store) {
        this.active_store = active_store;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getOtp() {
        return otp;
    }

    public String getLocation_state() {
        return location_state;
    }

    public String getDesignation() {
        return designation;
    }

    public String getProfile_pic_cover() {
        return profile_pic_cover;
    }

    public String getUser_profile_status() {
        return user_profile_status;
    }
}

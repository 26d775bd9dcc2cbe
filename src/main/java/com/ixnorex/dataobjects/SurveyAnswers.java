/*
 * Holds one survey answer record as plain mutable fields, read and written through getters and
 * setters with no checks or derived values; the int ids read 0 and the strings and dates read null
 * until a setter runs.
 */
package com.ixnorex.dataobjects;

import java.util.Date;

/**
 * Plain holder for one row of the survey_answers table.
 */
public class SurveyAnswers {
    /**
     * Every id is a primitive int, so an id that was never set cannot be told apart from a real id
     * of 0.
     */
    private int id;
    private int surveyId;
    private int publishedItemId;
    private int question_id;
    private int grid_option_id;
    private int userId;
    private int store_id;
    private int merchant_id;
    /**
     * Answer, country and guest are stored exactly as given; no setter trims, validates or copies
     * them.
     */
    private String answer;
    private String country;
    private String guest;
    /**
     * The Date setters keep the reference they are given, so a later change to that Date object
     * also changes what this record holds.
     */
    private Date createdAt;
    private Date updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getPublishedItemId() {
        return publishedItemId;
    }

    public void setPublishedItemId(int publishedItemId) {
        this.publishedItemId = publishedItemId;
    }

    public int getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(int question_id) {
        this.question_id = question_id;
    }

    public int getGrid_option_id() {
        return grid_option_id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getStore_id() {
        return store_id;
    }

    public void setStore_id(int store_id) {
        this.store_id = store_id;
    }

    public int getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(int merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getGuest() {
        return guest;
    }

    public void setGuest(String guest) {
        this.guest = guest;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }
}

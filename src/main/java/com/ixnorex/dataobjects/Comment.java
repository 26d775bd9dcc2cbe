/*
 * Holds one comment row: integer ids for the row, survey, store and user, the comment text with
 * its privacy value, the time of commenting, a selfie with its own privacy value, and created and
 * updated times. Every value is passed in and returned unchanged, with no checks or conversion.
 */
package com.ixnorex.dataobjects;

/**
 * Plain holder for one row of the Comments table.
 */
public class Comment {
    /**
     * Can be set but has no getter in this class.
     */
    private int mobileId;
    private int id;
    /**
     * Survey, store and user ids are ints here, while Customers holds survey and store ids as
     * strings.
     */
    private int surveyId;
    private int storeId;
    private int userId;
    private String comment;
    private String commentPrivacy;
    private String commentedAt;
    private String selfie;
    private String selfiePrivacy;
    /**
     * createdAt and updatedAt have getters but no setters, so nothing in this class assigns them
     * and they read back as null.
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

    public int getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(int surveyId) {
        this.surveyId = surveyId;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentPrivacy() {
        return commentPrivacy;
    }

    public void setCommentPrivacy(String commentPrivacy) {
        this.commentPrivacy = commentPrivacy;
    }

    public String getCommentedAt() {
        return commentedAt;
    }

    public void setCommentedAt(String commentedAt) {
        this.commentedAt = commentedAt;
    }

    public String getSelfie() {
        return selfie;
    }

    public void setSelfie(String selfie) {
        this.selfie = selfie;
    }

    public String getSelfiePrivacy() {
        return selfiePrivacy;
    }

    public void setSelfiePrivacy(String selfiePrivacy) {
        this.selfiePrivacy = selfiePrivacy;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}

/*
 * Holds one survey's id, title, type, participants, store fields, split data, deactivate flag,
 * user fields, creator and times. Times are kept as text: the String setter stores its text
 * unchanged, while the Date overloads format through Utilities.formatDate, so readers always get a
 * string whichever setter was used.
 */
package com.ixnorex.dataobjects;

import com.ixnorex.Helper.Utilities;

import java.util.Date;

/**
 * Plain holder for one survey. Type "4" marks a split survey, whose splitData holds "<id>_<label>" entries joined by " .-. ".
 */
public class Survey {
    private int id;
    private String title;
    private String type;
    private String participants;
    private String activeStores;
    private String allStores;
    private String store_id;
    /**
     * With the joining described above, for example "7_Morning .-. 8_Evening" holds split 7
     * labelled Morning and split 8 labelled Evening.
     */
    private String splitData;
    /**
     * An int, unlike the other status-like fields, which are text.
     */
    private int deactivate;
    private String userFields;
    private String createdBy;
    private String createdAt;
    private String updatedAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParticipants() {
        return participants;
    }

    public void setParticipants(String participants) {
        this.participants = participants;
    }

    public String getActiveStores() {
        return activeStores;
    }

    public void setActiveStores(String activeStores) {
        this.activeStores = activeStores;
    }

    public String getAllStores() {
        return allStores;
    }

    public void setAllStores(String allStores) {
        this.allStores = allStores;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getSplitData() {
        return splitData;
    }

    public void setSplitData(String splitData) {
        this.splitData = splitData;
    }

    public int getDeactivate() {
        return deactivate;
    }

    public void setDeactivate(int deactivate) {
        this.deactivate = deactivate;
    }

    public String getUserFields() {
        return userFields;
    }

    public void setUserFields(String userFields) {
        this.userFields = userFields;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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

    /**
     * The same value as getCreatedAt, read by the survey list for its relative time.
     */
    public String getCreated_at() {
        return createdAt;
    }

    /**
     * Dates read back from the surveys table are kept in the text form they were stored in.
     */
    public void setCreatedAt(Date createdAt) {
        // A null Date gives null because formatDate checks for null; any other Date becomes local
        // "yyyy-MM-dd HH:mm:ss" text.
        this.createdAt = Utilities.formatDate(createdAt);
    }

    /**
     * updatedAt has only this Date setter, so it holds either formatted text or null.
     */
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = Utilities.formatDate(updatedAt);
    }
}

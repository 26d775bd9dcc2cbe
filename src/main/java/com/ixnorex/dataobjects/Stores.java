/*
 * Holds one store record behind plain get/set pairs. The numeric ids and the activity flag are
 * ints; the name, location, industry, category and timestamps are Strings. An int field never set
 * reads as 0, so 0 cannot be told apart from a missing value, while a String field never set reads
 * as null. toString is the only member that combines fields.
 */
package com.ixnorex.dataobjects;

public class Stores {
    /**
     * Field names start with capitals, and each accessor repeats that spelling, for example
     * getUpdatedAt for UpdatedAt.
     */
    private String UpdatedAt;

    /**
     * MobileId, Id and StoreId are three independent ints, each with its own accessors, so setting
     * one never changes the others.
     */
    private int MobileId;

    private int Id;

    private int MerchantId;

    private String StoreLocation;

    private String StoreName;

    private int StoreId;

    private String StoreIndustry;

    private String StoreCategory;

    /**
     * Stored as an int rather than a boolean, and the setter accepts any int value.
     */
    private int IsActiveStore;

    private String CreatedAt;

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String UpdatedAt) {
        this.UpdatedAt = UpdatedAt;
    }

    public int getMobileId() {
        return MobileId;
    }

    public void setMobileId(int MobileId) {
        this.MobileId = MobileId;
    }

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public int getMerchantId() {
        return MerchantId;
    }

    public void setMerchantId(int MerchantId) {
        this.MerchantId = MerchantId;
    }

    public String getStoreLocation() {
        return StoreLocation;
    }

    public void setStoreLocation(String StoreLocation) {
        this.StoreLocation = StoreLocation;
    }

    public String getStoreName() {
        return StoreName;
    }

    public void setStoreName(String StoreName) {
        this.StoreName = StoreName;
    }

    public int getStoreId() {
        return StoreId;
    }

    public void setStoreId(int StoreId) {
        this.StoreId = StoreId;
    }

    public String getStoreIndustry() {
        return StoreIndustry;
    }

    public void setStoreIndustry(String StoreIndustry) {
        this.StoreIndustry = StoreIndustry;
    }

    public String getStoreCategory() {
        return StoreCategory;
    }

    public void setStoreCategory(String StoreCategory) {
        this.StoreCategory = StoreCategory;
    }

    public int getIsActiveStore() {
        return IsActiveStore;
    }

    public void setIsActiveStore(int IsActiveStore) {
        this.IsActiveStore = IsActiveStore;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String CreatedAt) {
        this.CreatedAt = CreatedAt;
    }

    /**
     * Prints nine of the eleven fields. MerchantId and StoreLocation are left out.
     */
    @Override
    public String toString() {
        return "Stores{" +
                "MobileId=" + MobileId +
                ", Id=" + Id +
                ", StoreName='" + StoreName + '\'' +
                ", StoreId=" + StoreId +
                ", StoreIndustry='" + StoreIndustry + '\'' +
                ", StoreCategory='" + StoreCategory + '\'' +
                ", IsActiveStore=" + IsActiveStore +
                ", CreatedAt='" + CreatedAt + '\'' +
                ", UpdatedAt='" + UpdatedAt + '\'' +
                '}';
    }
}

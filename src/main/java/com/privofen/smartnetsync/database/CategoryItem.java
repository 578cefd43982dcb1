/*
 * Holds one category row as plain public fields, with a toString for logging.
 */
package com.privofen.smartnetsync.database;

/**
 * Category row (table Category). Field names follow the columns. Strings start empty, ids at -1.
 */
public class CategoryItem extends BaseRecord {

    public int    categoryId         = -1;
    /**
     * Links the category to its enterprise row; PlayerActivity.uploadLms follows it to find the
     * enterprise's key, IV and code.
     */
    public int    enterpriseId       = -1;
    public String categoryName       = "";
    public String categoryPerson     = "";
    public String categoryImage      = "";
    public String categoryAssortment = "";
    public String lastPlayDate       = "";
    public int    titleId            = -1;

    @Override
    public String toString() {
        // Lists every field in declaration order.
        return "CategoryItem [categoryId=" + categoryId + ", enterpriseId=" + enterpriseId + ", categoryName="
                + categoryName + ", categoryPerson=" + categoryPerson + ", categoryImage=" + categoryImage
                + ", categoryAssortment=" + categoryAssortment + ", lastPlayDate=" + lastPlayDate + ", titleId="
                + titleId + "]";
    }
}

package com.privofen.smartnetsync.database;

import java.util.Comparator;

/**
 * Item holder record.
 */

public class ItemHolder extends BaseRecord {

    /**
     * Holds an enterprise item, its category folder and its content info. Each stays null until
     * its setter is called.
     */
    private EnterpriseItem item;
    private CategoryItem   folder;
    private ContentItem    info;


    public EnterpriseItem getItem() {
        return item;
    }

    public void setItem(EnterpriseItem item) {
        this.item = item;
    }

    public CategoryItem getFolder() {
        return folder;
    }

    public void setFolder(CategoryItem folder) {
        this.folder = folder;
    }

    public ContentItem getInfo() {
        return info;
    }

    public void setInfo(ContentItem info) {
        this.info = info;
    }

    /**
     * Folder/File name ascending sort comparator.
     */
    public static Comparator<ItemHolder> nameAscending = new Comparator<ItemHolder>() {

        // Both name comparators read info.contentName, so every holder sorted must have info set with a
        // non-null title.
        public int compare(ItemHolder obj1, ItemHolder obj2) {

            return obj1.info.contentName.compareTo( obj2.info.contentName );
        }
    };

    /**
     * Folder/File name descending sort comparator.
     */
    public static Comparator<ItemHolder> nameDescending = new Comparator<ItemHolder>() {

        public int compare(ItemHolder obj1, ItemHolder obj2) {

            return obj2.info.contentName.compareTo( obj1.info.contentName );
        }
    };

}

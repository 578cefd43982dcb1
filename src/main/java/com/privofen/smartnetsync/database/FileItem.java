/*
 * Describes one entry of a local file listing: a folder or file with its path, name, detail text,
 * modification date and favorite flag. The static comparators let callers sort lists of these by
 * name, date or by a number read from detail, each in both directions. compareTo uses the same
 * name order as nameAscending.
 */
package com.privofen.smartnetsync.database;

import com.privofen.smartnetsync.util.FileUtils;

import java.util.Comparator;
import java.util.Date;

/**
 * Local file listing item.
 *
 */
public class FileItem extends BaseRecord implements Comparable {

    public enum ItemType {

        /** Folder type. */
        ITEMTYPE_DIRECTORY,

        /** File type. */
        ITEMTYPE_FILE
    }


    public ItemType type;
    public String path="";
    public String name="";
    public String detail="";
    public Date modified=null;
    public String absolutePath="";
    public String extra="";
    public int    favorite;


    /**
     * Stores every argument as given; nulls are not replaced by the empty defaults.
     */
    public FileItem(ItemType type, String path, String name, String detail, Date modified, String absolutePath, int favorite) {
        this.type     = type;
        this.path     = path;
        this.name     = name;
        // The number comparators read detail.
        this.detail   = detail;
        this.modified = modified;
        this.absolutePath = absolutePath;
        this.favorite = favorite;
    }

    /**
     * Raw Comparable: an argument that is not a FileItem throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByName((FileItem)another);
    }

    /**
     * String.compareTo orders by UTF-16 code units, so it is case-sensitive: "Zeta" sorts before
     * "alpha".
     */
    public int compareByName(FileItem another) {

        return name.compareTo(another.name);
    }

    /**
     * Folder/File name ascending sort comparator.
     */
    public static Comparator<FileItem> nameAscending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {
            return obj1.name.compareTo( obj2.name );
        }
    };

    /**
     * Folder/File name descending sort comparator.
     */
    public static Comparator<FileItem> nameDescending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {
            return obj2.name.compareTo( obj1.name );
        }
    };

    /**
     * Every item sorted with either date comparator must have a non-null modified, because
     * Date.compareTo is called on it and on its argument.
     */
    public static Comparator<FileItem> dateAscending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {
            return obj1.modified.compareTo( obj2.modified );
        }
    };

    public static Comparator<FileItem> dateDescending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {
            return obj2.modified.compareTo( obj1.modified );
        }
    };

    /**
     * Orders by the value FileUtils.extractNumber takes from detail. Integer.valueOf throws
     * NumberFormatException if that value is not an integer.
     */
    public static Comparator<FileItem> numberAscending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {

            String s1 = FileUtils.extractNumber(obj1.detail);
            String s2 = FileUtils.extractNumber(obj2.detail);

            // If extractNumber yields "3" and "10", this returns 3 - 10 = -7, so the item with 3
            // sorts first.
            return Integer.valueOf(s1) - Integer.valueOf(s2);
        }
    };

    /**
     * Swaps the operands of numberAscending, so for "3" and "10" it returns 10 - 3 = 7 and the 10
     * sorts first.
     */
    public static Comparator<FileItem> numberDescending = new Comparator<FileItem>() {

        public int compare(FileItem obj1, FileItem obj2) {

            String s1 = FileUtils.extractNumber(obj1.detail);
            String s2 = FileUtils.extractNumber(obj2.detail);

            return Integer.valueOf(s2) - Integer.valueOf(s1);
        }
    };
}

package com.privofen.smartnetsync.database;

/**
 * Function item information.
 *
 */

public class FunctionInfo extends BaseRecord {

    public enum FunctionType {

        TYPE_SWITCH_FNC,

        TYPE_SIMPLE_INFO,

        TYPE_SIMPLE_FNC
    }

    /**
     * The only constructor assigns every field, so these initial values are always replaced.
     * functionType is null only if null is passed.
     */
    public String       label        = "";
    public long         timestamp    = -1;
    public FunctionType functionType = null;
    public String       text         = "";
    public String       iconName     = "";
    public String       action       = "";
    public boolean      gray         = false;
    public boolean      hide         = false;

    public FunctionInfo(String label, long timestamp, FunctionType functionType, String text, String iconName, String action, boolean gray, boolean hide) {

        this.label        = label;
        this.timestamp    = timestamp;
        this.functionType = functionType;
        this.text         = text;
        this.iconName     = iconName;
        this.action       = action;
        this.gray         = gray;
        this.hide         = hide;
    }


}

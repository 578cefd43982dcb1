/*
 * Holds one function entry: its label, timestamp, kind, code text, icon and action names, and two
 * display flags.
 */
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

    public String       label        = "";
    public long         timestamp    = -1;
    public FunctionType functionType = null;
    public String       code         = "";
    public String       iconName     = "";
    public String       actionName   = "";
    public boolean      enabled      = false;
    public boolean      visible      = false;

    /**
     * Stores each argument as given: text goes to code, action to actionName, gray to enabled and
     * hide to visible.
     */
    public FunctionInfo(String label, long timestamp, FunctionType functionType, String text, String iconName, String action, boolean gray, boolean hide) {

        this.label        = label;
        this.timestamp    = timestamp;
        this.functionType = functionType;
        this.code         = text;
        this.iconName     = iconName;
        this.actionName   = action;
        this.enabled      = gray;
        this.visible      = hide;
    }


}

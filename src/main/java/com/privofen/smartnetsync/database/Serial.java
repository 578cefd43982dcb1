package com.privofen.smartnetsync.database;

/**
 * Serial row (table Serial): an SD-card content serial and the product it unlocks. Field names
 * follow the columns; all strings start empty.
 */
public class Serial {

    public int    serialId        = -1;
    public String serialNumber    = "";
    public String cid             = "";
    public String productCode     = "";
    public String productName     = "";
    public String productIconPath = "";
}

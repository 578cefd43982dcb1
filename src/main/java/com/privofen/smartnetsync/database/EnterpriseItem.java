package com.privofen.smartnetsync.database;

/**
 * Enterprise row (table Enterprise). Field names follow the columns; userId and serviceManager are
 * stored encrypted. aes256Key/aes256Iv are the enterprise's cipher key and IV for server requests,
 * links and its log. Strings start empty, flags at -1 (updateEnterprise keeps a -1 flag).
 */
public class EnterpriseItem extends BaseRecord {

    public int    enterpriseId       = -1;
    public String enterpriseCode     = "";
    public String enterpriseName     = "";
    public String enterpriseIconPath = "";
    public String userId             = "";
    public String playType           = "";
    public String serviceManager     = "";
    public String aes256Key          = "";
    public String aes256Iv           = "";
    public String log                = "";
    public String logType            = "";
    public int    isRegistered       = -1;
    public String registerDate       = "";

    @Override
    public String toString() {
        return "EnterpriseItem [enterpriseId=" + enterpriseId + ", enterpriseCode=" + enterpriseCode
                + ", enterpriseName=" + enterpriseName + ", enterpriseIconPath=" + enterpriseIconPath + ", playType="
                + playType + ", log=" + log + ", logType=" + logType + ", isRegistered=" + isRegistered
                + ", registerDate=" + registerDate + "]";
    }
}

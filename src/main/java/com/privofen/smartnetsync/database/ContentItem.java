package com.privofen.smartnetsync.database;

import java.io.Serializable;

/**
 * Content row (table Content). Field names follow the columns, except goodsCount, classId, courseId
 * and ctsId, stored in columns infoI to infoIV; contentUrl, contentQna, orderId and those four are
 * stored encrypted. Serializable so it can travel in an Intent to the player.
 * Strings start empty, flags at -1 (updateContent keeps the stored value of a -1 flag).
 */
public class ContentItem extends BaseRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public int    contentId           = -1;
    public int    categoryId          = -1;
    public String playDate            = "";
    public String contentDownloadDate = "";
    public String contentName         = "";
    public String contentFilePath     = "";
    public String contentUrl          = "";
    public String contentQna          = "";
    public String contentLastPlayTime = "";
    public int    isFavoriteContent   = -1;
    public String lmsPercent          = "";
    public String lmsSection          = "";
    public int    sendLmsInfo         = -1;
    public String orderId             = "";
    public String goodsCount          = "";
    public String classId             = "";
    public String courseId            = "";
    public String ctsId               = "";
    public String licenseInfo         = "";
    public String serial              = "";
    public String lmsRawSection       = "";
    public String contentImage        = "";

    @Override
    public String toString() {
        return "ContentItem [contentId=" + contentId + ", categoryId=" + categoryId + ", playDate=" + playDate
                + ", contentDownloadDate=" + contentDownloadDate + ", contentName=" + contentName
                + ", contentFilePath=" + contentFilePath + ", contentLastPlayTime=" + contentLastPlayTime
                + ", isFavoriteContent=" + isFavoriteContent + ", lmsPercent=" + lmsPercent
                + ", lmsSection=" + lmsSection + ", sendLmsInfo=" + sendLmsInfo + ", licenseInfo=" + licenseInfo
                + ", serial=" + serial + ", contentImage=" + contentImage + "]";
    }
}

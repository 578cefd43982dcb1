/*
 * Migrates content from up to three legacy databases into the current ContentDatabase, moving the
 * media files along. openTargetDb must be called before convertDatabases, which uses targetDb
 * without creating it. convertDatabases first reads every category and its content records from
 * each legacy file that exists, remembering which file each came from. It then matches or creates
 * each category in the target, chooses a storage path for each item by its source file, transfers
 * the file and inserts the item. The handler gets a progress message for each item.
 */
package com.privofen.smartnetsync.database;

import com.privofen.smartnetsync.core.R;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.privofen.smartnetsync.core.SyncException;
import com.privofen.smartnetsync.core.SyncLogger;
import com.privofen.smartnetsync.model.db.CategoryRecord;
import com.privofen.smartnetsync.database.legacy.ContentRecord;
import com.privofen.smartnetsync.model.db.LibraryDatabase;
import com.privofen.smartnetsync.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LegacyDataConverter {
    private Context context = null;
    /**
     * Receives one Message per content item, with what 0 and the item name as obj.
     */
    private Handler handler = null;
    private final String logTag = LegacyDataConverter.class.toString();

    private String dbKey = "";

    /**
     * A file's index in this array becomes dbMode: 0 and 1 prefer internal storage and 2 prefers
     * external, and only 0 copies then deletes instead of moving.
     */
    private String[] dbFileNames = {"myFolderDBi", "myFolderDBo", "myFolderDBe" };

    private final int defaultMode = 0;
    private final int alternateMode = 1;

    private LibraryDatabase sourceDb = null;
    private ContentDatabase targetDb = null;

    private StoragePath storageLocator = null;

    private EnterpriseItem settings = null;

    /**
     * Set for each item to 0 for internal or 1 for external storage, and selects which free-space
     * check runs.
     */
    private int storageType = -1;

    public LegacyDataConverter(Context context, Handler handler, String key, StoragePath locator, EnterpriseItem defaultSettings) {
        this.context = context;
        this.handler = handler;
        this.dbKey = key;
        this.storageLocator = locator;
        this.settings = defaultSettings;
    }

    /**
     * Returns the text after the first occurrence of delim anywhere in srcStr, or "" when delim is
     * absent: ("bgoods_cnt=2", "bgoods_cnt=") gives "2", ("class_id=4", "course_id=") gives "". A
     * null srcStr throws.
     */
    public String substringAfter(String srcStr, String delim) {
        String retStr = "";
        int delimPos = srcStr.indexOf(delim);
        if(delimPos != -1) {
            retStr = srcStr.substring(delimPos + delim.length());
        }
        return retStr;
    }

    /**
     * Creates the targetDb that convertDatabases needs; the result is always true.
     */
    public boolean openTargetDb() throws SyncException {
        boolean bResult = false;

        bResult = true;
        targetDb = new ContentDatabase(this.context, "SmartNetsyncDB");

        return bResult;
    }

    public void convertDatabases() throws SyncException {
        int dbMode = 0;
        String srcFile = "", destFile = "";

        SyncLogger.logEvent(context, "APPROACH", logTag + ":doConvert", "");

        // categoryList keeps the order in which categories were read, while the two maps link each
        // category to its content records and to the index of its source file.
        HashMap<CategoryRecord, ArrayList<ContentRecord>> categoryMap = new HashMap<CategoryRecord, ArrayList<ContentRecord>>();
        HashMap<CategoryRecord, Integer> modeMap = new HashMap<CategoryRecord, Integer>();
        ArrayList<CategoryRecord> categoryList = new ArrayList<CategoryRecord>();
        // Files are read in array order, and a file that does not exist is skipped, so a device
        // with none of them migrates nothing.
        for(int dbInx = 0; dbInx < dbFileNames.length; dbInx++) {
            File dbFile = context.getDatabasePath(dbFileNames[dbInx]);
            if(dbFile.exists() == true) {
                sourceDb = new LibraryDatabase(this.context, this.dbKey, dbFileNames[dbInx]);
                sourceDb.load();
                ArrayList<Object> oldCatList = sourceDb.categories;
                for(int rec = 0; rec < oldCatList.size(); rec++) {
                    ArrayList<ContentRecord> contentList = new ArrayList<ContentRecord>();

                    CategoryRecord thisCategory = (CategoryRecord) oldCatList.get(rec);
                    categoryList.add(thisCategory);

                    // A null cursor leaves the category with an empty list, so the category is
                    // still matched or created in the target below.
                    Cursor itemCursor = sourceDb.queryContentsByCategory(thisCategory.index);
                    if(itemCursor != null) {
                        if(itemCursor.moveToFirst()) {
                            do {
                                ContentRecord thisItem = new ContentRecord(itemCursor);
                                contentList.add(thisItem);
                            } while(itemCursor.moveToNext());
                        }
                        itemCursor.close();
                    }

                    categoryMap.put(thisCategory, contentList);
                    modeMap.put(thisCategory, dbInx);
                }
                // Each legacy database is closed before the next one opens, as sourceDb is reused
                // for every file.
                sourceDb.close();
            }
        }

        // Write into the new database.
        for(int catInx = 0; catInx < categoryMap.size(); catInx++) {
            CategoryItem destCategory = null;
            CategoryRecord sourceCategory = categoryList.get(catInx);
            // Matching uses the enterprise id and the normalized name, so legacy categories with
            // the same normalized name merge into one target category and a second run reuses
            // rather than duplicates it.
            destCategory = targetDb.getCategoryByName(settings.enterpriseId, FileUtils.normalizeName(sourceCategory.name));
            long categoryIndex = 0;
            if(destCategory == null) {
                destCategory = new CategoryItem();
                destCategory.enterpriseId = settings.enterpriseId;
                destCategory.categoryName = FileUtils.normalizeName(sourceCategory.name);
                destCategory.categoryPerson = FileUtils.normalizeName(sourceCategory.parent.name);
                destCategory.categoryImage = sourceCategory.regDate;
                // The returned id becomes the categoryId of every content item below, cast to int.
                categoryIndex = targetDb.insertCategory(destCategory);
            } else {
                categoryIndex = destCategory.categoryId;
            }
            SyncLogger.saveEncryptedLog(context, settings.enterpriseCode, "SETTING", logTag + ":doConvert -category", destCategory.toString());

            // The source file index saved for this category decides storage preference and copy
            // versus move for all its items.
            dbMode = modeMap.get(sourceCategory);
            ArrayList<ContentRecord> contentList = categoryMap.get(sourceCategory);
            for(int contInx = 0; contInx < contentList.size(); contInx++) {
                ContentRecord sourceItem = contentList.get(contInx);
                Message msg = new Message();
                msg.what = 0;
                msg.obj = sourceItem.name;
                // Sent before the duplicate check, so skipped items are reported too.
                handler.sendMessage(msg);

                // Verify if the same item exists.
                ContentItem destContent = targetDb.getContentByName((int)categoryIndex, FileUtils.normalizeName(sourceItem.name));
                // An item already present by normalized name in this category is skipped whole: no
                // file is transferred and no row inserted, so a repeated run adds no duplicates.
                if(destContent != null) {
                    continue;
                }

                destContent = new ContentItem();
                // A null extraParams throws here and stops the conversion.
                String[] token = sourceItem.extraParams.split("&");
                destContent.categoryId = (int)categoryIndex;
                destContent.contentDownloadDate = sourceItem.downloadDate;

                destContent.contentName = FileUtils.normalizeName(sourceItem.name);
                // Example: with dbMode 2 and no external card the file goes to the internal path
                // and storageType becomes 0.
                if(dbMode == 0 || dbMode == 1) {
                    if(FileUtils.isInternalSdAvailable(context)) {
                        destContent.contentFilePath = storageLocator.internalPath(context, settings.enterpriseName) + "/" + FileUtils.getFileName(sourceItem.filePath);
                        storageType = 0;
                    } else {
                        destContent.contentFilePath = storageLocator.externalPath(context, settings.enterpriseName) + "/" + FileUtils.getFileName(sourceItem.filePath);
                        storageType = 1;
                    }
                } else if(dbMode == 2) {
                    if(FileUtils.isExternalSdAvailable(context)) {
                        destContent.contentFilePath = storageLocator.externalPath(context, settings.enterpriseName) + "/" + FileUtils.getFileName(sourceItem.filePath);
                        storageType = 1;
                    } else {
                        destContent.contentFilePath = storageLocator.internalPath(context, settings.enterpriseName) + "/" + FileUtils.getFileName(sourceItem.filePath);
                        storageType = 0;
                    }
                }
                destContent.contentQna = sourceCategory.customInfo;
                destContent.lmsPercent = String.valueOf(sourceItem.lmsPercent);
                destContent.lmsSection = sourceItem.lmsSection;
                // This value survives only when extraParams splits into more than five tokens; one
                // to five tokens overwrite it below.
                destContent.orderId = sourceItem.orderId;

                // Fields are matched by position, not by name. "bgoods_id=7&bgoods_cnt=2" gives
                // orderId "7" and goodsCount "2". More than five tokens sets none of these fields,
                // and an empty string gives orderId "".
                if(token.length == 1) {
                    destContent.orderId = substringAfter(token[0], "bgoods_id=");
                } else if(token.length == 2) {
                    destContent.orderId = substringAfter(token[0], "bgoods_id=");
                    destContent.goodsCount = substringAfter(token[1], "bgoods_cnt=");
                } else if(token.length == 3) {
                    destContent.orderId = substringAfter(token[0], "bgoods_id=");
                    destContent.goodsCount = substringAfter(token[1], "bgoods_cnt=");
                    destContent.classId = substringAfter(token[2], "class_id=");
                } else if(token.length == 4) {
                    destContent.orderId = substringAfter(token[0], "bgoods_id=");
                    destContent.goodsCount = substringAfter(token[1], "bgoods_cnt=");
                    destContent.classId = substringAfter(token[2], "class_id=");
                    destContent.courseId = substringAfter(token[3], "course_id=");
                } else if(token.length == 5) {
                    destContent.orderId = substringAfter(token[0], "bgoods_id=");
                    destContent.goodsCount = substringAfter(token[1], "bgoods_cnt=");
                    destContent.classId = substringAfter(token[2], "class_id=");
                    destContent.courseId = substringAfter(token[3], "course_id=");
                    destContent.ctsId = substringAfter(token[4], "cts_id=");
                }

                srcFile = sourceItem.filePath;
                destFile = destContent.contentFilePath;
                SyncLogger.saveEncryptedLog(context, settings.enterpriseCode, "SETTING", logTag + ":doConvert -srcFile", srcFile);
                SyncLogger.saveEncryptedLog(context, settings.enterpriseCode, "SETTING", logTag + ":doConvert -destFile", destFile);

                File sourceFile = new File(srcFile);
                // File.length returns 0 for a missing file, so a missing or empty source is
                // neither transferred nor inserted.
                long fileSize = sourceFile.length();
                if(fileSize > 0) {
                    // Check the storage capacity for the copied file.
                    if(storageType == 0) {
                        // Available space equal to the file size also fails. The exception stops
                        // the whole conversion, and categories and items already written stay in
                        // the target.
                        if(FileUtils.getInternalMemorySize(context, FileUtils.MemoryType.MEMORYTYPE_AVAILABLE) <= fileSize) {
                            throw new SyncException(context.getString(R.string.class_normal_initialize_fali_due_to_insufficient_memory));
                        }
                    } else if(storageType == 1) {
                        if(FileUtils.getExternalMemorySize(context, FileUtils.MemoryType.MEMORYTYPE_AVAILABLE) <= fileSize) {
                            throw new SyncException(context.getString(R.string.class_normal_initialize_fali_due_to_insufficient_memory));
                        }
                    }

                    // dbMode 0 copies then deletes the source; modes 1 and 2 move it.
                    if(dbMode == 0) {
                        FileUtils.copyFile(srcFile, destFile);
                        FileUtils.deleteFile(srcFile);
                    } else {
                        FileUtils.moveFile(srcFile, destFile);
                    }

                    SyncLogger.saveEncryptedLog(context, settings.enterpriseCode, "SETTING", logTag + ":doConvert -content", destContent.toString());
                    // The row is inserted only after the file transfer has returned.
                    targetDb.insertContent(destContent);
                }
            }
        }
    }
}

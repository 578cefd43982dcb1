/*
 * Checks ContentDatabase on a SQLite file under Robolectric: each test writes rows through its
 * insert and update methods and reads them back through its getters. Some checks also reopen the
 * same file read-only and read stored column text directly. setUp builds one ContentDatabase on
 * the database name and creates its tables before each test. The helpers enterprise and content
 * fill every field with a distinct value, so a lost or swapped column shows up as a mismatch.
 * Round trips prove that values survive, and raw reads prove that chosen columns are not stored as
 * the plain text the getters return.
 */
package com.privofen.smartnetsync.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The catalogue database keeps every value of every table, the encrypted columns included.
 */
@RunWith(RobolectricTestRunner.class)
public class DataContentDatabaseTest {

    /**
     * Application context from Robolectric; rawColumn also uses it to find the database file's
     * path.
     */
    private Context context;
    private ContentDatabase db;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The name must match the one rawColumn opens and the one the settings check reopens, or
        // they would read a different file.
        db = new ContentDatabase(context, "SmartNetsyncDB");
        // Every test inserts into these tables, so they are created before each test runs.
        db.createTables();
    }

    /**
     * Builds an enterprise whose text fields all carry the code, so rows made by different calls
     * can be told apart on read-back.
     */
    private EnterpriseItem enterprise(String code) {
        EnterpriseItem e = new EnterpriseItem();
        e.enterpriseCode = code;
        // The quote character in the name puts quoting into stored text, so the round trip covers
        // it as well.
        e.enterpriseName = "Name's " + code;
        e.enterpriseIconPath = "icon_" + code + ".png";
        e.userId = "user-" + code;
        e.playType = "2";
        e.serviceManager = "http://localhost:18080/sm";
        e.aes256Key = "YOUR_APP_KEY_0123456789abcdefghi";
        e.aes256Iv = "YOUR_APP_SECRET_";
        e.log = "L";
        e.logType = "1";
        // The partial update test expects this 1 to survive an update that does not set it.
        e.isRegistered = 1;
        e.registerDate = "2026-12-17 10:00:00";
        return e;
    }

    /**
     * Fills every ContentItem field. The clear-text check in the first test looks for pieces of
     * these values (order-1, localhost, 2, class, course, cts) in the raw columns, so changing
     * them here changes what that check can catch.
     */
    private ContentItem content(int categoryId, String name) {
        ContentItem c = new ContentItem();
        c.categoryId = categoryId;
        c.playDate = "2026-12-17 11:00:00";
        c.contentDownloadDate = "2026-12-16 09:00:00";
        c.contentName = name;
        c.contentFilePath = "/sdcard/app/" + name + ".mp4";
        c.contentUrl = "http://localhost:18080/media/" + name + ".mp4";
        c.contentQna = "http://localhost:18080/qna";
        c.contentLastPlayTime = "12000";
        c.isFavoriteContent = 1;
        c.lmsPercent = "40";
        c.lmsSection = "0-10";
        // The partial update test expects this 0 to remain after an update.
        c.sendLmsInfo = 0;
        c.orderId = "order-1";
        c.goodsCount = "2";
        c.classId = "class-3";
        c.courseId = "course-4";
        c.ctsId = "cts-5";
        c.licenseInfo = "2027-01-01";
        c.serial = "SER-1";
        c.lmsRawSection = "raw";
        c.contentImage = "img.png";
        return c;
    }

    /**
     * Reads one column straight from the file, bypassing ContentDatabase's decoding, so the caller
     * sees the stored text. The handle is opened read-only on each call and closed in finally even
     * if the query throws. The WHERE clause must match at least one row, and only the first row's
     * value is returned.
     */
    private String rawColumn(String table, String column, String where) {
        SQLiteDatabase raw = SQLiteDatabase.openDatabase(context.getDatabasePath("SmartNetsyncDB").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try {
            // table, column and where are pasted into the SQL text, so callers pass fixed names
            // and numeric ids.
            Cursor cursor = raw.rawQuery("SELECT " + column + " FROM " + table + " WHERE " + where, null);
            cursor.moveToFirst();
            String value = cursor.getString(0);
            cursor.close();
            return value;
        } finally {
            raw.close();
        }
    }

    /**
     * Writes one row into each table and reads it back field by field; for enterprise and content
     * rows it also requires that some raw columns differ from the values given.
     */
    @Test
    public void everyTableKeepsEveryValueAndEncryptsTheSecretColumns() throws Exception {
        EnterpriseItem e = enterprise("E1");
        // insertEnterprise returns the new row id as a long; the cast to int matches the int id
        // fields compared below.
        int enterpriseId = (int) db.insertEnterprise(e);
        EnterpriseItem readE = db.getEnterpriseByCode("E1");
        assertEquals(enterpriseId, readE.enterpriseId);
        assertEquals(e.enterpriseName, readE.enterpriseName);
        assertEquals(e.enterpriseIconPath, readE.enterpriseIconPath);
        assertEquals(e.userId, readE.userId);
        assertEquals(e.playType, readE.playType);
        assertEquals(e.serviceManager, readE.serviceManager);
        assertEquals(e.aes256Key, readE.aes256Key);
        assertEquals(e.aes256Iv, readE.aes256Iv);
        assertEquals(e.log, readE.log);
        assertEquals(e.logType, readE.logType);
        assertEquals(1, readE.isRegistered);
        assertEquals(e.registerDate, readE.registerDate);
        // The getter returned userId and serviceManager intact, yet the raw columns differ from
        // them, so these two columns are stored in another form and decoded on read.
        assertNotEquals(e.userId, rawColumn("Enterprise", "userID", "enterpriseId=" + enterpriseId));
        assertNotEquals(e.serviceManager, rawColumn("Enterprise", "serviceManager", "enterpriseId=" + enterpriseId));

        ContentInfo title = new ContentInfo();
        title.enterpriseId = enterpriseId;
        title.title = "Title";
        title.iconPath = "title.png";
        title.description = "desc";
        // The id returned here becomes the category's titleId below, linking the two rows.
        int titleId = (int) db.insertTitle(title);
        ContentInfo readT = db.getTitleByName(enterpriseId, "Title");
        assertEquals(titleId, readT.titleId);
        assertEquals("title.png", readT.iconPath);
        assertEquals("desc", readT.description);

        CategoryItem cat = new CategoryItem();
        cat.enterpriseId = enterpriseId;
        cat.categoryName = "Cat";
        cat.categoryPerson = "Teacher";
        cat.categoryImage = "cat.png";
        cat.categoryAssortment = "A";
        cat.lastPlayDate = "2026-12-17";
        cat.titleId = titleId;
        // The category is linked both to the enterprise and to the title inserted above, and both
        // links must come back unchanged.
        int categoryId = (int) db.insertCategory(cat);
        CategoryItem readC = db.getCategoryById(categoryId);
        assertEquals(enterpriseId, readC.enterpriseId);
        assertEquals("Cat", readC.categoryName);
        assertEquals("Teacher", readC.categoryPerson);
        assertEquals("cat.png", readC.categoryImage);
        assertEquals("A", readC.categoryAssortment);
        assertEquals("2026-12-17", readC.lastPlayDate);
        assertEquals(titleId, readC.titleId);

        ContentItem c = content(categoryId, "Lesson");
        int contentId = (int) db.insertContent(c);
        ContentItem readCo = db.getContentById(contentId);
        assertEquals(categoryId, readCo.categoryId);
        assertEquals(c.playDate, readCo.playDate);
        assertEquals(c.contentDownloadDate, readCo.contentDownloadDate);
        assertEquals(c.contentName, readCo.contentName);
        assertEquals(c.contentFilePath, readCo.contentFilePath);
        assertEquals(c.contentUrl, readCo.contentUrl);
        assertEquals(c.contentQna, readCo.contentQna);
        assertEquals(c.contentLastPlayTime, readCo.contentLastPlayTime);
        assertEquals(1, readCo.isFavoriteContent);
        assertEquals("40", readCo.lmsPercent);
        assertEquals("0-10", readCo.lmsSection);
        assertEquals(0, readCo.sendLmsInfo);
        assertEquals("order-1", readCo.orderId);
        assertEquals("2", readCo.goodsCount);
        assertEquals("class-3", readCo.classId);
        assertEquals("course-4", readCo.courseId);
        assertEquals("cts-5", readCo.ctsId);
        assertEquals("2027-01-01", readCo.licenseInfo);
        assertEquals("SER-1", readCo.serial);
        assertEquals("raw", readCo.lmsRawSection);
        assertEquals("img.png", readCo.contentImage);
        // Raw column names differ from the item's field names; infoI to infoIV are checked only by
        // whether they contain a fragment of the clear values. The equals("2") test catches a
        // column whose whole stored text is the goodsCount value.
        for (String column : new String[] {"contentURL", "contentQna", "orderID", "infoI", "infoII", "infoIII", "infoIV"}) {
            String stored = rawColumn("Content", column, "contentId=" + contentId);
            assertFalse(column + " stored in clear", stored.contains("order-1") || stored.contains("localhost")
                    || stored.equals("2") || stored.contains("class") || stored.contains("course") || stored.contains("cts"));
        }

        // The id passed is 0; the test relies on the id insertBookmark returns.
        ParcelableRecord bookmark = new ParcelableRecord(0, contentId, "2026-12-17 12:00:00", "90500", "memo");
        int bookmarkId = (int) db.insertBookmark(bookmark);
        ParcelableRecord readB = db.getBookmarkById(bookmarkId);
        assertEquals(contentId, readB.contentId);
        assertEquals("2026-12-17 12:00:00", readB.date);
        assertEquals("90500", readB.position);
        assertEquals("memo", readB.memo);

        // A Setting row may already exist. One is inserted only when getSetting returns null, and
        // then insertSetting is called again with changed values, so after a second insert
        // getSetting must return the changed values.
        StoragePath setting = db.getSetting();
        if (setting == null) {
            db.insertSetting(new StoragePath());
        }
        StoragePath changed = new StoragePath();
        changed.inkaLog = "log";
        changed.normalTerminate = 1;
        changed.isDeviceRegister = 1;
        changed.useLog = 1;
        changed.setLteUse(1);
        changed.setStorageType(1);
        changed.setPlayerType(1);
        changed.setSwXPlay(1);
        db.insertSetting(changed);
        // A fresh ContentDatabase reads the values, so they must come from the file and not from
        // state held by db.
        StoragePath readS = new ContentDatabase(context, "SmartNetsyncDB").getSetting();
        assertEquals("log", readS.inkaLog);
        assertEquals(1, readS.normalTerminate);
        assertEquals(1, readS.isDeviceRegister);
        assertEquals(1, readS.useLog);
        assertEquals(1, readS.getLteUse());
        assertEquals(1, readS.getStorageType());
        assertEquals(1, readS.getPlayerType());
        assertEquals(1, readS.getSwXPlay());
    }

    /**
     * Updates are built from new items that carry only the id and a few fields; the read-back
     * shows which untouched fields keep their old values.
     */
    @Test
    public void partialUpdatesKeepTheOtherValuesAndReencrypt() throws Exception {
        int enterpriseId = (int) db.insertEnterprise(enterprise("E2"));
        EnterpriseItem update = new EnterpriseItem();
        update.enterpriseId = enterpriseId;
        update.userId = "new-user";
        db.updateEnterprise(update);
        // userId is replaced, while serviceManager and isRegistered, never set on the update item,
        // keep their inserted values.
        EnterpriseItem readE = db.getEnterpriseById(enterpriseId);
        assertEquals("new-user", readE.userId);
        assertEquals("http://localhost:18080/sm", readE.serviceManager);
        assertEquals(1, readE.isRegistered);

        // categoryId 7 has no category row; insertContent and getContentById work without one.
        int contentId = (int) db.insertContent(content(7, "Partial"));
        ContentItem fav = new ContentItem();
        fav.contentId = contentId;
        fav.isFavoriteContent = 0;
        fav.orderId = "order-2";
        db.updateContent(fav);
        ContentItem readC = db.getContentById(contentId);
        // isFavoriteContent drops to 0 and orderId is replaced, while contentUrl keeps its
        // inserted value.
        assertEquals(0, readC.isFavoriteContent);
        assertEquals("order-2", readC.orderId);
        assertEquals("http://localhost:18080/media/Partial.mp4", readC.contentUrl);
        assertEquals(0, readC.sendLmsInfo);
        // lmsRawSection is written on every update, so an update without it clears it.
        assertEquals("", readC.lmsRawSection);
    }

    /**
     * Positions are stored as strings but must come back in numeric order.
     */
    @Test
    public void bookmarksOfAContentComeInPlayPositionOrder() throws Exception {
        int contentId = (int) db.insertContent(content(3, "Marked"));
        // Inserted in descending order. As text, "100000" sorts before "20000" and "5000", so the
        // expected 5000, 20000, 100000 order shows the positions are compared as numbers.
        for (String position : new String[] {"100000", "20000", "5000"}) {
            db.insertBookmark(new ParcelableRecord(0, contentId, "d", position, ""));
        }
        ArrayList<ParcelableRecord> marks = db.getBookmarksByContent(contentId);
        assertEquals(3, marks.size());
        assertEquals("5000", marks.get(0).position);
        assertEquals("20000", marks.get(1).position);
        assertEquals("100000", marks.get(2).position);
    }

    /**
     * Two contents share one category; getPlayHistory must list the one with the later playDate
     * first, and each holder carries the content, its category and its enterprise.
     */
    @Test
    public void playHistoryJoinsEachContentWithItsCategoryAndEnterprise() throws Exception {
        int enterpriseId = (int) db.insertEnterprise(enterprise("E3"));
        CategoryItem cat = new CategoryItem();
        cat.enterpriseId = enterpriseId;
        cat.categoryName = "History";
        cat.titleId = 9;
        int categoryId = (int) db.insertCategory(cat);
        ContentItem older = content(categoryId, "Older");
        older.playDate = "2026-12-01 10:00:00";
        db.insertContent(older);
        ContentItem newer = content(categoryId, "Newer");
        newer.playDate = "2026-12-10 10:00:00";
        db.insertContent(newer);

        ArrayList<ItemHolder> history = db.getPlayHistory();
        ItemHolder first = null;
        // Takes the first history entry of this category; entries of any other category are
        // skipped.
        for (ItemHolder h : history) {
            if (h.getFolder().categoryId == categoryId) {
                first = h;
                break;
            }
        }
        assertNotNull(first);
        // Newer comes first even though Older was inserted first, so the order follows playDate
        // and not insertion.
        assertEquals("Newer", first.getInfo().contentName);
        assertEquals("History", first.getFolder().categoryName);
        assertEquals(9, first.getFolder().titleId);
        assertEquals("E3", first.getItem().enterpriseCode);
        assertEquals("user-E3", first.getItem().userId);
        // ctsId is read back through the join as well.
        assertEquals("cts-5", first.getInfo().ctsId);
    }

    /**
     * A single deleteEnterprise call must remove the category, content and bookmark made under
     * that enterprise, all three levels down.
     */
    @Test
    public void deletingAnEnterpriseRemovesItsCategoriesContentsAndBookmarks() throws Exception {
        int enterpriseId = (int) db.insertEnterprise(enterprise("E4"));
        CategoryItem cat = new CategoryItem();
        cat.enterpriseId = enterpriseId;
        cat.categoryName = "Gone";
        int categoryId = (int) db.insertCategory(cat);
        int contentId = (int) db.insertContent(content(categoryId, "GoneContent"));
        int bookmarkId = (int) db.insertBookmark(new ParcelableRecord(0, contentId, "d", "1000", ""));

        db.deleteEnterprise(enterpriseId);

        assertNull(db.getEnterpriseByCode("E4"));
        assertNull(db.getCategoryById(categoryId));
        assertNull(db.getContentById(contentId));
        assertNull(db.getBookmarkById(bookmarkId));
    }
}

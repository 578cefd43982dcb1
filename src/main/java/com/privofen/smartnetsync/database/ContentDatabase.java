/*
 * Keeps the app's enterprises, titles, categories, contents, serials, bookmarks and a settings row
 * in SQLite, and turns rows into model objects and back. The constructor builds the helper and the
 * codec, initializes the codec with the context, then opens a write handle and a read handle.
 * Inserts go through writeDb.insert with ContentValues; updates and deletes are built as SQL text
 * and run through executeSql; reads go through query on readDb. Both query and executeSql reopen
 * their handle if it is null or closed. Row readers take columns by position, so each table's
 * column order has to match them. Some string fields are encrypted with the codec before they are
 * stored and decrypted as they are read back. Deletes cascade by hand: enterprise, then its
 * categories, then their contents, then their bookmarks.
 */
package com.privofen.smartnetsync.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.privofen.smartnetsync.core.SyncException;

import java.util.ArrayList;

/**
 * user data is stored by this class
 */
@SuppressLint("DefaultLocale")
public class ContentDatabase {
	/**
	 * Kept so the helper and the codec can be built from it in the constructor.
	 */
	private Context context;

	/**
	 * Supplies the read and write handles and closes them again in close().
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Read handle used only by query, which reopens it when it is null or closed.
	 */
	private SQLiteDatabase readDb;
	/**
	 * Write handle used by executeSql, which reopens it when needed, and by the insert methods,
	 * which call it directly and so need it to be open already.
	 */
	private SQLiteDatabase writeDb;
	/**
	 * Encrypts chosen columns on the way into the database and decrypts the same columns on the
	 * way out; the two sides have to stay paired column by column.
	 */
	private EncryptUtil codec;

	/**
	 * open the writable and readable databases
	 * 
	 * @param dbName
	 *            database name
	 * @throws SyncException
	 */
	public ContentDatabase(Context context, String dbName) throws SyncException {
		this.context = context;
		dbHelper = new DatabaseHelper(this.context, dbName);
		codec = new EncryptUtil();
		// The codec is initialized before any insert or read can call encrypt or decrypt.
		codec.init(context);
		// Both handles are opened here, so the insert methods, which do not reopen writeDb
		// themselves, can be used right after construction.
		openWritableDb();
		openReadableDb();
	}

	/**
	 * read setting from the current cursor row
	 * 
	 * @return StoragePath instance
	 */
	private StoragePath readSetting(Cursor cursor) {
		// Reads columns 0 to 8 by position. Column 0 goes to settingId, which insertSetting never
		// writes. For a stored setting to read back into the same fields, columns 1 to 8 must be
		// inkaLog, normalTerminate, isDeviceRegister, useLog, lte, downloadDirType, playerType and
		// swXPlay, in that order.
		StoragePath setting = new StoragePath();
		setting.settingId = cursor.getInt(0);
		setting.inkaLog = cursor.getString(1);
		setting.normalTerminate = cursor.getInt(2);
		setting.isDeviceRegister = cursor.getInt(3);
		setting.useLog = cursor.getInt(4);
		// Column 5 is the lte column and column 6 the downloadDirType column, which pass through
		// the setters rather than plain fields.
		setting.setLteUse(cursor.getInt(5));
		setting.setStorageType(cursor.getInt(6));
		setting.setPlayerType(cursor.getInt(7));
		setting.setSwXPlay(cursor.getInt(8));
		return setting;
	}

	/**
	 * read title from the current cursor row, starting at colIndex
	 * 
	 * @return ContentInfo instance
	 */
	private ContentInfo readTitle(Cursor cursor, int colIndex) {
		// colIndex is post-incremented, so the method reads five columns in a row starting at
		// colIndex; every caller passes 0, giving titleId from column 0 through description from
		// column 4.
		ContentInfo title = new ContentInfo();
		title.titleId = cursor.getInt(colIndex++);
		title.enterpriseId = cursor.getInt(colIndex++);
		title.title = cursor.getString(colIndex++);
		title.iconPath = cursor.getString(colIndex++);
		title.description = cursor.getString(colIndex++);
		return title;
	}

	/**
	 * read enterprise from the current cursor row
	 * 
	 * @return EnterpriseItem instance
	 */
	private EnterpriseItem readEnterprise(Cursor cursor) {

		// Reads a fixed span of 13 columns, 0 through 12, and always starts at column 0; in a join
		// the Enterprise table must therefore come first, as it does in getPlayHistory.
		EnterpriseItem enterprise = new EnterpriseItem();

		enterprise.enterpriseId = cursor.getInt(0);
		enterprise.enterpriseCode = cursor.getString(1);
		enterprise.enterpriseName = cursor.getString(2);
		enterprise.enterpriseIconPath = cursor.getString(3);
		enterprise.userId = cursor.getString(4);
		// userId (column 4) and serviceManager (column 6) are the two Enterprise columns encrypted
		// by insertEnterprise and updateEnterprise, so they are decrypted here; every other column
		// is returned as stored.
		enterprise.userId = codec.decrypt(enterprise.userId);
		enterprise.playType = cursor.getString(5);
		enterprise.serviceManager = cursor.getString(6);
		enterprise.serviceManager = codec.decrypt(enterprise.serviceManager);
		enterprise.aes256Key = cursor.getString(7);
		enterprise.aes256Iv = cursor.getString(8);
		enterprise.log = cursor.getString(9);
		enterprise.logType = cursor.getString(10);
		enterprise.isRegistered = cursor.getInt(11);
		enterprise.registerDate = cursor.getString(12);

		return enterprise;
	}

	/**
	 * return serial information
	 * 
	 * @return Serial instance
	 */
	private Serial readSerial(Cursor cursor, int colIndex) {
		// Reads six columns in a row from colIndex. serialId is not written by insertSerial, so
		// column 0 holds whatever id the table assigns to the row.
		Serial serial = new Serial();

		serial.serialId = cursor.getInt(colIndex++);
		serial.serialNumber = cursor.getString(colIndex++);
		serial.cid = cursor.getString(colIndex++);
		serial.productCode = cursor.getString(colIndex++);
		serial.productName = cursor.getString(colIndex++);
		serial.productIconPath = cursor.getString(colIndex++);

		return serial;
	}

	/**
	 * return bookmark information
	 * 
	 * @return ParcelableRecord instance
	 */
	private ParcelableRecord readBookmark(Cursor cursor) {
		// Reads fixed columns 0 through 4. Column 0 is the id that getBookmarkById and
		// deleteBookmark match as bookmarkId; columns 1 to 4 come from the values insertBookmark
		// writes.
		ParcelableRecord bookmarkItem = new ParcelableRecord();

		bookmarkItem.id = cursor.getInt(0);
		bookmarkItem.contentId = cursor.getInt(1);
		bookmarkItem.date = cursor.getString(2);
		bookmarkItem.position = cursor.getString(3);
		bookmarkItem.memo = cursor.getString(4);

		return bookmarkItem;
	}

	/**
	 * return category information
	 * 
	 * @return CategoryItem instance
	 */
	private CategoryItem readCategory(Cursor cursor, int colIndex) {
		// Reads eight columns in a row from colIndex. With colIndex 13, as in getPlayHistory,
		// categoryId comes from column 13 and titleId from column 20 (13 + 7).
		CategoryItem category = new CategoryItem();

		category.categoryId = cursor.getInt(colIndex++);
		category.enterpriseId = cursor.getInt(colIndex++);
		category.categoryName = cursor.getString(colIndex++);
		category.categoryPerson = cursor.getString(colIndex++);
		category.categoryImage = cursor.getString(colIndex++);
		category.categoryAssortment = cursor.getString(colIndex++);
		category.lastPlayDate = cursor.getString(colIndex++);
		category.titleId = cursor.getInt(colIndex++);

		return category;
	}

	/**
	 * return content information
	 * 
	 * @return ContentItem instance
	 */
	private ContentItem readContent(Cursor cursor, int colIndex) {
		// Reads 22 columns in a row from colIndex. With colIndex 21, as in getPlayHistory,
		// contentId comes from column 21 and contentImage from column 42 (21 + 21).
		ContentItem content = new ContentItem();

		content.contentId = cursor.getInt(colIndex++);
		content.categoryId = cursor.getInt(colIndex++);
		content.playDate = cursor.getString(colIndex++);
		content.contentDownloadDate = cursor.getString(colIndex++);
		content.contentName = cursor.getString(colIndex++);
		content.contentFilePath = cursor.getString(colIndex++);
		content.contentUrl = cursor.getString(colIndex++);
		// contentUrl, contentQna, orderId, goodsCount, classId, courseId and ctsId are the seven
		// fields insertContent and updateContent encrypt, stored in contentURL, contentQna,
		// orderID and infoI to infoIV; each is decrypted right after it is read.
		content.contentUrl = codec.decrypt(content.contentUrl);
		content.contentQna = cursor.getString(colIndex++);
		content.contentQna = codec.decrypt(content.contentQna);
		content.contentLastPlayTime = cursor.getString(colIndex++);
		content.isFavoriteContent = cursor.getInt(colIndex++);
		content.lmsPercent = cursor.getString(colIndex++);
		content.lmsSection = cursor.getString(colIndex++);
		content.sendLmsInfo = cursor.getInt(colIndex++);
		content.orderId = cursor.getString(colIndex++);
		// orderId and the four following fields share the same encrypt-on-write, decrypt-on-read
		// pairing; a new encrypted column needs both sides.
		content.orderId = codec.decrypt(content.orderId);
		content.goodsCount = cursor.getString(colIndex++);
		content.goodsCount = codec.decrypt(content.goodsCount);
		content.classId = cursor.getString(colIndex++);
		content.classId = codec.decrypt(content.classId);
		content.courseId = cursor.getString(colIndex++);
		content.courseId = codec.decrypt(content.courseId);
		content.ctsId = cursor.getString(colIndex++);
		content.ctsId = codec.decrypt(content.ctsId);
		content.licenseInfo = cursor.getString(colIndex++);
		content.serial = cursor.getString(colIndex++);
		content.lmsRawSection = cursor.getString(colIndex++);
		content.contentImage = cursor.getString(colIndex++);

		return content;
	}

	/**
	 * append separator at the end of clause
	 * 
	 * @return clause followed by a comma if it is not empty
	 */
	private String appendSeparator(String clause) {
		// Adds a comma only after a non-empty list, so the first assignment has no leading comma:
		// "" stays "", while " playDate='x'" becomes " playDate='x',".
		if (clause.length() > 0) {
			clause += ",";
		}
		return clause;
	}

	/**
	 * double single quotes so the value can be placed inside an SQL string
	 * literal
	 */
	private String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
		// it''s. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * run a query on the readable database
	 * 
	 * @return Cursor instance
	 */
	private Cursor query(String sql) {
		// Reopens the read handle if close() or anything else has left it null or closed. No bind
		// arguments are passed, so every value must already be formatted into sql.
		if (readDb == null || !readDb.isOpen()) {
			openReadableDb();
		}
		return readDb.rawQuery(sql, null);
	}

	/**
	 * open writable database
	 */
	private void openWritableDb() {
		writeDb = dbHelper.getWritableDatabase();
	}

	/**
	 * open readable database
	 */
	private void openReadableDb() {
		readDb = dbHelper.getReadableDatabase();
	}

	/**
	 * execute sql
	 * 
	 * @throws SyncException
	 */
	private void executeSql(String sql) throws SyncException {
		// Same lazy reopen as query, for the write handle.
		if (writeDb == null || !writeDb.isOpen()) {
			openWritableDb();
		}
		try {
			writeDb.execSQL(sql);
		} catch (SQLException e) {
			// Wraps the platform SQLException so callers only deal with SyncException.
			throw new SyncException(e);
		}
	}

	/**
	 * store bookmark information in database
	 * 
	 * @return row id
	 */
	public long insertBookmark(ParcelableRecord item) {
		// contentId goes to contentId, date to bookmarkDate, position to bookmarkLocation and
		// memo to bookmarkMemo. getBookmarksByContent matches on contentId, so contentId
		// must hold the owning content's id.
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("contentId", item.contentId);
		newEnterprise.put("bookmarkDate", item.date);
		newEnterprise.put("bookmarkLocation", item.position);
		newEnterprise.put("bookmarkMemo", item.memo);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, instead of
		// throwing.
		return writeDb.insert("Bookmark", null, newEnterprise);
	}

	/**
	 * store category information in database
	 * 
	 * @return row id
	 */
	public long insertCategory(CategoryItem item) {
		// categoryId is not put, so the table supplies it; getCategoryByName later finds the row
		// by enterpriseId and categoryName.
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("enterpriseId", item.enterpriseId);
		newEnterprise.put("categoryName", item.categoryName);
		newEnterprise.put("categoryPerson", item.categoryPerson);
		newEnterprise.put("categoryImage", item.categoryImage);
		newEnterprise.put("categoryAssortment", item.categoryAssortment);
		newEnterprise.put("lastPlayDate", item.lastPlayDate);
		newEnterprise.put("titleId", item.titleId);
		return writeDb.insert("Category", null, newEnterprise);
	}

	/**
	 * store content information in database
	 * 
	 * @return row id
	 * @throws SyncException
	 */
	public long insertContent(ContentItem item) throws SyncException {
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("categoryId", item.categoryId);
		newEnterprise.put("playDate", item.playDate);
		newEnterprise.put("contentDownloadDate", item.contentDownloadDate);
		newEnterprise.put("contentName", item.contentName);
		newEnterprise.put("contentFilePath", item.contentFilePath);
		// contentURL and contentQna are stored encrypted; readContent decrypts them in the same
		// order.
		newEnterprise.put("contentURL", codec.encrypt(item.contentUrl));
		newEnterprise.put("contentQna", codec.encrypt(item.contentQna));
		newEnterprise.put("contentLastPlayTime", item.contentLastPlayTime);
		// -1 is turned into 0 before storage and written back into item, so the caller's object
		// matches the stored row after the call.
		if (item.isFavoriteContent == -1) {
			item.isFavoriteContent = 0;
		}
		newEnterprise.put("isFavoriteContent",
				item.isFavoriteContent);
		newEnterprise.put("lmsPercent", item.lmsPercent);
		newEnterprise.put("lmsSection", item.lmsSection);
		// Here -1 becomes 1, not 0. getSendLmsContents only selects sendLMSInfo = 0, so a content
		// inserted with -1 is left out of that list until updateContent sets it to 0.
		if (item.sendLmsInfo == -1) {
			item.sendLmsInfo = 1;
		}
		newEnterprise.put("sendLMSInfo",
				item.sendLmsInfo);
		// orderID and infoI to infoIV hold orderId, goodsCount, classId, courseId and ctsId, all
		// encrypted; readContent reads them back in this order.
		newEnterprise.put("orderID", codec.encrypt(item.orderId));
		newEnterprise.put("infoI", codec.encrypt(item.goodsCount));
		newEnterprise.put("infoII", codec.encrypt(item.classId));
		newEnterprise.put("infoIII", codec.encrypt(item.courseId));
		newEnterprise.put("infoIV", codec.encrypt(item.ctsId));
		newEnterprise.put("licenseInfo", item.licenseInfo);
		newEnterprise.put("serial", item.serial);
		newEnterprise.put("lmsRawSection", item.lmsRawSection);
		newEnterprise.put("contentImage", item.contentImage);

		return writeDb.insert("Content", null, newEnterprise);
	}

	/**
	 * store enterprise information in database
	 * 
	 * @return row id
	 * @throws SyncException
	 */
	public long insertEnterprise(EnterpriseItem item) throws SyncException {
		// enterpriseId is not put, so the table supplies it; the returned row id is what
		// getEnterpriseById and updateEnterprise later look up.
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("enterpriseCode", item.enterpriseCode);
		newEnterprise.put("enterpriseName", item.enterpriseName);
		newEnterprise.put("enterpriseIconPath", item.enterpriseIconPath);
		// userID and serviceManager are the only Enterprise columns passed through the codec;
		// readEnterprise decrypts exactly these two.
		newEnterprise.put("userID", codec.encrypt(item.userId));
		newEnterprise.put("playType", item.playType);
		newEnterprise.put("serviceManager", codec.encrypt(item.serviceManager));
		newEnterprise.put("aes256Key", item.aes256Key);
		newEnterprise.put("aes256Iv", item.aes256Iv);
		newEnterprise.put("log", item.log);
		newEnterprise.put("logType", item.logType);
		newEnterprise.put("isRegistered", item.isRegistered);
		newEnterprise.put("registerDate", item.registerDate);
		return writeDb.insert("Enterprise", null, newEnterprise);
	}

	/**
	 * store serial information in database
	 * 
	 * @return row id
	 */
	public long insertSerial(Serial item) {
		// serialId is not put, so the table supplies it; getSerialById matches on it later.
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("serialNumber", item.serialNumber);
		newEnterprise.put("cid", item.cid);
		newEnterprise.put("productCode", item.productCode);
		newEnterprise.put("productName", item.productName);
		newEnterprise.put("productIconPath", item.productIconPath);
		return writeDb.insert("Serial", null, newEnterprise);
	}

	/**
	 * store setting in database, or update it if a setting already exists
	 * 
	 * @return row id, or 0 when the existing setting was updated
	 * @throws SyncException
	 */
	public long insertSetting(StoragePath setting) throws SyncException {
		// Only one Setting row is kept. If getSetting finds one, the call turns into updateSetting
		// and returns 0, and fields left at -1 or an empty inkaLog keep their stored values. On a
		// first insert each -1 is stored as 0 and written back into setting.
		long result = 0;
		// getSetting returns the last row by settingId, or null when the table is empty, which
		// decides between update and insert.
		StoragePath old_setting = getSetting();
		if (old_setting != null) {
			// updateSetting always targets settingId 1.
			updateSetting(setting);
		} else {
			ContentValues newSetting = new ContentValues();
			// Each field is stored in the column of the same name, except lteUse in lte and
			// storageType in downloadDirType. updateSetting uses the same mapping.
			newSetting.put("inkaLog", setting.inkaLog);
			if (setting.normalTerminate == -1) {
				setting.normalTerminate = 0;
			}
			newSetting.put("normalTerminate",
					setting.normalTerminate);
			if (setting.isDeviceRegister == -1) {
				setting.isDeviceRegister = 0;
			}
			newSetting.put("isDeviceRegister",
					setting.isDeviceRegister);
			if (setting.useLog == -1) {
				setting.useLog = 0;
			}
			newSetting.put("useLog", setting.useLog);
			if (setting.getLteUse() == -1) {
				setting.setLteUse(0);
			}
			newSetting.put("lte",
					setting.getLteUse());
			if (setting.getStorageType() == -1) {
				setting.setStorageType(0);
			}
			newSetting.put("downloadDirType",
					setting.getStorageType());
			if (setting.getPlayerType() == -1) {
				setting.setPlayerType(0);
			}
			newSetting.put("playerType",
					setting.getPlayerType());
			if (setting.getSwXPlay() == -1) {
				setting.setSwXPlay(0);
			}
			newSetting.put("swXPlay",
					setting.getSwXPlay());
			result = writeDb.insert("Setting", null, newSetting);
		}
		return result;
	}

	/**
	 * store title information in database
	 * 
	 * @return row id
	 */
	public long insertTitle(ContentInfo item) {
		// enterpriseId is stored as enterpriseId, title as titleName, iconPath as titleIconPath and
		// description as titleDescription. getTitleByName finds the row by enterpriseId and
		// titleName.
		ContentValues newEnterprise = new ContentValues();
		newEnterprise.put("enterpriseId", item.enterpriseId);
		newEnterprise.put("titleName", item.title);
		newEnterprise.put("titleIconPath", item.iconPath);
		newEnterprise.put("titleDescription", item.description);
		return writeDb.insert("Title", null, newEnterprise);
	}

	/**
	 * return the enterprise with the given id
	 * 
	 * @return EnterpriseItem, or null if none
	 */
	public EnterpriseItem getEnterpriseById(int id) throws SyncException {
		// The int id is concatenated directly into the SQL, so no escaping is needed here.
		String whereClause = "enterpriseId=" + id;
		String sql = String.format("SELECT * FROM 'Enterprise' %s ORDER BY enterpriseId;",
				"WHERE " + whereClause);

		EnterpriseItem result = null;

		Cursor cursor = query(sql);

		if (cursor != null) {
			// Each row overwrites result, so when several rows match, the last one in ORDER BY
			// wins; with no rows, result stays null.
			if (cursor.moveToFirst()) {
				do {
					result = readEnterprise(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the enterprise with enterpriseCode parameter
	 * 
	 * @return EnterpriseItem
	 */
	public EnterpriseItem getEnterpriseByCode(String code) throws SyncException {
		// ORDER BY and LIMIT are placed inside the where string. limit 0, 1 keeps only the first
		// row, so if enterprises with ids 3 and 7 share a code, the one with id 3 is returned.
		String whereClause = ("enterpriseCode='"
				+ escapeSql(code) + "' order by enterpriseId limit 0, 1;");
		String sql = String.format("SELECT * FROM 'Enterprise' %s",
				"WHERE " + whereClause);

		EnterpriseItem result = null;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readEnterprise(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the title with the given name in the enterprise
	 * 
	 * @return ContentInfo
	 * @throws SyncException
	 *             if more than one title matches
	 */
	public ContentInfo getTitleByName(int enterpriseId, String titleName)
			throws SyncException {
		String whereClause = "enterpriseId = "
				+ enterpriseId + " AND titleName='"
				+ escapeSql(titleName) + "'";
		String sql = String.format("SELECT * FROM 'Title' %s ORDER BY titleName;",
				"WHERE " + whereClause);

		ContentInfo result = null;
		int count = 0;

		Cursor cursor = query(sql);

		// A name that matches more than one title is reported as an error, after the cursor is
		// closed; no match returns null.
		if (cursor.getCount() > 1) {
			cursor.close();
			throw new SyncException("TOO MANY CURSOR OF TITLE");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// count is used only as the start column and stays 0.
					result = readTitle(cursor, count);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * create tables in writable database
	 * 
	 * @throws SyncException
	 */
	public void createTables() throws SyncException {
		// Creation is handed to the helper's onCreate with the current write handle; if writeDb
		// was never opened, a SyncException is thrown instead.
		if (writeDb != null) {
			dbHelper.onCreate(writeDb);
			return;
		}
		throw new SyncException("Writable database is not exist");
	}

	/**
	 * return the category with the given name in the enterprise
	 * 
	 * @return CategoryItem instance
	 * @throws SyncException
	 *             if more than one category matches
	 */
	public CategoryItem getCategoryByName(int enterpriseId, String categoryName)
			throws SyncException {
		String whereClause = ("enterpriseId = "
				+ enterpriseId + " AND categoryName='"
				+ escapeSql(categoryName) + "'");
		String sql = String.format("SELECT * FROM 'Category' %s ORDER BY categoryName;",
				"WHERE " + whereClause);

		CategoryItem result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		// Two categories with the same name in one enterprise make this throw; a missing one
		// returns null.
		if (cursor.getCount() > 1) {
			cursor.close();
			throw new SyncException("TOO MANY CURSOR OF CATEGORY");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readCategory(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the enterprise with the given name
	 * 
	 * @return EnterpriseItem instance
	 */
	public EnterpriseItem getEnterpriseByName(String name) throws SyncException {
		// Same first-row rule as getEnterpriseByCode: among enterprises with this name, the lowest
		// enterpriseId is returned.
		String whereClause = ("enterpriseName='"
				+ escapeSql(name) + "' order by enterpriseId"
				+ " limit 0, 1;");
		String sql = String.format("SELECT * FROM 'Enterprise' %s",
				"WHERE " + whereClause);

		EnterpriseItem result = null;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readEnterprise(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return title information which checks titleId
	 * 
	 * @return ContentInfo instance
	 */
	public ContentInfo getTitleById(int id) {
		// titleId is the primary lookup, so at most the last matching row is returned, or null
		// when none match.
		String whereClause = "titleId =" + id;
		String sql = String.format("SELECT * FROM 'Title' %s ORDER BY titleName;",
				"WHERE " + whereClause);

		ContentInfo result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readTitle(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * close both writable and readable databases
	 */
	public void close() {
		// Both handles are handed back to the helper. query and executeSql can reopen them later,
		// but the insert methods call writeDb as it stands.
		if (readDb != null) {
			dbHelper.closeDatabase(readDb);
		}
		if (writeDb != null) {
			dbHelper.closeDatabase(writeDb);
		}
	}

	/**
	 * update the content in database
	 * 
	 * @throws SyncException
	 */
	public void updateContent(ContentItem item) throws SyncException {
		// valueClause holds the SET list built so far and writeClause the list plus the next
		// assignment. A string field is included only when non-empty, so each must be non-null
		// because its length is read; an int field is included unless it is -1. With only
		// contentName "A" and isFavoriteContent 1 set, the list becomes " contentName='A',
		// isFavoriteContent=1" before lmsRawSection is added.
		String valueClause = "";
		String writeClause = "";
		if (item.playDate.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" playDate='" + escapeSql(item.playDate) + "'");
			valueClause = writeClause;
		}
		if (item.contentDownloadDate.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentDownloadDate"
					+ "='" + escapeSql(item.contentDownloadDate) + "'");
			valueClause = writeClause;
		}
		if (item.contentName.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentName='"
					+ escapeSql(item.contentName) + "'");
			valueClause = writeClause;
		}
		if (item.contentFilePath.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentFilePath='"
					+ escapeSql(item.contentFilePath) + "'");
			valueClause = writeClause;
		}
		if (item.contentUrl.length() != 0) {
			writeClause = appendSeparator(valueClause);
			// The encrypted value is escaped like any plain value before it is quoted.
			writeClause += (" contentURL='"
					+ escapeSql(codec.encrypt(item.contentUrl)) + "'");
			valueClause = writeClause;
		}
		if (item.contentQna.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentQna='"
					+ escapeSql(codec.encrypt(item.contentQna)) + "'");
			valueClause = writeClause;
		}
		if (item.contentLastPlayTime.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentLastPlayTime='" + escapeSql(item.contentLastPlayTime) + "'");
			valueClause = writeClause;
		}
		// -1 means "keep the stored value"; 0 and 1 are written.
		if (item.isFavoriteContent != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" isFavoriteContent=" + item.isFavoriteContent);
			valueClause = writeClause;
		}
		if (item.lmsPercent.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" lmsPercent='"
					+ escapeSql(item.lmsPercent) + "'");
			valueClause = writeClause;
		}
		if (item.lmsSection.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" lmsSection='"
					+ escapeSql(item.lmsSection) + "'");
			valueClause = writeClause;
		}
		// Same -1 rule as isFavoriteContent, so sending 0 here puts the content back on
		// getSendLmsContents.
		if (item.sendLmsInfo != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" sendLMSInfo=" + item.sendLmsInfo);
			valueClause = writeClause;
		}
		if (item.orderId.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" orderID='"
					+ escapeSql(codec.encrypt(item.orderId)) + "'");
			valueClause = writeClause;
		}
		if (item.goodsCount.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" infoI='"
					+ escapeSql(codec.encrypt(item.goodsCount)) + "'");
			valueClause = writeClause;
		}
		if (item.classId.length() != 0) {writeClause = appendSeparator(valueClause);
			writeClause += (" infoII='"
					+ escapeSql(codec.encrypt(item.classId)) + "'");
			valueClause = writeClause;
		}
		if (item.courseId.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" infoIII='"
					+ escapeSql(codec.encrypt(item.courseId)) + "'");
			valueClause = writeClause;
		}
		if (item.ctsId.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" infoIV='"
					+ escapeSql(codec.encrypt(item.ctsId)) + "'");
			valueClause = writeClause;
		}
		if (item.licenseInfo.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" licenseInfo"
					+ "='" + escapeSql(item.licenseInfo) + "'");
			valueClause = writeClause;
		}
		if (item.serial.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" serial='"
					+ escapeSql(item.serial) + "'");
			valueClause = writeClause;
		}
		// lmsRawSection is added with no emptiness check, so the SET list is never empty and an
		// empty lmsRawSection replaces the stored one with ''.
		writeClause = appendSeparator(valueClause);
		writeClause += (" lmsRawSection='" + escapeSql(item.lmsRawSection) + "'");
		valueClause = writeClause;
		if (item.contentImage.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" contentImage='"
					+ escapeSql(item.contentImage) + "'");
			valueClause = writeClause;
		}
		// The row is chosen by contentId; if no row has that id, the UPDATE changes nothing and no
		// error is raised.
		String sql = String.format("UPDATE 'Content' SET %s WHERE contentId=%d;",
				writeClause, item.contentId);
		executeSql(sql);
	}

	/**
	 * update the enterprise in database
	 * 
	 * @throws SyncException
	 */
	public void updateEnterprise(EnterpriseItem item) throws SyncException {
		// Same clause-building scheme as updateContent. If every string is empty and isRegistered
		// is -1, the SET list is empty, the statement fails and executeSql throws SyncException.
		String valueClause = "";
		String writeClause = "";
		if (item.enterpriseCode.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" enterpriseCode='"
					+ escapeSql(item.enterpriseCode) + "'");
			valueClause = writeClause;
		}
		if (item.enterpriseName.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" enterpriseName='"
					+ escapeSql(item.enterpriseName) + "'");
			valueClause = writeClause;
		}
		if (item.enterpriseIconPath.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" enterpriseIconPath"
					+ "='" + escapeSql(item.enterpriseIconPath) + "'");
			valueClause = writeClause;
		}
		if (item.userId.length() != 0) {
			writeClause = appendSeparator(valueClause);
			// userID and serviceManager are encrypted here too, matching insertEnterprise, so
			// readEnterprise can decrypt them.
			writeClause += (" userID='" + escapeSql(codec.encrypt(item.userId)) + "'");
			valueClause = writeClause;
		}
		if (item.playType.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" playType='"
					+ escapeSql(item.playType) + "'");
			valueClause = writeClause;
		}
		if (item.serviceManager.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" serviceManager='"
					+ escapeSql(codec.encrypt(item.serviceManager)) + "'");
			valueClause = writeClause;
		}
		if (item.aes256Key.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" aes256Key='"
					+ escapeSql(item.aes256Key) + "'");
			valueClause = writeClause;
		}
		if (item.aes256Iv.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" aes256Iv='"
					+ escapeSql(item.aes256Iv) + "'");
			valueClause = writeClause;
		}
		if (item.log.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" log='" + escapeSql(item.log) + "'");
			valueClause = writeClause;
		}
		if (item.logType.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" logType='"
					+ escapeSql(item.logType) + "'");
			valueClause = writeClause;
		}
		// -1 leaves isRegistered as stored; any other value is written.
		if (item.isRegistered != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" isRegistered="
					+ item.isRegistered);
			valueClause = writeClause;
		}
		if (item.registerDate.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" registerDate='"
					+ escapeSql(item.registerDate) + "'");
			valueClause = writeClause;
		}
		// The row is chosen by enterpriseId; an unknown id updates nothing.
		String sql = String.format("UPDATE 'Enterprise' SET %s WHERE enterpriseId=%d;",
				writeClause, item.enterpriseId);
		executeSql(sql);
	}

	/**
	 * update the setting in database
	 * 
	 * @throws SyncException
	 */
	public void updateSetting(StoragePath setting) throws SyncException {
		// An empty inkaLog and -1 numbers mean "keep the stored value"; inkaLog must be non-null
		// because its length is read. If every field is skipped, the SET list is empty, the
		// statement fails and a SyncException is thrown.
		String valueClause = "";
		String writeClause = "";

		if (setting.inkaLog.length() != 0) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" inkaLog='"
					+ escapeSql(setting.inkaLog) + "'");
			valueClause = writeClause;
		}
		if (setting.normalTerminate != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" normalTerminate"
					+ "=" + setting.normalTerminate);
			valueClause = writeClause;
		}
		if (setting.isDeviceRegister != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" isDeviceRegister"
					+ "=" + setting.isDeviceRegister);
			valueClause = writeClause;
		}
		if (setting.useLog != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" useLog="
					+ setting.useLog);
			valueClause = writeClause;
		}
		if (setting.getLteUse() != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" lte="
					+ setting.getLteUse());
			valueClause = writeClause;
		}
		if (setting.getStorageType() != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" downloadDirType"
					+ "=" + setting.getStorageType());
			valueClause = writeClause;
		}
		if (setting.getPlayerType() != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" playerType="
					+ setting.getPlayerType());
			valueClause = writeClause;
		}
		if (setting.getSwXPlay() != -1) {
			writeClause = appendSeparator(valueClause);
			writeClause += (" swXPlay="
					+ setting.getSwXPlay());
			valueClause = writeClause;
		}

		// there is only one setting row
		String sql = String.format("UPDATE 'Setting' SET %s WHERE settingId=%d;",
				writeClause, 1);
		executeSql(sql);
	}

	/**
	 * return the content with the given name in the category
	 * 
	 * @return ContentItem instance
	 * @throws SyncException
	 *             if more than one content matches
	 */
	public ContentItem getContentByName(int categoryId, String contentName)
			throws SyncException {
		String whereClause = ("categoryId="
				+ categoryId + " AND contentName"
				+ "='" + escapeSql(contentName) + "'");
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ContentItem result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		// More than one content with this name in the category is reported as an error; none gives
		// null.
		if (cursor.getCount() > 1) {
			cursor.close();
			throw new SyncException("TOO MANY CURSOR OF CONTENT");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readContent(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if serial information exists
	 * 
	 * @return Serial instance
	 */
	public Serial getSerialById(int id) {
		// Looks up by serialId; returns null when no row has that id.
		String whereClause = "serialId =" + id;
		String sql = String.format("SELECT * FROM 'Serial' %s ORDER BY serialId;",
				"WHERE " + whereClause);

		Serial result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readSerial(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if serialNumber exists
	 * 
	 * @return Serial instance
	 * @throws SyncException
	 *             if more than one serial matches
	 */
	public Serial getSerialByNumber(String number) throws SyncException {
		String whereClause = "serialNumber='" + escapeSql(number)
				+ "'";
		String sql = String.format("SELECT * FROM 'Serial' %s ORDER BY serialId;",
				"WHERE " + whereClause);

		Serial result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		// A serial number stored twice makes this throw after the cursor is closed; no match gives
		// null.
		if (cursor.getCount() > 1) {
			cursor.close();
			throw new SyncException("TOO MANY CURSOR OF Serial");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readSerial(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if setting exists
	 * 
	 * @return StoragePath instance
	 */
	public StoragePath getSetting() {
		// No WHERE clause: every row is read and the last by settingId is kept, or null when the
		// table is empty.
		String sql = "SELECT * FROM 'Setting' ORDER BY settingId;";

		StoragePath result = null;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readSetting(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if category exists
	 * 
	 * @return CategoryItem instance
	 */
	public CategoryItem getCategoryById(int id) {
		// categoryId lookup; the last matching row is returned, or null.
		String whereClause = "categoryId =" + id;
		String sql = String.format("SELECT * FROM 'Category' %s ORDER BY categoryName;",
				"WHERE " + whereClause);

		CategoryItem result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readCategory(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if Cid exists
	 * 
	 * @return Serial instance
	 * @throws SyncException
	 *             if more than one serial matches
	 */
	public Serial getSerialByCid(String cid) throws SyncException {
		String whereClause = "cid='" + escapeSql(cid) + "'";
		String sql = String.format("SELECT * FROM 'Serial' %s ORDER BY serialId;",
				"WHERE " + whereClause);

		Serial result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		// Same rule as getSerialByNumber, but keyed on cid.
		if (cursor.getCount() > 1) {
			cursor.close();
			throw new SyncException("TOO MANY CURSOR OF Serial");
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readSerial(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return enterprise information list
	 * 
	 * @return ArrayList of EnterpriseItem
	 */
	public ArrayList<EnterpriseItem> getAllEnterprises() throws SyncException {
		// Formatting with "" leaves no WHERE clause, so every enterprise is returned; an empty
		// table gives an empty list, never null.
		String sql = String.format("SELECT * FROM 'Enterprise' %s ORDER BY enterpriseId;",
				"");

		ArrayList<EnterpriseItem> result = new ArrayList<EnterpriseItem>();

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readEnterprise(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return contentitem information which checks contentFilePath
	 * 
	 * @return ContentItem instance
	 */
	public ContentItem getContentByFilePath(String filePath) throws SyncException {
		// No duplicate check here: if several contents share the path, the last one by contentName
		// is returned.
		String whereClause = "contentFilePath='"
				+ escapeSql(filePath) + "'";
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ContentItem result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readContent(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return contentitem information which checks isFavoriteContent
	 * 
	 * @return ArrayList<ContentItem> instance
	 */
	public ArrayList<ContentItem> getFavoriteContents() throws SyncException {
		// Only rows with isFavoriteContent exactly 1 are returned, sorted by contentName; none
		// gives an empty list.
		String whereClause = "isFavoriteContent = 1";
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ArrayList<ContentItem> result = new ArrayList<ContentItem>();
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readContent(cursor, colIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the categories of the enterprise
	 * 
	 * @return ArrayList<CategoryItem>
	 */
	public ArrayList<CategoryItem> getCategoriesByEnterprise(int enterpriseId) {
		// All categories of the enterprise sorted by name; deleteCategoriesByEnterprise uses this
		// list to reach their contents.
		String whereClause = "enterpriseId ="
				+ enterpriseId;
		String sql = String.format("SELECT * FROM 'Category' %s ORDER BY categoryName;",
				"WHERE " + whereClause);

		ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readCategory(cursor, 0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the played contents with their enterprise and category, most
	 * recently played first, at most 100
	 * 
	 * @return ArrayList of ItemHolder
	 */
	public ArrayList<ItemHolder> getPlayHistory() throws SyncException {
		ArrayList<ItemHolder> history = new ArrayList<ItemHolder>();

		// The three tables are joined in the WHERE clause, and the column order of SELECT *
		// follows the table order, which the reader offsets depend on. Rows with an empty
		// playDate, or a NULL one, fail the != '' test and are left out. playDate is compared as
		// text for the descending order, and limit 100 caps the list.
		String sql = "SELECT * FROM 'Enterprise', 'Category', 'Content' WHERE 'Enterprise'.enterpriseId = 'Category'.enterpriseId"
				+ " AND 'Category'.categoryId = 'Content'.categoryId AND 'Content'.playDate != ''"
				+ " ORDER BY 'Content'.playDate DESC limit 100";

		Cursor cursor = query(sql);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					ItemHolder historyItem = new ItemHolder();
					// Enterprise has 13 columns and Category 8, so Category starts at 13 and Content at 21
					historyItem.setItem(readEnterprise(cursor));
					historyItem.setFolder(readCategory(cursor, 13));
					historyItem.setInfo(readContent(cursor, 21));
					history.add(historyItem);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return history;
	}

	/**
	 * return favorite contentitems of the category
	 * 
	 * @return ArrayList of ContentItem
	 */
	public ArrayList<ContentItem> getFavoriteContentsByCategory(int categoryId) throws SyncException {
		String whereClause = ("categoryId="
				+ categoryId + " AND isFavoriteContent = 1");
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ArrayList<ContentItem> result = new ArrayList<ContentItem>();
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readContent(cursor, colIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return contentitems of the enterprise whose LMS info has not been sent
	 * 
	 * @return ArrayList of ContentItem
	 */
	public ArrayList<ContentItem> getSendLmsContents(int enterpriseId) throws SyncException {

		// SELECT * puts the Content columns first, so readContent from column 0 reads them and the
		// Category columns that follow are ignored. Only sendLMSInfo = 0 rows are returned.
		String sql = String
				.format("SELECT * FROM 'Content'"
						+ ", 'Category' WHERE 'Category'.categoryId = 'Content'.categoryId AND 'Category'.enterpriseId = %d AND 'Content'.sendLMSInfo = 0",
						enterpriseId);

		ArrayList<ContentItem> result = new ArrayList<ContentItem>();
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readContent(cursor, colIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return CategoryItems of the enterprise that contain favorite contents
	 * 
	 * @return ArrayList<CategoryItem>
	 */
	public ArrayList<CategoryItem> getFavoriteCategories(int enterpriseId) {
		// The columns are listed in the order readCategory expects, so it can read from column 0.
		// DISTINCT turns a category with several favorite contents into a single row.
		String sql = String
				.format("SELECT DISTINCT 'Category'.categoryId,'category'.enterpriseId,'Category'.categoryName,'Category'.categoryPerson,'Category'.categoryImage,'Category'.categoryAssortment,'Category'.lastPlayDate, 'Category'.titleId FROM 'Category', 'Content' WHERE 'Content'.isFavoriteContent = 1 AND 'Category'.enterpriseId = %d AND 'Content'.categoryId = 'Category'.categoryId "
						+ "ORDER BY 'Category'.categoryId", enterpriseId);

		ArrayList<CategoryItem> result = new ArrayList<CategoryItem>();
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readCategory(cursor, colIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if contentitem information exists
	 * 
	 * @return ContentItem instance
	 */
	public ContentItem getContentById(int id) throws SyncException {
		// contentId lookup; the last matching row is returned, or null.
		String whereClause = "contentId=" + id;
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ContentItem result = null;
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readContent(cursor, colIndex);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the contentitems of the category
	 * 
	 * @return ArrayList<ContentItem>
	 */
	public ArrayList<ContentItem> getContentsByCategory(int categoryId) throws SyncException {
		// Returns every content of the category sorted by contentName; the delete and bookmark
		// methods build on this list.
		String whereClause = "categoryId="
				+ categoryId;
		String sql = String.format("SELECT * FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		ArrayList<ContentItem> result = new ArrayList<ContentItem>();
		int colIndex = 0;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readContent(cursor, colIndex));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the contentitems of the category that have bookmarks
	 * 
	 * @return ArrayList<ContentItem>
	 */
	public ArrayList<ContentItem> getContentsWithBookmarks(int categoryId) throws SyncException {
		// Runs one bookmark query per content and keeps the contentName order of
		// getContentsByCategory; contents with no bookmarks are dropped.
		ArrayList<ContentItem> contents = getContentsByCategory(categoryId);
		ArrayList<ContentItem> contentsHasBookmark = new ArrayList<ContentItem>();

		for (int index = 0; index < contents.size(); index++) {
			ContentItem item = contents.get(index);
			ArrayList<ParcelableRecord> bookmarks = getBookmarksByContent(item.contentId);
			if (bookmarks.size() > 0) {
				contentsHasBookmark.add(item);
			}
		}
		return contentsHasBookmark;
	}

	/**
	 * count the contentitems of the category
	 * 
	 * @return int
	 */
	public int countContentsByCategory(int categoryId) {
		String whereClause = "categoryId="
				+ categoryId;
		// COUNT(*) returns a single row, so the ORDER BY has no effect; 0 is returned when the
		// cursor has no first row.
		String sql = String.format("SELECT COUNT(*) FROM 'Content' %s ORDER BY contentName",
				"WHERE " + whereClause);

		int result = 0;
		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(0);
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * check if bookmark exists
	 * 
	 * @return ParcelableRecord
	 */
	public ParcelableRecord getBookmarkById(int id) {
		// bookmarkId lookup; returns null when no bookmark has that id.
		String whereClause = "bookmarkId=" + id;
		String sql = String.format("SELECT * FROM 'Bookmark' %s ORDER BY bookmarkLocation",
				"WHERE " + whereClause);

		ParcelableRecord result = null;

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result = readBookmark(cursor);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * return the bookmarks of the content
	 * 
	 * @return ArrayList<ParcelableRecord>
	 */
	public ArrayList<ParcelableRecord> getBookmarksByContent(int contentId) {
		String whereClause = "contentId=" + contentId;
		// CAST sorts bookmarkLocation as a number: "9" comes before "10", whereas as text "10"
		// would sort first.
		String sql = String.format("SELECT * FROM 'Bookmark' %s ORDER BY CAST(bookmarkLocation AS INTEGER)",
				"WHERE " + whereClause);

		ArrayList<ParcelableRecord> result = new ArrayList<ParcelableRecord>();

		Cursor cursor = query(sql);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					result.add(readBookmark(cursor));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * delete the enterprise and its categories
	 * 
	 * @throws SyncException
	 */
	public void deleteEnterprise(int enterpriseId) throws SyncException {
		// The enterprise row goes first, then its categories with their contents and bookmarks.
		// Each statement runs on its own, so if a later one throws, the rows already deleted stay
		// deleted.
		String whereClause = "enterpriseId = " + enterpriseId;
		String sql = String.format("DELETE FROM 'Enterprise' %s;",
						"WHERE " + whereClause);
		executeSql(sql);
		deleteCategoriesByEnterprise(enterpriseId);
	}

	/**
	 * delete the category and its contents
	 * 
	 * @throws SyncException
	 */
	public void deleteCategory(int categoryId) throws SyncException {
		String whereClause = "categoryId = " + categoryId;
		String sql = String.format("DELETE FROM 'Category' %s;",
						"WHERE " + whereClause);
		// The category row is deleted before its contents, which are then found by categoryId.
		executeSql(sql);
		deleteContentsByCategory(categoryId);
	}

	/**
	 * delete the categories of the enterprise and their contents
	 * 
	 * @throws SyncException
	 */
	public void deleteCategoriesByEnterprise(int enterpriseId) throws SyncException {
		String whereClause = "enterpriseId = " + enterpriseId;
		String sql = String.format("DELETE FROM 'Category' %s;",
						"WHERE " + whereClause);
		// The categories are read before the DELETE runs, because afterwards their ids could no
		// longer be found to reach their contents.
		ArrayList<CategoryItem> categories = getCategoriesByEnterprise(enterpriseId);
		executeSql(sql);
		for (int i = 0; i < categories.size(); i++) {
			deleteContentsByCategory(categories.get(i).categoryId);
		}
	}

	/**
	 * delete the content and its bookmarks
	 * 
	 * @throws SyncException
	 */
	public void deleteContent(int contentId) throws SyncException {
		String whereClause = "contentId = " + contentId;
		String sql = String.format("DELETE FROM 'Content' %s;",
						"WHERE " + whereClause);
		// The content row goes first, then every bookmark whose contentId matches.
		executeSql(sql);
		deleteBookmarksByContent(contentId);
	}

	/**
	 * delete the contents of the category and their bookmarks
	 * 
	 * @throws SyncException
	 */
	public void deleteContentsByCategory(int categoryId) throws SyncException {
		String whereClause = "categoryId = "
				+ categoryId;
		String sql = String.format("DELETE FROM 'Content' %s;",
				"WHERE " + whereClause);
		// The contents are read before the DELETE runs so their ids are still available for
		// removing their bookmarks.
		ArrayList<ContentItem> contents = getContentsByCategory(categoryId);
		executeSql(sql);
		for (int i = 0; i < contents.size(); i++) {
			deleteBookmarksByContent(contents.get(i).contentId);
		}
	}

	/**
	 * delete bookmarkitem which checks bookmarkId
	 * 
	 * @throws SyncException
	 */
	public void deleteBookmark(int bookmarkId) throws SyncException {
		String whereClause = "bookmarkId = "
				+ bookmarkId;
		String sql = String.format("DELETE FROM 'Bookmark' %s;",
				"WHERE " + whereClause);
		// Removes only that one bookmark; its content is left as it is.
		executeSql(sql);
	}

	/**
	 * delete bookmarkitems which checks contentId
	 * 
	 * @throws SyncException
	 */
	public void deleteBookmarksByContent(int contentId) throws SyncException {
		String whereClause = "contentId = " + contentId;
		String sql = String.format("DELETE FROM 'Bookmark' %s;",
						"WHERE " + whereClause);
		// Removes every bookmark of the content; no matching rows is not an error.
		executeSql(sql);
	}

}

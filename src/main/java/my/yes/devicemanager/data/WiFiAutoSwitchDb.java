/*
 * Keeps Wi-Fi network records (SSID, encryption, BSSID) in a local SQLite database of five tables
 * that share one three-column layout, and lets callers add, list, look up and delete rows by
 * passing a table name. One shared instance is created lazily by openWiFiAutoSiwtchDb from the
 * application context. Its constructor opens the database at once, so onCreate or onUpgrade runs
 * and then onOpen, and these store the connection in dbHandle. Every data method is synchronized
 * on that instance and reopens a writable database if dbHandle is still null. The data methods
 * catch exceptions and report failure as false or null instead of throwing.
 */
package my.yes.devicemanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.AppExManager.ApplicationHojy;

/**
 * This class provides interface to manipulate WiFi Auto Switch db.
 * 
 */

public class WiFiAutoSwitchDb extends SQLiteOpenHelper {
	private static final String TAG = "WiFiAutoSwitchDb";
	/**
	 * Connection used by every data method. It is set by onCreate, onUpgrade and onOpen, and by
	 * the data methods themselves when it is still null.
	 */
	private SQLiteDatabase dbHandle = null;

	/**
	 * When this is higher than the version stored in the file, SQLiteOpenHelper calls onUpgrade,
	 * which only acts when the new version is 2.
	 */
	private static final int WIFI_SWITCH_VERSION = 2;
	/**
	 * Shared instance handed out by openWiFiAutoSiwtchDb. It stays null while no application
	 * context is available.
	 */
	private static WiFiAutoSwitchDb autoSwitchDb = null;
	private static final String WIFI_SWITCH_DB_NAME = "wifi_auto_switch.db";
	/**
	 * Read once when the class loads. Because it is final, a null here makes openWiFiAutoSiwtchDb
	 * return null on every call.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();

	/**
	 * Public so that callers can pass these names as the table argument of the data methods.
	 */
	public static final String TABLE_AUTO_SWITCH_NAME = "auto_switch";
	public static final String TABLE_NEVER_REMIND_NAME = "never_remind";

	public static final String TABLE_LAST_PUBLIC_NAME = "last_public_list";
	public static final String TABLE_LAST_CONFIG_NAME = "last_config_list";
	public static final String TABLE_HOME_WIFI_NAME = "home_wifi";

	/**
	 * Column names used by all five tables. The read methods look columns up by these names, so
	 * the CREATE statements and the ContentValues keys must keep using the same ones.
	 */
	private static final String TABLE_ITEM_SSID = "ssid";// WiFi SSID
	private static final String TABLE_ITEM_ENCRYPTION = "encryption";// WiFi encryption
	private static final String TABLE_ITEM_BSSID = "bssid";// bssid

	/**
	 * No key or unique constraint is declared, so adding the same record twice stores two rows.
	 * SQLite gives the type name VERCHAR text affinity because it contains CHAR, and it does not
	 * enforce the length in brackets.
	 */
	private static final String CREATE_TABLE_AUTO_SWITCH = "create table if not exists "
			+ TABLE_AUTO_SWITCH_NAME	+ "("
			+ TABLE_ITEM_SSID		+ " VERCHAR(64) DEFAULT NULL,"
			+ TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL,"
			+ TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";


	private static final String CREATE_TABLE_NEVER_REMIND = "create table if not exists "
			+ TABLE_NEVER_REMIND_NAME + "(" 
			+ TABLE_ITEM_SSID		+ " VERCHAR(64) DEFAULT NULL," 
			+ TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL,"
			+ TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";

	private static final String CREATE_TABLE_LAST_PUBLIC = "create table if not exists "
			+ TABLE_LAST_PUBLIC_NAME + "(" 
			+ TABLE_ITEM_SSID		+ " VERCHAR(64) DEFAULT NULL," 
			+ TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL," 
			+ TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";

	private static final String CREATE_TABLE_LAST_CONFIG = "create table if not exists "
			+ TABLE_LAST_CONFIG_NAME + "(" 
			+ TABLE_ITEM_SSID		+ " VERCHAR(64) DEFAULT NULL,"
			+ TABLE_ITEM_ENCRYPTION	+ " VERCHAR(25) DEFAULT NULL," 
			+ TABLE_ITEM_BSSID +" VERCHAR(20) DEFAULT NULL)";

	private static final String CREATE_TABLE_HOME_WIFI = "create table if not exists "
			+ TABLE_HOME_WIFI_NAME	+ "("
			+ TABLE_ITEM_SSID		+ " VERCHAR(64) DEFAULT NULL,"
			+ TABLE_ITEM_ENCRYPTION + " VERCHAR(25) DEFAULT NULL,"
			+ TABLE_ITEM_BSSID + " VERCHAR(20) DEFAULT NULL)";
	
	
	/**
	 * Return a WiFiAutoSwitchDb object
	 * 
	 * @return
	 */
	public static synchronized WiFiAutoSwitchDb openWiFiAutoSiwtchDb() {
		// When mContext is null, nothing is cached and the caller gets null.
		if (null == autoSwitchDb && mContext != null) {
			autoSwitchDb = new WiFiAutoSwitchDb(mContext);
		}
		return autoSwitchDb;
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	private WiFiAutoSwitchDb(Context context) {
		super(context, WIFI_SWITCH_DB_NAME, null, WIFI_SWITCH_VERSION);
		// Opening here runs onCreate for a new file or onUpgrade for an older one, then onOpen, so
		// dbHandle is set before the first data call. If opening fails, the exception propagates
		// out of openWiFiAutoSiwtchDb.
		getWritableDatabase();
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		Log.e(TAG,"onCreate enter");
		
		if (db == null) {
			db = getWritableDatabase();
		}

		dbHandle = db;
		// If one statement throws, the tables after it are not created, and the error is only
		// logged.
		try {
			dbHandle.execSQL(CREATE_TABLE_AUTO_SWITCH);
			dbHandle.execSQL(CREATE_TABLE_NEVER_REMIND);
			dbHandle.execSQL(CREATE_TABLE_LAST_PUBLIC);
			dbHandle.execSQL(CREATE_TABLE_LAST_CONFIG);
			dbHandle.execSQL(CREATE_TABLE_HOME_WIFI);
		} catch (Exception e) {
			Log.e(TAG, "onCreate error");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e(TAG, "newVersion=" + newVersion);
		// new version database updating
		if (newVersion == 2) {
			if (db != null) {
				dbHandle = db;
				dbHandle.execSQL(CREATE_TABLE_HOME_WIFI);
			} else {
				Log.e(TAG, "db is null");
			}

		}
	}

	/**
	 * @see android.database.sqlite.SQLiteOpenHelper#onOpen(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG,"onOpen enter");
		super.onOpen(db);
		// Takes the connection from every open, including one that runs neither onCreate nor
		// onUpgrade.
		dbHandle = db;
	}

	/**
	 * Add WifiAutoSwitchItems, return false when an insert fails
	 * 
	 * @param table
	 * @param items
	 * @return true or false
	 */
	public synchronized boolean addData(String table, List<WiFiAutoSwitchItem> items) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}
		// Declared outside the loop so that the failure log can name the index of the item that
		// failed.
		int i = 0;
		try {
			for (i = 0; i < items.size(); i++) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(TABLE_ITEM_SSID, items.get(i).ssid);
				initialValues.put(TABLE_ITEM_ENCRYPTION, items.get(i).encryption);
				initialValues.put(TABLE_ITEM_BSSID, items.get(i).bssid);
				// insert returns -1 on failure. No transaction wraps the loop, so earlier rows
				// stay: if the third of five items fails, the first two remain stored.
				if (-1 == dbHandle.insert(table, null, initialValues)) {
					Log.e(TAG, "addData fail " + i);
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addData" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Add WifiAutoSwitchItem, return false when the insert fails
	 * 
	 * @param table
	 * @param item
	 * @return true or false
	 */
	public synchronized boolean addData(String table, WiFiAutoSwitchItem item) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}

		// A null item throws inside the try, and that is reported as false.
		try {
			ContentValues initialValues = new ContentValues();
			initialValues.put(TABLE_ITEM_SSID, item.ssid);
			initialValues.put(TABLE_ITEM_ENCRYPTION, item.encryption);
			initialValues.put(TABLE_ITEM_BSSID, item .bssid);
			if (-1 == dbHandle.insert(table, null, initialValues)) {
				Log.e(TAG, "addData fail");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "addData" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Get all WifiAutoSwitchItem from db
	 * 
	 * @param table
	 * @return List<WifiAutoSwitchItem>
	 */
	public synchronized List<WiFiAutoSwitchItem> getData(String table) {
		List<WiFiAutoSwitchItem> items = new ArrayList<WiFiAutoSwitchItem>();
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			// Passing null for the columns selects all of them. With no ORDER BY, the rows come in
			// whatever order SQLite returns.
			cursor = dbHandle.query(table, null, null, null, null, null, null);
			// An empty table makes moveToFirst false, which yields an empty list. A null result
			// means only that an error occurred.
			if (cursor.moveToFirst()) {
				do {
					WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
					item.ssid = cursor.getString(cursor .getColumnIndex(TABLE_ITEM_SSID));
					item.encryption = cursor.getString(cursor .getColumnIndex(TABLE_ITEM_ENCRYPTION));
					item.bssid = cursor.getString(cursor.getColumnIndex(TABLE_ITEM_BSSID));
					items.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
			Log.e(TAG, "getData" + e.toString());
			return null;
		}

		return items;
	}

	/**
	 * return data in table which ssid equal to they
	 * 
	 * @param table
	 * @param ssid
	 * @return
	 */
	public synchronized List<WiFiAutoSwitchItem> getDataBySsid(String table, String ssid) {
		List<WiFiAutoSwitchItem> items = new ArrayList<WiFiAutoSwitchItem>();
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			// The ? placeholder binds ssid as an argument. With SQLite's default collation the
			// match is exact and case-sensitive.
			cursor = dbHandle.query(table, null, TABLE_ITEM_SSID + "=?", new String[] { ssid }, null, null, null);
			if (cursor.moveToFirst()) {
				do {
					WiFiAutoSwitchItem item = new WiFiAutoSwitchItem();
					item.ssid = cursor.getString(cursor .getColumnIndex(TABLE_ITEM_SSID));
					item.encryption = cursor.getString(cursor .getColumnIndex(TABLE_ITEM_ENCRYPTION));
					item.bssid = cursor.getString(cursor .getColumnIndex(TABLE_ITEM_BSSID));
					items.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
			e.printStackTrace();
			Log.e(TAG, "getDataBySsid" + e.toString());
			return null;
		}

		return items;
	}

	/**
	 * Delete item which ssid in table is equal to they
	 * 
	 * @param table
	 * @param ssid
	 * @return
	 */
	public synchronized boolean delDataBySsid(String table, String ssid) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}
		try {
			// delete returns the number of rows removed, and every row with this SSID goes. When
			// no row matches, the count is 0, which is reported as false just like an error.
			if (0 == dbHandle.delete(table, TABLE_ITEM_SSID + "=?", new String[] { ssid })) {
				Log.e(TAG, "delDataBySsid fail");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "delDataBySsid" + e.toString());
			return false;
		}
		return true;
	}

	/**
	 * @param table
	 * @return
	 */
	public synchronized boolean delAllData(String table) {
		if (dbHandle == null) {
			dbHandle = getWritableDatabase();
		}
		try {
			// The where clause "1" matches every row and makes delete return the count removed. An
			// already empty table gives 0 and so returns false.
			if (0 == dbHandle.delete(table, "1", null)) {
				Log.e(TAG, "dbHandle fail");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "delAllData" + e.toString());
			return false;
		}
		return true;
	}
}

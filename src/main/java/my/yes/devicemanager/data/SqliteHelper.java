/*
 * Stores messages, device names keyed by MAC address and login credentials keyed by SSID in one
 * SQLite file, through a single shared helper. The first call to get or getDatabaseManager builds
 * the helper and opens the database, and later calls return that same object. Every data method
 * opens the writable database lazily into the shared db field, though onCreate and onOpen usually
 * fill it first. The message table is created only by reCreatMsgTable, so the message methods need
 * it to have run at least once.
 */
package my.yes.devicemanager.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import my.yes.devicemanager.util.Log;

public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * File name passed to the database by the public constructor; the protected constructor
	 * overwrites it with whatever name it receives.
	 */
	static String name = "icase.db";
	static Context context;
	/**
	 * Process-wide helper returned by get and getDatabaseManager; assigned inside the constructor,
	 * so any direct construction also replaces it.
	 */
	static SqliteHelper instance;
	SQLiteDatabase db = null;
	private String TAG = SqliteHelper.class.getSimpleName();

	/**
	 * Opening the writable database here triggers onCreate or onOpen, which store the handle in db
	 * before any data method runs.
	 */
	protected SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		SqliteHelper.context = context;
		SqliteHelper.name = name;
		instance = this;
		instance.getWritableDatabase();
	}

	public static SqliteHelper getDefaultManager() {
		return null;
	}


	/**
	 * Only the first call uses its context, reduced to the application context; later calls return
	 * the existing helper whatever context they pass.
	 */
	public static SqliteHelper get(Context context) {
		if (instance == null) {
			SqliteHelper.context = context.getApplicationContext();
			instance = new SqliteHelper(SqliteHelper.context);
			instance.getWritableDatabase();
		}
		return instance;
	}


	/**
	 * Unlike get, accepts a null context: if no helper exists yet it returns null instead of
	 * throwing.
	 */
	public static SqliteHelper getDatabaseManager(Context context) {
		if (instance == null && context != null) {
			instance = new SqliteHelper(context.getApplicationContext());
			instance.getWritableDatabase();
		}
		return instance;
	}
	
	/**
	 * Fixes the schema version at 1 and uses the static file name.
	 */
	public SqliteHelper(Context context) {
		this(context, name, null, 1);
		instance.getWritableDatabase();
	}

	/*
	 * 根据短信的索引值删除短信
	 * 
	 * @param id
	 */
	public void deleteMsgById(String id) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// delete returns the number of rows removed, so the log shows 0 when no message has that
		// ind.
		int deleteResult = db.delete("message", "ind=?", new String[] { id });
		Log.info(TAG, id + "result:" + deleteResult);
	}

	/*
	 * 根据手机号码删除一组短信
	 */
	public void deleteMsgByTel(String tel) {
		if (db == null) {
			db = getWritableDatabase();
		}
		db.delete("message", "fromNum=?", new String[] { tel });
	}

	public void deleteAllMessage() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Unlike removeAllMsgs, this runs raw SQL with no catch, so a missing message table throws
		// to the caller.
		db.execSQL("delete from " + "message");
	}

	public int sizeOfAllMessages() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Counts rows by fetching only the id column and reading the cursor size; an empty table
		// gives 0.
		Cursor cursor = db.query("message", new String[] { "id" }, null, null, null, null, null);
		int ret = cursor.getCount();
		cursor.close();
		return ret;
	}

	/*
	 * 未读短信数
	 */
	public int sizeOfNotReadMessages() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Counts rows whose status is the string "0"; rows with a null status are not counted.
		Cursor cursor = db.query("message", new String[] { "id" }, "status=?",
				new String[] { "0" }, null, null, null);
		int ret = cursor.getCount();
		Log.error(TAG, String.valueOf(ret));
		cursor.close();
		return ret;
	}

	/*
	 * 获取所有短信
	 */
	public List<ShotMsg> getAllMsgs() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// dateTime has text affinity (its declared type contains CHAR), so the descending order is
		// by string: "9" sorts ahead of "10".
		Cursor cursor = db.query("message", null, null, null, null, null, "dateTime"
				+ " DESC");
		List<ShotMsg> ret = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				ShotMsg Msgs = new ShotMsg(cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				ret.add(Msgs);
				Log.debug(TAG, "getAllMsgs:" + Msgs.id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/*
	 * 获取内容中包含“叠加包”的短信，按时间倒序
	 */
	public List<ShotMsg> getRecordMsgs() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// The pattern has % on both sides, so it matches content containing the phrase anywhere;
		// the result is newest-first as in getAllMsgs.
		Cursor cursor = db.query("message", null, "content" + " like?",
				new String[] { "%叠加包%" }, null, null, "dateTime" + " DESC");
		List<ShotMsg> ret = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				ShotMsg Msgs = new ShotMsg(cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				ret.add(Msgs);
				Log.debug(TAG, "getAllMsgs:" + Msgs.id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/*
	 * 根据来自的手机号查找短信
	 */
	public List<ShotMsg> selectMsgsByFromTel(String tel) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// No ORDER BY, so rows come back in whatever order SQLite returns them; no match gives an
		// empty list.
		Cursor cursor = db.query("message", null, "fromNum=?", new String[] { tel }, null, null, null);
		List<ShotMsg> ret = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				ShotMsg Msgs = new ShotMsg(cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				ret.add(Msgs);
				Log.debug(TAG, "selectMsgsByFromTel:" + Msgs.id);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/*
	 * 根据短信的索引值来查找短信
	 */
	public List<ShotMsg> findMsgByIndex(String index) {
		if (db == null) {
			db = getWritableDatabase();
		}
		Cursor cursor = db.query("message", null, "ind=?", new String[] { index }, null, null, null);
		List<ShotMsg> ret = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				ShotMsg Msgs = new ShotMsg(cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				ret.add(Msgs);
				Log.debug(TAG, "selectMsgsByIndex:" + Msgs.index);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}

	/*
	 * 根据短信的索引值判断短信是否已在本地存储
	 */
	public boolean findMsgById(String index) {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Builds full message objects only to count them; returns true if at least one row has
		// this ind.
		Cursor cursor = db.query("message", null, "ind=?", new String[] { index }, null, null, null);
		List<ShotMsg> ret = new ArrayList<ShotMsg>();
		if (cursor.moveToFirst()) {
			do {
				ShotMsg Msgs = new ShotMsg(cursor.getString(cursor.getColumnIndex("id")),
						cursor.getString(cursor.getColumnIndex("ind")),
						cursor.getString(cursor.getColumnIndex("fromNum")),
						cursor.getString(cursor.getColumnIndex("toNum")),
						cursor.getString(cursor.getColumnIndex("dateTime")),
						cursor.getString(cursor.getColumnIndex("content")),
						cursor.getString(cursor.getColumnIndex("status")),
						cursor.getString(cursor.getColumnIndex("location")));
				ret.add(Msgs);
				Log.debug(TAG, "selectMsgsByIndex:" + Msgs.index);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (ret.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 获取所有相关的手机号 通过对数据库可以分组查询的特别查询
	 */
	public List<String> getFromTelGroup() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Grouping by fromNum yields one row per distinct sender; all null senders fall into one
		// group, so the list can contain a single null.
		Cursor cursor = db.query("message", new String[] { "fromNum" }, null, null,
				"fromNum", null, null);
		List<String> ret = new ArrayList<String>();
		if (cursor.getCount() > 0 && cursor.getColumnCount() > 0) {
			Log.debug(TAG, "cursor.getCount(=" + cursor.getCount());
			Log.debug(TAG, "cursor.getColumnCount(=" + cursor.getColumnCount());
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ret.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ret;
	}

	/*
	 * 删除所有的信息
	 */
	public boolean removeAllMsgs() {
		if (db == null) {
			db = getWritableDatabase();
		}
		boolean ret = true;
		try {
			// The where clause "1" is true for every row, so this empties the table; false comes
			// back only if delete throws, for example when the table is missing.
			db.delete("message", "1", null);
		} catch (Exception e) {
			Log.error(TAG, e.toString());
			ret = false;
		}
		return ret;
	}

	/*
	 * 批量插入短信
	 */
	public void insertMessages(List<ShotMsg> list) {
		// The try wraps the whole loop, so an exception stops the remaining inserts while earlier
		// rows stay; no transaction groups them, and a null list is caught here too.
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			ContentValues contentValues;
			for (int i = 0; i < list.size(); i++) {
				// id is not set, so AUTOINCREMENT assigns it; a failed insert returns -1 and is
				// only logged before the loop moves on.
				contentValues = new ContentValues();
				contentValues.put("ind", list.get(i).index);
				contentValues.put("fromNum", list.get(i).fromNumber);
				contentValues.put("toNum", list.get(i).toNumber);
				contentValues.put("dateTime", list.get(i).dateTime);
				contentValues.put("content", list.get(i).content);
				contentValues.put("status", list.get(i).status);
				contentValues.put("location", list.get(i).location);
				long result = db.insert("message", null, contentValues);
				if (-1 == result) {
					Log.debug(TAG, "insertMessages(index = " + list.get(i).index + ") failed!!.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG, e.toString());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.debug(TAG, "onCreateDb");
		// Keeps the handle in db so later methods skip getWritableDatabase. The message table is
		// not created here.
		if (db == null) {
			return;
		}
		this.db = db;
		db.execSQL("CREATE TABLE if not exists user_device (mac_addr TEXT PRIMARY KEY,"
				+ "dev_name TEXT)");
		db.execSQL("CREATE TABLE if not exists login_identity (login_ssid TEXT PRIMARY KEY,"
				+ "login_user TEXT,login_pass TEXT)");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// A read-only handle cannot run CREATE, so it is neither stored nor used to create tables.
		if (db.isReadOnly()) {
			return;
		}
		this.db = db;
		// CREATE IF NOT EXISTS does nothing when the table already exists, so repeating it on
		// every writable open guarantees both tables.
		db.execSQL("CREATE TABLE if not exists user_device (mac_addr TEXT PRIMARY KEY,"
				+ "dev_name TEXT)");
		db.execSQL("CREATE TABLE if not exists login_identity (login_ssid TEXT PRIMARY KEY,"
				+ "login_user TEXT,login_pass TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}

	public SQLiteDatabase getDefaultDatabase() {
		if (db == null) {
			db = this.getWritableDatabase();
		}
		return db;
	}

	public void reCreatMsgTable() {
		if (db == null) {
			db = getWritableDatabase();
		}
		// Dropping first discards all stored messages; the table is rebuilt empty.
		db.execSQL("drop table if exists " + "message");
		// SQLite does not enforce the VERCHAR lengths, so longer values are stored whole.
		db.execSQL("create table if not exists " + "message" + "(" + "id"
				+ " integer PRIMARY KEY AUTOINCREMENT," + "ind"
				+ " VERCHAR(8) DEFAULT NULL," + "fromNum"
				+ " VERCHAR(45) DEFAULT NULL," + "toNum" + " VERCHAR(45) DEFAULT NULL,"
				+ "dateTime" + " VERCHAR(40) DEFAULT NULL,"
				+ "content" + " VERCHAR(150) DEFAULT NULL,"
				+ "status" + " VERCHAR(8) DEFAULT NULL,"
				+ "location" + " VERCHAR(8) DEFAULT NULL)");
	}
	
	public void insertUserDeviceDetail(String mac_addr, String dev_name) {
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			ContentValues contentValues;
			contentValues = new ContentValues();
			contentValues.put("mac_addr", mac_addr);
			contentValues.put("dev_name", dev_name);
			// replace is insert-or-replace keyed on the mac_addr primary key, so a second call
			// with the same address overwrites the device name.
			long result = db.replace("user_device", null, contentValues);
			if (-1 == result) {
				Log.debug("icase.db", "insertMessages(index = " + mac_addr + ") failed!!.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG, e.toString());
		}
	}
	
	/*
	 * 根据MAC地址查找设备名
	 */
	public String findUserNameByMacAddr(String mac_addr) {
		if (db == null) {
			db = getWritableDatabase();
		}
		String ret = null;
		// mac_addr is the primary key, so at most one row matches; null is returned when none
		// does.
		Cursor cursor = db.query("user_device",null,
				"mac_addr" + "=?",
				new String[] { mac_addr }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				ret = cursor.getString(cursor.getColumnIndex("dev_name"));
				Log.debug(TAG, "findUserNameByMacAddr:" + ret);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Non-static inner class, so an instance needs an enclosing helper; findLoginIdentity creates
	 * these.
	 */
	public class LoginIdentity {
		
		public String ssid;
		public String username;
		public String password;
	}
	
	public void insertLoginIdentity(String ssid, String clientUser, String clientPassword) {
		try {
			if (db == null) {
				db = getWritableDatabase();
			}
			ContentValues contentValues;
			contentValues = new ContentValues();
			contentValues.put("login_ssid", ssid);
			contentValues.put("login_user", clientUser);
			contentValues.put("login_pass", clientPassword);
			// Keyed on login_ssid, so saving again for the same SSID replaces the stored user and
			// password.
			long result = db.replace("login_identity", null, contentValues);
			if (-1 == result) {
				Log.debug("icase.db", "insertLoginIdentity(index = " + ssid + ") failed!!.");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(TAG, e.toString());
		}
	}
	
	
	/*
	 * 根据SSID查找登录信息
	 */
	public LoginIdentity findLoginIdentity(String ssid) {
		if (db == null) {
			db = getWritableDatabase();
		}
		LoginIdentity ret = null;
		Cursor cursor = db.query("login_identity",null,
				"login_ssid" + "=?",
				new String[] { ssid }, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				ret = new LoginIdentity();
				// ssid comes from the argument, not from a column, since it already equals
				// login_ssid for the matched row.
				ret.ssid = ssid;
				ret.username = cursor.getString(cursor.getColumnIndex("login_user"));
				ret.password = cursor.getString(cursor.getColumnIndex("login_pass"));
				Log.debug(TAG, "findLoginIdentity success" + ssid);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return ret;
	}


	/**
	 * Deletes the login identity stored for the given SSID.
	 * @return true if a row was deleted
	 */
	public boolean deleteLoginIdentity(String ssid) {
		if (db == null) {
			db = getWritableDatabase();
		}
		int deleteResult = db.delete("login_identity",
				"login_ssid" +"=?",
				new String[] { ssid });
		// login_ssid is the primary key, so deleteResult is 0 or 1.
		boolean delete = deleteResult > 0;
		Log.debug(TAG, "deleteLoginIdentity result:" + deleteResult);
		return delete;
	}
}

/*
 * Stores SMS-derived flow calibration records in one SQLite table through a single lazily created
 * helper instance. Callers obtain it from getFlowCalibrateDbManager, then insert records singly or
 * in batches, read them back newest-first by sms_time, count them, or delete them all. Every data
 * method is synchronized and shares dbHandle, and each reopens it through getWritableDatabase when
 * close has cleared it. Schema upgrades discard stored rows and call SmsFlowCalibrate's clear
 * methods, so the table and that helper's current values are reset together.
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
import my.yes.devicemanager.util.SmsFlowCalibrate;

public class FlowCalibrateDb extends SQLiteOpenHelper {
	private static final String TAG = "FlowCalibrateDb";
	/**
	 * Read once when the class loads; while it is null, getFlowCalibrateDbManager keeps returning
	 * null and retries on each later call.
	 */
	private static final Context mContext = ApplicationHojy.getAppContext();
	private static FlowCalibrateDb flowCalibrateDb = null;
	private SQLiteDatabase dbHandle = null;
	private static final String FLOW_CALIBRATE_DB_NAME = "flowCalibrate.db";
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open with the stored
	 * version as oldVersion.
	 */
	private static final int FLOW_CALIBRATE_DB_VERSION = 4;
	private static final String TABLE_CALIBRATE_INFO = "calibrate_info";
	/**
	 * SQLite derives column affinity from substrings of the declared type, so the VERCHAR columns
	 * get TEXT affinity and the bitint columns INTEGER; numeric columns default to -1 and text
	 * columns to NULL.
	 */
	private static final String  CREATE_TABLE_CALIBRATE_INFO = 
			"create table if not exists " + TABLE_CALIBRATE_INFO + "("
			+ "sms_index int DEFAULT -1,"
			+ "sms_time VERCHAR(30) DEFAULT NULL,"
			+ "is_manual int DEFAULT -1,"
			+ "total_flux bitint DEFAULT -1,"
			+ "rest_flux bitint DEFAULT -1,"
			+ "used_flux bitint DEFAULT -1,"
			+ "details VERCHAR(512) DEFAULT NULL)";
	private static final String DELETE_TABLE_CALIBRATE_INFO = 
			"drop table " + TABLE_CALIBRATE_INFO;
	private static final String CLEAR_TABLE_CALIBRATE_INFO = 
			"delete from " + TABLE_CALIBRATE_INFO;

	public static synchronized FlowCalibrateDb getFlowCalibrateDbManager() {
		if((flowCalibrateDb == null) && (mContext != null)) {
			flowCalibrateDb = new FlowCalibrateDb(mContext);
		}

		return flowCalibrateDb;
	}

	/**
	 * Mutable holder for one table row, and addData and getData map its fields to the columns of
	 * the same meaning.
	 */
	public static class FlowCalibrateInfo {
		public int smsIndex;
		public String smsTime;
		public int isManual;
		public long totalFlux;
		public long restFlux;
		public long usedFlux;
		public String details;

		public FlowCalibrateInfo(int index, String smsTime, int manual,
				long totalFlux,long restFlux,long usedFlux,String details) {
			this.smsIndex = index;
			this.smsTime = smsTime; 
			this.isManual = manual; 
			this.totalFlux = totalFlux;
			this.restFlux = restFlux;
			this.usedFlux = usedFlux; 
			this.details = details; 
		}
		
		public FlowCalibrateInfo() {
			
		}
	}

	private FlowCalibrateDb(Context context) {
		super(context, FLOW_CALIBRATE_DB_NAME, null, FLOW_CALIBRATE_DB_VERSION);
		// Opening here makes onCreate or onUpgrade and then onOpen run at once, so dbHandle is
		// normally set before any data method is called.
		this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.e(TAG, "onCreate enter");

		// Keeps the handle the helper is creating so later calls reuse it; a failed create is only
		// logged, leaving the table absent.
		this.dbHandle = (db == null)?this.getWritableDatabase():db;

		try {	
			this.dbHandle.execSQL(CREATE_TABLE_CALIBRATE_INFO);
		} catch (Exception e) {
			Log.e(TAG, "onCreate error");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);
		// Versions 1 and 2 get a fresh table: for example 2→4 takes this branch only, since the
		// next one needs oldVersion exactly 3. If the drop throws, the catch also skips the
		// recreate and the clear calls.
		if (oldVersion <= 2) {
			try {	
				db.execSQL(DELETE_TABLE_CALIBRATE_INFO);
				db.execSQL(CREATE_TABLE_CALIBRATE_INFO);
				SmsFlowCalibrate smsFlowCalibrate = new SmsFlowCalibrate(mContext);
				smsFlowCalibrate.clearCurrentCalibrateResult();
				smsFlowCalibrate.clearCurrentCalibrateInfo();
			} catch (Exception e) {
				Log.e(TAG, "onCreate error");
			}
		}
		// A 3→4 upgrade keeps the schema and only deletes rows; this block has no try, so an
		// exception here escapes onUpgrade.
		if (oldVersion == 3 && newVersion == 4) {
			db.execSQL(CLEAR_TABLE_CALIBRATE_INFO);
			SmsFlowCalibrate smsFlowCalibrate = new SmsFlowCalibrate(mContext);
			smsFlowCalibrate.clearCurrentCalibrateResult();
			smsFlowCalibrate.clearCurrentCalibrateInfo();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG, "onOpen enter");
		super.onOpen(db);

		// Refreshes the shared handle on every open, including reopens after close.
		this.dbHandle = (db == null)?this.getWritableDatabase():db;
	}

	/**
	 * Each row is a separate insert with no transaction, so if row k fails the method returns
	 * false while rows before k stay stored; an empty list returns true.
	 */
	public synchronized boolean addData(List<FlowCalibrateInfo> flowCalibrateInfo) {       
		long rowId;

		if(this.dbHandle == null) {
			this.dbHandle = this.getWritableDatabase();
		}

		try {
			for(int i = 0; i < flowCalibrateInfo.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("sms_index", flowCalibrateInfo.get(i).smsIndex);
				cv.put("sms_time", flowCalibrateInfo.get(i).smsTime);
				cv.put("is_manual",flowCalibrateInfo.get(i).isManual);
				cv.put("total_flux",flowCalibrateInfo.get(i).totalFlux);
				cv.put("rest_flux", flowCalibrateInfo.get(i).restFlux);
				cv.put("used_flux", flowCalibrateInfo.get(i).usedFlux);
				cv.put("details", flowCalibrateInfo.get(i).details);
				// insert reports failure by returning -1 rather than throwing.
				rowId = this.dbHandle.insert(TABLE_CALIBRATE_INFO, null, cv);

				if(rowId == -1) {
					Log.e(TAG, "addData fail");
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

	public synchronized boolean addData(FlowCalibrateInfo flowCalibrateInfo) {       
		long rowId;

		if(this.dbHandle == null) {
			this.dbHandle = this.getWritableDatabase();
		}

		try {
			ContentValues cv = new ContentValues();
			cv.put("sms_index", flowCalibrateInfo.smsIndex);
			cv.put("sms_time", flowCalibrateInfo.smsTime);
			cv.put("is_manual",flowCalibrateInfo.isManual);
			cv.put("total_flux",flowCalibrateInfo.totalFlux);
			cv.put("rest_flux", flowCalibrateInfo.restFlux);
			cv.put("used_flux", flowCalibrateInfo.usedFlux);
			cv.put("details", flowCalibrateInfo.details);
			rowId = this.dbHandle.insert(TABLE_CALIBRATE_INFO, null, cv);

			if(rowId == -1) {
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
	 * Sorting on the text column sms_time is a string comparison, so the newest-first order holds
	 * only when the stored times sort lexically. On an exception, the rows read so far are still
	 * returned.
	 */
	public synchronized List<FlowCalibrateInfo> getData() {
		Cursor dbCursor = null;
		List<FlowCalibrateInfo> flowCalibrateInfo = new ArrayList<FlowCalibrateInfo>();

		if(this.dbHandle == null) {
			this.dbHandle = this.getWritableDatabase();
		}

		try {
			dbCursor = this.dbHandle.query(TABLE_CALIBRATE_INFO, null,
					null, null, null, null, "sms_time DESC");

			if(dbCursor.moveToFirst() == true) {
				do {
					flowCalibrateInfo.add(new FlowCalibrateInfo(
							dbCursor.getInt(dbCursor.getColumnIndex("sms_index" )),
							dbCursor.getString(dbCursor.getColumnIndex("sms_time")),
							dbCursor.getInt(dbCursor.getColumnIndex("is_manual")),
							dbCursor.getLong(dbCursor.getColumnIndex("total_flux")),
							dbCursor.getLong(dbCursor.getColumnIndex("rest_flux")),
							dbCursor.getLong(dbCursor.getColumnIndex("used_flux")),
							dbCursor.getString(dbCursor.getColumnIndex("details"))));
				} while(dbCursor.moveToNext() == true);
			}
			
			dbCursor.close();			
		} catch(Exception e) {
			if(dbCursor != null) {
				dbCursor.close();
			}
			e.printStackTrace();
			Log.e(TAG, "getData" + e.toString());
		}
		
		return flowCalibrateInfo;
	}

	/**
	 * Counts by fetching every row into a cursor; -1 means the query failed, unlike 0 for an empty
	 * table.
	 */
	public synchronized int size() {
		Cursor dbCursor = null;
		int dataSize = -1;

		if(this.dbHandle == null) {
			this.dbHandle = this.getWritableDatabase();
		}

		try {
			dbCursor = this.dbHandle.query(TABLE_CALIBRATE_INFO, null,
					null, null, null, null, null);

			dataSize = dbCursor.getCount();
			dbCursor.close();			
		} catch(Exception e) {
			if(dbCursor != null) {
				dbCursor.close();
			}
			e.printStackTrace();
			Log.e(TAG, "getData" + e.toString());
		}
		
		return dataSize;
	}

	public synchronized boolean delAllData() {
		if(this.dbHandle == null) {
			this.dbHandle = this.getWritableDatabase();
		}

		try {
			// The where clause "1" matches every row and makes delete report the count removed, so
			// an already empty table also yields false.
			if(this.dbHandle.delete(TABLE_CALIBRATE_INFO, "1", null) == 0) {
				Log.e(TAG, "dbHandle fail");
				return false;
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG, "delAllData" + e.toString());
			return false;
		}

		return true;
	}
	
	@Override
	public synchronized void close() {
		if(this.dbHandle != null) {
			this.dbHandle.close();
			this.dbHandle = null;
		}
		super.close();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// The null check makes this close and the following close() call harmless when the handle
		// is already closed.
		if(this.dbHandle != null) {
			this.dbHandle.close();
			this.dbHandle = null;
		}

		this.close();
	}
	
}

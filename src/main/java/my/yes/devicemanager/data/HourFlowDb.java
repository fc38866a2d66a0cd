/*
 * Stores per-app traffic counts in one SQLite database made of a list_info table, whose rows pair
 * an integer index with a time string, and any number of separately named tables that each hold
 * one row per package with three long counters. getInstance builds a single helper from the
 * application context, and its constructor opens the database so that onCreate or onOpen stores
 * the handle in the static dbHandle. Every data method is synchronized, reopens dbHandle if it is
 * null, and turns errors into a log line plus false, null or an empty list. An hour table must be
 * created with createHourFlowTable before rows are written with replaceHourFlowInfo.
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
 * Only reachable through getInstance because the constructor is private, so all callers share one
 * helper and one lock for the synchronized methods.
 */
public class HourFlowDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "hourFlow";
    /**
     * onUpgrade is empty, so raising this value would leave every existing table and row as it is.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_LIST_INFO = "list_info";
    private static final String LIST_INFO_INDEX = "tableIndex";
    private static final String LIST_INFO_TIME = "time";

    private static final String HOUR_FLOW_PKGNAME = "pkgName";
    private static final String HOUR_FLOW_APPNAME = "appName";
    private static final String HOUR_FLOW_MIFIFLOW = "mifiFlow";
    private static final String HOUR_FLOW_ONFLOW = "onScreenFlow";
    private static final String HOUR_FLOW_OFFFLOW = "offScreenFlow";

    private static final String TAG = "hourflow";
    private static final String CLASS_NAME = "HourFlowDb ";
    /**
     * Returns every table in the file, list_info included, so getAllHourFlowTableName must filter
     * the names by prefix.
     */
    private static final String GET_ALL_TABLE_NAME = "SELECT name FROM sqlite_master WHERE type='table'";
    /**
     * Ends in "name=" so that a "?" can be appended and the table name passed as a bound argument
     * instead of being spliced in.
     */
    private static final String FIND_TABLE_NAME_HEAD = "SELECT name FROM sqlite_master WHERE type='table' AND name=";
    private static final String CREATE_HOUR_FLOW_HEAD = "create table if not exists ";
    /**
     * Neither column is unique or a key, so several rows may share an index or a time; the
     * by-index and by-time deletes and updates act on every matching row at once.
     */
    private static final String CREATE_LIST_INFO = "create table if not exists " +
            TABLE_LIST_INFO + "(" +
            LIST_INFO_INDEX + " int DEFAULT 0," +
            LIST_INFO_TIME + " VERCHAR(30) DEFAULT NULL" + ")";
    private static final String DEL_TABLE_HEAD = "drop table ";

    /**
     * Column list shared by every hour table; the three counters default to 0 and are read back
     * with getLong, so their values are treated as 64-bit.
     */
    private static final String CREATE_HOUR_FLOW_BODY = "(" +
            HOUR_FLOW_PKGNAME + " VERCHAR(125) DEFAULT NULL," +
            HOUR_FLOW_APPNAME + " VERCHAR(50) DEFAULT NULL," +
            HOUR_FLOW_MIFIFLOW + " bitint DEFAULT 0," +
            HOUR_FLOW_ONFLOW + " bitint DEFAULT 0," +
            HOUR_FLOW_OFFFLOW + " bitint DEFAULT 0" + ")";

    /**
     * Read once when the class loads and never reassigned, so if the application context is still
     * null at that moment, getInstance returns null for the life of the process.
     */
    private static Context mContext = ApplicationHojy.getAppContext();
    private static HourFlowDb hourFlowDb = null;
    /**
     * Shared by all methods; onCreate and onOpen set it, and each method falls back to
     * getWritableDatabase when it is still null.
     */
    private static SQLiteDatabase dbHandle = null;

    private HourFlowDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opening here makes onCreate run on first use of the file and onOpen on every open, so
        // dbHandle is set before any data method is called.
        getWritableDatabase();
    }

    public static HourFlowDb getInstance() {
        if (hourFlowDb == null && mContext != null) {
            hourFlowDb = new HourFlowDb(mContext);
        }
        return hourFlowDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, CLASS_NAME+"onCreate enter");
        if (db == null) {
            Log.d(TAG, CLASS_NAME+"onCreate db null");
            db = getWritableDatabase();
        }

        dbHandle = db;
        try {
            // Only list_info is created here; hour tables are created later, one name at a time,
            // by createHourFlowTable.
            dbHandle.execSQL(CREATE_LIST_INFO);
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"onCreate error: "+e.toString());
        }
    }

    /**
     * Appends a row without looking for an existing one with the same index or time, so calling it
     * twice inserts a duplicate; the isExist methods answer that question beforehand. insert
     * returns -1 on failure, which becomes false.
     */
    public synchronized boolean insertListInfo(ListInfo info) {
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"insertListInfo dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(LIST_INFO_INDEX, info.tableIndex);
            values.put(LIST_INFO_TIME, info.time);

            if (dbHandle.insert(TABLE_LIST_INFO, null, values) == -1) {
                Log.e(TAG, CLASS_NAME+"insertListInfo fail");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"insertListInfo error: "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * Rows come back newest-first by text comparison of time, which matches chronological order
     * only for fixed-width values: in descending order "9" sorts before "10" because '9' is
     * greater than '1'.
     */
    public synchronized List<ListInfo> getListInfo() {
        ListInfo info;
        Cursor cursor = null;
        List<ListInfo> listInfo = new ArrayList<>();
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"getListInfo dbHandle null");
            dbHandle = getWritableDatabase();
        }
        try {
            cursor = dbHandle.query(TABLE_LIST_INFO, null, null,
                    null, null, null, LIST_INFO_TIME + " DESC");
            // An empty table makes moveToFirst false and yields an empty list; an exception part
            // way through returns whatever rows were already added.
            if (cursor.moveToFirst()) {
                do {
                    info = new ListInfo(
                            cursor.getInt(cursor.getColumnIndex(LIST_INFO_INDEX)),
                            cursor.getString(cursor.getColumnIndex(LIST_INFO_TIME))
                    );
                    listInfo.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, CLASS_NAME+"getListInfo error: "+e.toString());
        }
        return listInfo;
    }

    /**
     * delete returns the number of rows removed, so false means no row had this index, and every
     * row with it is removed together.
     */
    public synchronized boolean delListInfoByIndex(int index) {
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"delListInfoByIndex dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            if (dbHandle.delete(TABLE_LIST_INFO, LIST_INFO_INDEX+"=?", new String[]{""+index}) == 0) {
                Log.e(TAG, CLASS_NAME+"delListInfoByIndex del fail");
                return false;
            }
        } catch (Exception e){
            Log.e(TAG, CLASS_NAME+"delListInfoByIndex error: "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * Matches on tableIndex and writes that same index back, so only the time of the matching rows
     * changes. The result is true whenever no exception occurs, including when no row matches.
     */
    public synchronized boolean updateListInfoByIndex(ListInfo upInfo) {
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"updateListInfoByIndex dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(LIST_INFO_INDEX, upInfo.tableIndex);
            values.put(LIST_INFO_TIME, upInfo.time);
            if (dbHandle.update(TABLE_LIST_INFO, values, LIST_INFO_INDEX+"=?", new String[]{""+upInfo.tableIndex}) == -1) {
                Log.e(TAG, CLASS_NAME+"updateListInfoByIndex fail");
            }
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"updateListInfoByIndex error: "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * True when at least one list_info row carries this index; an exception is logged and reported
     * as false.
     */
    public synchronized boolean isExistTableIndexInInfoList(int index) {
        Cursor cursor = null;
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"isExistTableIndexInInfoList dbHandle null");
            dbHandle = getWritableDatabase();
        }
        boolean isExist = false;
        try {
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_INDEX+"=?",
                    new String[]{""+index}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"isExistTableIndexInInfoList error: "+e.toString());
        }
        if (cursor != null) cursor.close();
        return isExist;
    }

    /**
     * Null or empty input returns null at once. When several rows share the time, each pass
     * overwrites info, so the last row read is returned; no match also returns null.
     */
    public synchronized ListInfo getInfoListByTime(String timeStr) {
        if (timeStr == null || timeStr.equals("")) {
            Log.d(TAG, CLASS_NAME+"getInfoListByTime time null");
            return null;
        }
        ListInfo info = null;
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"getInfoListByTime dbHandle null");
            dbHandle = getWritableDatabase();
        }

        Cursor cursor = null;
        try {
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_TIME+"=?",
                    new String[]{timeStr}, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    info = new ListInfo(
                            cursor.getInt(cursor.getColumnIndex(LIST_INFO_INDEX)),
                            cursor.getString(cursor.getColumnIndex(LIST_INFO_TIME))
                    );
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, CLASS_NAME+"getInfoListByTime error: "+e.toString());
        }
        return info;
    }

    /**
     * Same check as isExistTableIndexInInfoList but keyed on the time text; null or empty input is
     * answered false without querying.
     */
    public synchronized boolean isExistTimeInInfoList(String timeStr) {
        Cursor cursor = null;
        if (timeStr == null || timeStr.equals("")) {
            Log.d(TAG, CLASS_NAME+"isExistTimeInInfoList time null");
            return false;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"isExistTimeInInfoList dbHandle null");
            dbHandle = getWritableDatabase();
        }

        boolean isExist = false;
        try {
            cursor = dbHandle.query(TABLE_LIST_INFO, null, LIST_INFO_TIME+"=?",
                    new String[]{timeStr}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"isExistTimeInInfoList error: "+e.toString());
        }
        if (cursor != null) cursor.close();
        return isExist;
    }

    /**
     * Removes every row whose time equals timeStr exactly; false when none matched, the input was
     * empty, or delete threw.
     */
    public synchronized boolean delListInfoByTime(String timeStr) {
        if (timeStr == null || timeStr.equals("")) {
            Log.d(TAG, CLASS_NAME+"delListInfoByTime time null");
            return false;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"delListInfoByTime dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            if (dbHandle.delete(TABLE_LIST_INFO, LIST_INFO_TIME+"=?", new String[]{timeStr}) == 0) {
                Log.e(TAG, CLASS_NAME+"delListInfoByTime del fail");
                return false;
            }
        } catch (Exception e){
            Log.e(TAG, CLASS_NAME+"delListInfoByTime error: "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * Matches on the time and writes that same time back, so only tableIndex changes on the
     * matching rows. Returns true unless an exception occurs, even if no row matched.
     */
    public synchronized boolean updateListInfoByTime(ListInfo upInfo) {
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"updateListInfoByTime dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            ContentValues values = new ContentValues();
            values.put(LIST_INFO_INDEX, upInfo.tableIndex);
            values.put(LIST_INFO_TIME, upInfo.time);
            if (dbHandle.update(TABLE_LIST_INFO, values, LIST_INFO_TIME+"=?", new String[]{upInfo.time}) == -1) {
                Log.e(TAG, CLASS_NAME+"updateListInfoByTime fail");
            }
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"updateListInfoByTime error: "+e.toString());
            return false;
        }
        return true;
    }

    /**
     * The name is joined into the SQL text unquoted, so it must be a valid bare identifier or
     * execSQL throws and the error is only logged. "if not exists" makes a repeat call harmless.
     */
    public synchronized void createHourFlowTable(String tableName) {
        if (tableName == null || tableName.equals("")) {
            Log.d(TAG, CLASS_NAME+"createHourFlowTable name null");
            return;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"createHourFlowTable dbHandle null");
            dbHandle = getWritableDatabase();
        }
        try {
            dbHandle.execSQL(CREATE_HOUR_FLOW_HEAD+tableName+CREATE_HOUR_FLOW_BODY);
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"createHourFlowTable error: "+e.toString());
        }
    }

    /**
     * Drops the table without "if exists", so a missing name throws and is only logged. list_info
     * rows that refer to the table are left in place and must be removed separately.
     */
    public synchronized void delHourFlowTable(String tableName) {
        if (tableName == null || tableName.equals("")) {
            Log.d(TAG, CLASS_NAME+"delHourFlowTable name null");
            return;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"delHourFlowTable dbHandle null");
            dbHandle = getWritableDatabase();
        }
        try {
            dbHandle.execSQL(DEL_TABLE_HEAD+tableName);
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"delHourFlowTable error: "+e.toString());
        }
    }

    /**
     * Keeps only names that start with the prefix: with prefix "hour", tables "hour_1" and
     * "hour_2" are returned while "list_info" is skipped. An empty prefix matches every table,
     * list_info included.
     */
    public synchronized List<String> getAllHourFlowTableName(String tableNameHead) {
        Cursor cursor = null;
        List<String> tableName = new ArrayList<>();
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"getAllHourFlowTable dbHandle null");
            dbHandle = getWritableDatabase();
        }
        try {
            cursor = dbHandle.rawQuery(GET_ALL_TABLE_NAME, null);
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(0);
                    if (name.startsWith(tableNameHead)) {
                        tableName.add(name);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"getAllHourFlowTable error: "+e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }
        return tableName;
    }

    /**
     * The name is bound as an argument and compared with '=', so only an exact match counts and no
     * table is ever created here.
     */
    public synchronized boolean isExistHourFlowTableByName(String tableName) {
        Cursor cursor = null;
        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"isExistHourFlowTableByName dbHandle null");
            dbHandle = getWritableDatabase();
        }
        boolean isExist = false;
        try {
            cursor = dbHandle.rawQuery(FIND_TABLE_NAME_HEAD+"?", new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    isExist = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"isExistHourFlowTableByName error: "+e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }

    /**
     * Reads every row of the named table in storage order; a table that does not exist makes query
     * throw, which is logged and gives an empty list.
     */
    public synchronized List<HourFlowInfo> getHourFlowInfo(String tableName) {
        Cursor cursor = null;
        List<HourFlowInfo> listInfo = new ArrayList<>();
        if (tableName == null || tableName.equals("")) {
            Log.d(TAG, CLASS_NAME+"getHourFlowInfo tableName null");
            return listInfo;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"getHourFlowInfo dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            cursor = dbHandle.query(tableName, null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HourFlowInfo info = new HourFlowInfo(
                            cursor.getString(cursor.getColumnIndex(HOUR_FLOW_PKGNAME)),
                            cursor.getString(cursor.getColumnIndex(HOUR_FLOW_APPNAME)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_MIFIFLOW)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_ONFLOW)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_OFFFLOW))
                    );

                    listInfo.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, CLASS_NAME+"getHourFlowInfo error: "+e.toString());
        }
        return listInfo;
    }

    /**
     * The filter checks only the on-screen and off-screen counters, so a row with mifiFlow 500 and
     * both others 0 is left out, while one with offScreenFlow 1 is kept.
     */
    public synchronized List<HourFlowInfo> getHourFlowNotZero(String tableName) {
        Cursor cursor = null;
        List<HourFlowInfo> listInfo = new ArrayList<>();
        if (tableName == null || tableName.equals("")) {
            Log.d(TAG, CLASS_NAME+"getHourFlowNotZero tableName null");
            return listInfo;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"getHourFlowNotZero dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            cursor = dbHandle.query(tableName, null, HOUR_FLOW_ONFLOW+">0 OR "+HOUR_FLOW_OFFFLOW+">0",
                    null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    HourFlowInfo info = new HourFlowInfo(
                            cursor.getString(cursor.getColumnIndex(HOUR_FLOW_PKGNAME)),
                            cursor.getString(cursor.getColumnIndex(HOUR_FLOW_APPNAME)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_MIFIFLOW)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_ONFLOW)),
                            cursor.getLong(cursor.getColumnIndex(HOUR_FLOW_OFFFLOW))
                    );

                    listInfo.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            Log.e(TAG, CLASS_NAME+"getHourFlowNotZero error: "+e.toString());
        }
        return listInfo;
    }

    /**
     * Upserts each entry keyed on pkgName: an existing row with that package is updated, otherwise
     * a new row is inserted. Entries are written one by one without a transaction, so an exception
     * midway leaves earlier entries stored and returns false. A null or empty list returns false.
     */
    public synchronized boolean replaceHourFlowInfo(String tableName, List<HourFlowInfo> info) {
        boolean ret = true;
        if (tableName == null || tableName.equals("") ||
                info == null || info.size() == 0) {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo input param error");
            return false;
        }

        if (dbHandle == null) {
            Log.d(TAG, CLASS_NAME+"replaceHourFlowInfo dbHandle null");
            dbHandle = getWritableDatabase();
        }

        try {
            for (int i = 0; i < info.size(); i++) {
                ContentValues values = new ContentValues();
                values.put(HOUR_FLOW_PKGNAME, info.get(i).pkgName);
                values.put(HOUR_FLOW_APPNAME, info.get(i).appName);
                values.put(HOUR_FLOW_MIFIFLOW, info.get(i).mifiFlow);
                values.put(HOUR_FLOW_ONFLOW, info.get(i).onScreenFlow);
                values.put(HOUR_FLOW_OFFFLOW, info.get(i).offScreenFlow);

                // SQL "= NULL" never matches any row, so a null package name has to be looked up
                // with IS NULL and passed no bound arguments.
                String pkgWhere = info.get(i).pkgName == null ? HOUR_FLOW_PKGNAME+" IS NULL" : HOUR_FLOW_PKGNAME+"=?";
                String[] pkgArgs = info.get(i).pkgName == null ? null : new String[]{info.get(i).pkgName};
                Cursor cursor = dbHandle.query(tableName, null, pkgWhere, pkgArgs, null, null, null);
                // If the list holds the same package twice, the first entry is inserted and the
                // second finds it here and overwrites it, so the last entry's values remain.
                if (cursor != null && cursor.getCount() > 0) {
                    if (dbHandle.update(tableName, values, pkgWhere, pkgArgs) == -1) {
                        Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo fail");
                    }
                } else {
                    if (dbHandle.insert(tableName, null, values) == -1) {
                        Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo insert fail");
                        ret = false;
                    }
                }
                if(cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"replaceHourFlowInfo"+e.toString());
            return false;
        }
        // A per-row insert failure sets ret to false, while an update failure is only logged and
        // still returns true.
        return ret;
    }

    /**
     * Nothing is migrated; with DB_VERSION left at 1 this is not called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs on every open, after onCreate on a fresh file, and refreshes dbHandle from the database
     * being opened.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.d(TAG, CLASS_NAME+"onOpen enter");
        super.onOpen(db);

        if (db == null) {
            Log.d(TAG, CLASS_NAME+"onOpen db null");
            db = getWritableDatabase();
        }

        dbHandle = db;
        try {
            // Repeats the list_info creation on each open; "if not exists" makes it do nothing
            // once the table is there.
            dbHandle.execSQL(CREATE_LIST_INFO);
        } catch (Exception e) {
            Log.e(TAG, CLASS_NAME+"onOpen error: "+e.toString());
        }
    }

    /**
     * One list_info row: tableIndex and time are copied straight to and from the two columns.
     */
    public static class ListInfo {
        public int tableIndex;
        public String time;

        public ListInfo() {
        }

        public ListInfo(int tableIndex,
                        String time){
            this.tableIndex = tableIndex;
            this.time = time;
        }
    }

    /**
     * One row of an hour table; the counters are longs to match the getLong reads and the values
     * written by replaceHourFlowInfo.
     */
    public static class HourFlowInfo {
        public String pkgName;
        public String appName;
        public long mifiFlow;
        public long onScreenFlow;
        public long offScreenFlow;

        public HourFlowInfo() {
        }

        public HourFlowInfo(String pkgName,
                            String appName,
                            long mifiFlow,
                            long onScreenFlow,
                            long offScreenFlow) {
            this.pkgName = pkgName;
            this.appName = appName;
            this.mifiFlow = mifiFlow;
            this.onScreenFlow = onScreenFlow;
            this.offScreenFlow = offScreenFlow;
        }
    }
}

/*
 * Stores per-app usage rows in a local SQLite database named flux.db. Each row holds a uid, a
 * package name, an app name, four long counters (mifi, sys, today mifi and yesterday mifi) and a
 * level, and a second table, igroneapp, holds similar rows with a time string. Callers get the
 * single instance from openFluxDb; its constructor opens the database at once, so SQLiteOpenHelper
 * runs onCreate or onUpgrade and then onOpen, and those callbacks store the live SQLiteDatabase in
 * fluxDbHandle. The data methods read that shared handle under the instance monitor and return
 * false, null or -1 when it was never set. Callers fill StatisticsItem objects and use negative
 * numbers, a level of -1 or null strings to leave a column at its default.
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
 * Schema creation and upgrades run through the SQLiteOpenHelper callbacks, while all reads and
 * writes go through the handle those callbacks capture rather than through repeated
 * getWritableDatabase calls.
 */
public class FluxDb extends SQLiteOpenHelper {
    public static final String FLUX_DB_NAME = "flux.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldversion.
     * Each new version needs a matching step there and the same column in CREATE_TABLE_STATISTICS,
     * because a fresh file runs onCreate only.
     */
    public static final int FLUX_DB_VERSION = 4;
    public static final String TABLE_STATISTICS_NAME = "flux_statistics";
    private static final String TAG = "FluxDb";
    public static final String TABLE_STATISTICS_APP_UID = "app_uid";
    public static final String TABLE_STATISTICS_PKG_NAME = "package_name";
    public static final String TABLE_STATISTICS_APP_NAME = "app_name";
    public static final String TABLE_STATISTICS_MIFI_FLUX = "mifi_flux";
    public static final String TABLE_STATISTICS_SYS_FLUX = "sys_flux";
    public static final String TABLE_STATISTICS_TODAY_MIFI_FLUX = "today_mifi_flux";
    public static final String TABLE_STATISTICS_YESTERDAY_MIFI_FLUX = "yesterday_mifi_flux";
    public static final String TABLE_STATISTICS_APP_LEVEL = "level";
    /**
     * The full current schema used for new files. SQLite derives affinity from the declared type
     * text: "int" and "bitint" contain INT and get INTEGER affinity, and "VERCHAR(n)" contains
     * CHAR and gets TEXT affinity, with no length limit enforced. There is no key or unique
     * constraint, so several rows can share a uid or package name.
     */
    public static final String CREATE_TABLE_STATISTICS = "create table if not exists "
            + TABLE_STATISTICS_NAME + "(" +
            TABLE_STATISTICS_APP_UID + " int DEFAULT 0," +
            TABLE_STATISTICS_PKG_NAME + " VERCHAR(125) DEFAULT NULL," +
            TABLE_STATISTICS_APP_NAME + " VERCHAR(50) DEFAULT NULL," +
            TABLE_STATISTICS_MIFI_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_SYS_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_TODAY_MIFI_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_YESTERDAY_MIFI_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0" + ")";

    public static final String TABLE_IGRONEAPP_NAME = "igroneapp";
    public static final String TABLE_IGRONEAPP_TIME = "igrono_time";
    /**
     * Runs from onOpen with "if not exists", so a database at any version gains this table on its
     * next open without a version bump. It has no today or yesterday columns, so
     * addIgnoreTableData never writes them.
     */
    public static final String CREATE_TABLE_IGRONEAPP = "create table if not exists "
            + TABLE_IGRONEAPP_NAME + "(" +
            TABLE_STATISTICS_APP_UID + " int DEFAULT 0," +
            TABLE_STATISTICS_PKG_NAME + " VERCHAR(125) DEFAULT NULL," +
            TABLE_STATISTICS_APP_NAME + " VERCHAR(50) DEFAULT NULL," +
            TABLE_STATISTICS_MIFI_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_SYS_FLUX + " bitint DEFAULT 0," +
            TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0," +
            TABLE_IGRONEAPP_TIME + " VERCHAR(50) DEFAULT NULL" + ")";


    /**
     * Each ALTER appends one column, and the column default fills rows that already exist, so an
     * old row reads today_mifi_flux as 0 after the upgrade.
     */
    public static final String ONUPGRADE_1_2 = "ALTER TABLE "
            + TABLE_STATISTICS_NAME + " ADD "
            + TABLE_STATISTICS_TODAY_MIFI_FLUX + " bitint DEFAULT 0;";
    public static final String ADD_YESTERDAY_FLUX_ITEM = "ALTER TABLE "
            + TABLE_STATISTICS_NAME + " ADD "
            + TABLE_STATISTICS_YESTERDAY_MIFI_FLUX + " bitint DEFAULT 0;";
    public static final String ADD_APP_LEVEL_ITEM = "ALTER TABLE "
            + TABLE_STATISTICS_NAME + " ADD "
            + TABLE_STATISTICS_APP_LEVEL + " int DEFAULT 0;";

    /**
     * Read once when the class initializes. Because it is static final, a null application context
     * at that moment makes openFluxDb return null and isExistDb return false for as long as the
     * class stays loaded.
     */
    private static final Context context = ApplicationHojy.getAppContext();
    private static FluxDb fluxDb = null;
    /**
     * Set by onCreate, onOpen and onUpgrade. It stays null if the open never succeeded, and each
     * data method checks it before doing any work.
     */
    private SQLiteDatabase fluxDbHandle = null;

    /**
     * Calling getWritableDatabase here forces the open immediately, so the callbacks have set
     * fluxDbHandle before the constructor returns. If the open fails, the exception propagates out
     * through openFluxDb and fluxDb stays null.
     */
    private FluxDb(Context cxt) {
        super(cxt, FLUX_DB_NAME, null, FLUX_DB_VERSION);
        this.getWritableDatabase();
    }

    /**
     * Synchronized on the class, so two threads cannot both see null and build two helpers for the
     * same file.
     */
    public static synchronized FluxDb openFluxDb() {
        if (fluxDb == null && context != null) {
            fluxDb = new FluxDb(context);
        }
        return fluxDb;
    }

    /**
     * Only checks whether the file exists at the app's database path. It does not open the
     * database, so calling it never creates the file.
     */
    public static synchronized boolean isExistDb() {
        if (context == null) {
            return false;
        }
        return context.getDatabasePath(FLUX_DB_NAME).exists();
    }

    /**
     * Runs only for a file with no schema version yet, inside the helper's open transaction, and
     * onUpgrade is skipped for such a file; that is why the create statement already carries every
     * column. A failed create is logged and swallowed, which leaves the handle set but the table
     * missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (null == db) {
            return;
        }

        fluxDbHandle = db;
        try {
            db.execSQL(CREATE_TABLE_STATISTICS);
        } catch (Exception e) {
            Log.e(TAG, "onCreate create table fail");
        }
    }

    /**
     * Called after onCreate or onUpgrade and on every later open, so this is where the handle gets
     * set for a file already at the current version.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        fluxDbHandle = db;
        try {
            db.execSQL(CREATE_TABLE_IGRONEAPP);
        } catch (Exception e) {
            Log.e(TAG, "onOpen create ignore table fail");
        }
    }

    /**
     * The checks are separate ifs rather than else-if, so steps run cumulatively: oldversion 1
     * adds today, then yesterday, then level, while oldversion 3 adds only level. Each failure is
     * logged and skipped, so a column that already exists does not stop later steps. onOpen still
     * runs afterwards and sets the handle.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
        /* update from ver.1 to ver.2 */
        if (oldversion < 2) {
            Log.e(TAG, "upgrade:Ver." + oldversion + " to Ver." + newVersion);
            try {
                db.execSQL(ONUPGRADE_1_2);
                fluxDbHandle = db;
            } catch (Exception e) {
                Log.e(TAG, "onCreate create table fail");
                e.printStackTrace();
            }
        }

        if (oldversion < 3) {
            try {
                db.execSQL(ADD_YESTERDAY_FLUX_ITEM);
                fluxDbHandle = db;
            } catch (Exception e) {
                Log.e(TAG, "onCreate create ADD_YESTERDAY_FLUX_ITEM fail");
                e.printStackTrace();
            }
        }
        if(oldversion < 4)
        {
            try {
                db.execSQL(ADD_APP_LEVEL_ITEM);
            } catch (Exception e){
                Log.e(TAG, "onCreate create add applevel item fail");
            }
        }
    }

    /**
     * Synchronized, so closing waits until any data method that holds the instance monitor has
     * returned.
     */
    @Override
    synchronized public void close() {
        super.close();
    }

    /**
     * Inserts one new row per item, each as its own statement with no surrounding transaction, so
     * rows inserted before an exception stay in the table. Any negative counter or uid, a null
     * string or a level of -1 is left out of the ContentValues so the column default applies. For
     * example, appUid 10050 with mifiFluxUsed -1 stores mifi_flux 0.
     */
    public synchronized boolean addStatisticsTableData(List<StatisticsItem> items) {
        // An empty list passes this check, inserts nothing and returns true.
        if (null == fluxDbHandle || items == null) {
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
            return false;
        }

        try {
            for (int i = 0; i < items.size(); i++) {
                ContentValues values = new ContentValues();
                if (items.get(i).appUid >= 0) {
                    values.put(TABLE_STATISTICS_APP_UID, items.get(i).appUid);
                }
                if (items.get(i).packageName != null) {
                    values.put(TABLE_STATISTICS_PKG_NAME, items.get(i).packageName);
                }
                if (items.get(i).appName != null) {
                    values.put(TABLE_STATISTICS_APP_NAME, items.get(i).appName);
                }
                if (items.get(i).mifiFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_MIFI_FLUX, items.get(i).mifiFluxUsed);
                }

                if (items.get(i).sysFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_SYS_FLUX, items.get(i).sysFluxUsed);
                }

                if(items.get(i).todaysMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, items.get(i).todaysMifiFluxUsed);
                }

                if(items.get(i).yesterdayMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, items.get(i).yesterdayMifiFluxUsed);
                }

                // Level treats only -1 as unset, unlike the other numbers, which skip any negative
                // value, so a level of -2 is stored as given.
                if(items.get(i).applevel != -1)
                    values.put(TABLE_STATISTICS_APP_LEVEL, items.get(i).applevel);

                // insert signals failure by returning -1 rather than throwing. The failing index
                // is logged and the loop moves on to the next item.
                if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, values) == -1) {
                    Log.e(TAG, "addStatisticsTableData fail " + i);
                }
            }
            // Reached even when some inserts returned -1; those failures appear only in the log.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addStatisticsTableData" + e.toString());
            return false;
        }
    }



    /**
     * Uses the same column mapping as the list version for a single item, but a failed insert
     * returns false instead of only being logged.
     */
    public synchronized boolean addStatisticsTableData(StatisticsItem item) {
        if (null == fluxDbHandle || item == null) {
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
            return false;
        }

        try {
            Log.i(TAG, "addStatisticsTableData List");
            ContentValues values = new ContentValues();
            if (item.appUid >= 0) {
                values.put(TABLE_STATISTICS_APP_UID, item.appUid);
            }
            if (item.packageName != null) {
                values.put(TABLE_STATISTICS_PKG_NAME, item.packageName);
            }
            if (item.appName != null) {
                values.put(TABLE_STATISTICS_APP_NAME, item.appName);
            }
            if (item.mifiFluxUsed >= 0) {
                values.put(TABLE_STATISTICS_MIFI_FLUX, item.mifiFluxUsed);
            }

            if (item.sysFluxUsed >= 0) {
                values.put(TABLE_STATISTICS_SYS_FLUX, item.sysFluxUsed);
            }

            if(item.todaysMifiFluxUsed >= 0)
            {
                values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, item.todaysMifiFluxUsed);
            }

            if(item.yesterdayMifiFluxUsed >= 0)
            {
                values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, item.yesterdayMifiFluxUsed);
            }

            if(item.applevel != -1)
                values.put(TABLE_STATISTICS_APP_LEVEL, item.applevel);

            if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, values) == -1) {
                Log.e(TAG, "addStatisticsTableData fail");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addStatisticsTableData" + e.toString());
            return false;
        }
    }

    /**
     * Writes one row into the igroneapp table using the same skip rules. Its log lines reuse the
     * addStatisticsTableData wording, so searching the log for that name also finds these calls.
     */
    public synchronized boolean addIgnoreTableData(StatisticsItem item, String time) {
        if (null == fluxDbHandle || item == null) {
            Log.e(TAG, "addStatisticsTableData fluxDbHandle null");
            return false;
        }

        try {
            Log.i(TAG, "addStatisticsTableData data");
            ContentValues values = new ContentValues();
            if (item.appUid >= 0) {
                values.put(TABLE_STATISTICS_APP_UID, item.appUid);
            }
            if (item.packageName != null) {
                values.put(TABLE_STATISTICS_PKG_NAME, item.packageName);
            }
            if (item.appName != null) {
                values.put(TABLE_STATISTICS_APP_NAME, item.appName);
            }
            if (item.mifiFluxUsed >= 0) {
                values.put(TABLE_STATISTICS_MIFI_FLUX, item.mifiFluxUsed);
            }

            if (item.sysFluxUsed >= 0) {
                values.put(TABLE_STATISTICS_SYS_FLUX, item.sysFluxUsed);
            }

            if(item.applevel != -1)
                values.put(TABLE_STATISTICS_APP_LEVEL, item.applevel);

            // A null time leaves igrono_time at its NULL default.
            if(null != time)
                values.put(TABLE_IGRONEAPP_TIME, time);

            if (fluxDbHandle.insert(TABLE_IGRONEAPP_NAME, null, values) == -1) {
                Log.e(TAG, "addStatisticsTableData fail");
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "addStatisticsTableData" + e.toString());
            return false;
        }

    }

    /**
     * For each item, rewrites every row whose app_uid equals the item's uid. Only the columns that
     * pass the skip rules are set, so unset fields keep their stored values instead of being
     * reset. A uid that matches no row changes nothing and adds no row. A negative uid is still
     * used in the where clause as its decimal text, for example "-1".
     */
    public synchronized boolean updateStatisticsTableByUid(List<StatisticsItem> items) {
        ContentValues values;
        if (null == fluxDbHandle || items == null) {
            Log.e(TAG, "updateStatisticsTableByUid fluxDbHandle null");
            return false;
        }
        try {
            Log.i(TAG, "updateStatisticsTableByUid List");
            for (int i = 0; i < items.size(); i++) {
                values = new ContentValues();
                if (items.get(i).appUid >= 0) {
                    values.put(TABLE_STATISTICS_APP_UID, items.get(i).appUid);
                }
                if (items.get(i).packageName != null) {
                    values.put(TABLE_STATISTICS_PKG_NAME, items.get(i).packageName);
                }
                if (items.get(i).appName != null) {
                    values.put(TABLE_STATISTICS_APP_NAME, items.get(i).appName);
                }
                if (items.get(i).mifiFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_MIFI_FLUX, items.get(i).mifiFluxUsed);
                }

                if (items.get(i).sysFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_SYS_FLUX, items.get(i).sysFluxUsed);
                }

                if(items.get(i).todaysMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, items.get(i).todaysMifiFluxUsed);
                }

                if(items.get(i).yesterdayMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, items.get(i).yesterdayMifiFluxUsed);
                }

                if(items.get(i).applevel != -1)
                    values.put(TABLE_STATISTICS_APP_LEVEL, items.get(i).applevel);

                // update returns how many rows changed. The uid is bound as text but compared
                // numerically, because a bound value has no affinity and app_uid has INTEGER
                // affinity.
                if (fluxDbHandle.update(TABLE_STATISTICS_NAME, values, "app_uid=?", new String[]{Integer.toString(items.get(i).appUid)}) == -1) {
                    Log.e(TAG, "updateStatisticsTableByUid fail " + i);
                }
            }
            // Returns true whether or not any row matched; only a thrown exception gives false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateStatisticsTableByUid" + e.toString());
            return false;
        }
    }

    /**
     * Upserts by package name: for each item it queries for rows with that name and updates all of
     * them if any exist, otherwise it inserts a row from the same values. The query and the write
     * are separate statements, but other synchronized methods on this instance cannot run between
     * them. For example, a stored row "a" with mifi_flux 3 becomes 7 for an item {"a",
     * mifiFluxUsed 7}, while an item for "b" adds a new row.
     */
    public synchronized boolean updateStatisticsTableByPkgName(List<StatisticsItem> items) {
        ContentValues values;
        Cursor cursor;

        if (null == fluxDbHandle || items == null) {
            Log.e(TAG, "updateStatisticsTableByPkgName fluxDbHandle null");
            return false;
        }

        try {
            for (int i = 0; i < items.size(); i++) {
                values = new ContentValues();
                if (items.get(i).appUid >= 0) {
                    values.put(TABLE_STATISTICS_APP_UID, items.get(i).appUid);
                }
                if (items.get(i).packageName != null) {
                    values.put(TABLE_STATISTICS_PKG_NAME, items.get(i).packageName);
                }
                if (items.get(i).appName != null) {
                    values.put(TABLE_STATISTICS_APP_NAME, items.get(i).appName);
                }
                if (items.get(i).mifiFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_MIFI_FLUX, items.get(i).mifiFluxUsed);
                }

                if (items.get(i).sysFluxUsed >= 0) {
                    values.put(TABLE_STATISTICS_SYS_FLUX, items.get(i).sysFluxUsed);
                }

                if(items.get(i).todaysMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, items.get(i).todaysMifiFluxUsed);
                }

                if(items.get(i).yesterdayMifiFluxUsed >= 0)
                {
                    values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, items.get(i).yesterdayMifiFluxUsed);
                }

                if(items.get(i).applevel != -1)
                    values.put(TABLE_STATISTICS_APP_LEVEL, items.get(i).applevel);

                // update old application
                String pkgWhere = items.get(i).packageName == null ? "package_name IS NULL" : "package_name=?";
                // A null name needs IS NULL because an SQL comparison with NULL is never true, so
                // "package_name=?" could not match those rows. The null args array goes with the
                // clause that has no placeholder.
                String[] pkgArgs = items.get(i).packageName == null ? null : new String[]{items.get(i).packageName};
                // Only the row count of this cursor is used; it is closed after the write below.
                cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, pkgWhere, pkgArgs, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    if (fluxDbHandle.update(TABLE_STATISTICS_NAME, values, pkgWhere, pkgArgs) == -1) {
                        Log.e(TAG, "updateStatisticsTableByPkgName fail");
                    }
                } else {
                    // insert new application
                    if (fluxDbHandle.insert(TABLE_STATISTICS_NAME, null, values) == -1) {
                        Log.e(TAG, "updateStatisticsTableByPkgName insert fail");
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "updateStatisticsTableByPkgName" + e.toString());
            return false;
        }
    }

    /**
     * Prunes the statistics table to the given list. Each stored row whose package name is absent
     * from items is deleted, with null matching null, and the delete removes every row sharing
     * that name. An empty list therefore deletes every row. The search is linear for each row, so
     * the cost grows with rows times items. The method returns false only if an exception occurs
     * while walking the cursor.
     */
    public synchronized boolean delDbNotExistItem(List<StatisticsItem> items) {
        if (null == fluxDbHandle || items == null) {
            Log.e(TAG, "delDbNotExistItem fluxDbHandle null");
            return false;
        }

        // traverse database statistics
        Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, null, null, null, null, null);
        String pkgName;
        try {
            // An empty table makes moveToFirst false, so nothing is deleted and the method returns
            // true.
            if (cursor.moveToFirst()) {
                do {
                    int i;
                    // A row whose package_name is NULL matches an item whose package name is
                    // null.
                    pkgName = cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME));

                    //traverse updated items
                    for (i = 0; i < items.size(); i++) {
                        // Null-aware equality: a null row name matches only a null item name, and
                        // a non-null name uses equals. For example, row "a" against items [null,
                        // "a"] breaks at index 1.
                        if (pkgName == null ? items.get(i).packageName == null : pkgName.equals(items.get(i).packageName)) {
                            break;
                        }
                    }

                    // if update list does not contian the item and del it from database
                    if (i >= items.size()) {
                        // The loop ending without a break means no item carries this name. The
                        // delete uses the same IS NULL rule as the upsert above.
                        if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, pkgName == null ? "package_name IS NULL" : "package_name=?",
                                pkgName == null ? null : new String[]{pkgName}) == 0) {
                            Log.e(TAG, "delDbNotExistItem del fail");
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Log.e(TAG, "delDbNotExistItem" + e.toString());
            return false;
        }

        if (cursor != null) {
            cursor.close();
        }
        return true;
    }

    /**
     * Returns every statistics row as a new item, sorted by today_mifi_flux from highest to
     * lowest; the query does not fix the order of ties. An empty table gives an empty list, while
     * a missing handle or a read error gives null, so callers must tell the two apart.
     */
    public synchronized List<StatisticsItem> getStatisticsTableData() {
        if (null == fluxDbHandle) {
            Log.e(TAG, "getStatisticsTableData fluxDbHandle null");
            return null;
        }
        Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, null, null, null, null, TABLE_STATISTICS_TODAY_MIFI_FLUX + " DESC");
        List<StatisticsItem> items = new ArrayList<StatisticsItem>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes are looked up by name for every row, so the result does not
                    // depend on column position. Values are passed in the order uid, package, app
                    // name, mifi, sys, today, yesterday, level.
                    items.add(new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
                            cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL))
                            ));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            Log.e(TAG, "getStatisticsTableData" + e.toString());
            return null;
        }

        cursor.close();
        return items;
    }

    /**
     * Uses the same row mapping, limited to rows whose mifi_flux is above zero, with no ordering.
     * The condition is a literal, so it needs no bind arguments.
     */
    public synchronized List<StatisticsItem> getMiFiFluxNotZero() {
        Cursor cursor = null;
        if (null == fluxDbHandle) {
            Log.e(TAG, "getMiFiFluxNotZero fluxDbHandle null");
            return null;
        }
        cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, "mifi_flux>0", null, null, null, null);
        List<StatisticsItem> items = new ArrayList<StatisticsItem>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
                            cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            Log.e(TAG, "getMiFiFluxNotZero" + e.toString());
            return null;
        }
        cursor.close();
        return items;
    }


    /**
     * Sets today_mifi_flux to 0 on every row, since the where clause is null, and leaves the other
     * counters untouched. It returns nothing and does not report how many rows changed.
     */
    public synchronized void clearTodaysMifiFlux() {
        Log.i(TAG, "clear TodaysMifiFlux");
        ContentValues values = new ContentValues();
        values.put(TABLE_STATISTICS_TODAY_MIFI_FLUX, 0);
        fluxDbHandle.update(TABLE_STATISTICS_NAME, values, null, null);
    }

    /**
     * The same reset applied to yesterday_mifi_flux. Nothing in this class copies the today value
     * into this column; it changes only through the add and update methods or through this reset.
     */
    public synchronized void clearYesterdayMifiFlux()
    {
        Log.i(TAG, "clear TodaysMifiFlux");
        ContentValues values = new ContentValues();
        values.put(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX, 0);
        fluxDbHandle.update(TABLE_STATISTICS_NAME, values, null, null);
    }

    /**
     * Filters on yesterday_mifi_flux alone and returns rows with a positive value, in no fixed
     * order. The bound "0" has no affinity and the column has INTEGER affinity, so SQLite compares
     * the two numerically. For example, a stored 15 passes and a stored 0 does not.
     */
    public synchronized List<StatisticsItem> getStatisticsTableDataNotZero() {
        Cursor cursor = null;
        if (null == fluxDbHandle) {
            Log.e(TAG, "getStatisticsTableData fluxDbHandle null");
            return null;
        }
        cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, "yesterday_mifi_flux > ?",
                new String[]{"0"}, null, null, null);
        List<StatisticsItem> items = new ArrayList<StatisticsItem>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    items.add(new StatisticsItem(cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_UID)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_PKG_NAME)),
                            cursor.getString(cursor.getColumnIndex(TABLE_STATISTICS_APP_NAME)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_SYS_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_TODAY_MIFI_FLUX)),
                            cursor.getLong(cursor.getColumnIndex(TABLE_STATISTICS_YESTERDAY_MIFI_FLUX)),
                            cursor.getInt(cursor.getColumnIndex(TABLE_STATISTICS_APP_LEVEL))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
            }
            e.printStackTrace();
            Log.e(TAG, "getStatisticsTableData" + e.toString());
            return null;
        }
        cursor.close();
        return items;
    }

    /**
     * Deletes every row with this uid. It returns false both when there is no handle and when no
     * row matched, so "nothing to delete" looks like a failure to the caller.
     */
    public synchronized boolean delStatisticsTableDataByUid(int appUid) {
        if (null == fluxDbHandle) {
            Log.e(TAG, "delStatisticsTableDataByUid fluxDbHandle null");
            return false;
        }
        if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, "app_uid=?", new String[]{Integer.toString(appUid)}) == 0) {
            Log.e(TAG, "delStatisticsTableDataByUid fail");
            return false;
        }
        return true;
    }

    /**
     * Counts rows by running a full query; the sort clause does not change the count. It returns
     * -1 when there is no handle, which callers must not mistake for an empty table.
     */
    public synchronized int getStatisticsTableItemNum() {
        if (null == fluxDbHandle) {
            Log.e(TAG, "getStatisticsTableItemNum fluxDbHandle null");
            return -1;
        }
        Cursor cursor = fluxDbHandle.query(TABLE_STATISTICS_NAME, null, null, null, null, null, TABLE_STATISTICS_MIFI_FLUX + " DESC");
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public synchronized boolean delStatisticsTableAllData() {
        if (null == fluxDbHandle) {
            Log.e(TAG, "delStatisticsTableAllData fluxDbHandle null");
            return false;
        }
        // This early return makes an empty table count as success, because the delete below would
        // return 0 and report failure. Calling the synchronized count method from here is allowed
        // because Java monitors are reentrant.
        if (getStatisticsTableItemNum() == 0) {
            Log.e(TAG, "delStatisticsTableAllData num is 0");
            return true;
        }
        // A where clause of "1" matches every row, so delete returns the number of rows removed.
        // That number is nonzero here because the table was just seen to be non-empty.
        if (fluxDbHandle.delete(TABLE_STATISTICS_NAME, "1", null) == 0) {
            Log.e(TAG, "delStatisticsTableAllData fail");
            return false;
        }
        return true;
    }

    /**
     * Runs only when the collector reclaims this instance, which cannot happen while the static
     * fluxDb field still refers to it. It closes the stored handle and then the singleton helper.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (fluxDbHandle != null) {
            fluxDbHandle.close();
        }
        if (fluxDb != null) {
            fluxDb.close();
        }
    }
}

/*
 * Keeps per-app network permission data as package-name and IP pairs in two tables of the same
 * shape, permission_info and app_control_info, inside one SQLite file. A single instance from
 * getAppNetworkPermissionDb opens the file in its constructor, so SQLiteOpenHelper's onCreate or
 * onOpen fills the shared dbHandle. Each synchronized data method takes the table name as a
 * parameter, so the same add, read, count and delete code serves both tables. Each method also
 * fetches the handle again if close() has cleared it. Errors are logged and reported as false, -1,
 * or an empty or partial list rather than thrown.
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
import my.yes.devicemanager.util.permissionInfo;

//控制模块之应用网络权限数据库操作：控制该应用能不能上网，上哪些网站等操作的对数据库操作类
public class AppNetworkPermissionDb extends SQLiteOpenHelper {
    private static final String TAG = "AppNetworkPermissionDb";

    /**
     * Both table constants are meant to be passed as tableName; the tables share one schema, so
     * every data method works on either.
     */
    public static final String TABLE_PERMISSION_INFO = "permission_info";

    public static final String TABLE_APP_CONTROL_INFO = "app_control_info";

    private static final String PERMISSION_MANAGER_DB_NAME = "permissionManager.db";

    private static final int PERMISSION_MANAGER_DB_VERSION = 1;

    /**
     * Evaluated once at class load; a null here makes the getter return null from then on.
     */
    private static final Context mContext = ApplicationHojy.getAppContext();

    /**
     * Two nullable columns and no key, so the same package and address pair may appear in several
     * rows.
     */
    private static final String CREATE_TABLE_PERMISSION_INFO = "create table if not exists " + TABLE_PERMISSION_INFO
            + "(package_name VERCHAR(100) DEFAULT NULL,ip_adress VERCHAR(25) DEFAULT NULL)";

    /**
     * Same column set as permission_info; a row lands in whichever table name the caller passes.
     */
    private static final String CREATE_TABLE_APP_CONTROL_INFO = "create table if not exists " + TABLE_APP_CONTROL_INFO
            + "(package_name VERCHAR(100) DEFAULT NULL,ip_adress VERCHAR(25) DEFAULT NULL)";

    private static AppNetworkPermissionDb appPermissionDb = null;

    /**
     * Current connection, written by onCreate and onOpen and reset to null by close().
     */
    private SQLiteDatabase dbHandle = null;

    private AppNetworkPermissionDb(Context context) {
        super(context, PERMISSION_MANAGER_DB_NAME, null, PERMISSION_MANAGER_DB_VERSION);
        // Eager open: creates both tables on the first run, or triggers onOpen on later runs.
        this.getWritableDatabase();
    }

    public static synchronized AppNetworkPermissionDb getAppNetworkPermissionDb() {
        // Callers must handle a null return when no application context exists.
        if (appPermissionDb == null && mContext != null) {
            appPermissionDb = new AppNetworkPermissionDb(mContext);
        }

        return appPermissionDb;
    }

    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate enter");

        if (db == null) {
            dbHandle = this.getWritableDatabase();
        } else {
            dbHandle = db;
        }

        try {
            // Both statements share one try, so if the first throws, the second table is not
            // created in this call.
            dbHandle.execSQL(CREATE_TABLE_PERMISSION_INFO);
            dbHandle.execSQL(CREATE_TABLE_APP_CONTROL_INFO);
        } catch (Exception e) {
            Log.e(TAG, "onCreate error");
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "newVersion=" + newVersion + " oldVersion=" + oldVersion);

        // Existing tables survive because both statements use "if not exists"; only missing tables
        // are added.
        if (oldVersion < PERMISSION_MANAGER_DB_VERSION) {
            try {
                db.execSQL(CREATE_TABLE_PERMISSION_INFO);
                db.execSQL(CREATE_TABLE_APP_CONTROL_INFO);
            } catch (Exception e) {
                Log.e(TAG, "onUpgrade error");
            }
        }
    }

    public void onOpen(SQLiteDatabase db) {
        Log.e(TAG, "onOpen enter");
        super.onOpen(db);

        if (db == null) {
            dbHandle = this.getWritableDatabase();
        } else {
            dbHandle = db;
        }
    }

    /**
     * 向对应的数据表中添加数据
     * 
     * @param tableName
     *            添加的数据表名
     * @param list
     *            要添加的数据项内容
     * @return 添加是否成功
     */
    public synchronized boolean addData(String tableName, List<permissionInfo> list) {
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }
        try {
            // Stops at the first insert that returns -1, and no transaction wraps the loop.
            // Example: a three-item list whose second insert fails leaves one new row and returns
            // false.
            for (int i = 0; i < list.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("package_name", list.get(i).packageName);
                cv.put("ip_adress", list.get(i).ipAdress);
                if (dbHandle.insert(tableName, null, cv) == -1) {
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

    /**
     * One-row variant, with the same result as a one-element list.
     */
    public synchronized boolean addData(String tableName, permissionInfo info) {
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }

        try {
            ContentValues cv = new ContentValues();
            cv.put("package_name", info.packageName);
            cv.put("ip_adress", info.ipAdress);
            if (dbHandle.insert(tableName, null, cv) == -1) {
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
     * 获取对应数据表中的数据项内容
     * 
     * @param tableName
     *            数据项表名
     * @return 对应数据项表中的数据内容
     */
    public synchronized List<permissionInfo> getData(String tableName) {
        List<permissionInfo> list = new ArrayList<permissionInfo>();

        Cursor cursor = null;
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }
        try {
            cursor = dbHandle.query(tableName, null, null, null, null, null, null);
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
            // returned.
            if (cursor.moveToFirst()) {
                do {
                    // Values are read by column name, so column order in the table does not matter
                    // here.
                    permissionInfo info = new permissionInfo(
                            cursor.getString(cursor.getColumnIndex("package_name")),
                            cursor.getString(cursor.getColumnIndex("ip_adress")));
                    list.add(info);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            Log.e(TAG, "getData" + e.toString());
        }
        return list;
    }

    /**
     * 读取全部被禁止访问的网址
     * 
     * @param tableName
     *            数据项名称
     * @return 对应数据项中的全部禁止的网址组
     */
    public synchronized List<String> getAllIP(String tableName) {
        List<String> ipList = new ArrayList<String>();
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }
        Cursor cursor = null;
        try {
            // The table name is concatenated into raw SQL, so only a fixed table name should be
            // passed. Every row contributes one address, repeats and nulls included.
            cursor = dbHandle.rawQuery("SELECT ip_adress FROM " + tableName + " ;", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ipList.add(cursor.getString(cursor.getColumnIndex("ip_adress")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Log.e(TAG, "getAllIP" + e.toString());
        }
        return ipList;
    }

    /**
     * 读取全部应用表中被限制的应用名称，不重复的
     * 
     * @param tableName
     *            对应数据库数据项的名称
     * @return 表中被禁止的应用名称组
     */
    public synchronized List<String> getAllPackageName(String tableName) {
        List<String> packageList = new ArrayList<String>();
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }
        Cursor cursor = null;
        try {
            // DISTINCT returns each package once; for example, four rows across two packages give
            // two entries.
            cursor = dbHandle.rawQuery("SELECT DISTINCT package_name FROM " + tableName + ";", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        packageList.add(cursor.getString(cursor.getColumnIndex("package_name")));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            Log.e(TAG, "getAllPackageName" + e.toString());
        }
        return packageList;
    }

    /**
     * 表的大小(有多少条数据条目)
     * 
     * @return 数据条目的个数
     */
    public synchronized int size(String tableName) {
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }
        Cursor cursor = null;
        try {
            // -1 signals a failed query, which keeps it apart from 0 for an empty table.
            cursor = dbHandle.query(tableName, null, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.close();
            return count;
        } catch (Exception e) {
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            Log.e(TAG, "getData" + e.toString());
            return -1;
        }
    }

    /**
     * 删除表tableName中的所有数据条目
     * 
     * @param tableName
     *            要清空内容的数据表
     * @return 是否全部删除成功
     */
    public synchronized boolean delAllData(String tableName) {
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }

        try {
            // A where clause of "1" makes delete return the count removed; zero removed, as on an
            // empty table, is reported as false.
            if (dbHandle.delete(tableName, "1", null) == 0) {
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

    /**
     * 通过应用名删除表中限制该应用上网的内容
     * 
     * @param tableName
     *            数据表名称
     * @param packageName
     *            应用名
     * @return 删除是否成功
     */
    public synchronized boolean delDataByPackageName(String tableName, String packageName) {
        if (dbHandle == null) {
            dbHandle = this.getWritableDatabase();
        }

        try {
            // Only rows in the given table are removed; the other table keeps its rows for that
            // package.
            if (dbHandle.delete(tableName, "package_name=?", new String[] { packageName }) == 0) {
                Log.e(TAG, "delDataByPackageName fail");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "delDataByPackageName" + e.toString());
            return false;
        }
        return true;
    }

    public synchronized void close()// 关闭数据库代码
    {
        // With dbHandle null, the next data call reopens the database lazily.
        if (dbHandle != null) {
            dbHandle.close();
            dbHandle = null;
        }
        super.close();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Closes a still-open handle at collection; close() then sees null and only calls the base
        // close.
        if (dbHandle != null) {
            dbHandle.close();
            dbHandle = null;
        }
        this.close();
    }

}

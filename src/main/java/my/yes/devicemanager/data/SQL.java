/*
 * Holds the SQLite database name, its version and the SQL text for creating, dropping and clearing
 * its tables. The statements are built by joining the column-name constants, so the SQL and the
 * column names stay in step. Nothing here runs; another class executes these strings.
 */
package my.yes.devicemanager.data;

public final class SQL {

    public static final String DB_NAME = "icase.db";
    /**
     * The schema version number handed to the database helper; the create statements below
     * describe this version.
     */
    public static final int DB_VERSION = 1;

    public final static String MSG_TABLE_NAME = "message";
    public final static String MSG_COLUMN_ID = "id";
    public final static String MSG_COLUMN_INDEX = "ind";
    public final static String MSG_COLUMN_FROM = "fromNum";
    public final static String MSG_COLUMN_TO = "toNum";
    public final static String MSG_COLUMN_TIME = "dateTime";
    public final static String MSG_COLUMN_CONTENT = "content";
    public final static String MSG_COLUMN_STATUS = "status";
    public final static String MSG_COLUMN_LOCATION = "location";

    public final static String RECORD_TABLE_NAME = "record";

    public final static String MSG_DROP_TABLE = "drop table if exists "
            + MSG_TABLE_NAME;
    /**
     * SQLite accepts the type name VERCHAR. Because it contains CHAR, the columns get text
     * affinity, and the length in parentheses is not enforced. The id column is written literally
     * and matches MSG_COLUMN_ID, both "id".
     */
    public final static String MSG_CREATE_TABLE = "create table if not exists "
            + MSG_TABLE_NAME
            + "(id integer PRIMARY KEY AUTOINCREMENT,"
            + MSG_COLUMN_INDEX
            + " VERCHAR(8) DEFAULT NULL,"
            + MSG_COLUMN_FROM
            + " VERCHAR(45) DEFAULT NULL,"
            + MSG_COLUMN_TO
            + " VERCHAR(45) DEFAULT NULL,"
            + MSG_COLUMN_TIME
            + " VERCHAR(40) DEFAULT NULL,"
            + MSG_COLUMN_CONTENT + " VERCHAR(150) DEFAULT NULL,"
            + MSG_COLUMN_STATUS + " VERCHAR(8) DEFAULT NULL,"
            + MSG_COLUMN_LOCATION + " VERCHAR(8) DEFAULT NULL" + ")";
    /**
     * Removes every row but keeps the table, unlike MSG_DROP_TABLE.
     */
    public final static String MSG_DELETE_ALL = "delete from " + MSG_TABLE_NAME;

    public final static String CONF_TABLE_NAME = "config";
    public final static String CONF_COLUMN_ID = "id";
    public final static String CONF_COLUMN_KEY = "key";
    public final static String CONF_COLUMN_VALUE = "value";
    public final static String CONF_DROP_TABLE = "drop table if exists "
            + CONF_TABLE_NAME;
    /**
     * UNIQUE(key) allows one row per key, so inserting a key that already exists fails unless the
     * insert names a conflict rule.
     */
    public final static String CONF_CREATE_TABLE = "create table if not exists "
            + CONF_TABLE_NAME
            + "(id integer PRIMARY KEY AUTOINCREMENT,"
            + CONF_COLUMN_KEY
            + " VERCHAR(40) DEFAULT NULL,"
            + CONF_COLUMN_VALUE
            + " VERCHAR(150) DEFAULT NULL,"
            + "UNIQUE(" + CONF_COLUMN_KEY + ")" + ")";

    public final static String DEV_NAME = "dev_name";
    public final static String MAC_ADDR = "mac_addr";
    public final static String LOGIN_SSID = "login_ssid";
    public final static String LOGIN_USER = "login_user";
    public final static String LOGIN_PASS = "login_pass";

    public final static String LOGIN_IDENTITY_TABLE_NAME = "login_identity";
    /**
     * The SSID is the primary key, so each SSID holds at most one user and password pair.
     */
    public final static String LOGIN_IDENTITY_CREATE_TABLE = "CREATE TABLE if not exists "
            + LOGIN_IDENTITY_TABLE_NAME
            + " ("
            + LOGIN_SSID
            + " TEXT"
            + " PRIMARY KEY"
            + ","
            + LOGIN_USER
            + " TEXT"
            + ","
            + LOGIN_PASS + " TEXT" + ")";

    public final static String USER_DEVICE_TABLE_NAME = "user_device";
    /**
     * Keyed by MAC address, so each device address maps to one stored name.
     */
    public final static String USER_DEVICE_CREATE_TABLE = "CREATE TABLE if not exists "
            + USER_DEVICE_TABLE_NAME
            + " ("
            + MAC_ADDR
            + " TEXT"
            + " PRIMARY KEY"
            + ","
            + DEV_NAME
            + " TEXT" + ")";

}

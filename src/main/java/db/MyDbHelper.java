/*
 * Single shared access point to the app's SQLite database, whose tables come from the parallel
 * arrays in MyDbInfo. Callers take the instance with getInstance, then call open, which acquires a
 * one-permit fair semaphore and a writable database. They run statements, then call close, which
 * releases the permit; a second open blocks until the matching close. DatabaseHelper builds every
 * table from those arrays on first creation and adds three columns to the first table on upgrade.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.Semaphore;

/**
 * 专门处理与sqlite有关的操作
 */

public class MyDbHelper {
    /**
     * Copied from MyDbInfo by getInstance, which necessarily runs before open, so onCreate always
     * sees them loaded.
     */
    private static String[] TableNames;
    private static String[][] FieldNames;
    private static String[][] FieldTypes;
    private static int version = 5; // 升级DB时，将此数字增加1, 并且要把要做的工作写在DatabaseHelper的onUpgrade
    private static String myDBName = "anyike.db";

    private static String NO_CREATE_TABLES = "no tables";
    private static MyDbHelper openHelper = null;

    //信号量维持程序正常运作
    private final Semaphore  available = new Semaphore(1, true);
    /**
     * Set by each open; every operation except rawQuery uses it without checking that it is still
     * open.
     */
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mCtx;

    private static  String message = "";

    /**
     * 构造函数
     */
    private MyDbHelper(Context ctx) {
        mCtx = ctx;
    }

    /**
     * 单例模式获得实例
     * 由于MyDbHelper(Context ctx)是私有的，所以只能通过这里来获取本类的实例
     * 保证线程安全
     */
    public synchronized static MyDbHelper getInstance(Context ctx) {
        // Only the first ctx is kept; later calls return the same instance and ignore their
        // argument.
        if (openHelper == null) {
            openHelper = new MyDbHelper(ctx);
            TableNames = MyDbInfo.getTableNames();
            FieldNames = MyDbInfo.getFieldNames();
            FieldTypes = MyDbInfo.getFieldTypes();
        }
        return openHelper;
    }

    /**
     * 打开数据库
     * @throws SQLException
     * @return this
     */
    public MyDbHelper open() throws SQLException {
        try {
            // Waits while an earlier open has not yet been matched by close.
            available.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mDbHelper == null) {
            mDbHelper = new DatabaseHelper(mCtx);
        }
        // getWritableDatabase triggers onCreate on first creation and onUpgrade when the stored
        // version is below version.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        if (mDb != null && mDb.isOpen()) {
            mDbHelper.close();
        }
        // Releases the permit whether or not the database was open.
        available.release();
    }

    /**
     * 执行sql语句
     * @param sql -- sql语句
     * @throws java.sql.SQLException
     * */
    public void execSQL(String sql) throws java.sql.SQLException {
        mDb.execSQL(sql);
    }

    /**
     * 执行查询语句
     * @param sql -- 查询的sql语句
     * @param selectionArgs -- 查询是的参数
     * @return cursor -- 查询到的记录
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if(!mDb.isOpen()){
            mDb = mDbHelper.getWritableDatabase();
        }
        return mDb.rawQuery(sql, selectionArgs);
    }

    /**
     * 将数据插入到表中去
     * @param tablename -- 表名
     * @param cv -- 将要插入到表中的键值对
     * @return long -- 插入到行的id
     */
    public long insert(String tablename, ContentValues cv) {
        // Android's insert returns the new row ID, or -1 on failure.
        return mDb.insert(tablename, null, cv);
    }

    /**
     * 从表中删除数据
     * @param tableName -- 表名
     * @param where -- 删除条件
     * @param whereValue -- 删除的检索值
     * @return boolean -- 删除的记录数>0, 返回true;
     */
    public boolean delete(String tableName, String where, String[] whereValue) {
        int del = mDb.delete(tableName, where, whereValue);

        return  del > 0;
    }

    /**
     * 更新表中数据
     * @param tablename
     * @param whereClause
     * @param args -- 更新的键值对
     * @return
     */
    public boolean update(String tablename, String whereClause, ContentValues args) {
        // whereArgs is null, so whereClause must hold its values inline with no ? placeholders;
        // the result is true when at least one row changed.
        return mDb.update(tablename, args, whereClause, null) > 0;
    }

    /**
     * 打开数据库的帮助类
     * fixme -- 每次向数据库添加数据的时候，可能要修改此处数据库建表语句，否则此表将无法存储此次添加的数据
     */

    private static class DatabaseHelper  extends SQLiteOpenHelper {

        private Context mContext;
        /**
         * 构造函数
         * @param context
         */
        DatabaseHelper(Context context) {
            super(context, myDBName, null, version);
            this.mContext = context;
        }
        //建表
        @Override
        public void onCreate(SQLiteDatabase db) {
            // With no table names it only records NO_CREATE_TABLES in message and creates nothing.
            if (TableNames == null) {
                message = NO_CREATE_TABLES;
            } else {
                for (int i=0; i<TableNames.length; i++) {
                    String sqlString = "CREATE TABLE " + TableNames[i] + " (";
                    for (int j=0; j<FieldNames[i].length; j++) {
                        sqlString += FieldNames[i][j] + " " + FieldTypes[i][j] + ",";
                    }
                    // Drops the trailing comma: "CREATE TABLE t (_id INTEGER PRIMARY KEY
                    // AUTOINCREMENT,ALID text," becomes "... ALID text)"; FieldNames[i] and
                    // FieldTypes[i] must be the same length.
                    sqlString = sqlString.substring(0, sqlString.length()-1) + ")";
                    db.execSQL(sqlString);
                }
            }
        }

        /**
         * 在升级版本时候执行的代码
         * @param db
         * @param oldversion
         * @param newVersion
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newVersion) {
            //下面是数据库升级时向本地数据库的表添加新的列
            if(oldversion < newVersion){
                System.out.println("DB UPDATING--------------------" + TableNames[0] + " NEW VERSION = " + newVersion);
                // All three ALTERs run on any upgrade, each in its own try, so a column that
                // already exists only prints an error and the rest still run.
                String upgradsql = "ALTER TABLE " + TableNames[0] + " ADD COLUMN rentalFirstWatchedOn TEXT";
                try {
                    db.execSQL(upgradsql);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String upgradsql1 = "ALTER TABLE " + TableNames[0] + " ADD COLUMN IsBundle INTEGER";
                try {
                    db.execSQL(upgradsql1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String upgradsql2 = "ALTER TABLE " + TableNames[0] + " ADD COLUMN parentBundleTitleID INTEGER";
                try {
                    db.execSQL(upgradsql2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

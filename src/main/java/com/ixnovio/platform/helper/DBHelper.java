/*
 * SQLiteOpenHelper for a database whose file name and version come from the constructor and whose
 * table comes only from createSql. The first open runs the statement. An open at a higher or lower
 * version than the file runs the same statement again.
 */
package com.ixnovio.platform.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database of one table, created by the SQL it is given.
 */
public class DBHelper extends SQLiteOpenHelper {

    private final String createSql;

    public DBHelper(Context context, String dbName, int version, String tableName, String createSql) {
        // A null cursor factory means default cursors; nothing is opened until a database is first
        // asked for.
        super(context, dbName, null, version);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(createSql);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(createSql);
    }
}

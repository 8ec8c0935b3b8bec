// Stand-in for SQLCipher (its native library is not served for the JVM host): hands on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher's SQLiteDatabase. SQLCipher's native library is not served in a form that
 * runs on the JVM host, so this hands each call on to android.database.sqlite, which the host runs.
 * The password that opens the database encrypts nothing here: the cache file is plain SQLite.
 */
public class SQLiteDatabase
{
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database)
    {
        this.database = database;
    }

    android.database.sqlite.SQLiteDatabase unwrap()
    {
        return database;
    }

    /** SQLCipher loads its native libraries here; the host's SQLite needs none. */
    public static void loadLibs(Context context)
    {
    }

    public void execSQL(String sql)
    {
        database.execSQL(sql);
    }

    public boolean isReadOnly()
    {
        return database.isReadOnly();
    }

    public boolean inTransaction()
    {
        return database.inTransaction();
    }

    public void beginTransaction()
    {
        database.beginTransaction();
    }

    public void setTransactionSuccessful()
    {
        database.setTransactionSuccessful();
    }

    public void endTransaction()
    {
        database.endTransaction();
    }

    public SQLiteStatement compileStatement(String sql)
    {
        return new SQLiteStatement(database.compileStatement(sql));
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                                      String groupBy, String having, String orderBy)
    {
        return new CipherCursor(database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    private static class CipherCursor extends CursorWrapper implements net.sqlcipher.Cursor
    {
        CipherCursor(android.database.Cursor cursor)
        {
            super(cursor);
        }
    }
}

// Stand-in for SQLCipher (its native library is not served for the JVM host): hands on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper (see SQLiteDatabase): opens a plain
 * android.database.sqlite database through the host's own open helper and hands its create,
 * upgrade and open steps to the subclass. The password and the hook encrypt nothing here.
 */
public abstract class SQLiteOpenHelper
{
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version, SQLiteDatabaseHook hook)
    {
        this.hook = hook;
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version)
        {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db)
            {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion)
            {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db)
            {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db)
    {
        if (wrapped == null || wrapped.unwrap() != db)
        {
            wrapped = new SQLiteDatabase(db);
            if (hook != null)
            {
                hook.preKey(wrapped);
                hook.postKey(wrapped);
            }
        }
        return wrapped;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password)
    {
        return wrap(helper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase database);

    public abstract void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase database)
    {
    }
}

package com.dormevio.icon.mobile.common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

/**
 * Opens the encrypted cache database through DataService, with the session's password, and tells
 * its listener each time the database has been keyed.
 */
class OpenHelper
{
    /** Called with the database once it has been keyed. */
    interface OpenListener
    {
        void onOpened(SQLiteDatabase database);
    }

    private final OpenListener listener;
    private DataService dataService;

    OpenHelper(Context context, OpenListener listener)
    {
        this.listener = listener;
    }

    synchronized SQLiteDatabase getWritableDatabase(Context context, String password)
    {
        if (dataService == null)
        {
            dataService = new DataService(context.getApplicationContext(), new SQLiteDatabaseHook()
            {
                @Override
                public void preKey(SQLiteDatabase database)
                {
                }

                @Override
                public void postKey(SQLiteDatabase database)
                {
                    listener.onOpened(database);
                }
            });
        }
        return dataService.getWritableDatabase(password);
    }
}

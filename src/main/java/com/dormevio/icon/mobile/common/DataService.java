package com.dormevio.icon.mobile.common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * DataService is the open helper for the encrypted cache database.
 */
public class DataService extends SQLiteOpenHelper
{
	/** The tag. */
	private static final String TAG = DataService.class.getName();
	
	/**
	 * Raising DATABASE_VERSION makes onUpgrade run, and each new version needs its own case in
	 * runMigration.
	 */
	private static final String DATABASE_NAME = "iconmobile-cache.db";
	private static final int DATABASE_VERSION = 1;
	
	public DataService(
		Context context,
		SQLiteDatabaseHook hook) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION, hook);
		// The SQLCipher native libraries must be loaded before any database is opened.
		// Constructing the helper does not open one.
		SQLiteDatabase.loadLibs(context);
	}

	private String createDocumentsTableSql() {
		return "" +
				"CREATE TABLE documents (\n" +
				"  id text primary key,\n" +
				"  type text not null,\n" +
				"  offenderCode text not null,\n" +
				"  bytes blob not null,\n" +
				"  size integer not null,\n" +
				"  accessedDate datetime,\n" +
				"  enteredDate datetime\n" +
				")\n";
	}

	/** Runs a migration against the database. */
	private void runMigration(SQLiteDatabase database, int versionNumber, boolean up)
	{
		// Up for version 1 creates the documents table and then its index. Down drops the table,
		// which also drops the index. An unknown version is logged and skipped. Any SQL failure is
		// rethrown as RuntimeException.
		Logger.info(TAG, "Migrating to version %d", versionNumber);

		String sql;
		try
		{
			switch (versionNumber) {
				case 1:
					if (up) {
						database.execSQL(createDocumentsTableSql());
						sql = "CREATE INDEX ix_documents_offenderCode_type ON documents (offenderCode, type)";
					} else {
						sql = "DROP TABLE IF EXISTS documents";
					}
					break;
				default:
					Logger.error(TAG, "Tried to migrate to unknown version: " + versionNumber);
					return;
			}
			// Runs the last statement of the step. For up, this is the index, which needs the
			// table created just before.
			database.execSQL(sql);
		}
		catch(Exception e)
		{
			Logger.error(
				TAG,
				"Unhandled exception while running migration %s for version %d",
				up ? "up" : "down",
				versionNumber,
				e);
			throw new RuntimeException(String.format("Unable to migrate to version %d", versionNumber), e);
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase database)
	{
		Logger.info(TAG, "Creating database at version %d", DATABASE_VERSION);
		
		// Only migration 1 runs, matching DATABASE_VERSION 1.
		int version = 1;		
		runMigration(database, version, true);
	}

	/** Called when the database is opened.  Enables foreign key constraints. */
	@Override
	public void onOpen(SQLiteDatabase database)
	{
		super.onOpen(database);
		
		if (!database.isReadOnly())
		{			
			// Enable foreign key constraints
			database.execSQL("PRAGMA foreign_keys=ON;");
		}
	}
	
	@Override
	public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
	{
		Logger.info(TAG, "Updating database from version %d to %d", oldVersion, newVersion);
		if (newVersion == oldVersion) return;
		
		if (newVersion > oldVersion)
		{
			// Upgrade migrations in order from current version + 1 to new version
			for(int i = oldVersion + 1; i <= newVersion; i ++)
			{
				runMigration(database, i, true);
			}
		}
		else
		{
			// Downgrade migrations in order which they were added for current version down to new version
			for(int i = oldVersion; i > newVersion; i--)
			{
				runMigration(database, i, false);
			}
		}
	}
}

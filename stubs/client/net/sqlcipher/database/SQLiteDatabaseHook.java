// Stand-in for SQLCipher (its native library is not served for the JVM host): hands on to android.database.sqlite.
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteDatabaseHook (see SQLiteDatabase): called around keying the
 * database, which the stand-in does not encrypt.
 */
public interface SQLiteDatabaseHook
{
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}

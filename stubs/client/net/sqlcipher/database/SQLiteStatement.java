// Stand-in for SQLCipher (its native library is not served for the JVM host): hands on to android.database.sqlite.
package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's SQLiteStatement (see SQLiteDatabase): hands each call on to
 * android.database.sqlite.SQLiteStatement.
 */
public class SQLiteStatement
{
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement)
    {
        this.statement = statement;
    }

    public void clearBindings()
    {
        statement.clearBindings();
    }

    public void bindString(int index, String value)
    {
        statement.bindString(index, value);
    }

    public void bindBlob(int index, byte[] value)
    {
        statement.bindBlob(index, value);
    }

    public void bindLong(int index, long value)
    {
        statement.bindLong(index, value);
    }

    public long executeInsert()
    {
        return statement.executeInsert();
    }

    public int executeUpdateDelete()
    {
        return statement.executeUpdateDelete();
    }
}

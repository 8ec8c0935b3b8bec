// Stand-in for SQLCipher (its native library is not served for the JVM host): hands on to android.database.sqlite.
package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor: SQLCipher's native library is not served for the JVM host, so
 * the cache database is a plain android.database.sqlite one and this is its cursor type.
 */
public interface Cursor extends android.database.Cursor
{
}

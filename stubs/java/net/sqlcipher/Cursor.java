package net.sqlcipher;

/**
 * Stand-in for SQLCipher's Cursor (no SQLCipher runs on this JVM): an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}

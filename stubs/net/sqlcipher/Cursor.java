/*
 * Stand-in for SQLCipher's cursor (no registry here serves SQLCipher): an Android cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

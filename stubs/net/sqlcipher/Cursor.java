/*
 * Stand-in for SQLCipher's cursor: SQLCipher is served only with native libraries that do not
 * load on the JVM. An Android cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}

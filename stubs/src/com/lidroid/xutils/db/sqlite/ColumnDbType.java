// Replacement for xUtils 2's com.lidroid.xutils.db.sqlite.ColumnDbType, written for this project from the app's calls.
package com.lidroid.xutils.db.sqlite;

/**
 * SQLite type of a column; the name is what goes into CREATE TABLE.
 */
public enum ColumnDbType {
	/**
	 * xUtils also has REAL and BLOB.
	 */
	INTEGER, TEXT
}

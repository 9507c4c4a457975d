// Replacement for xUtils 2's com.lidroid.xutils.db.converter.ColumnConverter, written for this project from the app's calls.
package com.lidroid.xutils.db.converter;

import android.database.Cursor;

import com.lidroid.xutils.db.sqlite.ColumnDbType;

/**
 * Stores a field type that DbUtils does not know by itself. Registered with
 * ColumnConverterFactory.registerColumnConverter.
 */
public interface ColumnConverter<T> {

	/** Reads the field from the (non-null) column at index of the cursor's current row. */
	T getFieldValue(Cursor cursor, int index);

	/** Reads the field from its text form. */
	T getFieldValue(String fieldStringValue);

	/** The value to store for a non-null field: a String, Integer, Long, Boolean, Float, Double or byte[]. */
	Object fieldValue2ColumnValue(T fieldValue);

	ColumnDbType getColumnDbType();
}

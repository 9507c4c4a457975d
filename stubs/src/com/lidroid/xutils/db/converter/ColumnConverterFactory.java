// Replacement for xUtils 2's com.lidroid.xutils.db.converter.ColumnConverterFactory, written for this project from the app's calls.
package com.lidroid.xutils.db.converter;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The converters DbUtils uses for field types other than String, int, long and boolean.
 */
public class ColumnConverterFactory {

	/**
	 * Starts empty; xUtils preregisters converters for common types.
	 */
	private static final ConcurrentHashMap<Class<?>, ColumnConverter<?>> CONVERTERS = new ConcurrentHashMap<Class<?>, ColumnConverter<?>>();

	private ColumnConverterFactory() {
	}

	public static void registerColumnConverter(Class<?> columnType, ColumnConverter<?> columnConverter) {
		CONVERTERS.put(columnType, columnConverter);
	}

	/** The converter registered for columnType, or null. */
	public static ColumnConverter<?> getColumnConverter(Class<?> columnType) {
		return CONVERTERS.get(columnType);
	}
}

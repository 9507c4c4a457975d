// Replacement for xUtils 2's com.lidroid.xutils.DbUtils, written for this project from the app's calls.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.converter.ColumnConverter;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores entity objects in an SQLite database, one table per entity class.
 * <p>
 * The table is named after the class (its full name with '_' for '.') and made when first
 * written to. Its columns are the entity's fields, except static and transient ones; the field
 * named id (int or long) is the auto-increment primary key. Field types: String, int/Integer,
 * long/Long, boolean/Boolean (stored as 0/1), and any type with a converter registered in
 * ColumnConverterFactory. Every value goes to SQLite as a bound parameter.
 */
public class DbUtils {

	/** Told when the database was made by another version of the app. */
	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private boolean allowTransaction;
	/** Tables known to exist. */
	private final Set<String> tables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Opens (or makes) the database dbName of the app. When it was stored with another version
	 * than dbVersion, listener.onUpgrade is called before the new version is written; a database
	 * made just now has no stored version and calls nothing. One DbUtils is kept per database file.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		DbUtils dbUtils;
		synchronized (INSTANCES) {
			String path = context.getDatabasePath(dbName).getAbsolutePath();
			dbUtils = INSTANCES.get(path);
			if (dbUtils == null || !dbUtils.database.isOpen()) {
				dbUtils = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
				INSTANCES.put(path, dbUtils);
			}
		}
		SQLiteDatabase db = dbUtils.database;
		int oldVersion = db.getVersion();
		if (oldVersion != dbVersion) {
			// A stored version with no listener leaves every table as it is in this stub; xUtils 2
			// drops all tables in that case before writing the new version.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(dbUtils, oldVersion, dbVersion);
			}
			db.setVersion(dbVersion);
		}
		return dbUtils;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/** With true, saveOrUpdateAll and deleteAll run in one transaction. */
	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	/**
	 * Every stored entity of the selector's class, or null when nothing of that class was ever
	 * stored (no table yet).
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		Table table = table(selector.getEntityType());
		if (!tableExists(table)) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM " + quote(table.name), null);
			int[] indexes = new int[table.fields.size()];
			for (int i = 0; i < indexes.length; i++) {
				indexes[i] = cursor.getColumnIndex(table.fields.get(i).getName());
			}
			while (cursor.moveToNext()) {
				Object entity = table.constructor.newInstance();
				for (int i = 0; i < indexes.length; i++) {
					if (indexes[i] >= 0) {
						readField(cursor, indexes[i], table.fields.get(i), entity);
					}
				}
				list.add((T) entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Inserts entity as a new row and sets its id field to the row's id. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		Table table = table(entity.getClass());
		createTableIfNotExists(table);
		ContentValues values = values(table, entity);
		try {
			long id = database.insertOrThrow(quote(table.name), null, values);
			if (id < 0) {
				return false;
			}
			if (table.id.getType() == int.class || table.id.getType() == Integer.class) {
				table.id.set(entity, (int) id);
			} else {
				table.id.set(entity, id);
			}
			return true;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/**
	 * Inserts entity when its id is 0 (then sets the id), else updates the row with that id. A row
	 * deleted meanwhile stays deleted.
	 */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		createTableIfNotExists(table);
		Object id = idValue(table, entity);
		if (id == null) {
			saveBindingId(entity);
			return;
		}
		ContentValues values = values(table, entity);
		try {
			database.update(quote(table.name), values, quote(table.id.getName()) + "=?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void saveOrUpdateAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		beginTransaction();
		try {
			for (Object entity : entities) {
				saveOrUpdate(entity);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	/** Deletes the row with entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		if (!tableExists(table)) {
			return;
		}
		Object id = idValue(table, entity);
		if (id == null) {
			return;
		}
		try {
			database.delete(quote(table.name), quote(table.id.getName()) + "=?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		beginTransaction();
		try {
			for (Object entity : entities) {
				delete(entity);
			}
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}

	private void beginTransaction() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void setTransactionSuccessful() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void endTransaction() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}

	private boolean tableExists(Table table) throws DbException {
		if (tables.contains(table.name)) {
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { table.name });
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				tables.add(table.name);
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private void createTableIfNotExists(Table table) throws DbException {
		if (tableExists(table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (")
				.append(quote(table.id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : table.fields) {
			if (field != table.id) {
				sql.append(", ").append(quote(field.getName())).append(' ').append(sqlType(field));
			}
		}
		sql.append(')');
		try {
			database.execSQL(sql.toString());
		} catch (Exception e) {
			throw new DbException(e);
		}
		tables.add(table.name);
	}

	/** The entity's id, or null while it is 0 (not stored yet). */
	private static Object idValue(Table table, Object entity) throws DbException {
		try {
			Object id = table.id.get(entity);
			return id == null || ((Number) id).longValue() == 0 ? null : id;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** The column values of every field but the id. */
	private static ContentValues values(Table table, Object entity) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : table.fields) {
				if (field != table.id) {
					put(values, field.getName(), columnValue(field, field.get(entity)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object columnValue(Field field, Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		if (value instanceof String || value instanceof Integer || value instanceof Long) {
			return value;
		}
		ColumnConverter converter = ColumnConverterFactory.getColumnConverter(field.getType());
		return converter.fieldValue2ColumnValue(value);
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof String) {
			values.put(key, (String) value);
		} else if (value instanceof Integer) {
			values.put(key, (Integer) value);
		} else if (value instanceof Long) {
			values.put(key, (Long) value);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Float) {
			values.put(key, (Float) value);
		} else if (value instanceof Double) {
			values.put(key, (Double) value);
		} else if (value instanceof byte[]) {
			values.put(key, (byte[]) value);
		} else {
			values.put(key, value.toString());
		}
	}

	private static void readField(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
		} else if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else if (type == int.class || type == Integer.class) {
			field.set(entity, cursor.getInt(index));
		} else if (type == long.class || type == Long.class) {
			field.set(entity, cursor.getLong(index));
		} else if (type == boolean.class || type == Boolean.class) {
			field.set(entity, cursor.getInt(index) != 0);
		} else {
			field.set(entity, ColumnConverterFactory.getColumnConverter(type).getFieldValue(cursor, index));
		}
	}

	private static String sqlType(Field field) {
		Class<?> type = field.getType();
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		return ColumnConverterFactory.getColumnConverter(type).getColumnDbType().name();
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static Table table(Class<?> type) throws DbException {
		Table table = TABLES.get(type);
		if (table == null) {
			table = new Table(type);
			TABLES.put(type, table);
		}
		return table;
	}

	/** How one entity class maps to its table. */
	private static final class Table {
		final String name;
		final Constructor<?> constructor;
		/** All column fields, the id among them. */
		final List<Field> fields = new ArrayList<Field>();
		Field id;

		Table(Class<?> type) throws DbException {
			name = type.getName().replace('.', '_').replace('$', '_');
			try {
				constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
			} catch (NoSuchMethodException e) {
				throw new DbException(type.getName() + " has no constructor without arguments");
			}
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
						continue;
					}
					Class<?> fieldType = field.getType();
					boolean known = fieldType == String.class || fieldType == int.class || fieldType == Integer.class
							|| fieldType == long.class || fieldType == Long.class || fieldType == boolean.class
							|| fieldType == Boolean.class || ColumnConverterFactory.getColumnConverter(fieldType) != null;
					// An unsupported field type throws here, unlike xUtils 2, which leaves such a
					// field out of the table.
					if (!known) {
						throw new DbException("no column type for " + type.getName() + "." + field.getName() + " ("
								+ fieldType.getName() + ")");
					}
					field.setAccessible(true);
					fields.add(field);
					// Only a field named id becomes the key in this stub; xUtils 2 first takes a
					// field with its @Id annotation, then one named id or _id.
					if (id == null && "id".equals(field.getName())) {
						id = field;
					}
				}
			}
			if (id == null || !(id.getType() == int.class || id.getType() == Integer.class
					|| id.getType() == long.class || id.getType() == Long.class)) {
				throw new DbException(type.getName() + " has no int or long field named id");
			}
		}
	}
}

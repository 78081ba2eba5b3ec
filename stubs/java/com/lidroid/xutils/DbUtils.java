package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils' DbUtils (working replacement): a small ORM on Android's SQLiteDatabase.
 * Each entity class gets one table (named after the class) with a column per field; the @Id
 * field, or else the field named "id", is the key, auto-increment when it is an int or a long,
 * and is set back on the object after save.
 */
public class DbUtils {

	private static DbUtils instance;

	private final Context context;
	private final SQLiteDatabase db;
	private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

	private DbUtils(Context context) {
		this.context = context;
		db = context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app || !instance.db.isOpen()) {
			instance = new DbUtils(app);
		}
		return instance;
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		// A class never stored gets its table created here and findAll gives an empty list, while
		// xUtils gives null when the table does not exist.
		Table table = table(selector.getEntityType());
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(selector.toSql(table.name), selector.getArgs());
			while (cursor.moveToNext()) {
				Object entity = selector.getEntityType().newInstance();
				for (Field field : table.fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, read(cursor, index, field.getType()));
					}
				}
				result.add((T) entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (InstantiationException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void save(Object entity) throws DbException {
		Table table = table(entity.getClass());
		try {
			long rowId = db.insertOrThrow(table.name, null, values(table, entity, table.id != null && !table.auto));
			// save writes the new auto-increment key back onto the entity here, while in xUtils
			// only saveBindingId does that and save leaves the key unset.
			if (table.auto) {
				if (table.id.getType() == long.class || table.id.getType() == Long.class) {
					table.id.set(entity, rowId);
				} else {
					table.id.set(entity, (int) rowId);
				}
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	/** Saves an entity whose auto-increment key is still 0, else replaces the row with its key. */
	public void saveOrUpdate(Object entity) throws DbException {
		Table table = table(entity.getClass());
		Object key = key(table, entity);
		if (key == null || (table.auto && ((Number) key).longValue() == 0)) {
			save(entity);
			return;
		}
		try {
			db.replaceOrThrow(table.name, null, values(table, entity, true));
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Writes the given columns (all when none are given) of the row with the entity's key. */
	public void update(Object entity, String... columns) throws DbException {
		Table table = table(entity.getClass());
		Object key = key(table, entity);
		if (key == null) {
			throw new DbException("no key for " + entity.getClass().getName());
		}
		ContentValues values = values(table, entity, false);
		if (columns != null && columns.length > 0) {
			ContentValues chosen = new ContentValues();
			for (String column : columns) {
				for (Field field : table.fields) {
					if (field.getName().equalsIgnoreCase(column) && field != table.id) {
						chosen.put(field.getName(), values.getAsString(field.getName()));
					}
				}
			}
			values = chosen;
		}
		try {
			db.update(table.name, values, "\"" + table.id.getName() + "\"=?", new String[] { Selector.toArg(key) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's key. */
	public void delete(Object entity) throws DbException {
		Table table = table(entity.getClass());
		Object key = key(table, entity);
		if (key == null) {
			throw new DbException("no key for " + entity.getClass().getName());
		}
		try {
			db.delete(table.name, "\"" + table.id.getName() + "\"=?", new String[] { Selector.toArg(key) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		Table table = table(entityType);
		try {
			db.delete(table.name, null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private Object key(Table table, Object entity) throws DbException {
		if (table.id == null) {
			return null;
		}
		try {
			return table.id.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private ContentValues values(Table table, Object entity, boolean withKey) throws DbException {
		ContentValues values = new ContentValues();
		try {
			for (Field field : table.fields) {
				if (field == table.id && !withKey) {
					continue;
				}
				Object value = field.get(entity);
				if (value == null) {
					values.putNull(field.getName());
				} else {
					// as text: the INTEGER and REAL columns turn numeric text back into numbers
					values.put(field.getName(), Selector.toArg(value));
				}
			}
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
		return values;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) {
			return cursor.getString(index);
		} else if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == short.class || type == Short.class) {
			return cursor.getShort(index);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (type == boolean.class || type == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		}
		return new Date(cursor.getLong(index));
	}

	private static String columnType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		} else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		} else if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class || type == Date.class) {
			return "INTEGER";
		}
		return null;
	}

	/** The table of an entity class, created on first use. */
	private synchronized Table table(Class<?> entityType) throws DbException {
		Table table = tables.get(entityType);
		if (table != null) {
			return table;
		}
		table = new Table();
		table.name = entityType.getName().replace('.', '_');
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| columnType(field.getType()) == null) {
					continue;
				}
				field.setAccessible(true);
				table.fields.add(field);
				// Without @Id, only a field named id becomes the key here, while xUtils also takes
				// a field named _id.
				if (field.isAnnotationPresent(Id.class) || (table.id == null && field.getName().equals("id"))) {
					table.id = field;
				}
			}
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table.name + "\" (");
		if (table.id == null) {
			sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		} else {
			Class<?> type = table.id.getType();
			table.auto = type == int.class || type == Integer.class || type == long.class || type == Long.class;
			sql.append('"').append(table.id.getName()).append(table.auto ? "\" INTEGER PRIMARY KEY AUTOINCREMENT"
					: "\" " + columnType(type) + " PRIMARY KEY");
		}
		for (Field field : table.fields) {
			if (field != table.id) {
				sql.append(", \"").append(field.getName()).append("\" ").append(columnType(field.getType()));
			}
		}
		try {
			db.execSQL(sql.append(')').toString());
		} catch (SQLException e) {
			throw new DbException(e);
		}
		tables.put(entityType, table);
		return table;
	}

	private static class Table {
		String name;
		Field id;
		boolean auto;
		List<Field> fields = new ArrayList<Field>();
	}
}

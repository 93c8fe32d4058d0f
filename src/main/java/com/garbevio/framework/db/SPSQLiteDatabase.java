package com.garbevio.framework.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbevio.framework.db.annotation.SPColumn;
import com.garbevio.framework.db.annotation.SPPrimaryKey;
import com.garbevio.framework.db.entity.SPHashMap;
import com.garbevio.framework.db.util.SPDbUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity access over one android SQLiteDatabase. Columns are the fields marked SPColumn or
 * SPPrimaryKey, named after the field.
 */
public class SPSQLiteDatabase {

	private SQLiteDatabase db;

	public SPSQLiteDatabase(SQLiteDatabase db) {
		this.db = db;
	}

	public boolean hasTable(Class<?> type) {
		Cursor cursor = db.rawQuery(
				"SELECT count(1) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { SPDbUtils.getTableName(type) });
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Column types follow the field types; the Integer primary key is the row id.
	 */
	public void creatTable(Class<?> type) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ")
				.append(SPDbUtils.getTableName(type)).append(" (");
		List<Field> fields = getColumns(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			Class<?> t = field.getType();
			String sqlType = "INTEGER";
			if (t == String.class) {
				sqlType = "TEXT";
			} else if (t == Float.class || t == float.class || t == Double.class
					|| t == double.class) {
				sqlType = "REAL";
			}
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(field.getName()).append(" ").append(sqlType);
			if (field.isAnnotationPresent(SPPrimaryKey.class)) {
				sql.append(" PRIMARY KEY");
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	/**
	 * Null fields are left out, so a null key is assigned by SQLite and written back into the
	 * object. Returns the row id, or -1 on failure.
	 */
	public long insert(Object entity) {
		long id = db.insert(SPDbUtils.getTableName(entity.getClass()), null,
				toValues(entity, true));
		Field key = getPrimaryKey(entity.getClass());
		try {
			if (id != -1 && key != null && key.get(entity) == null) {
				key.set(entity, convert(key.getType(), id));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return id;
	}

	/**
	 * Writes the non-null columns to the row with the object's primary key; null fields keep
	 * their stored values.
	 */
	public int update(Object entity) {
		Field key = getPrimaryKey(entity.getClass());
		try {
			return db.update(SPDbUtils.getTableName(entity.getClass()),
					toValues(entity, false), key.getName() + "=?",
					new String[] { String.valueOf(key.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public int delete(Class<?> type, String where) {
		return db.delete(SPDbUtils.getTableName(type), where, null);
	}

	/**
	 * Each row becomes a new object; a NULL column leaves its field as it is.
	 */
	public <T> List<T> query(Class<T> type, boolean distinct, String where,
			String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(distinct, SPDbUtils.getTableName(type), null,
				where, null, groupBy, having, orderBy, limit);
		try {
			List<Field> fields = getColumns(type);
			while (cursor.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readColumn(cursor, index, field.getType()));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Each row maps its column names to the columns' text.
	 */
	public ArrayList<SPHashMap<String>> query(String sql, String[] args) {
		ArrayList<SPHashMap<String>> list = new ArrayList<SPHashMap<String>>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				SPHashMap<String> map = new SPHashMap<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static List<Field> getColumns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(SPColumn.class)
					|| field.isAnnotationPresent(SPPrimaryKey.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static Field getPrimaryKey(Class<?> type) {
		for (Field field : getColumns(type)) {
			if (field.isAnnotationPresent(SPPrimaryKey.class)) {
				return field;
			}
		}
		return null;
	}

	/**
	 * The non-null column values of an entity, with or without its primary key; booleans are
	 * stored as 0/1.
	 */
	private static ContentValues toValues(Object entity, boolean withKey) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : getColumns(entity.getClass())) {
				Object value = field.get(entity);
				if (value == null
						|| (!withKey && field.isAnnotationPresent(SPPrimaryKey.class))) {
					continue;
				}
				String name = field.getName();
				if (value instanceof Boolean) {
					values.put(name, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Integer) {
					values.put(name, (Integer) value);
				} else if (value instanceof Long) {
					values.put(name, (Long) value);
				} else if (value instanceof Short) {
					values.put(name, (Short) value);
				} else if (value instanceof Float) {
					values.put(name, (Float) value);
				} else if (value instanceof Double) {
					values.put(name, (Double) value);
				} else {
					values.put(name, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private static Object readColumn(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		} else if (t == Float.class || t == float.class) {
			return cursor.getFloat(index);
		} else if (t == Double.class || t == double.class) {
			return cursor.getDouble(index);
		} else if (t == Boolean.class || t == boolean.class) {
			return cursor.getInt(index) != 0;
		}
		return convert(t, cursor.getLong(index));
	}

	/**
	 * A whole number as the field's integer type.
	 */
	private static Object convert(Class<?> t, long value) {
		if (t == Integer.class || t == int.class) {
			return (int) value;
		} else if (t == Short.class || t == short.class) {
			return (short) value;
		}
		return value;
	}
}

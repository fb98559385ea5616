// Stand-in for xUtils 2 (com.lidroid.xutils) DbUtils: annotated entities over Android SQLite.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each non-id column is bound as text through toString and read back only as long, int, float,
 * double or String, unlike xUtils, which converts booleans, dates and other types through its
 * column converters; reading a boolean field here fails with DbException. findAll on a missing
 * table creates it and gives an empty list, where xUtils gives null.
 */
public class DbUtils {
	private static final Map<String, DbUtils> dbs = new HashMap<String, DbUtils>();
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context c, String dbName) {
		String path = c.getDatabasePath(dbName).getPath();
		DbUtils d = dbs.get(path);
		if (d == null || !d.db.isOpen()) {
			d = new DbUtils(c.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			dbs.put(path, d);
		}
		return d;
	}

	public void save(Object entity, Class<?> entityType) throws DbException {
		saveAll(Collections.singletonList(entity), entityType);
	}

	public synchronized void saveAll(List<?> entities, Class<?> entityType) throws DbException {
		try {
			createTable(entityType);
			String t = tableName(entityType);
			List<Field> fs = columns(entityType);
			db.beginTransaction();
			try {
				for (Object o : entities) {
					ContentValues cv = new ContentValues();
					for (Field f : fs)
						if (!f.isAnnotationPresent(Id.class)) {
							Object v = f.get(o);
							cv.put(columnName(f), v == null ? null : v.toString());
						}
					db.insertOrThrow(t, null, cv);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder wb) throws DbException {
		try {
			createTable(entityType);
			db.delete(tableName(entityType), wb == null ? null : wb.getSql(), wb == null ? null : wb.getArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public synchronized void dropTable(Class<?> entityType) throws DbException {
		try {
			db.execSQL("DROP TABLE IF EXISTS \"" + tableName(entityType) + "\"");
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> findAll(Selector s) throws DbException {
		List<T> ls = new ArrayList<T>();
		Class<?> type = s.getEntityType();
		WhereBuilder wb = s.getWhere();
		try {
			createTable(type);
			Cursor c = db.query(tableName(type), null, wb == null ? null : wb.getSql(), wb == null ? null : wb.getArgs(), null, null, null);
			try {
				List<Field> fs = columns(type);
				Constructor<?> con = type.getDeclaredConstructor();
				con.setAccessible(true);
				while (c.moveToNext()) {
					Object o = con.newInstance();
					for (Field f : fs) {
						int i = c.getColumnIndex(columnName(f));
						if (i >= 0 && !c.isNull(i))
							f.set(o, value(c, i, f.getType()));
					}
					ls.add((T) o);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return ls;
	}

	public <T> T findFirst(Selector s) throws DbException {
		List<T> ls = findAll(s);
		return ls.isEmpty() ? null : ls.get(0);
	}

	private static Object value(Cursor c, int i, Class<?> t) {
		if (t == long.class || t == Long.class)
			return c.getLong(i);
		if (t == int.class || t == Integer.class)
			return c.getInt(i);
		if (t == float.class || t == Float.class)
			return c.getFloat(i);
		if (t == double.class || t == Double.class)
			return c.getDouble(i);
		return c.getString(i);
	}

	private void createTable(Class<?> type) {
		String t = tableName(type);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{t});
		try {
			if (c.moveToFirst() && c.getInt(0) > 0)
				return;
		} finally {
			c.close();
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(t).append("\" (");
		for (Field f : columns(type))
			sql.append('"').append(columnName(f)).append("\" ")
					.append(f.isAnnotationPresent(Id.class) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType())).append(", ");
		sql.setLength(sql.length() - 2);
		db.execSQL(sql.append(')').toString());
		Table tb = type.getAnnotation(Table.class);
		if (tb != null && tb.execAfterTableCreated().length() > 0)
			db.execSQL(tb.execAfterTableCreated());
	}

	private static String sqlType(Class<?> t) {
		if (t == float.class || t == Float.class || t == double.class || t == Double.class)
			return "REAL";
		if (t.isPrimitive() || Number.class.isAssignableFrom(t))
			return "INTEGER";
		return "TEXT";
	}

	private static String tableName(Class<?> type) {
		Table tb = type.getAnnotation(Table.class);
		return tb != null && tb.name().length() > 0 ? tb.name() : type.getName().replace('.', '_');
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		return id != null ? id.column() : f.getAnnotation(Column.class).column();
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fs = new ArrayList<Field>();
		for (Class<?> k = type; k != null; k = k.getSuperclass())
			for (Field f : k.getDeclaredFields())
				if (f.isAnnotationPresent(Column.class) || f.isAnnotationPresent(Id.class)) {
					f.setAccessible(true);
					fs.add(f);
				}
		return fs;
	}
}

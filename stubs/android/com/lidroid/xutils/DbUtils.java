/*
 * Stand-in for xUtils 2's DbUtils: keeps beans in Android SQLite, a table per bean class (its simple name)
 * with a column per non-static, non-transient field of a simple type; an int field "id" becomes the
 * autoincrement key. A table is made on the first save; values are always bound as parameters.
 */
package com.lidroid.xutils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class DbUtils {
	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context) {
		return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) throws DbException {
		try {
			List<String> defs = new ArrayList<String>(), cols = new ArrayList<String>(), marks = new ArrayList<String>();
			List<Object> args = new ArrayList<Object>();
			Field key = null;
			for (Field f : fields(entity.getClass())) {
				// Only an int field named id becomes the key here. xUtils 2 also takes a field
				// marked with its Id annotation or one named _id.
				boolean isKey = f.getName().equals("id") && f.getType() == int.class;
				defs.add("\"" + f.getName() + (isKey ? "\" INTEGER PRIMARY KEY AUTOINCREMENT" : "\"" + type(f.getType())));
				if (isKey && f.getInt(entity) == 0) {
					key = f;
					continue;
				}
				cols.add("\"" + f.getName() + "\"");
				marks.add("?");
				args.add(f.get(entity));
			}
			// The table is named by the class's simple name. xUtils 2, for a class without a Table
			// annotation, uses the full class name with dots replaced by underscores.
			String table = "\"" + entity.getClass().getSimpleName() + "\"";
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + TextUtils.join(", ", defs) + ")");
			SQLiteStatement st = db.compileStatement("INSERT INTO " + table + " (" + TextUtils.join(", ", cols)
					+ ") VALUES (" + TextUtils.join(", ", marks) + ")");
			for (int i = 0; i < args.size(); i++) {
				DatabaseUtils.bindObjectToProgram(st, i + 1, args.get(i));
			}
			long id = st.executeInsert();
			st.close();
			// Writes the new row id back into the bean. In xUtils 2, plain save leaves the bean's
			// id as it is, and saveBindingId is the call that sets it.
			if (key != null) {
				key.setInt(entity, (int) id);
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
		try {
			if (exists(entityType)) {
				db.execSQL("DELETE FROM \"" + entityType.getSimpleName() + "\" WHERE " + where.getSql(), where.getArgs());
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T findFirst(Selector selector) throws DbException {
		List<?> list = query(selector.getEntityType(), selector.getWhere(), " LIMIT 1");
		return list == null || list.isEmpty() ? null : (T) list.get(0);
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, null, "");
	}

	private <T> List<T> query(Class<T> type, WhereBuilder where, String limit) throws DbException {
		try {
			if (!exists(type)) {
				return null;
			}
			Cursor cur = db.rawQuery("SELECT * FROM \"" + type.getSimpleName() + "\""
					+ (where == null ? "" : " WHERE " + where.getSql()) + limit, where == null ? null : where.getArgs());
			try {
				List<T> list = new ArrayList<T>();
				while (cur.moveToNext()) {
					Constructor<T> ctor = type.getDeclaredConstructor();
					ctor.setAccessible(true);
					T bean = ctor.newInstance();
					for (Field f : fields(type)) {
						int i = cur.getColumnIndex(f.getName());
						if (i < 0 || cur.isNull(i)) {
							continue;
						}
						Class<?> t = f.getType();
						if (t == String.class) {
							f.set(bean, cur.getString(i));
						} else if (t == int.class || t == Integer.class) {
							f.set(bean, cur.getInt(i));
						} else if (t == long.class || t == Long.class) {
							f.set(bean, cur.getLong(i));
						} else if (t == boolean.class || t == Boolean.class) {
							f.set(bean, cur.getInt(i) != 0);
						} else if (t == double.class || t == Double.class) {
							f.set(bean, cur.getDouble(i));
						} else {
							f.set(bean, cur.getFloat(i));
						}
					}
					list.add(bean);
				}
				return list;
			} finally {
				cur.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private boolean exists(Class<?> type) {
		Cursor cur = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { type.getSimpleName() });
		try {
			return cur.moveToFirst();
		} finally {
			cur.close();
		}
	}

	private static String type(Class<?> t) {
		if (t == String.class) {
			return " TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return " INTEGER";
		}
		return t == double.class || t == Double.class || t == float.class || t == Float.class ? " REAL" : null;
	}

	private static List<Field> fields(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields of other types, such as java.util.Date or byte[], are skipped here.
				// xUtils 2 stores such fields through its column converters.
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && type(f.getType()) != null) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}
}

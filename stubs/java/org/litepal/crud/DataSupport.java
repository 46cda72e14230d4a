// Stand-in for LitePal 1.x's DataSupport: a small reflective ORM on the app's SQLite database.
// One table per entity class (its simple name), one column per non-static String/int/long/double/boolean/float field,
// "id" INTEGER PRIMARY KEY AUTOINCREMENT; tables are created or extended on first use.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps each subclass to a table named by its simple class name and runs saves, updates, deletes
 * and queries through open(), which creates or extends that table once per class and database.
 * fields() caches the mappable fields per class, values() turns them into column values, and
 * query() fills new instances, setting baseObjId from the id column so that later save() and
 * delete() calls target that row.
 */
public class DataSupport {

    // 查出或存过的行的 id; 只有这样的对象 save() 时按 id 更新, 新对象总是插入(实体自己设的 id 不算)
    private long baseObjId;

    private static final Map<Class<?>, List<Field>> sFields = new HashMap<>();
    private static final Set<Class<?>> sReady = new HashSet<>();
    private static SQLiteDatabase sReadyDb;

    /**
     * 新对象插入并回写 id; 查出或存过的对象按 id 更新整行(没有这行时按该 id 插入)
     */
    public boolean save() {
        try {
            Class<?> c = getClass();
            SQLiteDatabase db = open(c);
            ContentValues values = values(this, false);
            Field idField = idField(c);
            long id = baseObjId;
            if (id > 0) {
                if (db.update(c.getSimpleName(), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                    return true;
                }
                values.put("id", id);
            }
            long row = db.insertOrThrow(c.getSimpleName(), null, values);
            baseObjId = row;
            if (idField != null) {
                if (idField.getType() == int.class) {
                    idField.setInt(this, (int) row);
                } else {
                    idField.setLong(this, row);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 只写入不是默认值(null、0、false)的字段
     */
    public int updateAll(String... conditions) {
        Class<?> c = getClass();
        ContentValues values = values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return open(c).update(c.getSimpleName(), values, clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /**
     * 删除查出或存过的这一行; 没存过的对象什么也不删
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        // Removes only this row; LitePal's delete() also clears rows tied to the object by
        // associations, which this stub does not model.
        return open(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return open(modelClass).delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    static <T> List<T> query(Class<T> c, String[] conditions, String orderBy) {
        List<T> list = new ArrayList<>();
        Cursor cursor = open(c).query(c.getSimpleName(), null, clause(conditions), args(conditions), null, null, orderBy);
        try {
            Map<String, Integer> index = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                index.put(names[i].toLowerCase(Locale.US), i);
            }
            Constructor<T> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T obj = constructor.newInstance();
                if (obj instanceof DataSupport && index.containsKey("id")) {
                    ((DataSupport) obj).baseObjId = cursor.getLong(index.get("id"));
                }
                for (Field f : fields(c)) {
                    Integer i = index.get(f.getName().toLowerCase(Locale.US));
                    if (i == null || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(obj, cursor.getString(i));
                    } else if (t == int.class) {
                        f.setInt(obj, cursor.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(obj, cursor.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(obj, cursor.getInt(i) != 0);
                    } else if (t == double.class) {
                        f.setDouble(obj, cursor.getDouble(i));
                    } else {
                        f.setFloat(obj, cursor.getFloat(i));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static ContentValues values(Object obj, boolean onlySet) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(obj.getClass())) {
                String name = f.getName();
                if (name.equalsIgnoreCase("id")) {
                    continue;
                }
                Class<?> t = f.getType();
                Object v = f.get(obj);
                if (t == String.class) {
                    if (v != null) {
                        values.put(name, (String) v);
                    } else if (!onlySet) {
                        values.putNull(name);
                    }
                } else if (t == boolean.class) {
                    if (!onlySet || (Boolean) v) {
                        values.put(name, (Boolean) v ? 1 : 0);
                    }
                } else if (t == double.class || t == float.class) {
                    double d = ((Number) v).doubleValue();
                    if (!onlySet || d != 0) {
                        values.put(name, d);
                    }
                } else {
                    long n = ((Number) v).longValue();
                    if (!onlySet || n != 0) {
                        values.put(name, n);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Field idField(Class<?> c) {
        for (Field f : fields(c)) {
            if (f.getName().equalsIgnoreCase("id") && (f.getType() == int.class || f.getType() == long.class)) {
                return f;
            }
        }
        return null;
    }

    private static synchronized List<Field> fields(Class<?> c) {
        List<Field> list = sFields.get(c);
        if (list == null) {
            list = new ArrayList<>();
            // Only String and primitive int, long, boolean, double and float fields become
            // columns; LitePal also maps boxed types, Date and byte[] fields.
            for (Class<?> k = c; k != null && k != DataSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || columnType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            sFields.put(c, list);
        }
        return list;
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == float.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * 打开数据库, 第一次用到某个类时建表或补上缺少的列
     */
    private static synchronized SQLiteDatabase open(Class<?> c) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != sReadyDb) {
            sReady.clear();
            sReadyDb = db;
        }
        if (!sReady.contains(c)) {
            String table = c.getSimpleName();
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> columns = new HashSet<>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            for (Field f : fields(c)) {
                if (!columns.contains(f.getName().toLowerCase(Locale.US))) {
                    // Columns are only added, never dropped or retyped, and no litepal.xml mapping
                    // or version is read, unlike LitePal.
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + columnType(f.getType()));
                }
            }
            sReady.add(c);
        }
        return db;
    }
}

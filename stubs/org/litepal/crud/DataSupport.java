/*
 * Maps entity objects to SQLite rows by reflection. saveFast, delete, update and the row queries
 * that where or order start all get the database through database(). On a class's first use with
 * each opened database, database() creates its table with an autoincrement id and adds a column
 * for every stored field. Rows are then written as ContentValues, or read from a Cursor, field by
 * field through fields(), putValue and readValue.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A stand-in for LitePal's DataSupport over android.database.sqlite. Each entity class has a
 * table named after its simple class name in lower case, with a column per non-static,
 * non-transient field (lower-case field name); the field "id" is the INTEGER PRIMARY KEY.
 */
public class DataSupport {
    private static SQLiteDatabase checkedDatabase;
    private static final Set<Class<?>> checkedClasses = new HashSet<>();

    /**
     * Inserts the object and writes the new row id into its id field; an object whose id names
     * an existing row updates that row instead.
     */
    public synchronized boolean saveFast() {
        SQLiteDatabase db = database(getClass());
        String table = tableName(getClass());
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field field : fields(getClass())) {
                if (field.getName().equalsIgnoreCase("id")) {
                    idField = field;
                } else {
                    putValue(values, columnName(field), field.get(this));
                }
            }
            long id = idField == null ? 0 : ((Number) idField.get(this)).longValue();
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                setValue(idField, this, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public synchronized int delete() {
        try {
            for (Field field : fields(getClass())) {
                if (field.getName().equalsIgnoreCase("id")) {
                    return database(getClass()).delete(tableName(getClass()), "id = ?",
                            new String[]{String.valueOf(field.get(this))});
                }
            }
            return 0;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return database(modelClass).update(tableName(modelClass), values, "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.orderBy = column;
        return query;
    }

    static <T> List<T> findRows(Class<T> modelClass, String[] conditions, String orderBy) {
        String selection = null;
        String[] args = null;
        if (conditions != null && conditions.length > 0) {
            selection = conditions[0];
            args = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        List<T> rows = new ArrayList<>();
        Cursor cursor = database(modelClass).query(tableName(modelClass), null, selection, args,
                null, null, orderBy);
        try {
            List<Field> fields = fields(modelClass);
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(columnName(field));
                    if (index >= 0 && !cursor.isNull(index)) {
                        readValue(field, row, cursor, index);
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Opens the database and, on the first use of a class, creates its table and adds any column
     * the table lacks.
     */
    private static synchronized SQLiteDatabase database(Class<?> modelClass) {
        SQLiteDatabase db = Connector.getDatabase();
        if (db != checkedDatabase) {
            checkedDatabase = db;
            checkedClasses.clear();
        }
        if (checkedClasses.add(modelClass)) {
            String table = tableName(modelClass);
            // Tables are made and widened here on first use from the entity's own fields, whereas
            // LitePal builds them from the classes listed in its litepal.xml mapping.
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
            for (Field field : fields(modelClass)) {
                String column = columnName(field);
                if (!columns.contains(column)) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + columnType(field.getType()));
                }
            }
        }
        return db;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    /**
     * The stored fields: non-static, non-transient fields of a supported type, from the class up
     * to DataSupport.
     */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || columnType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * A field of any other type, such as java.util.Date, gets no column and is never saved or read
     * in this stub, while LitePal also stores Date fields.
     */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, (String) value);
        }
    }

    private static void setValue(Field field, Object target, long value) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(target, (int) value);
        } else {
            field.set(target, value);
        }
    }

    private static void readValue(Field field, Object target, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(target, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(target, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(target, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(target, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(target, cursor.getDouble(index));
        } else {
            field.set(target, cursor.getString(index));
        }
    }
}

// Stand-in for ActiveAndroid: base of the stored models, one table row each (row id in _id).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;

public abstract class Model {
    private Long rowId;

    public Long getId() {
        return rowId;
    }

    protected void setId(Long id) {
        rowId = id;
    }

    /** Inserts the row when it has no id yet, otherwise updates the row with its id. */
    public Long save() {
        String table = Cache.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : Cache.fields(getClass())) {
                put(values, f.getAnnotation(Column.class).name(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (rowId == null) {
            rowId = Cache.db().insertOrThrow(table, null, values);
        } else {
            Cache.db().update(table, values, "_id = ?", new String[]{String.valueOf(rowId)});
        }
        return rowId;
    }

    public void delete() {
        Cache.db().delete(Cache.getTableName(getClass()), "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public static <T extends Model> T load(Class<T> type, long id) {
        try (Cursor c = Cache.db().query(Cache.getTableName(type), null, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            return c.moveToFirst() ? fromCursor(type, c) : null;
        }
    }

    /** A new instance of the model filled from the cursor's current row. */
    public static <T extends Model> T fromCursor(Class<T> type, Cursor c) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            model.loadFromCursor(c);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadFromCursor(Cursor c) {
        int idIndex = c.getColumnIndex("_id");
        if (idIndex >= 0) {
            rowId = c.getLong(idIndex);
        }
        try {
            for (Field f : Cache.fields(getClass())) {
                int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
                Class<?> t = f.getType();
                if (i < 0 || c.isNull(i) && t.isPrimitive()) {
                    continue;
                }
                Object value;
                if (c.isNull(i)) {
                    value = null;
                } else if (t == int.class || t == Integer.class) {
                    value = c.getInt(i);
                } else if (t == long.class || t == Long.class) {
                    value = c.getLong(i);
                } else if (t == short.class || t == Short.class) {
                    value = c.getShort(i);
                } else if (t == boolean.class || t == Boolean.class) {
                    value = c.getInt(i) != 0;
                } else if (t == float.class || t == Float.class) {
                    value = c.getFloat(i);
                } else if (t == double.class || t == Double.class) {
                    value = c.getDouble(i);
                } else if (t == Date.class) {
                    value = new Date(c.getLong(i));
                } else if (t.isEnum()) {
                    value = Enum.valueOf((Class) t, c.getString(i));
                } else if (Model.class.isAssignableFrom(t)) {
                    value = load((Class) t, c.getLong(i));
                } else {
                    value = c.getString(i);
                }
                f.set(this, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void put(ContentValues values, String column, Object o) {
        if (o == null) {
            values.putNull(column);
        } else if (o instanceof Boolean) {
            values.put(column, (Boolean) o ? 1 : 0);
        } else if (o instanceof Date) {
            values.put(column, ((Date) o).getTime());
        } else if (o instanceof Enum) {
            values.put(column, ((Enum<?>) o).name());
        } else if (o instanceof Model) {
            values.put(column, ((Model) o).getId());
        } else if (o instanceof Float || o instanceof Double) {
            values.put(column, ((Number) o).doubleValue());
        } else if (o instanceof Number) {
            values.put(column, ((Number) o).longValue());
        } else {
            values.put(column, o.toString());
        }
    }
}

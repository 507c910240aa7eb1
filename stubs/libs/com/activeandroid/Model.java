// Stand-in for ActiveAndroid: base of the stored models, one table row each (row id in _id).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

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

    /** Inserts the row, or updates it once it has an id. */
    public Long save() {
        // Neither save nor delete here notifies content observers of the table's uri, unlike
        // ActiveAndroid, which calls notifyChange, so a loader watching that uri is not refreshed.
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
        return new Select().from(type).where("_id = ?", id).executeSingle();
    }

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

    @SuppressWarnings("unchecked")
    public void loadFromCursor(Cursor c) {
        rowId = c.getLong(c.getColumnIndex("_id"));
        try {
            for (Field f : Cache.fields(getClass())) {
                int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(this, null);
                    }
                } else if (t == int.class || t == Integer.class) {
                    f.set(this, c.getInt(i));
                } else if (t == long.class) {
                    f.set(this, c.getLong(i));
                } else if (t == boolean.class) {
                    f.set(this, c.getInt(i) != 0);
                } else if (t == Date.class) {
                    f.set(this, new Date(c.getLong(i)));
                } else if (t == String.class) {
                    f.set(this, c.getString(i));
                } else {
                    f.set(this, load((Class<? extends Model>) t, c.getLong(i)));
                }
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
        } else if (o instanceof Model) {
            values.put(column, ((Model) o).getId());
        } else if (o instanceof Number) {
            values.put(column, ((Number) o).longValue());
        } else {
            values.put(column, o.toString());
        }
    }
}

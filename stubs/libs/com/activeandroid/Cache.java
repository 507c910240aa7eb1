// Stand-in for ActiveAndroid: holds the database and the stored fields of each model class.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {
    private static Context context;
    private static SQLiteDatabase db;
    // model class -> its @Column fields, once its table exists
    private static final Map<Class<?>, List<Field>> tables = new ConcurrentHashMap<>();

    static void open(Context appContext) {
        if (db != null) {
            db.close();
        }
        context = appContext;
        db = appContext.openOrCreateDatabase("zalnovel.db", Context.MODE_PRIVATE, null);
        tables.clear();
    }

    public static Context getContext() {
        return context;
    }

    public static SQLiteDatabase db() {
        return db;
    }

    public static String getTableName(Class<? extends Model> type) {
        fields(type);
        // Without @Table this throws, whereas ActiveAndroid falls back to the simple class name.
        return type.getAnnotation(Table.class).name();
    }

    /** The stored fields of the class, creating its table the first time. */
    static List<Field> fields(Class<?> type) {
        List<Field> list = tables.get(type);
        if (list != null) {
            return list;
        }
        list = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(type.getAnnotation(Table.class).name())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> k = type; k != Model.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column != null) {
                    f.setAccessible(true);
                    list.add(f);
                    // Only TEXT or INTEGER here, whereas ActiveAndroid also maps floating-point
                    // fields to REAL and byte arrays to BLOB.
                    sql.append(", ").append(column.name()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
        }
        db.execSQL(sql.append(')').toString());
        tables.put(type, list);
        return list;
    }
}

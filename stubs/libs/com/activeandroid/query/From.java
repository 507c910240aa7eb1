// Stand-in for ActiveAndroid: a query or delete over one model table, run by execute or executeSingle.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private final boolean delete;
    private String where;
    private String[] args;
    private String orderBy;
    private String limit;

    From(Class<T> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From<T> where(String clause, Object... args) {
        where = clause;
        this.args = bindArgs(args);
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From<T> limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    /** The matching rows, or none once deleted. */
    public List<T> execute() {
        List<T> list = new ArrayList<>();
        // A delete returns an empty list here, unlike ActiveAndroid, where execute on a delete
        // returns null and notifies observers.
        if (delete) {
            Cache.db().delete(Cache.getTableName(type), where, args);
            return list;
        }
        try (Cursor c = Cache.db().query(Cache.getTableName(type), null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                list.add(Model.fromCursor(type, c));
            }
        }
        return list;
    }

    public T executeSingle() {
        limit = "1";
        List<T> list = execute();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Booleans bind as 1/0, everything else as its text. */
    private static String[] bindArgs(Object[] args) {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? "1" : "0") : String.valueOf(args[i]);
        }
        return strings;
    }
}

// Stand-in for ActiveAndroid: deletes the rows of a model table that match a clause.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

public final class Delete {
    private Class<? extends Model> type;
    private String where;
    private String[] args;

    public Delete from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    public Delete where(String clause, Object... args) {
        where = clause;
        this.args = From.bindArgs(args);
        return this;
    }

    public void execute() {
        Cache.db().delete(Cache.getTableName(type), where, args);
    }
}

// Stand-in for ActiveAndroid: starts a query over a model table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> type) {
        return new From<>(type, false);
    }
}

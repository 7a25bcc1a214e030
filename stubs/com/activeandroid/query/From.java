// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid.query;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        return add("", clause, args);
    }

    public From and(String clause, Object... args) {
        return add(" AND ", clause, args);
    }

    public From or(String clause, Object... args) {
        return add(" OR ", clause, args);
    }

    private From add(String op, String clause, Object[] args) {
        mWhere.append(op).append('(').append(clause).append(')');
        for (Object a : args) mArgs.add(String.valueOf(a));
        return this;
    }

    public <T extends Model> List<T> execute() {
        return run(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> rows = run("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> run(String limit) {
        TableInfo info = Cache.getTableInfo(mType);
        SQLiteDatabase db = Cache.openDatabase();
        String where = mWhere.length() == 0 ? null : mWhere.toString();
        String[] args = mArgs.toArray(new String[0]);
        if (mDelete) {
            db.delete(info.getTableName(), where, args);
            return new ArrayList<>();
        }
        // Each row is a new object here, while ActiveAndroid hands back the instance its entity
        // cache holds for that Id.
        return info.load(db.query(info.getTableName(), null, where, args, null, null, null, limit));
    }
}

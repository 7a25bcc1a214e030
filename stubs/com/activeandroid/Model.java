// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid;

import android.content.ContentValues;

import java.lang.reflect.Field;

public abstract class Model {
    Long mId;

    public final Long save() {
        TableInfo info = Cache.getTableInfo(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : info.mFields) {
                String k = TableInfo.column(f);
                Object o = f.get(this);
                // Anything not String, Boolean or floating is cast to Number, so a Model-typed
                // field throws, where ActiveAndroid stores the related Id.
                if (o == null) values.putNull(k);
                else if (o instanceof String) values.put(k, (String) o);
                else if (o instanceof Boolean) values.put(k, (Boolean) o);
                else if (o instanceof Float || o instanceof Double) values.put(k, ((Number) o).doubleValue());
                else values.put(k, ((Number) o).longValue());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (mId == null) {
            mId = Cache.openDatabase().insert(info.getTableName(), null, values);
        } else {
            Cache.openDatabase().update(info.getTableName(), values, "Id = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        Cache.openDatabase().delete(Cache.getTableInfo(getClass()).getTableName(), "Id = ?", new String[]{String.valueOf(mId)});
    }
}

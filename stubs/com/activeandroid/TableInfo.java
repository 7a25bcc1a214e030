// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Names go into SQL unquoted, as the models' own raw SQL does (so " car_type" is table car_type).
public final class TableInfo {
    private final Class<? extends Model> mType;
    private final String mTableName;
    final List<Field> mFields = new ArrayList<>();

    TableInfo(Class<? extends Model> type, SQLiteDatabase db) {
        mType = type;
        mTableName = type.getAnnotation(Table.class).name();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + mTableName + " (Id INTEGER PRIMARY KEY");
        // Only the class's own fields are read; ActiveAndroid also takes @Column fields from
        // superclasses.
        for (Field f : type.getDeclaredFields()) {
            if (!f.isAnnotationPresent(Column.class)) continue;
            f.setAccessible(true);
            mFields.add(f);
            Class<?> t = f.getType();
            sql.append(", ").append(column(f)).append(t == String.class ? " TEXT"
                    : t == float.class || t == double.class ? " REAL" : " INTEGER");
        }
        db.execSQL(sql.append(')').toString());
    }

    static String column(Field f) {
        return f.getAnnotation(Column.class).name();
    }

    public String getTableName() {
        return mTableName;
    }

    public <T extends Model> List<T> load(Cursor c) {
        List<T> rows = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                @SuppressWarnings("unchecked")
                T m = (T) mType.newInstance();
                m.mId = c.getLong(c.getColumnIndex("Id"));
                for (Field f : mFields) {
                    int i = c.getColumnIndex(column(f));
                    Class<?> t = f.getType();
                    if (c.isNull(i)) continue;
                    // Types not listed below, such as Integer or a Model reference, stay unset,
                    // while ActiveAndroid reads them too.
                    if (t == String.class) f.set(m, c.getString(i));
                    else if (t == int.class) f.setInt(m, c.getInt(i));
                    else if (t == long.class) f.setLong(m, c.getLong(i));
                    else if (t == float.class) f.setFloat(m, c.getFloat(i));
                    else if (t == double.class) f.setDouble(m, c.getDouble(i));
                    else if (t == boolean.class) f.setBoolean(m, c.getInt(i) != 0);
                }
                rows.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return rows;
    }
}

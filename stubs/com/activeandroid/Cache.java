// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, TableInfo> sTables = new HashMap<>();

    private Cache() {
    }

    // Opens AA_DB_NAME and creates the tables of the classes listed in AA_MODELS (others on first use).
    public static synchronized void initialize(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (sDatabase != null) sDatabase.close();
            // AA_DB_VERSION is never read here, so no upgrade or migration script runs, as
            // ActiveAndroid would on a version change.
            sDatabase = context.openOrCreateDatabase(meta.getString("AA_DB_NAME"), Context.MODE_PRIVATE, null);
            sTables.clear();
            String models = meta.getString("AA_MODELS");
            if (models != null) {
                for (String name : models.split(",")) getTableInfo(Class.forName(name.trim()).asSubclass(Model.class));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    public static synchronized TableInfo getTableInfo(Class<? extends Model> type) {
        TableInfo info = sTables.get(type);
        if (info == null) {
            info = new TableInfo(type, sDatabase);
            sTables.put(type, info);
        }
        return info;
    }
}

// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}

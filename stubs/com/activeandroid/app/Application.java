// Stand-in for ActiveAndroid (not served on Maven Central), written from the app's calls.
package com.activeandroid.app;

import com.activeandroid.Cache;

public class Application extends android.app.Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Cache.initialize(getApplicationContext());
    }
}

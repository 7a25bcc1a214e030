// Stand-in for Google Play services' AppIndex (not served on Maven Central): does nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();
}

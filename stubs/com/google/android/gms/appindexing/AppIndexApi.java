// Stand-in for Google Play services' AppIndexApi (not served on Maven Central): start and end do nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {
    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return null;
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return null;
    }
}

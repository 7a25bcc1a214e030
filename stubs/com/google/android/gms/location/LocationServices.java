// Stand-in for Google Play services' LocationServices (not served on Maven Central): the fused location entry points.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}

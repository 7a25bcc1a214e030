// Stand-in for Google Play services' GoogleCloudMessaging (not served on Maven Central): the token scope only.
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}

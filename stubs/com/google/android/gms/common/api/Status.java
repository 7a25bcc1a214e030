// Stand-in for Google Play services' Status (not served on Maven Central): a type only.
package com.google.android.gms.common.api;

public final class Status {
}

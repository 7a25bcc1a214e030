// Stand-in for Google Play services' PendingResult (not served on Maven Central): a type only.
package com.google.android.gms.common.api;

public interface PendingResult<R> {
}

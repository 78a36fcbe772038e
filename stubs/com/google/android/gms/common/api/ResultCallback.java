/* Stand-in for Google Play services' ResultCallback. Not the real library. */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}

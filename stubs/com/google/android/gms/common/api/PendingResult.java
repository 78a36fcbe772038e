/* Stand-in for Google Play services' PendingResult. Not the real library. */
package com.google.android.gms.common.api;

/**
 * Holds a result that is already there and hands it to the callback at once.
 */
public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}

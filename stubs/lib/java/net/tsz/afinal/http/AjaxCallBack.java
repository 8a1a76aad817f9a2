/*
 * Stand-in for afinal's net.tsz.afinal.http.AjaxCallBack (the afinal library is served by no package
 * registry). Written from this app's calls: the FinalHttp stand-in calls these on the main thread;
 * callers override them and call super, so each default only logs.
 */
package net.tsz.afinal.http;

import android.util.Log;

public abstract class AjaxCallBack<T> {

    private static final String TAG = "AjaxCallBack";

    /** Called on the main thread before the request is sent. */
    public void onStart() {
        Log.d(TAG, "request started");
    }

    /** Download progress: current of count bytes (count -1 when the server sends no length). */
    public void onLoading(long count, long current) {
        Log.v(TAG, "loaded " + current + " of " + count);
    }

    /** Called on the main thread with the response (the body text, or the downloaded file). */
    public void onSuccess(T t) {
        Log.d(TAG, "request succeeded");
    }

    /**
     * Called on the main thread when the request fails: errorNo is the HTTP status for a non-2xx
     * answer and 0 for an I/O error; strMsg describes the failure.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
        Log.w(TAG, "request failed (" + errorNo + "): " + strMsg, t);
    }
}

/*
 * Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions is served by no package
 * registry this build can use). Written from this app's call: request(String...) gives an
 * Observable<Boolean> that, when subscribed, asks the Activity for the permissions not yet granted
 * (ActivityCompat.requestPermissions) and emits whether all of them are granted afterwards. The
 * stand-in has no answer path from the permission dialog: it emits the state after the request.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    /** Request code of the permission requests this class makes. */
    public static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits true when every permission is granted once the missing ones were asked for. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> missing = missing(permissions);
                if (!missing.isEmpty()) {
                    ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
                    missing = missing(permissions);
                }
                return missing.isEmpty();
            }
        });
    }

    private List<String> missing(String[] permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }
}

/*
 * One process-wide instance holds the open activities in the order they were added.
 * finishAllActivity empties the list and then finishes each activity that is not already
 * finishing.
 */
package com.brinera.massagemat.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open activities (BaseActivity adds and removes itself), so that logout can close them all. */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        // The contains check keeps each activity in the list once, so a single remove drops it
        // completely.
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAllActivity() {
        // Loops over a copy after clearing the list, so removeActivity calls made while activities
        // are destroyed never change the list being looped over.
        List<Activity> open = new ArrayList<Activity>(mActivities);
        mActivities.clear();
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

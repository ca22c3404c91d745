package com.lormenia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that are alive; BaseActivity adds each one when it is created.
 */
public class ExitUtil {

    private static ExitUtil instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    private ExitUtil() {
    }

    /**
     * getInstance is synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ExitUtil getInstance() {
        if (instance == null) {
            instance = new ExitUtil();
        }
        return instance;
    }

    /**
     * Entries stay until remove is called. BaseActivity removes each activity in onDestroy.
     */
    public void add(Activity activity) {
        activityList.add(activity);
    }

    /**
     * Only the first match is removed; an activity that is not in the list is ignored.
     */
    public void remove(Activity activity) {
        activityList.remove(activity);
    }
}

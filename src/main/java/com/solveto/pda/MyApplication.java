package com.solveto.pda;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class named in the manifest. It keeps the activities handed to addActivity so
 * that AppManager can close all of them at once.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    //把activity加入application管理
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    //结束所有加入的activity
    public void finishAll() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }
}

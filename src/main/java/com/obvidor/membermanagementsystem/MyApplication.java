package com.obvidor.membermanagementsystem;

import android.app.Application;

import org.xutils.x;

/**
 * The app's Application: starts xUtils, whose x.http() every screen uses.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}

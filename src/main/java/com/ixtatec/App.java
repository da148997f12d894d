package com.ixtatec;

import android.app.Application;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import org.xutils.x;

/**
 * Starts xUtils (views and http) and the logger before any screen.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        Logger.addLogAdapter(new AndroidLogAdapter());
    }
}

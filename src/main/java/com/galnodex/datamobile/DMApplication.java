package com.galnodex.datamobile;

import android.app.Application;

import com.galnodex.datamobile.common.Core;

/** Gives the shared helpers the application context before any screen is created. */
public class DMApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Core.init(this);
    }
}

package com.prirero.android;

import android.app.Application;

public class PrireRoApplication extends Application {

    private static PrireRoApplication instance;

    public PrireRoApplication() {
        instance = this;
    }

    public static PrireRoApplication getInstance() {
        return instance;
    }
}

/*
 * Stores the Application instance statically so code anywhere can get the application context once
 * the framework has created it.
 */
package com.sydalor.tiygaMyTeleDiary.common;

import android.app.Application;
import android.content.Context;

public class TiygaApplication extends Application {

    private static TiygaApplication sInstance;

    public TiygaApplication() {
        sInstance = this;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

}

/*
 * Application entry point; onCreate only runs the default Application startup.
 */
package com.garbezo.fichalo;

import android.app.Application;

public class FichaloApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}

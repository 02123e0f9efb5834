package com.gardavex;

import android.app.Application;

import com.gardavex.activity.ConfigManager;
import com.gardavex.model.ConfigModel;

public class MainApplication extends Application {

    private static MainApplication sApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so getApplication is non-null for toasts and display
        // metrics from then on.
        sApplication = this;
    }

    public static MainApplication getApplication() {
        return sApplication;
    }

    /**
     * The configuration that the launcher loaded, or null before it has loaded.
     */
    public static ConfigModel getConfigModel() {
        return ConfigManager.getInstance().getConfigModel();
    }
}

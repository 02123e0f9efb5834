/*
 * A single shared holder for the loaded configuration: onFinish stores it, and getConfigModel
 * returns it, or null before anything is stored.
 */
package com.gardavex.activity;

import com.gardavex.model.ConfigModel;

/**
 * Holds the configuration once ConfigModel.getConfigModel has loaded it.
 */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();
    private ConfigModel mConfigModel;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * A later call replaces the stored model.
     */
    public void onFinish(ConfigModel configModel) {
        mConfigModel = configModel;
    }

    public ConfigModel getConfigModel() {
        return mConfigModel;
    }
}

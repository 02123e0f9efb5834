/*
 * Starts loading the configuration as soon as it is created, then opens MainActivity and finishes
 * itself, so pressing back from MainActivity does not return here.
 */
package com.gardavex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardavex.model.ConfigModel;

/**
 * The launcher: loads the configuration, then opens MainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigModel.getConfigModel(this, new ConfigModel.Callback() {
            @Override
            public void onFinished(ConfigModel configModel) {
                // configModel is not put into the intent, so the next screen reads the
                // configuration from elsewhere.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}

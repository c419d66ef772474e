/*
 * Splash screen with a white background that starts UnityAndroid and finishes itself once the base
 * class reports the splash has stopped.
 */
package com.ralvilia.mx;

import android.content.Intent;
import android.graphics.Color;

import com.snowfish.cn.ganga.helper.SFOnlineSplashActivity;

public class SplashActivity extends SFOnlineSplashActivity {

    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public void onSplashStop() {
        Intent intent = new Intent();
        intent.setClass(this, UnityAndroid.class);
        startActivity(intent);
        finish();
    }
}

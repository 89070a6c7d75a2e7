/*
 * The game's entry activity: on every creation, after the engine's own set-up, it hands itself to
 * a new MoreAppsData to build the more-apps list.
 */
package com.qualalia.KidsEducationalMazes;

import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: once the engine has set its context, the more-apps list is built.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MoreAppsData().showMoreAppDialog(this);
    }
}

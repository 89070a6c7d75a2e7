/*
 * Starts the game once under Robolectric as a manual check and holds the preference and looper
 * helpers that MoreAppsDataTest imports. run echoes logs, analytics events among them, to standard
 * output, waits until the icon links are saved, and then prints every saved preference.
 */
package com.qualalia.KidsEducationalMazes;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric on the bucket that firebase.storage.dir names and prints what
 * it saves: mvn -q test -Dtest=RunApp -Dfirebase.storage.dir=stubs/storage
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws InterruptedException {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(AppActivity.class).setup();
        SharedPreferences prefs = prefs();
        idleUntil(() -> prefs.contains("moreapp_iconlink"));
        // The TreeMap sorts the printed preferences by key.
        new TreeMap<>(prefs.getAll()).forEach((key, value) -> System.out.println(key + " = " + value));
    }

    static SharedPreferences prefs() {
        // Cocos2dxPrefsFile is the preferences file whose keys all these tests read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, with short sleeps for the network threads, until done or about 15 s pass. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds of 100 ms; on timeout it returns quietly, so the caller's assertions
        // report the failure.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            // Runs main-thread work posted so far, such as task callbacks from the background
            // lookups.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

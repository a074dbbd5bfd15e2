/*
 * Pauses the background music through ZUSoundManager when the system reports that the app's UI is
 * hidden. Only onTrimMemory acts; every activity-lifecycle, configuration and low-memory callback
 * is empty.
 */
package br.com.belvizo.balboa.support;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import br.com.belvizo.balboa.support.sound.ZUSoundManager;

/**
 * Follows the app's screens and memory callbacks: when the app's whole UI is hidden, the background
 * music stops.
 */
public class ZUApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's last visible screen goes to the background.
        // The music therefore pauses when the user leaves the app, not when moving between its own
        // screens. Other trim levels are ignored.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            ZUSoundManager.getInstance().pauseBG();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}

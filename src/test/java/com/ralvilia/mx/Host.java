package com.ralvilia.mx;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import java.security.Permission;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Plays Android's part for the tests and the console: permissions, a fresh record of what reached
 * Unity and the SDK, and background work that is done once the main looper idles.
 */
class Host {

    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};

    static void prepare(boolean grantPermissions) {
        UnityPlayer.messages.clear();
        SFOnlineHelper.calls.clear();
        SFOnlineHelper.setPaid(false);
        if (grantPermissions) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** UnityAndroid as Android starts it, with the permissions granted. */
    static UnityAndroid launch() {
        prepare(true);
        UnityAndroid activity = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The status that job passes to System.exit, or null when it does not end the process. */
    static Integer exitStatus(Runnable job) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("System.exit(" + code + ")");
            }
        });
        try {
            job.run();
        } catch (RuntimeException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }
}

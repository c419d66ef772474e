/*
 * Checks startup: the splash handing over to UnityAndroid, the permission request and its two
 * outcomes, and the SDK init message to Unity. Host.exitStatus catches process exits, so a denied
 * permission can be checked without ending the test run.
 */
package com.ralvilia.mx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: the splash, the permissions and the SDK's init. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashStartsTheGameAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash posts its stop a second after creation, so the looper must run that far
        // before the next activity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UnityAndroid.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionsAreAskedWithCode100() {
        // No permissions are granted, so all four must be requested.
        Host.prepare(false);
        UnityAndroid activity = Robolectric.buildActivity(UnityAndroid.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(Host.PERMISSIONS, request.requestedPermissions);

        int[] granted = {0, 0, 0, 0};
        // All zeros are PERMISSION_GRANTED, so the success path logs and the process keeps
        // running.
        assertNull(Host.exitStatus(() -> activity.onRequestPermissionsResult(100, Host.PERMISSIONS, granted)));
        assertTrue(ShadowLog.getLogsForTag("ddd").stream().anyMatch(log -> log.msg.equals("授权成功")));

        int[] oneDenied = {0, PackageManager.PERMISSION_DENIED, 0, 0};
        // A single denial takes the failure path, which shows a toast and exits with status 0.
        assertEquals(Integer.valueOf(0), Host.exitStatus(() -> activity.onRequestPermissionsResult(100, Host.PERMISSIONS, oneDenied)));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkInitTellsUnity() {
        Host.launch();
        // Permissions are granted at launch, so the SDK stub's init answers success and this is
        // the first message Unity gets.
        assertEquals("Main.SDKMessage(InitSdk_success!(+*+) )", UnityPlayer.messages.get(0));
        assertTrue(ShadowToast.showedToast("初始化成功"));
    }
}

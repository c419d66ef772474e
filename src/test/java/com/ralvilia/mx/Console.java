/*
 * Drives the app by hand under Robolectric. main hands the class to JUnit so the runner can build
 * Android. run launches the splash, the account server and the game activity, then turns each line
 * of standard input into a reflective call on that activity. After each call it runs the main
 * looper for one second and prints any new toast.
 */
package com.ralvilia.mx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;

import accountserver.AccountServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays Android and this console plays Unity. It starts the account server
 * stand-in and the app from its launcher, then reads Unity's calls from standard input, a line
 * each: a public method of UnityAndroid and, where it takes one, its string argument.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Console.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Host.prepare(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AccountServer.start(splash.getString(R.string.verify_session_url));
        // The splash posts its handoff a second after creation, so this idle is what starts
        // UnityAndroid; the activity below is built from that intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        UnityAndroid activity = Robolectric.buildActivity(UnityAndroid.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        int toasts = 0;
        // The empty first line does nothing, and end of input ends the loop. "pay {...}" splits
        // once into a method name and one string argument; a lone word calls the no-argument
        // method.
        for (String line = ""; line != null; line = in.readLine()) {
            String[] call = line.trim().split(" ", 2);
            try {
                if (call.length == 2) {
                    UnityAndroid.class.getMethod(call[0], String.class).invoke(activity, call[1]);
                } else if (!call[0].isEmpty()) {
                    UnityAndroid.class.getMethod(call[0]).invoke(activity);
                }
            } catch (NoSuchMethodException | InvocationTargetException e) {
                // A missing method has no cause, so "no such call" is printed.
                System.out.println(call[0] + ": " + (e.getCause() != null ? e.getCause() : "no such call"));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}

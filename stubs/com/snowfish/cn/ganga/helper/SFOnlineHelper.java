// Stand-in for the channel's sign-in and billing SDK (not rebuilt here). Init succeeds, each login
// signs in a new user, exit has no dialog, and pay answers unpaid unless a test called setPaid.
// pay, setData and setRoleData print what they were given and keep it for tests to read.
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SFOnlineHelper {

    /** One line for each pay, setData and setRoleData call. */
    public static final List<String> calls = new ArrayList<>();
    private static SFOnlineLoginListener loginListener;
    private static boolean paid;
    private static int users;

    /** For tests only: whether pay answers paid. */
    public static void setPaid(boolean paid) {
        SFOnlineHelper.paid = paid;
    }

    private static void record(String line) {
        System.out.println("SFOnlineHelper." + line);
        calls.add(line);
    }

    public static void onCreate(Activity activity, SFOnlineInitListener listener) {
        listener.onResponse("success", "");
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    public static void login(Activity activity, Object customParams) {
        users++;
        SFOnlineUser user = new SFOnlineUser("mx", "user" + users, "channelUser" + users, UUID.randomUUID().toString());
        loginListener.onLoginSuccess(user, customParams);
    }

    public static void logout(Activity activity, Object customParams) {
        loginListener.onLogout(customParams);
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        listener.onNoExiterProvide();
    }

    public static void pay(Activity activity, int unitPrice, String itemName, int count, String callBackInfo,
                           String callBackUrl, SFOnlinePayResultListener listener) {
        record("pay(" + unitPrice + ", " + itemName + ", " + count + ", " + callBackInfo + ", " + callBackUrl + ")");
        if (paid) {
            listener.onSuccess(callBackInfo);
        } else {
            listener.onFailed(callBackInfo);
        }
    }

    public static void setData(Activity activity, String key, String value) {
        record("setData(" + key + ", " + value + ")");
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        record("setRoleData(" + roleId + ", " + roleName + ", " + roleLevel + ", " + zoneId + ", " + zoneName + ")");
    }

    public static void onStop(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}

/*
 * Bridges the Unity game and the channel SDK helper: the game calls the public methods here to log
 * in, report role data, pay, quit or restart, and results go back to the Main object through
 * UnitySendMessage. onCreate requests permissions, registers the login listener and starts SDK
 * init, whose success sets binitSDK and so opens OpenLoading and InitSdk. A successful SDK login
 * reaches onLoginSuccess, which has ExchangeSessionTask verify it with the server. A verified
 * reply returns to exchangeSession, which encodes it with addKeyMessage and sends it as
 * login_success. Lifecycle callbacks are forwarded to the SDK helper.
 */
package com.ralvilia.mx;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.unity3d.player.UnityPlayer;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAndroid extends com.unity3d.player.UnityPlayerActivity {

    /**
     * Returned as is by GetPushToken.
     */
    private String device_token = "";
    /**
     * Sent to the game as tsdkortest in the login data.
     */
    private String SdkType = "tsdk";
    private String channel_type = "mx";
    /**
     * appId and channelId go into the verification request, and channelId also ends the payment
     * description; rate is sent as rate in the login data.
     */
    private int appId = 6;
    private int channelId = 1760;
    public int rate = 100;
    /**
     * Set only by the init callback, true after a success status and false after fail; OpenLoading
     * and InitSdk do nothing while it is false.
     */
    boolean binitSDK = false;
    boolean bFirstInit = true;

    public UnityAndroid() {

    }

    /**
     * Encodes one entry of the login data string; entries are simply concatenated, so a value must
     * not contain either marker. For example, key rate and value 100 give ratek(!#!)100v(!*!).
     */
    private String addKeyMessage(String key, String val) {
        return key + "k(!#!)" + val + "v(!*!)";
    }

    // region 客户端调用unity

    /**
     * 客户端调用unity，统计
     */
    public void ReportGameData(final String event, final String roleId, final String roleName, final String roleLevel, final int roleCreateTime) {
    }

    /**
     * 客户端调用unity，提交玩家信息
     */
    public void SubmitExtraData(final String data) {
        Log.d("ddd", "SubmitExtraData: data = " + data);

        // Every field read while building object must be present with the right type; otherwise
        // JSONException is thrown before the switch and nothing is reported.
        try {
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.getInt("dataType");

            JSONObject object = new JSONObject();
            object.put("roleId", jsonObject.getInt("roleID"));
            object.put("roleName", jsonObject.getString("roleName"));
            object.put("roleLevel", jsonObject.getInt("roleLevel"));
            object.put("zoneId", jsonObject.getInt("serverID"));
            object.put("zoneName", jsonObject.getString("serverName"));
            object.put("balance", jsonObject.getInt("moneyNum"));
            object.put("vip", jsonObject.getInt("vip"));
            object.put("partyName", "无帮派");
            // Both timestamps are read as long, while the other numeric fields are read as int.
            object.put("roleCTime", jsonObject.getLong("roleCreateTime"));
            object.put("roleLevelMTime", jsonObject.getLong("roleLevelUpTime"));

            // dataType picks the report: 1 and 3 send enterServer, 2 sends createrole and 4 sends
            // levelup. Types 2 and 3 also register the role, and any other type sends nothing.
            switch (type) {
                case 1:
                    SFOnlineHelper.setData(this, "enterServer", object.toString());
                    break;
                case 2:
                    SFOnlineHelper.setData(this, "createrole", object.toString());
                    SFOnlineHelper.setRoleData(
                            this, jsonObject.getString("roleID"), jsonObject.getString("roleName"),
                            jsonObject.getString("roleLevel"), jsonObject.getString("serverID"), jsonObject.getString("serverName")
                    );
                    break;
                case 3:
                    SFOnlineHelper.setData(this, "enterServer", object.toString());
                    SFOnlineHelper.setRoleData(
                            this, jsonObject.getString("roleID"), jsonObject.getString("roleName"),
                            jsonObject.getString("roleLevel"), jsonObject.getString("serverID"), jsonObject.getString("serverName")
                    );
                    break;
                case 4:
                    //角色升级
                    SFOnlineHelper.setData(this, "levelup", object.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端调用unity，提交充值信息
     */
    public void pay(String data) {
        Log.d("ddd", "pay: data = " + data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            String openId = jsonObject.getString("openId");
            String productId = jsonObject.getString("productId");
            String serverId = jsonObject.getString("serverId");
            String extension = jsonObject.getString("extension");
            int price = jsonObject.getInt("price");
            int count = jsonObject.getInt("buyNum");
            String productName = jsonObject.getString("productName");
            // Fields are joined with underscores, so openId u1, productId p2, serverId 3,
            // extension x and channelId 1760 give u1_p2_3_x_1760; a field that itself holds an
            // underscore makes the split ambiguous.
            String description = openId + "_" + productId + "_" + serverId + "_" + extension + "_" + channelId;

            // price is multiplied by 100 before it reaches the SDK, so price 6 becomes 600, and
            // the callback URL comes from a string resource. The result listener only shows a
            // toast and sends nothing to the game.
            SFOnlineHelper.pay(this, price * 100, productName, count, description, getResources().getString(R.string.pay_callback_url), new SFOnlinePayResultListener() {
                @Override
                public void onSuccess(String param) {
                    Toast.makeText(UnityAndroid.this, "支付成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailed(String param) {
                    Toast.makeText(UnityAndroid.this, "支付失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onOderNo(String orderNo) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 客户端调用unity，登录
     */
    public void Login() {
        Log.d("ddd", "Login");
        // The result arrives through the listener registered in onCreate, leading either to
        // onLoginSuccess or to a login_Error message.
        SFOnlineHelper.login(this, "Login");
    }

    /**
     * 客户端调用unity，退出游戏
     */
    public void Quit() {
        Log.d("ddd", "Quit");
        SFOnlineHelper.exit(this, new SFOnlineExitListener() {
            @Override
            public void onNoExiterProvide() {
                // The SDK offers no exit dialog here, so the process ends at once.
                System.exit(0);
            }

            @Override
            public void onSDKExit(boolean exit) {
                Log.d("ddd", "Quit.onSDKExit.exit: " + exit);
                // An exit value of false keeps the game running.
                if (exit) {
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 客户端调用unity，获取推送码
     */
    protected String GetPushToken() {
        return device_token;
    }

    public void ghw_user_create(String userId, long accountId, String nick) {
    }

    public void ghw_user_info_update(String nick, int accountId) {
    }

    public void ghw_gold_update(int beginGold, int endGold) {
    }

    public void ghw_task_update(String userId, String taskId, String taskName, int taskIds) {
    }

    public void ghw_purchase(String partyId, float md, int channel) {
    }

    public void InviteFriend() {
    }

    public void unlockAchievement(String achievementId) {
    }

    public void ShowHelp() {
    }

    public void createNewAccount() {
    }

    public void switchAccount(String userId) {
    }

    public void SentTicketSystem(String title, String content) {
    }

    /**
     * Runs Login on the UI thread, but only once init has succeeded; an earlier call is dropped
     * and not retried.
     */
    public void OpenLoading() {
        Log.d("ddd", "OpenLoading: binitSDK = " + binitSDK);
        if (binitSDK) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Login();
                }
            });
        }
    }

    /**
     * Uses the same gate as OpenLoading, but Login runs on the calling thread.
     */
    public void InitSdk() {
        if (binitSDK) {
            Log.d("ddd", "Unity_Login");
            Login();
        }
    }

    /**
     * Starts a login on the UI thread whatever the init state.
     */
    public void Exchange() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Login();
            }
        });
    }

    public void ResetGameNow() {
        Log.d("ddd", "ResetGameNow");
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // The alarm must be registered before System.exit ends the process; the one-shot pending
        // intent relaunches the app's launch activity one second later.
        PendingIntent restartIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
        System.exit(0);
    }

    // endregion 客户端调用unity

    // region unity调用客户端


    public void onLoginSuccess(SFOnlineUser user) {
        Log.d("ddd", user.toString());
        Log.d("ddd", "currChannelID ; " + user.getChannelId());

        try {
            JSONObject param = new JSONObject();
            param.put("appId", appId);
            param.put("channelId", channelId);
            param.put("channelSDKId", user.getChannelId());
            param.put("timestamp", System.currentTimeMillis());
            param.put("userId", user.getUserName());
            param.put("channelUserId", user.getChannelUserId());
            param.put("token", user.getToken());

            new ExchangeSessionTask(this, getResources().getString(R.string.verify_session_url), param).execute();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ddd", "Exception: " + e.getMessage());
        }
    }

    /**
     * Turns the verified reply into the login data string and sends it as login_success. openId
     * must be numeric because getInt is used; a missing or non-numeric openId, or a missing
     * session, lands in the catch and shows a toast without telling the game.
     */
    public void exchangeSession(JSONObject jsonObject) {
        try {
            Log.d("ddd", "exchangeSession success. openId = " + jsonObject.getInt("openId"));

            String data = "";
            data += addKeyMessage("openId", String.valueOf(jsonObject.getInt("openId")));
            data += addKeyMessage("session", jsonObject.getString("session"));
            data += addKeyMessage("chennel", channel_type);
            data += addKeyMessage("rate", String.valueOf(rate));
            data += addKeyMessage("tsdkortest", SdkType);
            data += addKeyMessage("ip", getResources().getString(R.string.hub_ip));
            data += addKeyMessage("port", getResources().getString(R.string.hub_port));
            // The game receives login_success!(+*+) followed by seven entries, beginning for
            // example with openIdk(!#!)42v(!*!)sessionk(!#!).
            sendSDKMessage("login_success", data);
        } catch (Exception e) {
            Log.e("ddd", e.getMessage());
            Toast.makeText(this, "SDK登录验证失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送登出
     */
    public void logout() {
        Log.d("ddd", "logout");
        // A completed logout reaches onLogout in the listener, which sends ResteGame to the game.
        SFOnlineHelper.logout(this, "LoginOut");
    }

    // endregion unity调用客户端

    public void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // From KitKat on, sticky immersive mode hides bars again after they are swiped in; older
        // versions only dim them with low profile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ddd", "onCreate");
        super.onCreate(savedInstanceState);

        // Request code 100 ties this request to the two annotated handlers below, and a denial
        // there ends the process.
        PermissionGen.with(this)
                .addRequestCode(100)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .request();


        // Registered before SDK init; every login outcome flows through this listener.
        SFOnlineHelper.setLoginListener(this, new SFOnlineLoginListener() {
            @Override
            public void onLoginFailed(String reason, Object customParams) {
                Log.d("ddd", "onLoginFailed:" + reason + "," + customParams);
                Toast.makeText(UnityAndroid.this, "登录失败", Toast.LENGTH_SHORT).show();
                sendSDKMessage("login_Error", "SDK登录失败");
            }

            @Override
            public void onLoginSuccess(SFOnlineUser user, Object customParams) {
                UnityAndroid.this.onLoginSuccess(user);
            }

            @Override
            public void onLogout(Object customParams) {
                // Sent through sendCallback, so ResteGame is called as its own method on Main
                // rather than through SDKMessage.
                sendCallback("ResteGame", "");
            }
        });


        Log.d("ddd", "InitSdk");
        SFOnlineHelper.onCreate(this, new SFOnlineInitListener() {
            @Override
            public void onResponse(String status, String message) {
                // Only these two statuses change binitSDK; any other status leaves it as it was.
                if (status.equalsIgnoreCase("success")) {
                    Toast.makeText(UnityAndroid.this, "初始化成功", Toast.LENGTH_SHORT).show();
                    // A null value becomes a single space in sendSDKMessage.
                    sendSDKMessage("InitSdk_success", null);
                    binitSDK = true;
                } else if (status.equalsIgnoreCase("fail")) {
                    binitSDK = false;
                    Toast.makeText(UnityAndroid.this, "初始化失败", Toast.LENGTH_SHORT).show();
                    sendSDKMessage("InitSdk_Error", "SDK初始化失败");
                }
            }
        });
    }

    /**
     * 请求权限的结果通知
     * requestCode:请求码，同样在成功或失败的注解中
     */
    @PermissionSuccess(requestCode = 100)
    public void onPermissionSuccess() {
        Log.d("ddd", "授权成功");
    }

    @PermissionFail(requestCode = 100)
    public void onPermissionFailed() {
        Log.d("ddd", "授权失败");
        Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
        System.exit(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results so PermissionGen can call the method annotated with the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SFOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The SDK's onResume runs one second after the activity resumes, on a Handler of the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SFOnlineHelper.onResume(UnityAndroid.this);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the bars again each time the window regains focus.
        if (hasFocus)
            hideNavigationBar();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Volume keys also reapply the flags, and returning false reports the key as not handled
        // here.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            hideNavigationBar();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("ddd", "onBackPressed");
    }

    public void sendCallback(String key, String value) {
        // A null value becomes a single space, and key names the method called on the Main object.
        value = (value == null) ? " " : value;
        UnityPlayer.UnitySendMessage("Main", key, value);
    }

    public void sendSDKMessage(String key, String value) {
        value = (value == null) ? " " : value;
        // Every SDK event shares the SDKMessage method, with key and value joined by !(+*+);
        // InitSdk_success with null gives InitSdk_success!(+*+) followed by a space.
        String content = key + "!(+*+)" + value;
        UnityPlayer.UnitySendMessage("Main", "SDKMessage", content);
    }
}

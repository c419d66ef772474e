/*
 * Checks the calls Unity makes on UnityAndroid. Each test uses an activity from Host.launch, with
 * permissions granted and the SDK and Unity records cleared. SDK effects are read from
 * SFOnlineHelper.calls and Unity messages from UnityPlayer.messages. Host.exitStatus catches calls
 * that end the process.
 */
package com.ralvilia.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 to 10: pay, game data, logout, quit, restart and full screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    private static final String ORDER = "{\"openId\":\"5\",\"productId\":\"p1\",\"serverId\":\"2\",\"extension\":\"x\","
            + "\"price\":6,\"buyNum\":2,\"productName\":\"gems\"}";

    private UnityAndroid activity;

    @Before
    public void setUp() {
        activity = Host.launch();
    }

    private static String role(int dataType) {
        return "{\"dataType\":" + dataType + ",\"roleID\":7,\"roleName\":\"hero\",\"roleLevel\":3,\"serverID\":2,"
                + "\"serverName\":\"s2\",\"moneyNum\":100,\"vip\":1,\"roleCreateTime\":1000,\"roleLevelUpTime\":2000}";
    }

    @Test
    public void payChargesTheOrder() {
        activity.pay(ORDER);
        // A price of 6 is charged as a unit price of 600, with buyNum 2 as the count. The callback
        // string joins openId, productId, serverId and extension with underscores, and the test
        // expects a last field of 1760.
        assertEquals(List.of("pay(600, gems, 2, 5_p1_2_x_1760, http://127.0.0.1:18765/pay_callback)"), SFOnlineHelper.calls);
        // The SDK stub reports failure unless setPaid was called, so the first pay shows the
        // failure toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        SFOnlineHelper.setPaid(true);
        activity.pay(ORDER);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());

        // Without buyNum the SDK is never reached, so the record stays at two pay calls.
        activity.pay(ORDER.replace("\"buyNum\":2,", ""));
        assertEquals(2, SFOnlineHelper.calls.size());
    }

    @Test
    public void gameDataReachesTheSdk() {
        activity.SubmitExtraData(role(2));
        // dataType 2 gives setData under "createrole", with Unity's keys renamed (roleID to
        // roleId, serverID to zoneId, moneyNum to balance) and partyName filled in. setRoleData
        // with five strings follows.
        assertEquals(List.of("setData(createrole, {\"roleId\":7,\"roleName\":\"hero\",\"roleLevel\":3,\"zoneId\":2,"
                        + "\"zoneName\":\"s2\",\"balance\":100,\"vip\":1,\"partyName\":\"无帮派\",\"roleCTime\":1000,"
                        + "\"roleLevelMTime\":2000})", "setRoleData(7, hero, 3, 2, s2)"), SFOnlineHelper.calls);

        SFOnlineHelper.calls.clear();
        activity.SubmitExtraData(role(7));
        // Neither dataType 7 nor a dataType 4 record without vip reaches the SDK.
        activity.SubmitExtraData(role(4).replace("\"vip\":1,", ""));
        assertTrue(SFOnlineHelper.calls.isEmpty());
    }

    @Test
    public void logoutResetsTheGame() {
        activity.logout();
        // Only the last message is checked, because the launch has already sent the SDK init
        // message.
        assertEquals("Main.ResteGame()", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void quitEndsTheProcess() {
        assertEquals(Integer.valueOf(0), Host.exitStatus(activity::Quit));
    }

    @Test
    public void restartSchedulesTheLauncher() {
        long now = System.currentTimeMillis();
        assertEquals(Integer.valueOf(0), Host.exitStatus(activity::ResetGameNow));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm must be due one second after the call: no earlier than the start time plus
        // 1000 ms and no later than the end time plus 1000 ms.
        assertTrue(alarm.triggerAtTime >= now + 1000 && alarm.triggerAtTime <= System.currentTimeMillis() + 1000);
        assertEquals(SplashActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void barsStayHidden() {
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decor = activity.getWindow().getDecorView();
        activity.onWindowFocusChanged(true);
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);

        decor.setSystemUiVisibility(0);
        // After the flags are cleared, releasing a volume key must hide the bars again.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }
}

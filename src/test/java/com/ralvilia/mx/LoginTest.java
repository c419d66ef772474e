/*
 * Checks that an SDK sign-in is exchanged with the account server for a session, which reaches
 * Unity as one Main.SDKMessage. setUp clears Unity's messages after launch, so only login messages
 * remain. Tests that need the exchange start the server on the port of
 * R.string.verify_session_url, and tearDown stops it. Host.idle lets the queued sign-in work
 * finish before messages are read.
 */
package com.ralvilia.mx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: SDK sign-in, then the session from the account server, to Unity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Each key ends in "k(!#!)" and each value in "v(!*!)". Group 1 captures the openId digits and
     * group 2 the session. chennel, rate, tsdkortest, ip and port must match fixed values.
     */
    private static final Pattern LOGIN_SUCCESS = Pattern.compile(
            "Main\\.SDKMessage\\(login_success!\\(\\+\\*\\+\\)openIdk\\(!#!\\)(\\d+)v\\(!\\*!\\)sessionk\\(!#!\\)([-0-9a-f]+)v\\(!\\*!\\)"
                    + "chennelk\\(!#!\\)mxv\\(!\\*!\\)ratek\\(!#!\\)100v\\(!\\*!\\)tsdkortestk\\(!#!\\)tsdkv\\(!\\*!\\)"
                    + "ipk\\(!#!\\)127\\.0\\.0\\.1v\\(!\\*!\\)portk\\(!#!\\)18766v\\(!\\*!\\)\\)");

    private UnityAndroid activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        UnityPlayer.messages.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            // Stopping the server frees its port for the next test.
            server.stop(0);
        }
    }

    private void startServer() throws Exception {
        server = AccountServer.start(activity.getString(R.string.verify_session_url));
    }

    private Matcher loginSuccess(int index) {
        Matcher matcher = LOGIN_SUCCESS.matcher(UnityPlayer.messages.get(index));
        assertTrue(UnityPlayer.messages.get(index), matcher.matches());
        return matcher;
    }

    @Test
    public void openLoadingSendsTheServersSession() throws Exception {
        startServer();
        activity.OpenLoading();
        Host.idle();
        activity.OpenLoading();
        Host.idle();

        assertEquals(2, UnityPlayer.messages.size());
        Matcher first = loginSuccess(0);
        Matcher second = loginSuccess(1);
        // The SDK stub signs in a new user on each login. The server gives each new userId the
        // next openId and each answer a fresh session, so both groups differ.
        assertNotEquals(first.group(1), second.group(1));
        assertNotEquals(first.group(2), second.group(2));
    }

    @Test
    public void refusedSessionShowsTheServersMessage() throws Exception {
        startServer();
        activity.onLoginSuccess(new SFOnlineUser("mx", "user", "user", ""));
        Host.idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        // An empty token makes the server answer ok false with "empty token". That text is
        // appended to the failure toast, and nothing is sent to Unity.
        assertEquals("SDK登录验证失败！empty token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyWithoutOpenIdShowsTheFailure() throws Exception {
        // A reply with ok true but no openId still fails, and the toast holds only the prefix.
        activity.exchangeSession(new JSONObject("{\"ok\":true,\"session\":\"s\"}"));
        assertEquals("SDK登录验证失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void noLoginBeforeInit() throws Exception {
        startServer();
        activity.binitSDK = false;
        activity.OpenLoading();
        activity.InitSdk();
        Host.idle();
        // With binitSDK false, neither OpenLoading nor the later InitSdk sends anything to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void failedPostShowsTheFailure() {
        activity.OpenLoading();
        Host.idle();
        assertTrue(UnityPlayer.messages.isEmpty());
        // No server is started here, so the post fails and only the prefix is fixed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SDK登录验证失败！"));
    }
}

// Stand-in for the channel SDK's sign-in callback (not rebuilt here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginFailed(String reason, Object customParams);

    void onLoginSuccess(SFOnlineUser user, Object customParams);

    void onLogout(Object customParams);
}

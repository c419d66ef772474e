// Stand-in for the channel SDK's billing callback (not rebuilt here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String param);

    void onFailed(String param);

    void onOderNo(String orderNo);
}

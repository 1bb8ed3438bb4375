// Stand-in for the Alibaba Cloud push SDK (com.alibaba.sdk.android.push, not served by any registry):
// the callback its register/bind calls answer through.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}

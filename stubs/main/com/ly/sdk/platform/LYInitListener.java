package com.ly.sdk.platform;

import com.ly.sdk.verify.LRealNameInfo;
import com.ly.sdk.verify.UToken;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): the SDK's answers. Codes: init 1 done; login 4
 * signed in, 5 failed; pay 10 paid, 11 failed; exit 36 confirmed, 37 cancelled.
 */
public interface LYInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken uToken);

    void onPayResult(int code, String msg);

    void onExit(int code);

    void onLogout();

    void onRealNameResult(LRealNameInfo realNameInfo);

    void onSwitchAccount(UToken uToken);
}

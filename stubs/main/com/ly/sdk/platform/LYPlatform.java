package com.ly.sdk.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.base.IShowSdkUiCallBack;
import com.ly.sdk.eventlog.LYProPertiesType;
import com.ly.sdk.verify.LRealNameInfo;
import com.ly.sdk.verify.UToken;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;

/**
 * Stand-in for the LY channel SDK (com.ly.sdk): sign-in with local accounts made on this device,
 * billing that answers unpaid, its screens as plain dialogs. It answers through the listener
 * given to init.
 */
public class LYPlatform {
    /** The SDK's own start takes this long before init reports. */
    public static final long INIT_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private LYInitListener listener;
    private IShowSdkUiCallBack showSdkUiCallBack;
    private boolean inited;
    private UToken account;
    private String sessionId;
    private boolean payNextOrder;

    public static LYPlatform getInstance() {
        return LYSDK.getInstance().platform;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ly_sdk", Context.MODE_PRIVATE);
    }

    public void init(Activity activity, final LYInitListener listener) {
        this.activity = activity;
        this.listener = listener;
        inited = false;
        handler.postDelayed(() -> {
            inited = true;
            listener.onInitResult(1, "init success");
        }, INIT_MILLIS);
    }

    /**
     * Signs in this device's local account, made at the first sign-in or when newAccount is true.
     */
    private void signIn(boolean newAccount) {
        SharedPreferences prefs = prefs(activity);
        long userId = prefs.getLong("user_id", 0);
        if (userId == 0 || newAccount) {
            userId = 100000000L + new SecureRandom().nextInt(900000000);
            prefs.edit().putLong("user_id", userId).apply();
        }
        account = new UToken(userId, "ly" + userId, UUID.randomUUID().toString().replace("-", ""));
        sessionId = UUID.randomUUID().toString();
    }

    public void login(Activity activity) {
        if (!inited) {
            listener.onLoginResult(5, null);
            return;
        }
        signIn(false);
        listener.onLoginResult(4, account);
        listener.onRealNameResult(new LRealNameInfo(false, 0));
    }

    public void logout() {
        account = null;
        listener.onLogout();
    }

    /**
     * Lets the next pay answer paid. Only a test calls it: this stand-in takes no money.
     */
    public void setNextPayPaid() {
        payNextOrder = true;
    }

    public void pay(Activity activity, PayParams payParams) {
        LYSDK.getInstance().receive("pay", payParams);
        boolean paid = payNextOrder;
        payNextOrder = false;
        listener.onPayResult(paid ? 10 : 11, paid ? "paid" : "not paid");
    }

    public void exitSDK() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("确定要退出游戏吗？")
                .setNegativeButton("取消", (d, which) -> listener.onExit(37))
                .setPositiveButton("退出", (d, which) -> listener.onExit(36)).create();
        dialog.setCancelable(false);
        dialog.show();
    }

    public void submitExtraData(UserExtraData userExtraData) {
        LYSDK.getInstance().receive("extraData", userExtraData);
    }

    public void doCustomizeEvent(Activity activity, String eventName, HashMap<String, Object> params) {
        LYSDK.getInstance().receive(eventName, params);
    }

    public void doPropertiesEvent(Activity activity, LYProPertiesType type, HashMap<String, Object> params) {
        LYSDK.getInstance().receive(type.name(), params);
    }

    public void setShowSdkUiListener(IShowSdkUiCallBack callBack) {
        showSdkUiCallBack = callBack;
    }

    /**
     * Shows an SDK screen as a plain dialog and tells the IShowSdkUiCallBack when it opens and
     * closes; onClose, if any, runs when it closes.
     */
    private void showScreen(Context context, String title, String message, String action, Runnable onAction,
                            final Runnable onClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton("关闭", null);
        if (action != null) {
            builder.setPositiveButton(action, (d, which) -> onAction.run());
        }
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> {
            if (showSdkUiCallBack != null) {
                showSdkUiCallBack.onShowingSdkUi(false);
            }
            if (onClose != null) {
                onClose.run();
            }
        });
        if (showSdkUiCallBack != null) {
            showSdkUiCallBack.onShowingSdkUi(true);
        }
        dialog.show();
    }

    public void showAccountCenter() {
        showScreen(activity, "账号中心", "当前账号：" + (account == null ? "未登录" : account.getSdkUserID()), "切换账号", () -> {
            signIn(true);
            listener.onSwitchAccount(account);
        }, null);
    }

    public void showServicer(UserExtraData userExtraData) {
        LYSDK.getInstance().receive("servicer", userExtraData);
        showScreen(activity, "客服中心", "角色：" + userExtraData.roleName + "\n区服：" + userExtraData.serverName, null, null, null);
    }

    public void showProtocol(Activity activity, Runnable callback) {
        showScreen(activity, "用户协议", "用户协议与隐私政策", null, null, callback);
    }

    public void showWebProtocol(Activity activity, int type) {
        LYSDK.getInstance().receive("webProtocol", type);
        showScreen(activity, type == 1 ? "用户协议" : "隐私政策", "协议类型：" + type, null, null, null);
    }

    public boolean isCanShowAccountCenter() {
        return account != null;
    }

    public boolean isCanShowServicer() {
        return account != null;
    }

    public String getChannelSortId() {
        return LYSDK.getInstance().getSetting("CHANNEL_ID");
    }

    /**
     * This device's id, made once and kept.
     */
    public String getUUID(Context context) {
        String uuid = prefs(context).getString("uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs(context).edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public HashMap<String, String> getPublicData(Context context) {
        HashMap<String, String> publicData = new HashMap<>();
        if (account != null) {
            publicData.put("session_id", sessionId);
            publicData.put("account_id", account.getSdkUserID());
        }
        publicData.put("uuid", getUUID(context));
        publicData.put("channel_sort_id", getChannelSortId());
        publicData.put("package_name", context.getPackageName());
        publicData.put("subpackage_id", "0");
        publicData.put("imei", "");
        publicData.put("imsi", "");
        publicData.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return publicData;
    }
}

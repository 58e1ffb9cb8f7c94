/*
 * Bridges the game to the LY channel SDK through one shared instance. The game passes JSON
 * strings, which are parsed into SDK parameter objects and handed to LYPlatform, LYSDK or LYShare.
 * Results come back later through the single LYInitListener registered in init, which turns them
 * into JSON and reports them through ChannelUtils. The instance keeps state between calls: pay
 * stores the order that the pay callback answers with, and keyBackActivity stores the role data
 * sent with the exit event. Custom analytics go through trackEvent, which sends some events only
 * once by recording their names with SPUtils.
 */
package com.m2.m2frame;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.ShareParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.base.IShowSdkUiCallBack;
import com.ly.sdk.eventlog.LYProPertiesType;
import com.ly.sdk.platform.LYInitListener;
import com.ly.sdk.platform.LYPlatform;
import com.ly.sdk.plugin.LYShare;
import com.ly.sdk.verify.LRealNameInfo;
import com.ly.sdk.verify.UToken;
import com.m2.sdk.ChannelUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import td.utils.SPUtils;

public class LYSDKUtil {

    private static final String TAG = "LYSDKUtil";
    /**
     * Order of the most recent pay call; the pay callback fills in its result and reports it, so
     * each new pay replaces it.
     */
    private OrderInfo orderInfo = null;
    private static LYSDKUtil mLYSDKUtil;
    /**
     * Server id, kept as the empty string until setServerId receives a non-empty value.
     */
    private String uServerId = "";
    private boolean hasInit = false;
    /**
     * Raw JSON saved by keyBackActivity and inserted as the parameters of the exit_game event; it
     * stays empty if back was never handled.
     */
    private String userInfo = "";

    //支付，分享成功返回结果的状态码
    private interface RESULT {
        String OK = "0";//成功
        String FAIL = "-1";//失败
        String CANCEL = "1";//取消
    }

    /**
     * Lazily creates the shared instance on the first call; the fields above are per-instance
     * state seen by every caller through it.
     */
    public static LYSDKUtil getInstance() {
        if (mLYSDKUtil == null) {
            mLYSDKUtil = new LYSDKUtil();
        }
        return mLYSDKUtil;
    }

    /**
     * Copies each top-level key with its raw value via opt, so nested objects and arrays stay as
     * JSONObject or JSONArray rather than becoming maps or lists; null input throws
     * IllegalArgumentException.
     */
    private HashMap<String, Object> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            throw new IllegalArgumentException("Input JSONObject cannot be null");
        }
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.opt(key));
        }
        return map;
    }


    /**
     * 任何初始化前置操作
     *
     * @param application
     */
    public void onCreate(Application application) {
        Log.i(TAG, "onCreate");

    }

    /**
     * 初始化渠道SDK并注册回调
     *
     * @param savedInstanceState
     * @param initCallback 初始化成功后回调
     */
    public void init(Bundle savedInstanceState, final ChannelBase.InitCallback initCallback) {
        Log.i(TAG, "init");
        // Registers one listener for all SDK results; each callback switches on SDK result codes
        // and ignores any code it does not list.
        LYPlatform.getInstance().init(AppActivity.getActivity(), new LYInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d(TAG, "init result.code:" + code + ";msg:" + msg);
                // Only code 1 counts as success; on code 2 the result is only logged and
                // initCallback is not called.
                switch (code) {
                    case 2:
                        Log.d(TAG, "初始化失败");
                        break;
                    case 1:
                        Log.d(TAG, "初始化成功");
                        // The game is told first, then start_launch is sent every time and
                        // first_device_add only once, since trackEvent records send-once names;
                        // MobSDKUtil starts last.
                        initCallback.onFinish();
                        trackEvent("{\"event\":\"start_launch\"}");
                        trackEvent("{\"event\":\"first_device_add\"}");
                        MobSDKUtil.getInstance().init();
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, UToken uToken) {
                // Code 5 reports a failure payload with result -1; code 4 reports a success
                // payload carrying token and uid, then logs the login with the SDK user id as
                // account_id.
                switch (code) {
                    case 5:
                        Log.d(TAG, "登录失败");
                        ChannelUtils.onLoginRespone(getLoginInfo());
                        break;
                    case 4:
                        Log.d(TAG, "登录成功");
                        //渠道登录成功回调
                        ChannelUtils.onLoginRespone(getLoginInfo(uToken));
                        trackEvent("{\"event\":\"sdk_login_notification\",\"parameters\":{\"account_id\":\""+ uToken.getSdkUserID() +"\"}}");
                        break;
                }
            }

            @Override
            public void onPayResult(int code, String msg) {
                // A result can arrive with no earlier pay on this instance; creating an empty
                // order means toJson is still called on an object.
                if (orderInfo == null) {
                    Log.d(TAG, "支付回调时orderInfo为空");
                    orderInfo = new OrderInfo();
                }
                // Result mapping: code 10 sends result "0", 11 sends "-1", 33 sends "1", 34 sends
                // "-2"; each also sets payType to ly before the order is serialized.
                switch (code) {
                    case 11:
                        Log.d(TAG, "支付失败");
                        orderInfo.setPayType("ly");
                        orderInfo.setResult(RESULT.FAIL);
                        ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                        break;
                    case 10:
                        Log.d(TAG, "支付成功");
                        orderInfo.setPayType("ly");
                        orderInfo.setResult(RESULT.OK);
                        ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                        break;
                    case 33:
                        Log.d(TAG, "支付取消");
                        orderInfo.setPayType("ly");
                        orderInfo.setResult(RESULT.CANCEL);
                        ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                        break;
                    case 34:
                        Log.d(TAG, "未知错误");
                        orderInfo.setPayType("ly");
                        orderInfo.setResult("-2");
                        ChannelUtils.onPayRespone(orderInfo.toJson().toString());
                        break;
                }
            }

            @Override
            public void onExit(int code) {
                // Code 37 only logs, and the game keeps running.
                switch (code) {
                    case 37:
                        Log.d(TAG, "退出失败");
                        break;
                    case 36:
                        // The event must be sent before finishAffinity and System.exit, because
                        // System.exit ends the process. An empty userInfo is sent as {}.
                        trackEvent("{\"event\":\"exit_game\",\"parameters\":"+ (userInfo.isEmpty() ? "{}" : userInfo)+"}");
                        AppActivity.getActivity().finishAffinity();
                        System.exit(0);
                        break;
                }
            }

            @Override
            public void onLogout() {
                //注销回调
                ChannelUtils.onLogoutRespone("");
            }

            @Override
            public void onRealNameResult(LRealNameInfo lRealNameInfo) {
                Log.d(TAG, "onRealNameResult:" + lRealNameInfo.isRealname() +";age:"+lRealNameInfo.getAge());
            }

            @Override
            public void onSwitchAccount(UToken uToken) {
                //切换账号回调
                ChannelUtils.onLogoutRespone("");
            }
        });

        // LYSDK startup runs after LYPlatform init has been requested, and the UI listener is set
        // after that.
        LYSDK.getInstance().onCreate();

        setShowSdkUiListener();

    }

    /**
     * The outcome arrives later in onLoginResult, not here.
     */
    public void login() {
        Log.i(TAG, "login");
        LYPlatform.getInstance().login(AppActivity.getActivity());
    }

    public void logout() {
        Log.i(TAG, "logout");
        //注销
        LYPlatform.getInstance().logout();
    }

    /**
     * orderAmount and roleLevel must be decimal integer strings, since Integer.parseInt throws
     * NumberFormatException otherwise and no request is made; the parsed order is kept in
     * orderInfo for onPayResult.
     */
    public void pay(String jsonData) {
        orderInfo = new OrderInfo(jsonData);

        PayParams payParams = new PayParams();
        // Every request buys a quantity of exactly one.
        payParams.setBuyNum(1);//购买数量
        payParams.setCoinNum(orderInfo.coinNum);//游戏币数量
        payParams.setExtension(orderInfo.extendInfo);//游戏透传参数
        payParams.setPrice(Integer.parseInt(orderInfo.orderAmount));//金额
        payParams.setProductId(orderInfo.productId);//商品id
        payParams.setProductName(orderInfo.productName);//商品名称
        payParams.setProductDesc(orderInfo.productDes);//商品描述
        payParams.setRoleId(orderInfo.userId); //角色id
        payParams.setRoleLevel(Integer.parseInt(orderInfo.roleLevel));//角色等级
        payParams.setRoleName(orderInfo.roleName);//角色名称
        payParams.setServerId(orderInfo.serverId);//服务器id
        payParams.setServerName(orderInfo.serverName);//服务器名称
        payParams.setVip(orderInfo.vipLevel);//vip等级
        payParams.setGameOrderId(orderInfo.orderId);//游戏订单号
        payParams.setPayNotifyUrl(orderInfo.notify_url);//游戏服务器发货地址
        // The outcome comes back through onPayResult.
        LYPlatform.getInstance().pay(AppActivity.getActivity(), payParams);
    }

    public void submitExtraData(String jsonData) {
        RoleInfo roleInfo = new RoleInfo(jsonData);

        UserExtraData userExtraData = new UserExtraData();
        // ENTER_SERVER maps to data type 1, CREATE_ROLE to 2, ENTER_GAME to 3 and LEVEL_UP to 4;
        // any other action leaves the data type unset.
        switch (roleInfo.gameAction) {
            case RoleInfo.GameAction.ENTER_SERVER:
                userExtraData.setDataType(1);
                break;
            case RoleInfo.GameAction.LEVEL_UP:
                userExtraData.setDataType(4);
                break;
            //创建角色
            case RoleInfo.GameAction.CREATE_ROLE:
                userExtraData.setDataType(2);
                // Times are whole seconds, e.g. 12,345 ms becomes 12.
                userExtraData.setRoleCreateTime(System.currentTimeMillis() / 1000);
                break;
            case RoleInfo.GameAction.ENTER_GAME:
                userExtraData.setDataType(3);
                break;
        }


        userExtraData.setMoneyNum(roleInfo.coinNum);//游戏币数量
        userExtraData.setRoleID(roleInfo.roleId);//角色id
        userExtraData.setRoleName(roleInfo.roleName);//角色名字
        userExtraData.setRoleLevel(roleInfo.roleLevel);//角色等级
        // The level-up time is stamped with the current time for every action, not only for
        // LEVEL_UP.
        userExtraData.setRoleLevelUpTime(System.currentTimeMillis() / 1000);
        userExtraData.setServerID(roleInfo.serverId);
        userExtraData.setServerName(roleInfo.serverName);//区服名称


        LYPlatform.getInstance().submitExtraData(userExtraData);
    }

    //调用渠道打开sdk内置客服接口
    public void openFaqs(String data) {
        String serverCode = "";
        String serverName = "";
        String roleId = "";
        String roleName = "not logged in";//玩家名字
        String roleLevel = "";//玩家等级
        String vip = "";
        // getString throws on the first missing key, so fields read before it keep their parsed
        // values and later ones keep the defaults above, e.g. a missing roleName stays "not logged
        // in" and roleLevel and vip stay empty.
        try {
            JSONObject jsonObject = new JSONObject(data);
            serverCode = jsonObject.getString("serverCode");
            serverName = jsonObject.getString("serverName");
            roleId = jsonObject.getString("roleId");
            roleName = jsonObject.getString("roleName");
            roleLevel = jsonObject.getString("roleLevel");
            vip = jsonObject.getString("vipLevel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //UserExtraData中的参数
        UserExtraData userExtraData = new UserExtraData();
        userExtraData.setRoleID(roleId);//玩家ID
        userExtraData.setRoleName(roleName);//玩家名字
        userExtraData.setRoleLevel(roleLevel);//玩家等级
        userExtraData.setServerID(serverCode);//区服ID
        userExtraData.setServerName(serverName);//区服名字
        userExtraData.setVip(vip);//玩家vip
        LYPlatform.getInstance().showServicer(userExtraData);

    }

    /**
     * onResume, onPause, onStop, onDestroy, onNewIntent, onActivityResult, onConfigurationChanged,
     * onRequestPermissionsResult and onRestart only forward the call to LYSDK.
     */
    public void onResume() {
        LYSDK.getInstance().onResume();
    }

    public void onPause() {
        LYSDK.getInstance().onPause();

    }

    public void onStop() {
        LYSDK.getInstance().onStop();

    }


    //退出SDK
    public void exit() {
        // The SDK answers in onExit, where code 36 ends the process.
        Log.i(TAG, "exit");
        LYPlatform.getInstance().exitSDK();
    }

    public void onDestroy() {
        LYSDK.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        LYSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LYSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LYSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }


    public void onRestart() {
        LYSDK.getInstance().onRestart();
    }

    public void onStart() {
        LYSDK.getInstance().onStart();
        // Sent on every start, since open_game is not a send-once name.
        trackEvent("{\"event\":\"open_game\"}");
    }




    /**
     * 返回键处理：meta-data中quitdialog为true时调用SDK退出，否则显示游戏自身的退出提示
     */
    public void keyBackActivity(String data) {
        // Saved before either branch so the exit_game event sent on exit code 36 can carry it.
        userInfo = data;
        // Without the quitdialog flag the game shows its own tips; with it the SDK exit flow runs
        // and answers in onExit.
        if (!getMetaDataFromApp()) {
            ChannelUtils.actionActivity.showTips();
        } else {
            LYPlatform.getInstance().exitSDK();
        }
    }

    // 分享
    public void share(String data) {
        String shareType = "", shareScene = "", imagePath = "";
        Bitmap bitmap = null;

        // A missing shareType makes getString throw, leaving shareType empty so the default branch
        // picks type 0 with no bitmap.
        try {
            JSONObject jsonObject = new JSONObject(data);
            shareType = jsonObject.getString("shareType");
            imagePath = jsonObject.optString("imageName");
            shareScene = jsonObject.optString("scene");
            // The image is decoded only for shareType image, at full size since inSampleSize is 1;
            // decodeFile gives null for an unreadable path.
            if (shareType.equals("image")) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ShareParams shareParams = new ShareParams();
        // Example: weixin with scene timeline gives type 3, weixinTimeline gives 4 and qzone gives
        // 1; image and any unknown type fall to 0.
        switch (shareType) {
            case "weixin":
                if (shareScene.equals("session")) {
                    shareParams.setShareType(2);
                } else if (shareScene.equals("timeline")) {
                    shareParams.setShareType(3);
                } else {
                    shareParams.setShareType(0);
                }
                break;
            case "weixinTimeline":
                shareParams.setShareType(4);
                break;
            case "qzone":
                shareParams.setShareType(1);
                break;
            default:
                shareParams.setShareType(0);
                break;
        }
        shareParams.setBmp(bitmap);
        LYShare.getInstance().share(shareParams);
    }

    public void doPropertiesEvent() {
        // Sends a user_set properties event with fixed server and role values that are not taken
        // from any argument.
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("server_id", "1");
        parameters.put("server_name","123");
        parameters.put("role_id","1");
        parameters.put("role_name","小明");
        LYPlatform.getInstance().doPropertiesEvent(AppActivity.getActivity(), LYProPertiesType.user_set, parameters);
    }

    //展示用户中心界面
    public void showUserCenter() {
        LYPlatform.getInstance().showAccountCenter();
    }

    //展示用户协议
    public void showProtocol() {
        LYPlatform.getInstance().showProtocol(AppActivity.getActivity(), () -> {
        });
    }

    //是否允许进入用户中心
    public void isCanShowAccountCenter() {
        // The answer goes back through onExtenInterRespone keyed by this method's name, as
        // {"isCanShowAccountCenter":true} or false.
        boolean isCanShow = LYPlatform.getInstance().isCanShowAccountCenter();
        JSONObject result = new JSONObject();
        try {
            result.put("isCanShowAccountCenter", isCanShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onExtenInterRespone("isCanShowAccountCenter", result.toString());
    }

    //是否允许进入客服中心
    public void isCanShowServicer() {
        // Same reply shape as isCanShowAccountCenter, under the key isCanShowServicer.
        boolean isCanShow = LYPlatform.getInstance().isCanShowServicer();
        JSONObject result = new JSONObject();
        try {
            result.put("isCanShowServicer", isCanShow);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ChannelUtils.onExtenInterRespone("isCanShowServicer", result.toString());
    }

    public String getChannelSortId(){
        String channelId = LYPlatform.getInstance().getChannelSortId();
        // Null and empty both become the empty string, so callers never get null.
        if (TextUtils.isEmpty(channelId)) {
            return "";
        } else {
            return channelId;
        }
    }


    public String getUUID() {
        return LYPlatform.getInstance().getUUID(AppActivity.getActivity());
    }

    //获取服务器ID（为了获取和防止uServerId为null,设置默认值为“”)
    public String getServerId() {
        if (TextUtils.isEmpty(uServerId)) {
            return "";
        } else {
            return uServerId;
        }
    }

    //设置服务器ID
    public void setServerId(String sid) {
        // Null or empty ids are ignored, so the previous id is kept.
        if (sid != null && !sid.isEmpty()) {
            uServerId = sid;
        }
    }

    //获得公共数据
    public JSONObject getPublicData(String sdkUserId) {
        // A key missing from the SDK map gives null, and org.json put with a null value removes
        // the key, so such fields are left out; idfa and idfv are always empty strings.
        HashMap<String, String> publicData = LYPlatform.getInstance().getPublicData(AppActivity.getActivity());
        JSONObject json = new JSONObject();

        try {
            json.put("session_id", publicData.get("session_id"));
            json.put("account_id", publicData.get("account_id"));
            json.put("uuid", publicData.get("uuid"));
            json.put("channel_sort_id", publicData.get("channel_sort_id"));
            json.put("package_name", publicData.get("package_name"));
            json.put("subpackage_id", publicData.get("subpackage_id"));
            json.put("idfa", "");
            json.put("idfv", "");
            json.put("imei",publicData.get("imei"));
            json.put("imsi",publicData.get("imsi"));
            json.put("android_id", publicData.get("android_id"));
            // The SDK user id on success, or empty for a failed login.
            json.put("channel_account_id", sdkUserId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }


    /**
     * Builds the failed-login payload: result -1, no uid or token, and public data with an empty
     * channel_account_id.
     */
    private String getLoginInfo() {
        JSONObject result = new JSONObject();
        JSONObject extParam = new JSONObject();
        int channelID = LYSDK.getInstance().getCurrChannel();
        String channelSortId = getChannelSortId();
        try {
            extParam.put("channelID", channelID);
            extParam.put("channelSortID", channelSortId);
            result.put("taPublicProperties", getPublicData(""));
            // extParam is stored as a JSON string inside the payload, not as a nested object, so
            // the receiver has to parse it again.
            result.put("extParam", extParam.toString());
            result.put("loginType", "ly");
            result.put("result", "-1"); // -1:失败 0:成功
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();

    }

    /**
     * Builds the success payload; an empty token or a zero user id keeps the defaults, e.g. user
     * id 0 is sent as uid 0 with token "" and result "0".
     */
    private String getLoginInfo(UToken uToken) {
        String token = "";
        long uid = 0;

        JSONObject result = new JSONObject();
        JSONObject extParam = new JSONObject();
        int channelID = LYSDK.getInstance().getCurrChannel();
        String channelSortId = getChannelSortId();

        try {
            if (!uToken.getToken().equals("")) {
                token = uToken.getToken();
            }
            if (uToken.getUserID() != 0) {
                uid = uToken.getUserID();
            }
            extParam.put("token", token);
            extParam.put("channelID", channelID);
            extParam.put("channelSortID", channelSortId);
            result.put("taPublicProperties", getPublicData(uToken.getSdkUserID()));
            result.put("extParam", extParam.toString());
            result.put("uid", uid);
            result.put("loginType", "ly");
            result.put("result", "0"); // -1:失败 0:成功
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }


    /**
     * Wraps a result code as {"result":code} and reports it to the game as a share response.
     */
    private void onShareResult(String result) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("result", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ChannelUtils.onShareRespone(jsonData.toString());
    }

    /**
     * Returns defaultValue for null, empty or non-numeric input, e.g. ("12", 5) gives 12 and ("x",
     * 5) gives 5.
     */
    private int parseIntOrDefault(String str, int defaultValue) {
        if (str == null || str.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 是否打开退出界面
     *
     * @return
     */
    private boolean getMetaDataFromApp() {
        // Defaults to false when the application has no meta-data, when quitdialog is absent, or
        // when the package lookup fails.
        boolean result = false;
        try {
            ApplicationInfo appInfo = AppActivity.getActivity().getPackageManager().getApplicationInfo(
                    AppActivity.getActivity().getPackageName(), PackageManager.GET_META_DATA);
            // 从AndroidManifest.xml的meta-data中读取quitdialog的值(true/false)
            if (appInfo.metaData == null) {
                return result;
            }
            result = appInfo.metaData.getBoolean("quitdialog");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void showWebProtocol(String data){
        int type = 1;

        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing or non-integer type keeps the default 1.
            type = jsonObject.getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LYPlatform.getInstance().showWebProtocol(AppActivity.getActivity(), type);
    }

    public void setShowSdkUiListener(){
        // Registers a listener that ignores whether SDK UI is showing.
        LYPlatform.getInstance().setShowSdkUiListener(new IShowSdkUiCallBack() {
            @Override
            public void onShowingSdkUi(boolean showing) {
            }
        });
    }


    /**
     * Accepts either {"event":name,"parameters":{...}} or {"eventName":name,"eventJson":"..."}; a
     * missing or empty name logs an error and sends nothing, and malformed JSON is caught and
     * dropped.
     */
    public void trackEvent(String jsonData) {
        String eventName = "";
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonData);
            eventName = jsonObject.optString("event", "");
            if (eventName.isEmpty()){
                eventName = jsonObject.optString("eventName", "");
            }
            if (eventName.isEmpty()) {
                Log.e(TAG, "trackEvent: event name is empty");
                return;
            }
            // Send-once events that are already recorded are skipped.
            if (isSendOnce(eventName)) {
                if (hasSendEvent(eventName)) {
                    return;
                }
            }

            // optString turns a nested parameters object into its JSON text, which is parsed back
            // below; with neither key the parameters are {} and an empty map is sent.
            String eventJson = jsonObject.optString("parameters", "");
            if (eventJson.isEmpty()) {
                eventJson = jsonObject.optString("eventJson", "{}");
            }

            JSONObject paraJsonObj = new JSONObject(eventJson);

            HashMap<String, Object> paraMap = jsonObjectToMap(paraJsonObj);
            LYPlatform.getInstance().doCustomizeEvent(AppActivity.getActivity(), eventName,paraMap);

            // Recorded only after doCustomizeEvent returns, so an event whose parameters fail to
            // parse is not marked as sent.
            if (isSendOnce(eventName)) {
                saveSendEvent(eventName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasSendEvent(String eventName) {
        // Reads the flag stored under the event name itself, defaulting to false when nothing was
        // saved.
        Object value = SPUtils.get(AppActivity.getActivity(), eventName, false);
        if (value == null) {
            return false;
        }
        return (boolean) value;

    }

    /**
     * Only these three names are limited to a single send.
     */
    private boolean isSendOnce(String eventName) {
        return eventName.equals("start_loading") || eventName.equals("end_loading")
                || eventName.equals("first_device_add");
    }

    private void saveSendEvent(String eventName) {
        SPUtils.put(AppActivity.getActivity(), eventName, true);
    }

}

/*
 * Checks the channel end to end through ChannelUtils. Each test looks at what the game receives in
 * each native answer, read with last and answers, and at what the SDK receives, read with
 * sdkReceived. Most tests call start() first and then act as the game would. Dialogs are found as
 * the latest dialog and clicked through their buttons. Exits go through clickToExit, so a
 * System.exit in a click ends that helper instead of the test run.
 */
package com.m2.m2frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ly.sdk.LYSDK;
import com.ly.sdk.ShareParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.platform.LYPlatform;
import com.m2.sdk.ChannelUtils;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChannelSdkTest extends GameTest {
    /**
     * orderAmount "600" is expected to reach the SDK's pay parameters as the number 600.
     */
    static final String ORDER = "{\"iapId\":\"i1\",\"orderId\":\"o1\",\"productId\":\"p1\",\"serverId\":\"s1\","
            + "\"userId\":\"u1\",\"extendInfo\":\"x\",\"productName\":\"n\",\"productDes\":\"d\",\"orderAmount\":\"600\","
            + "\"serverName\":\"sn\",\"roleName\":\"r\",\"roleLevel\":\"3\",\"vipLevel\":\"1\"}";

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void loginAnswersTokenUidAndPublicDataAndSendsEvent() throws Exception {
        start();
        ChannelUtils.login("");
        JSONObject answer = new JSONObject(last("onLoginRespone"));
        assertEquals("0", answer.getString("result"));
        JSONObject ext = new JSONObject(answer.getString("extParam"));
        // The login answer carries a 32-character token in the nested extParam JSON. account_id is
        // "ly" followed by the uid, so uid 123 gives "ly123". The same id goes out as
        // channel_account_id and in the sdk_login_notification event.
        assertEquals(32, ext.getString("token").length());
        String account = answer.getJSONObject("taPublicProperties").getString("account_id");
        assertEquals("ly" + answer.getLong("uid"), account);
        assertEquals(account, answer.getJSONObject("taPublicProperties").getString("channel_account_id"));
        assertEquals("1", answer.getJSONObject("taPublicProperties").getString("channel_sort_id"));
        assertEquals(account, ((HashMap<?, ?>) sdkReceived("sdk_login_notification").get(0)).get("account_id"));
    }

    @Test
    public void loginBeforeSdkInitAnswersFailure() throws Exception {
        // Builds the activity without start(). Login is then expected to answer result "-1" with
        // an empty channel account and to send no notification.
        controller = org.robolectric.Robolectric.buildActivity(AppActivity.class).setup();
        ChannelUtils.login("");
        JSONObject answer = new JSONObject(last("onLoginRespone"));
        assertEquals("-1", answer.getString("result"));
        assertEquals("", answer.getJSONObject("taPublicProperties").getString("channel_account_id"));
        assertTrue(sdkReceived("sdk_login_notification").isEmpty());
    }

    @Test
    public void logoutSwitchAndDeleteAnswerLogout() throws Exception {
        start();
        ChannelUtils.extenInter("isCanShowAccountCenter", "");
        ChannelUtils.login("");
        String uid = new JSONObject(last("onLoginRespone")).getString("uid");
        ChannelUtils.extenInter("isCanShowAccountCenter", "");
        ChannelUtils.extenInter("isCanShowServicer", "");
        // The account center flag is false before login and true after, which is why the first
        // query comes before login.
        assertEquals(Arrays.asList("{\"isCanShowAccountCenter\":false}", "{\"isCanShowAccountCenter\":true}"),
                answers("isCanShowAccountCenter"));
        assertEquals("{\"isCanShowServicer\":true}", last("isCanShowServicer"));
        ChannelUtils.extenInter("accountInfo", "");
        assertTrue(dialog().isShowing());
        // Confirming the account dialog logs out, giving one logout answer, and the next login
        // gets a new uid.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, answers("onLogoutRespone").size());
        ChannelUtils.login("");
        assertNotEquals(uid, new JSONObject(last("onLoginRespone")).getString("uid"));
        ChannelUtils.logout("");
        ChannelUtils.extenInter("accountDelete", "");
        // logout and accountDelete each add another empty logout answer, making three in all with
        // the dialog's.
        assertEquals(Arrays.asList("", "", ""), answers("onLogoutRespone"));
    }

    @Test
    public void payAnswersUnpaidUnlessBillingPays() throws Exception {
        start();
        ChannelUtils.pay(ORDER);
        JSONObject answer = new JSONObject(last("onPayRespone"));
        // Without a paid purchase the answer is result "-1" and still carries the order id and
        // payType "ly".
        assertEquals("-1", answer.getString("result"));
        assertEquals("o1", answer.getString("orderId"));
        assertEquals("ly", answer.getString("payType"));
        assertEquals(600, ((com.ly.sdk.PayParams) sdkReceived("pay").get(0)).price);
        // setNextPayPaid covers only the next pay, which answers "0"; the one after is "-1" again.
        LYPlatform.getInstance().setNextPayPaid();
        ChannelUtils.pay(ORDER);
        assertEquals("0", new JSONObject(last("onPayRespone")).getString("result"));
        ChannelUtils.pay(ORDER);
        assertEquals("-1", new JSONObject(last("onPayRespone")).getString("result"));
    }

    /**
     * Runs the click that ends in System.exit, stopped there.
     */
    private static void clickToExit(int button) {
        // checkPermission is left empty so that installing and removing the manager, and every
        // other check, pass; only exit throws, carrying the status.
        SecurityManager manager = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(manager);
        try {
            click(button);
            // Reached only when the click did not exit. AssertionError is not a SecurityException,
            // so it escapes the catch and fails the test.
            throw new AssertionError("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Reset to no manager in every case, so later tests run without it.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void platformExitClosesAfterSdkDialogConfirm() {
        start();
        ChannelUtils.platformExit();
        // Cancelling the exit dialog leaves the activity running. Confirming it exits with status
        // 0 and leaves the activity finishing.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        ChannelUtils.platformExit();
        clickToExit(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyExitsThroughSdkOrGameTips() {
        start();
        ChannelUtils.extenInter("keyBackActivity", "{\"roleId\":\"r9\"}");
        // At first the back key shows the SDK's exit dialog, whose confirm sends exit_game with
        // the role id from the JSON.
        clickToExit(DialogInterface.BUTTON_POSITIVE);
        assertEquals("r9", ((HashMap<?, ?>) sdkReceived("exit_game").get(0)).get("roleId"));
        assertTrue(activity.isFinishing());

        // With quitdialog "false" the game's own showTips prompt appears instead, and neither
        // cancelling nor confirming it sends another exit_game.
        setting("quitdialog", "false");
        ChannelUtils.extenInter("keyBackActivity", "{}");
        assertEquals("确定要退出游戏吗？", shadowOf(dialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertEquals(1, sdkReceived("exit_game").size());
        start();
        ChannelUtils.extenInter("keyBackActivity", "{}");
        clickToExit(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(1, sdkReceived("exit_game").size());
    }

    @Test
    public void submitRoleInfoMapsGameAction() {
        start();
        // Pairs of gameAction sent and dataType expected: 1 to 1, 2 to 4, 3 to 2, 6 to 3, 5 to 0.
        String[][] actions = {{"1", "1"}, {"2", "4"}, {"3", "2"}, {"6", "3"}, {"5", "0"}};
        for (String[] action : actions) {
            ChannelUtils.extenInter("submitRoleInfo", "{\"gameAction\":\"" + action[0] + "\",\"roleId\":\"r1\","
                    + "\"roleName\":\"n\",\"roleLevel\":\"7\",\"serverId\":\"s\",\"serverName\":\"sn\",\"coinNum\":9}");
        }
        List<Object> data = sdkReceived("extraData");
        for (int i = 0; i < actions.length; i++) {
            UserExtraData extraData = (UserExtraData) data.get(i);
            assertEquals(Integer.parseInt(actions[i][1]), extraData.dataType);
            assertEquals("r1", extraData.roleID);
            assertEquals(9, extraData.moneyNum);
            // Only the third action, gameAction 3, is expected to carry a role creation time, and
            // coinNum 9 becomes moneyNum 9 for all.
            assertEquals(i == 2, extraData.roleCreateTime > 0);
        }
    }

    @Test
    public void faqsAndProtocolsShowSdkScreens() {
        start();
        ChannelUtils.extenInter("showFaqs", "{\"serverCode\":\"s1\",\"serverName\":\"sn\",\"roleId\":\"r1\"}");
        UserExtraData servicer = (UserExtraData) sdkReceived("servicer").get(0);
        assertEquals("r1", servicer.roleID);
        // Before login the servicer data uses "not logged in" as the role name and an empty vip.
        assertEquals("not logged in", servicer.roleName);
        assertEquals("", servicer.vip);
        assertTrue(dialog().isShowing());
        ChannelUtils.extenInter("showWebProtocol", "{\"type\":2}");
        ChannelUtils.extenInter("showWebProtocol", "bad");
        // Type 2 passes through, and text that is not JSON falls back to type 1.
        assertEquals(Arrays.asList(2, 1), sdkReceived("webProtocol"));
        LYSDKUtil.getInstance().showProtocol();
        assertEquals("用户协议", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void eventsReachSdkAndSendOnceEventsGoOnce() {
        start();
        assertEquals(1, sdkReceived("open_game").size());
        assertEquals(1, sdkReceived("start_launch").size());
        assertEquals(1, sdkReceived("first_device_add").size());
        // Destroying and starting again counts a second start_launch, while first_device_add stays
        // at one.
        controller.pause().stop().destroy();
        start();
        assertEquals(2, sdkReceived("start_launch").size());
        assertEquals(1, sdkReceived("first_device_add").size());

        // submitEvent takes either eventName with an eventJson string, whose level 5 arrives as a
        // number, or event with parameters, as GameExample sends. An empty event name sends
        // nothing.
        ChannelUtils.extenInter("submitEvent", "{\"eventName\":\"level_up\",\"eventJson\":\"{\\\"level\\\":5}\"}");
        ChannelUtils.extenInter("submitEvent", "{\"event\":\"\"}");
        ChannelUtils.extenInter("tdTrackEvent", "{\"event\":\"shop_open\",\"parameters\":{\"tab\":\"gold\"}}");
        ChannelUtils.extenInter("onStartHotfix", "");
        // Hotfix start and end arrive at the SDK as update_download and finish_update.
        ChannelUtils.extenInter("onEndHotfix", "");
        assertEquals(5, ((HashMap<?, ?>) sdkReceived("level_up").get(0)).get("level"));
        assertTrue(sdkReceived("").isEmpty());
        assertEquals("gold", ((HashMap<?, ?>) sdkReceived("shop_open").get(0)).get("tab"));
        assertEquals(1, sdkReceived("update_download").size());
        assertEquals(1, sdkReceived("finish_update").size());
        ChannelUtils.extenInter("tdGetPresetProp", "");
        // tdGetPresetProp gives the game no answer.
        assertNull(last("tdGetPresetProp"));
    }

    @Test
    public void publicCallsReachSdk() {
        start();
        LYSDKUtil.getInstance().share("{\"shareType\":\"weixin\",\"imageName\":\"\",\"scene\":\"timeline\"}");
        // The "weixin" share type is expected to map to shareType 3.
        assertEquals(3, ((ShareParams) sdkReceived("share").get(0)).shareType);
        LYSDKUtil.getInstance().doPropertiesEvent();
        assertEquals("小明", ((HashMap<?, ?>) sdkReceived("user_set").get(0)).get("role_name"));
        String uuid = LYSDKUtil.getInstance().getUUID();
        assertEquals(36, uuid.length());
        // The UUID is 36 characters long and the same on every call.
        assertEquals(uuid, LYSDKUtil.getInstance().getUUID());
        LYSDKUtil.getInstance().setServerId("");
        LYSDKUtil.getInstance().setServerId("42");
        LYSDKUtil.getInstance().setServerId(null);
        // Empty and null server ids leave "42" in place.
        assertEquals("42", LYSDKUtil.getInstance().getServerId());
        assertEquals(RuntimeEnvironment.getApplication(), LYSDK.getInstance().getApplication());
    }
}

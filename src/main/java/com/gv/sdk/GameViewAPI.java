package com.gv.sdk;

import android.content.Context;

import com.gv.http.Request;
import com.gv.http.RequestManager;
import com.gv.http.callback.ICallback;
import com.gv.http.callback.JsonCallback;
import com.gv.http.callback.StringCallback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the GameView server. Every call is a form POST to {@code domain + "/api/" + NAME}
 * carrying app_id, lang and package plus the call's own parameters; the JSON reply goes to the
 * caller's callback ({code: 1000, message, data} for the bean replies).
 * The parameters are named after what the callers pass in each position.
 */
public class GameViewAPI {

    /** The server's base URL; GameViewSDK.setDomain replaces it. */
    public static String domain = "http://sdk.service.example";

    private final Context context;

    public GameViewAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    private Map<String, Object> params() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("app_id", SDKConfig.getGv_AppId());
        map.put("lang", SDKConfig.getLang());
        map.put("package", context.getPackageName());
        return map;
    }

    private void post(String name, Map<String, Object> map, ICallback callback) {
        Request request = new Request(domain + "/api/" + name, Request.RequestMethod.POST);
        request.content = Request.postUrl(map);
        request.setCallback(callback);
        RequestManager.getInstance().performRequest(request);
    }

    /** Reply: the text "success" once the install is recorded. */
    public void getTrackInstall(String deviceId, JsonCallback<String> callback) {
        Map<String, Object> map = params();
        map.put("device_id", deviceId);
        post("track_install", map, callback);
    }

    /** Reply: GameInfoBean (login switches, banners, exit ad, HelpShift keys). */
    public void getBannerInfo(JsonCallback callback) {
        post("login_config", params(), callback);
    }

    /** Reply: GameViewLoginData. */
    public void login(String account, String password, String deviceId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("account", account);
        map.put("password", password);
        map.put("device_id", deviceId);
        post("login", map, callback);
    }

    /** Binds the stored guest account to a new account. Reply: {code, message}. */
    public void bind(String account, String password, String guestId, String nickname, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("account", account);
        map.put("password", password);
        map.put("guest_id", guestId);
        map.put("nickname", nickname);
        post("bind_guest", map, callback);
    }

    /** Reply: RegBean. */
    public void reg(String account, String password, String email, String deviceId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("account", account);
        map.put("password", password);
        map.put("email", email);
        map.put("device_id", deviceId);
        post("register", map, callback);
    }

    /** Reply: {code, message}. */
    public void restPwd(String account, String oldPassword, String newPassword, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("account", account);
        map.put("old_password", oldPassword);
        map.put("new_password", newPassword);
        post("reset_password", map, callback);
    }

    /** Sends a password-reset mail. Reply: {code, message}. */
    public void forget(String account, String email, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("account", account);
        map.put("email", email);
        post("forget_password", map, callback);
    }

    /** Reply: GuestBean. */
    public void getGuestAccount(String deviceId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("device_id", deviceId);
        post("guest_account", map, callback);
    }

    /** Reply: PayListBeans. */
    public void loadPayList(String deviceId, int memberIdn, int productId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("device_id", deviceId);
        map.put("member_idn", memberIdn);
        map.put("product_id", productId);
        post("pay_list", map, callback);
    }

    /** Creates an order. Reply: OrderBean. */
    public void payOrder(String deviceId, String packageName, int memberIdn, String zoneId, String zoneName, String roleId,
                         String roleName, String payType, String productId, String extraparam1, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("device_id", deviceId);
        map.put("package", packageName);
        map.put("member_idn", memberIdn);
        map.put("zone_id", zoneId);
        map.put("zone_name", zoneName);
        map.put("role_id", roleId);
        map.put("role_name", roleName);
        map.put("pay_type", payType);
        map.put("product_id", productId);
        map.put("extraparam1", extraparam1);
        post("pay_order", map, callback);
    }

    /** Facebook or Google login. Reply: GameViewLoginData. */
    public void platLogin(String platformUserId, String email, String platform, String deviceId, String picture,
                          String token, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("platform_user_id", platformUserId);
        map.put("email", email);
        map.put("platform", platform);
        map.put("device_id", deviceId);
        map.put("picture", picture);
        map.put("token", token);
        post("platform_login", map, callback);
    }

    /**
     * Sends a Google Play receipt for the order. The server checks it; only code 1000 means the
     * purchase is accepted. Reply: GoogleResult.
     */
    public void googleResultCallBack(String orderId, int memberIdn, String zoneId, String roleId, String payType,
                                     String originalJson, String signature, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("order_id", orderId);
        map.put("member_idn", memberIdn);
        map.put("zone_id", zoneId);
        map.put("role_id", roleId);
        map.put("pay_type", payType);
        map.put("purchase_data", originalJson);
        map.put("signature", signature);
        post("google_verify", map, callback);
    }

    /** Registers a GCM token. Reply: text. */
    public void GCM(String token, String gameCode, StringCallback callback) {
        Map<String, Object> map = params();
        map.put("token", token);
        map.put("game_code", gameCode);
        post("gcm", map, callback);
    }

    /** Reports the role on an automatic login. Reply: {code, message}. */
    public void tracklogin(String zoneId, String zoneName, String serverId, String roleName, String gameLevel,
                           String deviceId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("zone_id", zoneId);
        map.put("zone_name", zoneName);
        map.put("server_id", serverId);
        map.put("role_name", roleName);
        map.put("game_level", gameLevel);
        map.put("device_id", deviceId);
        post("track_login", map, callback);
    }

    /** Reply: GoogleAc. */
    public void getGooglearchievement(JsonCallback callback) {
        post("google_achievement", params(), callback);
    }

    /** Reports the role after a login. Reply: {code, message}. */
    public void gvAgain(int memberIdn, String logIdn, String zoneId, String zoneName, String serverId,
                        String roleName, String gameLevel, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("member_idn", memberIdn);
        map.put("log_idn", logIdn);
        map.put("zone_id", zoneId);
        map.put("zone_name", zoneName);
        map.put("server_id", serverId);
        map.put("role_name", roleName);
        map.put("game_level", gameLevel);
        post("track_role", map, callback);
    }

    /** Reports a created role. Reply: {code, message}. */
    public void getTrackCreateRoles(String deviceId, String zoneId, String roleName, String payType,
                                    JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("device_id", deviceId);
        map.put("zone_id", zoneId);
        map.put("role_name", roleName);
        map.put("pay_type", payType);
        post("track_create_role", map, callback);
    }

    /** Binds a GameView account to the Facebook account. Reply: {code, message}. */
    public void facebookBind(String userToken, String facebookId, String gameId, String facebookName,
                             String facebookEmail, String account, String password, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("token", userToken);
        map.put("facebook_id", facebookId);
        map.put("game_id", gameId);
        map.put("facebook_name", facebookName);
        map.put("facebook_email", facebookEmail);
        map.put("account", account);
        map.put("password", password);
        post("facebook_bind", map, callback);
    }

    /** Reply: BannerBean (the ad wall). */
    public void getAdvData(String advId, JsonCallback callback) {
        Map<String, Object> map = params();
        map.put("adv_id", advId);
        post("adv", map, callback);
    }
}

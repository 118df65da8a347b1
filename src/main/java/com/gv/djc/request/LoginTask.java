/*
 * Logs in with a third-party platform identity and records the result on the device. The
 * constructor copies platform, uid, head and name, and getRequestUrl posts them as a multipart
 * form. onDone builds a User from the data object, stores it as the app's user settings and saves
 * the identity to the platform_data preferences. It then opens MainUI when mode is 1, or else
 * finishes the activity, and reports onLoginDetail. The static helpers work on those same
 * preferences: saveLogin marks the entry valid, markInvalid and clearLogin reset that flag, and
 * isValid, isBound and isUnbound test the stored flags.
 */
package com.gv.djc.request;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.djc.model.ApiResponse.ResponseHolder;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.User;
import com.gv.djc.ui.MainUI;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录。
 */
public class LoginTask extends BaseRequest {

	/** QQ登录。 */
	public static final String QQ = "qq";
	/** 新浪微博登录。 */
	public static final String SINA = "sina";
	/**
	 * When this is the platform, onDone replaces the parsed nickname with a fixed name.
	 */
	public static final String GAMEVIEW = "gameview";
	public static final String OWN = "own";
	/** 微信登录。*/
	public static final String WEIXIN = "weixin";
	/** 第三方登录键值。 */
	public static final String KEY_FROM = "platform_from";
	/** 第三方登录键值。 */
	public static final String KEY_UID = "platform_uid";
	/** 第三方登录键值。 */
	public static final String KEY_NAME = "platform_name";
	/** 第三方登录键值。 */
	public static final String KEY_HEAD = "platform_head";
	/** 第三方登录键值。 */
	public static final String KEY_VALID = "platform_valid";
	/** 第三方登录键值。 */
	public static final String KEY_BIND = "platform_bind";
	/** 第三方登录配置文件名。 */
	public static final String PREFS_NAME = "platform_data";

	private LoginCallback callback;
	private String platform;
	private String uid;
	private String name;
	private String head;
	/**
	 * Mode 1 opens MainUI after onDone; any other value finishes the hosting activity.
	 */
	private int mode;

	public interface LoginCallback {
		/**
		 * 第三方平台登陆。
		 * 登陆事件返回。
		 * 
		 * @param platform  QQ,SINA,WEIXIN,GAMEVIEW,OWN
		 * @param uid 用户ID
		 * @param head 用户头像
		 * @param name 用户名称
		 * @param mode 登录后窗口处理方式
		 */
		void onLoginSuccess(String platform, String uid, String head, String name, int mode);
		/**
		 * 第三方平台登陆。
		 * 登录事件返回。
		 * 
		 * @param platform  QQ,SINA,WEIXIN,GAMEVIEW,OWN
		 * @param uid 用户ID
		 * @param head 用户头像
		 * @param name 用户名称
		 * @param user 用户对象
		 * @param mode 登录后窗口处理方式
		 */
		void onLoginDetail(String platform, String uid, String head, String name, User user, int mode);
		/**
		 * 第三方登录事件结束。
		 * 登录事件结束。
		 */
		void onFinished();
	}

	/**
	 * 第三方平台登录任务构造函数。
	 * 登录完成后用结果覆写用户配置。
	 * 
	 * @param activity 父窗口
	 * @param platform QQ,WEIXIN,SINA
	 * @param uid 用户ID
	 * @param head 用户头像链接
	 * @param name 用户名称
	 * @param listener 登录事件监听器
	 * @param mode 登录后窗口处理方式
	 */
	public LoginTask(Activity activity, String platform, String uid, String head, String name, LoginCallback listener, int mode) {
		super(activity);

		// Each string is copied with new String, which throws NullPointerException on a null
		// argument, so platform, uid, head and name must all be non-null.
		this.platform = new String(platform);
		this.uid = new String(uid);
		this.head = new String(head);
		this.name = new String(name);
		this.callback = listener;
		this.mode = mode;
	}

	/**
	 * 回调事件。
	 * 请求成功。
	 * 解析JSON应答。
	 * 保存应答结果。
	 * 回调登录事件。
	 */
	@Override
	protected void onDone(Message msg) {
		super.onDone(msg);

		ResponseHolder holder = (ResponseHolder) msg.obj;
		User user = null;

		try {
			// 解析JSON应答
			JSONObject json = holder.getJsonObject();

			if (json.has("data")) {
				JSONObject data = json.getJSONObject("data");

				// fillUser fills the new User from the data object, and keepLogin is then set to
				// false after filling.
				user = new User();
				User.fillUser(user, data);
				user.setKeepLogin(false);
				if (platform.equals(GAMEVIEW)) {
					user.setNickname("examplestudio");
				}
				System.out.println("---------------写入用户信息到本地");
				// The user is stored as the app's current settings before the platform identity is
				// saved, so both reflect this login.
				AppUtils.getAppContext(context).restoreUserSettings(user);
				// A reply without bind is saved as "0", which isUnbound later reads as not bound.
				String bind = data.has("bind") ? data.getString("bind") : "0";
				saveLogin(getContext(), platform, uid, head, name, bind);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Navigation and the callback run even when parsing failed, and user is null in the
		// callback when the reply had no data object.
		if (mode == 1) {
			AppUtils.openActivity(context, MainUI.class, true);
		} else {

			getActivity().finish();
		}
		if (callback != null) {
			callback.onLoginDetail(platform, uid, head, name, user, mode);
		}
		holder.clear();
	}

	/**
	 * 携带第三方平台登录信息。
	 * 获取平台登录URL。
	 * 加入平台用户信息。
	 * 执行平台登录请求。
	 * 获取登录响应。
	 */
	@Override
	protected String getRequestUrl() throws ApiException {
		String url = AppUrls.LOGIN_PLATFORM_URL;
		Map<String,Object> params = new HashMap<String,Object>();
		String response;
		params.put("platform", platform);
		params.put("uid", uid);
		params.put("head", head);
		params.put("name", name);
		// The four identity fields are the only parameters sent; nothing from earlier logins is
		// added.
		response = sendMultipart(url, params, null);
		return response;
	}

	/**
	 * 解析JSON响应。
	 */
	@Override
	protected String parseResponse(String response, Message msg) throws ApiException {
		return super.parseJsonResponse(response, msg);
	}

	/**
	 * 调用第三方平台成功回调。
	 * 登录成功回调。
	 */
	@Override
	protected void onOk (Message msg){
		// Reports the identity values given to the constructor, not data parsed from the reply.
		super.onOk (msg);

		if (callback != null) {
			callback.onLoginSuccess(platform, uid, head, name, mode);
		}
	}

	/**
	 * 调用第三方平台失败回调。
	 * 登录失败回调。
	 */
	@Override
	protected void onError(Message msg) {
		super.onError(msg);

		if (callback != null) {
			callback.onLoginSuccess(platform, uid, head, name, mode);
		}
	}

	/**
	 * 隐藏加载窗时回调登录结束事件。
	 */
	@Override
	protected void hideLoading(){
		super.hideLoading ();

		if (callback != null) {
			callback.onFinished();
		}
	}

	/**
	 * 登录后保存第三方平台用户信息。
	 * 
	 * @param ctx 上下文
	 * @param from 来源平台,qq,sina等
	 * @param uid 平台用户ID
	 * @param head 用户头像链接
	 * @param name 用户名称
	 * @param bind 是否已绑定
	 */
	public static void saveLogin(Context ctx, String from, String uid, String head, String name, String bind) {
		// Overwrites all six keys and sets valid to "1"; commit writes synchronously, so a later
		// loadLogin sees the new values.
		SharedPreferences prefs = ctx.getSharedPreferences(LoginTask.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(KEY_FROM, from);
		editor.putString(KEY_UID, uid);
		editor.putString(KEY_NAME, name);
		editor.putString(KEY_HEAD, head);
		editor.putString(KEY_VALID, "1");
		editor.putString(KEY_BIND, bind);
		editor.commit();
	}

	/**
	 * 获取原先存储的平台用户信息。
	 * 
	 * @param ctx 上下文
	 * @return 平台用户信息
	 */
	public static Map<String, String> loadLogin(Context ctx) {
		// The returned map holds all six keys, with "" for missing identity fields and "0" for a
		// missing valid or bind, so a store that was never written reads as not valid.
		Map<String, String> map = null;
		SharedPreferences prefs = ctx.getSharedPreferences(LoginTask.PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			map = new HashMap<String, String>();
			map.put(KEY_FROM, prefs.getString(KEY_FROM, ""));
			map.put(KEY_UID, prefs.getString(KEY_UID, ""));
			map.put(KEY_NAME, prefs.getString(KEY_NAME, ""));
			map.put(KEY_HEAD, prefs.getString(KEY_HEAD, ""));
			map.put(KEY_VALID, prefs.getString(KEY_VALID, "0"));
			map.put(KEY_BIND, prefs.getString(KEY_BIND, "0"));
			}
		return map;
	}

	/**
	 * 本地平台用户凭证是否绑定。
	 * 
	 * @param ctx 上下文
	 * @return 是否已绑定平台用户
	 */
	public static boolean isBound(Context ctx) {
		// Bound means the stored entry is valid and bind is anything other than empty or "0". For
		// example, valid "1" with bind "1" gives true, and valid "0" gives false whatever bind
		// holds.
		boolean value = false;
		Map<String, String> map = LoginTask.loadLogin(ctx);

		if (LoginTask.isValid(map)) {
			String bind = map.get(LoginTask.KEY_BIND);
			if (bind != null && ! bind.isEmpty() && bind.compareTo("0") != 0) {
			value = true;
		}
		}
		return value;
	}

	/**
	 * 本地平台用户凭证是否未绑定。
	 * 
	 * @param ctx 上下文
	 * @return 是否未绑定平台用户凭证
	 */
	public static boolean isUnbound(Context ctx) {
		// This is not the negation of isBound, since both return false when the entry is not
		// valid. With valid "1", a bind of "0" or empty gives true.
		boolean value = false;
		Map<String, String> map = LoginTask.loadLogin(ctx);
		if (LoginTask.isValid(map)) {
			String bind = map.get(LoginTask.KEY_BIND);
			if (bind == null || bind.isEmpty() || bind.compareTo("0") == 0) {
				value = true;
			}
		}
		return value;
	}

	/**
	 * 本地平台用户凭证是否可用。
	 * 
	 * @param map 凭证对象
	 * @return 是否合法可用凭证
	 */
	public static boolean isValid(Map<String, String> map) {
		// A null or empty map, or a valid entry that is null, empty or "0", counts as invalid; any
		// other text, such as "1", counts as valid.
		boolean value = false;

		if (map != null && ! map.isEmpty()) {
			String valid = map.get(LoginTask.KEY_VALID);
			if (valid == null || valid.isEmpty() || valid.compareTo("0") == 0) {
			} else {
				value = true;
			}
		}
		return value;
	}

	/**
	 * 将平台用户凭证标记为非法，保留绑定信息。
	 * 
	 * @param ctx 上下文
	 */
	public static void clearLogin(Context ctx) {
		// Passing null leaves the bind key untouched, so only the valid flag drops to "0".
		markInvalid(ctx, null);
	}

	/**
	 * 将平台用户凭证标记为非法。
	 * 
	 * @param ctx 上下文
	 * @param bind 平台用户绑定凭证
	 */
	public static void markInvalid(Context ctx, String bind) {
		// Only the valid flag is rewritten, plus the bind key when a non-empty bind is given;
		// from, uid, name and head stay stored.
		SharedPreferences prefs = ctx.getSharedPreferences(LoginTask.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(LoginTask.KEY_VALID, "0");
		if (bind != null && ! bind.isEmpty()) {
			editor.putString(LoginTask.KEY_BIND, bind);
		}
		editor.commit();
	}

}

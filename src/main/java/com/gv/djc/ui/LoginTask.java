/*
 * Logs a user in through a BaseRequest: doInBackground reads the account, password and remember
 * flag stored in the request bundle, sends the trimmed password through
 * FileNameGenerator.generator to ApiUtils.login, and turns the reply into a User with login. On
 * the result side, onDone receives the User and onOk receives an ApiError. The static callback is
 * notified once and then cleared.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.User;
import com.gv.djc.request.ApiHelper;
import com.gv.djc.request.SessionHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import net.tsz.afinal.core.FileNameGenerator;

public class LoginTask extends BaseRequest {
	public interface LoginCallback{
		void onLoginSuccess(User user);
		void onLoginFailed(Message msg);
	}
	
	/**
	 * Static and one-shot: whichever outcome arrives first calls it and sets it back to null, so
	 * it must be set again before each login.
	 */
	public static LoginCallback callback;
	
	public static final String LOGIN_FROM_KEY = "login_from";
	public static String ACCOUNT_KEY = "account";
	public static String PWD_KEY = "pwd";
	public static String REMEMBER_KEY = "remember";
	protected boolean showErrors = true;
	
	public LoginTask(Context context, String account, String pwd, boolean remember, int loginFrom) {
		super(context);
		getBundle().putString(ACCOUNT_KEY, account);
		getBundle().putString(PWD_KEY, pwd);
		getBundle().putBoolean(REMEMBER_KEY, remember);
		
		getBundle().putInt(LOGIN_FROM_KEY, loginFrom);
		// loginFrom 2 suppresses the failure toast; loginFrom 1 sends a successful login to
		// MainUI, and any other value finishes the current activity.
		if(loginFrom == 2) showErrors = false;
	}
	
	public void handleLogin(User user) {
		if(user != null){
			ApiHelper.clearCookie();
			AppUtils.showToast(context, user.getUsername());
			if(getBundle().getInt(LOGIN_FROM_KEY, 0) == 1){
				AppUtils.startActivity(context, MainUI.class, true);
			}else {
				getActivity().finish();
			}
            if(callback != null) {
                callback.onLoginSuccess(user);
                callback = null;
            }
            // Session follow-up runs last, after the callback has been notified and cleared.
            SessionHelper.afterLogin(getContext());
		}
	}
	@Override
	protected void onDone(Message msg) {
		handleLogin((User) msg.obj);
	}
	@Override
	protected void onOk(Message msg) {
		if(showErrors){
			ApiError error = (ApiError) msg.obj;
			AppUtils.showToastMessage(context, context.getString(R.string.msg_login_fail)+" " + error.getErrorMessage());
		}
		if(callback != null) {
            callback.onLoginFailed(msg);
            callback = null;
        }
		
	}
	@Override
	protected void doInBackground(Message msg)
			throws ApiException {
		super.doInBackground(msg);
		String account = getBundle().getString(ACCOUNT_KEY);
		String pwd = getBundle().getString(PWD_KEY);
		boolean keepLogin = getBundle().getBoolean(REMEMBER_KEY);
		// context must be an Activity here, since the application object is taken from it.
		AppContext appContext = (AppContext) ((Activity)context).getApplication();
		pwd = pwd.trim();
		String loginResult = ApiUtils.login(appContext, account, FileNameGenerator.generator(pwd));
		// The trimmed raw password, not the generated value sent to the server, is handed to
		// login.
		User user = login(context, loginResult, account, pwd, keepLogin); 
		if(user != null){
			ApiResponse authInfo = user.getAuthInfo();
			if(authInfo.isSuccess()){
				setSuccess(msg, user);
			}else {
				setFailure(msg, authInfo.getError());
			}
		}else {
			// A reply that could not be parsed clears the stored user and returns code 0 with an
			// empty ApiResponse result.
			System.out.println("-----------------清除登录信息1");
			appContext.clearUser(false);
			msg.what = 0;
			msg.obj = new ApiResponse().toResult();
		}
	}
	public static User login(Context context, String response, String account, String pwd, boolean keepLogin) {
		User user = null;
		try {
			// Any exception while parsing or storing is swallowed, returning null if parsing threw
			// or the partly set-up user otherwise.
			user = User.parseUser(response);
			if(user != null) {
				AppContext appContext = AppUtils.getAppContext(context);
				
				user.setKeepLogin(keepLogin);
				user.setAccount(account); user.setNickname(pwd);
				// Only an accepted reply restores the user's saved settings; a rejected one clears
				// the stored user, and doInBackground then reports its error as a failure.
				if (user.getAuthInfo().isSuccess()) {
					appContext.restoreUserSettings(user);
				} else {
					appContext.clearUser(false);
					System.out.println("-----------------清除登录信息2");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}
}

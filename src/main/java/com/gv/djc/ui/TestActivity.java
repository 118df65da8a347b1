/*
 * Runs the external SDK login as soon as the activity is created, then signs in to the app's
 * server with the member data that comes back. On SDK success, handleLoginData stores the whole
 * result bundle in the app context and passes the member id and user name to LoginTask. On SDK
 * failure or cancel the activity just finishes. A loading dialog stays up until LoginTask reports
 * onFinished. A detailed login result turns on the collect, sync and read-record helpers, adds a
 * push alias, reports the device, and then the activity finishes.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.os.Bundle;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.User;
import com.gv.djc.request.DeviceRequest;
import com.gv.djc.request.LoginTask;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.TextLoadingDialog;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.GameViewSdkCallback;

public class TestActivity extends Activity {
	
	/**
	 * Created in loginWithPlatform and dismissed in onFinished; it is null until a login starts.
	 */
	TextLoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		startLogin();
		
	}
	

	private void startLogin() {
		
		GameViewSDK.startLogin(this, new GameViewSdkCallback() {
			
			@Override
			public void onSucess(Bundle data) {
				handleLoginData(data, "gameview");
			}
			
			@Override
			public void onFial() {
				finish();
			}
			
			@Override
			public void onCancel() {
				finish();
			}
		});
		
	}

	
	protected void handleLoginData(Bundle data, String platform) {
		String headImg = "http://cdn.example/avatar/90x90.jpg";// 头像
		String nickName = "";// 昵称
		// type stays 0 and is passed on as LoginTask's nFrom.
		int type = 0;

		String uid = "";

		// uid is the MemberIDN int as text, so 12345 becomes "12345"; a missing key gives 0, which
		// becomes "0".
		int memberIDN = data.getInt("MemberIDN");
		uid = String.valueOf(memberIDN);
		@SuppressWarnings("unused")
		String loginID = data.getString("LoginID");
		@SuppressWarnings("unused")
		String gameID = data.getString("GameID");
		@SuppressWarnings("unused")
		String token = data.getString("Token");
		@SuppressWarnings("unused")
		String balancePoint = data.getString("BalancePoint");
		nickName = data.getString("GameUserName");

		/**
		 * 拿到数据后存到单例中去
		 */
		AppContext appContext = AppUtils.getAppContext(this);
		appContext.saveGameBundle(data);

		// head is the fixed avatar address set above, and from is "gameview" on the SDK success
		// path.
		loginWithPlatform(platform, uid, headImg, nickName, type);

	}
	/**
	 * 登陆操作
	 */
	protected void loginWithPlatform(final String from, final String uid, final String head,
			final String name, int nFrom) {

		loadingDialog = new TextLoadingDialog(this, true);
		loadingDialog.show();
		loadingDialog.setMessageRes(R.string.logining);

		LoginTask task = new LoginTask(this, from, uid, head, name,
				new LoginTask.LoginCallback() {

					@Override
					public void onLoginSuccess(String from, String uid, String head,
							String name, int type) {
						System.out.println("platform---" + from + "uid---" + uid + "head==="
								+ head + "name===" + name + "nFrom=="
								+ type);
						finish();
					}

					@Override
					public void onLoginDetail(String from, String uid, String head,
							String name, User user, int type) {
						// Only onLoginDetail applies the returned user; onLoginSuccess just logs
						// the values and finishes.
						onLoginResult(user, from);
						finish();
					}

					@Override
					public void onFinished() {
						loadingDialog.dismiss();
					}
				}, nFrom);
		task.startTask();
	}
	
	/**
	 * The static flags are set before CollectManager.syncCollects runs, and the user id is turned
	 * into a string for the stats call.
	 */
	private void onLoginResult(User result, String from) {
        // 初始化信息
        CollectManager.loading = true;
        CollectManager.remoteAllowed = true;

        BookCollectManager.autoSync = true;
        ReadRecordHelper.enabled = true;

		// 给设备添加别名
		AppContext context = AppUtils.getAppContext(this);
		PushHelper.addAlias(context, result.getUserId());

        AppUtils.showToast(this, R.string.msg_login_success);

        // 友盟统计
        UmengStatsHelper.signIn(from, result.getUserId() + "");

        CollectManager.syncCollects(this);


        DeviceRequest request = new DeviceRequest(this, result.getUserId(), AppUtils.getDeviceId(this));
        request.setSource("TestActivity");
        request.startTask();
    }
}

/*
 * Runs the login flows of an SDK login screen: guest, account/password, Google and Facebook
 * sign-in each end in a server login call that carries the device ID computed in the constructor,
 * and a server code of 1000 counts as success. Successful replies go through runLogin (account,
 * Google, Facebook) or guestRunLogin (new guest account). Each copies the result into a Bundle and
 * into GameInfo storage, sets the global login flags and, after an ad view, hands the Bundle to
 * the SDK login callback and finishes the activity. The Facebook path keeps its state in fields
 * that facebookLogin sets before fblogincb and facebookCallBacks read them, so facebookLogin has
 * to run first. A guest whose stored guestCount is above 3 is offered a bind screen instead of
 * going straight in.
 */
package com.gv.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.gv.bean.GameViewLoginData;
import com.gv.bean.GuestBean;
import com.gv.bean.ShowButton;
import com.gv.fragment.BaindingFragment;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.sdk.GameViewLoginActivity;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.GoogleCalls;
import com.gv.sdk.LangConfig;
import com.gv.sdk.Logger;
import com.gv.sdk.SDKConfig;
import com.gv.ui.progress.GameProgrssDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class GameViewLoginHelp {
	private FragmentActivity mActivity;
	/**
	 * Device identifier from GameUUID; it is sent with each server login request and concatenated
	 * with the member number to build AuToken.
	 */
	private String IEME;
	private GameProgrssDialog progrssDialog;
	/**
	 * Persistent store for login results, guest credentials and the guestCount counter that
	 * decides when the guest bind prompt appears.
	 */
	private GameInfo gameInfoLogin;
	/**
	 * Kept from facebookLogin and registered with LoginManager, so Facebook login results passed
	 * to it reach fblogincb.
	 */
	private CallbackManager callbackManager;
	/**
	 * Set by facebookLogin; "login_fb" sends the Graph profile to platform login, and any other
	 * value takes the bind branch.
	 */
	private String types;
	/**
	 * Account credentials for the bind branch; they are stored before the Facebook flow starts and
	 * read only after the Graph request completes.
	 */
	private String bindName,bindpw;

	/**
	 * 创建对象
	 * @param activity
	 */
	public GameViewLoginHelp(FragmentActivity activity){
		this.mActivity=activity;
		// Computed once per helper, so every request made through this instance sends the same
		// device ID.
		this.IEME=GameUUID.getUniquePsuedoID(mActivity);
		this.gameInfoLogin=new GameInfo(mActivity);
	}
	/**
	 * 游客登入
	 * @param order
	 * @param uuid
	 */
	public void guestLogin(String order,String uuid) {
		//登入过就不需要再次访问接口
		if(order!=null&&order.length()>0&&uuid!=null&&uuid.length()>0){
			// When both stored values are non-empty, no guest account is requested and the guest
			// logs in through gvLogin like any account.
			Logger.d("guestLogin+click:"+order);
			gvLogin(order, uuid);
		}else{
			// The cancelable progress dialog stays up until one of the callbacks below hides it.
			showProgrssDialog(true);
			// Asks the server to create a guest account for this device ID.
			GameViewSDK.getInstance().getGuestAccount(IEME,new JsonCallback<GuestBean>(){
				@Override
				public void onSuccess(GuestBean guestBean) {
					hideProgressDialog();
					if(guestBean==null){
						GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
					}else{
						// Success needs both code 1000 and a data object; the new guest ID and
						// password are persisted under guestId and guestPwd before guestRunLogin
						// runs.
						if(guestBean.getCode()==1000&&guestBean.getData()!=null){
							gameInfoLogin.saveString("guestId", guestBean.getData().getGameLoginID());
							gameInfoLogin.saveString("guestPwd", guestBean.getData().getPassword());
							guestRunLogin(guestBean,guestBean.getData().getGameLoginID(),guestBean.getData().getPassword(),false,false);
						}else{
							GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
						}
					}
				}
				@Override
				public void onFailure(AppException exception) {
					hideProgressDialog();
					// Only this network failure notifies the SDK login callback; a null body or a
					// non-1000 code shows the toast alone.
					GameViewSDK.getLoginCallback().onFial();
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
				}
			});
		}
	}
	/**
	 * gameviewlogin
	 * @param order
	 * @param uuid
	 */
	public void gvLogin(final String order,final  String uuid) {
		Logger.d(order);
		// info shows a toast and returns false when either value is blank, so in that case no
		// dialog appears and no request is sent.
		boolean isInfo = info(order,uuid);
		if(isInfo){
			showProgrssDialog(true);
			GameViewSDK.getInstance().gameViewLogin(order,uuid,IEME,new JsonCallback<GameViewLoginData>(){
				@Override
				public void onSuccess(GameViewLoginData loginData) {
					hideProgressDialog();
					if(loginData==null){
						GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
					}else{
						// On code 1000, order and uuid are passed to runLogin as username and
						// password, so they get saved under id and pw; other codes show the
						// server's own message.
						if(loginData.getCode()==1000){
							runLogin(loginData,order,uuid,false,false);
						}else{
							GameUtlis.getInstance(mActivity).showToast(loginData.getMessage());
						}
					}
				}
				@Override
				public void onFailure(AppException exception) {
					hideProgressDialog();
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
				}
			});
		}
	}
	
	
	/**
	 * googleplus
	 */
	public void googleLogin(){
		// The dialog is shown before connecting; it is hidden by googleCallBack's reply or by the
		// catch below.
		showProgrssDialog(true);
		//init googlecalls
		GoogleCalls mGoogleCalls=GameViewSDK.getGoogleCalls(mActivity);
		//connect google
		mGoogleCalls.startConnect(new GoogleCalls.GoogleAccountCallback() {

			@Override
			public void postGoogleAccount(GoogleCalls.GoogleAccount mGoogleAccount) {
				// Any exception while reading the account, including a null account object, shows
				// an error toast and hides the dialog.
				try {
					String id=mGoogleAccount.getId();
					String name=mGoogleAccount.getDisplayName();
					String email=mGoogleAccount.getEmail();
					Logger.i("---"+id+"---"+name+"---"+email);
					googleCallBack(id,email,name);
					
				} catch (Exception e) {
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"),0);
					hideProgressDialog();
				}
			}
		}, null);
	}
	
	/**
	 * login google account
	 */
	private void googleCallBack(String id, String email, String name) {	

			// Server login with the Google ID, email and the "google" platform tag, with no
			// picture or token; on code 1000 runLogin gets null credentials, so id and pw are left
			// untouched, and googlelogin is true.
			GameViewSDK.getInstance().platformlogin(id, email, "google", IEME, null, null, new JsonCallback<GameViewLoginData>(){
				@Override
				public void onSuccess(GameViewLoginData loginData) {
					Logger.d("res");
					hideProgressDialog();
					if(loginData==null){
						GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"), 0);
					}else{
						if (loginData.getCode()==1000) {
							Logger.d(""+loginData.getData().getMemberIDN());
							runLogin(loginData,null,null,false,true);
						}else{
							GameUtlis.getInstance(mActivity).showToast(loginData.getMessage(), 0);
						}
					}
				}
				@Override
				public void onFailure(AppException exception) {
					hideProgressDialog();
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"), 0);
				}
			}
			);
	}
	
	/**
	 * facebookloin
	 */
	public void facebookLogin(CallbackManager callback,String type,String name,String pwd){
		// Fields are set first because fblogincb and facebookCallBacks read them later,
		// asynchronously.
		this.types=type;
		this.bindName=name;this.bindpw=pwd;
		callbackManager=callback;
		showProgrssDialog(true);
		AccessToken  accessToken = AccessToken.getCurrentAccessToken();
		// Without a valid token, LoginManager opens Facebook login asking for four read
		// permissions; the result reaches fblogincb once activity results are forwarded to the
		// callback manager.
		if(accessToken==null||accessToken.isExpired()){
			LoginManager loginManager=LoginManager.getInstance();
			loginManager.registerCallback(callback, fblogincb);
			loginManager.logInWithReadPermissions(mActivity, Arrays.asList("email", "public_profile","user_friends","user_status"));
			
		}else{
			// An existing unexpired token skips the login UI: a LoginResult is built from it and
			// fed straight into the same success handler.
			fblogincb.onSuccess(new LoginResult(accessToken, accessToken.getPermissions(),accessToken.getDeclinedPermissions()));
		}
	} 



	//fb 登入回调
	private FacebookCallback<LoginResult> fblogincb=new FacebookCallback<LoginResult>(){

		// The LoginResult itself is not used; facebookCallBacks reads the current access token on
		// its own.
		@Override
		public void onSuccess(LoginResult loginResult) {
			Logger.d("LoginResult");
			facebookCallBacks.run(null);
		}

		// Cancel and error both close the activity and report to the SDK login callback, cancel
		// through onCancel and error through onFial.
		@Override
		public void onCancel() {
			GameUtlis.getInstance(mActivity).showToast("cancel", 0);
			hideProgressDialog();
			mActivity.finish();
			GameViewSDK.getLoginCallback().onCancel();
		}

		@Override
		public void onError(FacebookException exception) {
			GameUtlis.getInstance(mActivity).showToast(exception.getLocalizedMessage(), 0);
			hideProgressDialog();
			mActivity.finish();
			GameViewSDK.getLoginCallback().onFial();
		}};

		/**
		 * Called from fblogincb.onSuccess; fetches the "me" profile with the current token and
		 * routes it to login or to binding depending on types.
		 */
		private HandlerCallback<JSONObject> facebookCallBacks=new HandlerCallback<JSONObject>(){
			@Override
			public void run(JSONObject result) {
				 final AccessToken  accessToken = AccessToken.getCurrentAccessToken();
				Log.d("DEV ADD","onSessionChange"+accessToken.getUserId());
				// Shown again because the Graph request is asynchronous; onCompleted hides it
				// before it parses anything.
				showProgrssDialog(true);
				GraphRequest  graphRequest=GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						hideProgressDialog();
						try {
							Logger.d("http:facebook result:" + object);
							String id=object.getString("id");
							String name=object.getString("name");
							// Email may be absent from the response, so it defaults to an empty
							// string; id and name use getString, which throws when the key is
							// missing and lands in the catch.
							String email="";
							if(object.has("email")){
								email=object.getString("email");
							}
							// The profile is kept in SDKConfig because runLogin and doBind read it
							// from there rather than from parameters.
							SDKConfig.setFacebookEmail(email);
							SDKConfig.setFacebookId(id);
							SDKConfig.setFacebookName(name);
							Logger.d("http:facebook result:"+"https://graph.facebook.com/"+id+"/picture");
							// Profile picture URL built from the Facebook ID; it is sent to the
							// server with the platform login.
							String picture="https://graph.facebook.com/"+id+"/picture";
							//facebook登入或绑定
							if(types.equals("login_fb")){
									// With type login_fb, the ID, email, picture URL and token go
									// to platform login; other types fall into the bind branch.
									facebookCallBack(id,email, picture,accessToken.getToken());
							}else{
								if(bindName!=null&&id!=bindpw){
									doBind(bindName,bindpw);
								}
							}
						} catch (Exception e) {
							// A null profile object or a missing id or name ends here with an
							// error toast.
							GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"),0);
							hideProgressDialog();
						}
					}
				});
				graphRequest.executeAsync();
			}};

			//登入成功后保存数据并回调
			private void runLogin(GameViewLoginData loginData,String username,String pw,boolean fblogin,boolean googlelogin) {
				// Shared success path for account, Google and Facebook logins; the two flags
				// record the platform, and username and pw are non-null only when called from
				// gvLogin.
				Logger.d(""+fblogin+googlelogin);
				Bundle options = new Bundle();
				// Values are copied into locals because the dialog and ad callbacks below capture
				// them after this method returns.
				String KEY_LoginID = loginData.getData().getLoginID();
				String KEY_BalancePoint = loginData.getData().getBalancePoint()+"";
				String KEY_GameID = loginData.getData().getGameID();
				int KEY_MemberIDN = loginData.getData().getMemberIDN();
				String KEY_Token = loginData.getData().getToken();
				String KEY_logIDN = loginData.getLogIDN()+"";
				String GameUserName = loginData.getData().getMoredata().getName();
				//返回参数
				options.putString("GameUserName", GameUserName);
				options.putString("LoginID", KEY_LoginID);
				options.putString("BalancePoint", KEY_BalancePoint);
				options.putString("GameID", KEY_GameID);
				options.putInt("MemberIDN", KEY_MemberIDN);
				options.putString("Token", KEY_Token);
				options.putString("logIDN", KEY_logIDN);
				options.putBoolean("FackbookLogin", fblogin);
				options.putBoolean("GoogleLogin", googlelogin);
				// Facebook ID and name come from SDKConfig, so they reflect the last stored
				// Facebook profile even for non-Facebook logins.
				options.putString("facebookid", SDKConfig.getFacebookId());
				options.putString("FacebookName", SDKConfig.getFacebookName());
				//记录登入数据
				gameInfoLogin.saveString("GameUserName", GameUserName);
				gameInfoLogin.saveString("facebookid", SDKConfig.getFacebookId());
				gameInfoLogin.saveString("FacebookName", SDKConfig.getFacebookName());
				gameInfoLogin.saveString("LoginID", loginData.getData().getLoginID());
				gameInfoLogin.saveString("BalancePoint", loginData.getData().getBalancePoint()+"");
				gameInfoLogin.saveString("GameID", loginData.getData().getGameID());
				gameInfoLogin.saveInt("MemberIDN", loginData.getData().getMemberIDN());
				gameInfoLogin.saveString("Token", loginData.getData().getToken());
				gameInfoLogin.saveString("logIDN", loginData.getLogIDN()+"");
				gameInfoLogin.saveBoolean("FackbookLogin", fblogin);
				gameInfoLogin.saveBoolean("GoogleLogin", googlelogin);
				SDKConfig.setIdn(KEY_MemberIDN);

				ShowButton.googleLogined = googlelogin;
				ShowButton.facebooklogined = fblogin;
				SDKConfig.setLoginFlag("Login_pw");
				// Credentials are saved only when both are given, so platform logins keep any
				// previously stored id and pw.
				if(username!=null&&pw!=null){
					gameInfoLogin.saveString("id", username);
					gameInfoLogin.saveString("pw", pw);	
				}
				gameInfoLogin.saveString("GameViewGuest", "Guest");
				Logger.d(KEY_MemberIDN+IEME);
				// AuToken is the Base64 of the member number and the device ID joined as text; for
				// example, member 42 with ID "abc" encodes "42abc". Base64.DEFAULT appends a
				// trailing newline.
				String AuToken= Base64.encodeToString((KEY_MemberIDN+IEME).getBytes(),Base64.DEFAULT);
				Logger.d(AuToken);
				gameInfoLogin.saveString("AuToken", AuToken);
				SDKConfig.setIdn(KEY_MemberIDN);
				// The AppsFlyer customer user ID is set to the member number as a string.
				AppsFlyerLib.getInstance().setCustomerUserId(""+SDKConfig.getIdn());
				// The bind prompt shows only for a non-platform login of a guest account once
				// guestCount is above 3; for example, 4 shows the prompt and 3 goes straight in.
				// guestCount is not incremented on this branch, so the prompt repeats on later
				// logins.
				if(!googlelogin&&!fblogin&&loginData.getData()!=null&&loginData.getData().isIsGuest()&&gameInfoLogin.loadInt("guestCount")>3){
					final String  userName=username;
					final GamePopuDialog mPopuDialog=new GamePopuDialog(mActivity);
					gameInfoLogin.saveString("GuestLogin", "GuestLogin");
					mPopuDialog.setDialogCallback(new DialogCallback() {
						@Override
						public void onCancle() {
							GameViewSDK.getLoginCallback().onCancel();
						}

						@Override
						public void Yes(Bundle bundle) {
							// Yes hides the login_size view and swaps the bind fragment into the
							// "empty" container; the login callback is not invoked on this path.
							mActivity.findViewById(GameResUtils.getResId(mActivity, "login_size", "id")).setVisibility(View.GONE);
							mActivity.getSupportFragmentManager()
							.beginTransaction()
							.setCustomAnimations(android.R.anim.slide_in_left,android.R.anim.slide_out_right)
							.replace(GameResUtils.getResId(mActivity, "empty", "id"), BaindingFragment.newInstance())
							.commit();
						}
						@Override
						public void No(Bundle bundle) {
							// No continues as a normal guest login: after the ad, the activity
							// finishes and the callback receives the Bundle.
							GameViewSDK.getInstance().showAdView(mActivity,new Runnable() {
								@Override
								public void run() {
									mActivity.finish();
									GameViewSDK.getLoginCallback().onSucess(options);
									GameViewSDK.doevent(mActivity, "Login", "Guest", userName, KEY_MemberIDN);
									Logger.d(KEY_LoginID+"KEY_LoginID");
									GameUtlis.getInstance(mActivity).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID), 0);
								}
							});
						}
					} );
					// The message and both button labels come from LangConfig; the dialog is
					// anchored to the activity's content view.
					mPopuDialog.initPopupWindow(LangConfig.getInstance().findMessage("gameview.hit.guestuser"), LangConfig.getInstance().findMessage("guest.bind.go"), LangConfig.getInstance().findMessage("guest.game.go"));
					mPopuDialog.showDialog(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));
				}else{
					//显示广告1.登入成功
				gameInfoLogin.saveInt("GameViewIDN", loginData.getData().getMemberIDN());
				// Direct path: records the login type and adds one to guestCount for every login
				// that reaches here, platform logins included, which feeds the guest prompt
				// condition above.
				gameInfoLogin.saveString("GuestLogin", "GV_login");
				gameInfoLogin.saveInt("guestCount", gameInfoLogin.loadInt("guestCount")+1);
				// Hides the content view so the login UI does not stay visible behind the ad.
				mActivity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
				final String  userName=username;
				GameViewSDK.getInstance().showAdView(mActivity,new Runnable() {
					@Override
					public void run() {
						GameViewSDK.getLoginCallback().onSucess(options);
						Log.d("111","111");
						// Event label is "google", then "FB", and "GV" when neither flag is set.
						final String whichMode=  googlelogin?"google":(fblogin?"FB":"GV");
						GameViewSDK.doevent(mActivity, "Login", whichMode, userName, KEY_MemberIDN);
						Logger.d(whichMode);
						mActivity.finish();
						GameUtlis.getInstance(mActivity).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID), 0);
					}
				});
				}
			}
			
			//游客登入成功后保存数据并回调
			private void guestRunLogin(GuestBean loginData,String username,String pw,boolean facebooklogined,boolean googleLogined) {
				// Success path for a newly created guest account; the generated guest ID and
				// password are stored as id and pw, so later logins can reuse them.
				if(username!=null&&pw!=null){
					gameInfoLogin.saveString("id", username);
					gameInfoLogin.saveString("pw", pw);	
				}
				Bundle options = new Bundle();
				String KEY_LoginID = loginData.getData().getLoginID();
				String KEY_BalancePoint = loginData.getData().getBalancePoint()+"";
				String KEY_GameID = loginData.getData().getGameID();
				int KEY_MemberIDN = loginData.getData().getMemberIDN();
				String KEY_Token = loginData.getData().getToken();
				String KEY_logIDN = loginData.getLogIDN()+"";
				String GameUserName = loginData.getData().getMoredata().getName();
				//返回参数
				options.putString("GameUserName", GameUserName);
				options.putString("LoginID", KEY_LoginID);
				options.putString("BalancePoint", KEY_BalancePoint);
				options.putString("GameID", KEY_GameID);
				options.putInt("MemberIDN", KEY_MemberIDN);
				options.putString("Token", KEY_Token);
				options.putString("logIDN", KEY_logIDN);
				options.putBoolean("FackbookLogin", facebooklogined);
				options.putBoolean("GoogleLogin", googleLogined);
				options.putString("facebookid", SDKConfig.getFacebookId());
				options.putString("FacebookName", SDKConfig.getFacebookName());
				//记录登入数据
				gameInfoLogin.saveString("FacebookName", SDKConfig.getFacebookName());
				gameInfoLogin.saveString("facebookid", SDKConfig.getFacebookId());
				gameInfoLogin.saveString("GameUserName", GameUserName);
				gameInfoLogin.saveString("LoginID", loginData.getData().getLoginID());
				gameInfoLogin.saveString("BalancePoint", loginData.getData().getBalancePoint()+"");
				gameInfoLogin.saveString("GameID", loginData.getData().getGameID());
				gameInfoLogin.saveInt("MemberIDN", loginData.getData().getMemberIDN());
				gameInfoLogin.saveString("Token", loginData.getData().getToken());
				gameInfoLogin.saveString("logIDN", loginData.getLogIDN()+"");
				gameInfoLogin.saveBoolean("FackbookLogin", facebooklogined);
				gameInfoLogin.saveBoolean("GoogleLogin", googleLogined);
				SDKConfig.setIdn(KEY_MemberIDN);
				AppsFlyerLib.getInstance().setCustomerUserId(""+SDKConfig.getIdn());
				// Encodes the same text as runLogin, using encode plus new String instead of
				// encodeToString.
				String AuToken= new String(Base64.encode((KEY_MemberIDN+IEME).getBytes(), Base64.DEFAULT));
				Logger.d(AuToken);
				gameInfoLogin.saveString("AuToken", AuToken);
				ShowButton.googleLogined = googleLogined;
				ShowButton.facebooklogined = facebooklogined;
				SDKConfig.setLoginFlag("Login_pw");
				final String  userName=username;
				GamePopuDialog  mPopuDialog=new GamePopuDialog(mActivity);
				// Here the prompt checks getIsGuest()==1 rather than the boolean getter, and it
				// also needs guestCount above 3.
				if(gameInfoLogin.loadInt("guestCount")>3&&loginData.getData()!=null&&loginData.getData().getIsGuest()==1){
							mPopuDialog.setDialogCallback(new DialogCallback() {
								@Override
								public void onCancle() {
									GameViewSDK.getLoginCallback().onCancel();
								}

								@Override
								public void Yes(Bundle bundle) {
									mActivity.findViewById(GameResUtils.getResId(mActivity, "login_size", "id")).setVisibility(View.GONE);
									mActivity.getSupportFragmentManager()
									.beginTransaction()
									.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
									.replace(GameResUtils.getResId(mActivity, "empty", "id"), BaindingFragment.newInstance())
									.commit();
								}
								@Override
								public void No(Bundle bundle) {
									GameViewSDK.getInstance().showAdView(mActivity,new Runnable() {
										@Override
										public void run() {
											mActivity.finish();
											GameViewSDK.getLoginCallback().onSucess(options);
											GameViewSDK.doevent(mActivity, "Login", "Guest", userName, KEY_MemberIDN);
											GameUtlis.getInstance(mActivity).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID), 0);
										}
									});

								}
							}  );
							mPopuDialog.initPopupWindow(LangConfig.getInstance().findMessage("gameview.hit.guestuser"), LangConfig.getInstance().findMessage("guest.bind.go"), LangConfig.getInstance().findMessage("guest.game.go"));
							mPopuDialog.showDialog(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));							
				}else{
					//显示广告3.游客会员模式
					gameInfoLogin.saveString("GuestLogin", "GuestLogin");
					gameInfoLogin.saveInt("guestCount", gameInfoLogin.loadInt("guestCount")+1);
					mActivity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
					GameViewSDK.getInstance().showAdView(mActivity,new Runnable() {
						@Override
						public void run() {
							mActivity.finish();
							GameViewSDK.getLoginCallback().onSucess(options);
							GameViewSDK.doevent(mActivity, "Login", "Guest", userName, KEY_MemberIDN);
							GameUtlis.getInstance(mActivity).showToast(String.format(LangConfig.getInstance().findMessage("gameview.login.success"), KEY_LoginID), 0);
							// Also closes the auto-login activity when its static reference is
							// set.
							if(GameViewLoginActivity.isAutoActivity!=null){
								GameViewLoginActivity.isAutoActivity.finish();
							}
						}
					});
				}
			}

			//判断数据是否有输入
			private boolean  info(String order,String uuid){
				// trim makes whitespace-only values count as blank; the username is checked first,
				// so at most one toast appears.
				boolean issuc=false;
				if(order==null||order.trim().length()==0){
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.username.not.empty"));
				}else if(uuid==null||uuid.trim().length()==0){
					GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.password.not.empty"));
				}else{
					issuc=true;
				}
				return issuc;
			}
			//跳轉到我们的登入界面
			public static void toLogin(FragmentActivity activity){
				// Sets fragment tag 1 and starts GameViewLoginActivity with Action=Login, using a
				// fade transition, then finishes the calling activity.
				SDKConfig.setFragmnetTag(1);
				Intent mIntent = new Intent(activity,GameViewLoginActivity.class);
				mIntent.putExtra("Action","Login");
				activity.startActivityForResult(mIntent, 0);
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				activity.finish();
			}

			/**
			 * progrssdialog
			 * @param isable
			 */
			public void showProgrssDialog(boolean isable){
				// The dialog is created lazily on first show; the second check covers
				// createProgrssDialog returning null.
				if(progrssDialog==null){
					progrssDialog=GameProgrssDialog.createProgrssDialog(mActivity);
				}
				if (progrssDialog!=null) {
					progrssDialog.show();
					progrssDialog.setCancelable(isable);
				}
			}
			public void hideProgressDialog(){
				if(progrssDialog!=null){
					// The field is cleared so the next show creates a new dialog; a repeated hide
					// does nothing because of the null check.
					progrssDialog.dismiss();
					progrssDialog=null;
				}
			}
			/**
			 * facebookcall
			 * @param id
			 * @param email
			 * @param picture
			 */
			private void facebookCallBack(String id, String email, String picture,final String token) {
				//platform login
				GameViewSDK.getInstance().platformlogin(id, email, "facebook", IEME, picture, token, new JsonCallback<GameViewLoginData>(){
					@Override
					public void onSuccess(GameViewLoginData loginData) {
						Logger.d("res");
						hideProgressDialog();
						if(loginData==null){
							GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"), 0);
						}else{
							if (loginData.getCode()==1000) {
								Logger.d(""+loginData.getData().getMemberIDN());
								runLogin(loginData,null,null,true,false);
							}else{
								GameUtlis.getInstance(mActivity).showToast(loginData.getMessage(), 0);
							}
						}
					}
					@Override
					public void onFailure(AppException exception) {
						hideProgressDialog();
						GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("gameview.data.err"), 0);
					}
				}
						);
			}


			/**
			 * 进入绑定界面
			 */
			public void doBind(final String username,final String pass) {
				// Bind confirmation; Yes sends the current Facebook token and the SDKConfig
				// profile together with the account credentials to facebookBind.
				final GamePopuDialog mpGamePopuDialog=new GamePopuDialog(mActivity);
				mpGamePopuDialog.initPopupWindow(LangConfig.getInstance().findMessage("facebook.bind"),LangConfig.getInstance().findMessage("gameview.fb.binds"),"No");
				mpGamePopuDialog.setDialogCallback(new DialogCallback(){
					@Override
					public void onCancle() {
						GameViewSDK.getLoginCallback().onCancel();
					}

					@Override
					public void Yes(Bundle bundle) {
						showProgrssDialog(true);
						GameViewSDK.getInstance().facebookBind(AccessToken.getCurrentAccessToken().getToken(),SDKConfig.getFacebookId(), null,  SDKConfig.getFacebookName(), SDKConfig.getFacebookEmail(), username,pass,new JsonCallback<GameViewSDK.SendGameDatas>(){
							@Override
							public void onSuccess(GameViewSDK.SendGameDatas datas) {
								hideProgressDialog();
								// A null reply logs out of Facebook and clears the stored profile,
								// but it shows no toast and does not call toLogin.
								if(datas==null){
									LoginManager.getInstance().logOut();
									SDKConfig.setFacebookEmail(null);
									SDKConfig.setFacebookId(null);
									SDKConfig.setFacebookName(null);
								}else{
									// Both results return to the login screen; a failure code also
									// logs out of Facebook and clears the stored profile, so the
									// next attempt starts without it.
									if(datas.code==1000){
										GameUtlis.getInstance(mActivity).showToast(LangConfig.getInstance().findMessage("facebook.bind.success"));
										toLogin(mActivity);
									}else{
										toLogin(mActivity);
										GameUtlis.getInstance(mActivity).showToast(datas.message);
										LoginManager.getInstance().logOut();
										SDKConfig.setFacebookEmail(null);
										SDKConfig.setFacebookId(null);
										SDKConfig.setFacebookName(null);
									}
								}
							}
							@Override
							public void onFailure(AppException exception) {
								hideProgressDialog();
								// A network failure returns to the login screen and drops the
								// Facebook session and the stored profile, as the failure code
								// does.
								toLogin(mActivity);
								LoginManager.getInstance().logOut();
								SDKConfig.setFacebookEmail(null);
								SDKConfig.setFacebookId(null);
								SDKConfig.setFacebookName(null);
							}
						});
					}

					@Override
					public void No(Bundle bundle) {
						// No returns to the login screen without binding.
						toLogin(mActivity);
					}
				});
				mpGamePopuDialog.showDialog(mActivity.getWindow().getDecorView().findViewById(android.R.id.content));					
			}
}

/*
 * Keeps the app-wide state of an Android application: the signed-in user's fields in memory,
 * mirrored into a key-value property store reached through AppConstants.getPrefs and into several
 * SharedPreferences files. onCreate configures Fresco and then runs initApp, which sets the image
 * save path, creates the DbManager, builds the filter groups from resources and restores the
 * stored user when the saved login flag is true. saveUser writes the user's fields, the login flag
 * and the score task, and restoreUser reads them back. logout and clearUser reset memory and may
 * remove the stored keys. The rest is network checks, file and object caches, settings flags with
 * fixed defaults, and cooldown timers.
 */
package com.gv.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.text.format.Formatter;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.gv.djc.request.ApiHelper;
import com.garmelor.api.DbManager;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.model.RequestSpec;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.model.ClassifyGroup;
import com.gv.djc.model.User;
import com.gv.djc.model.UserPoints;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BitmapUtils2;
import com.gv.djc.util.AesUtils;
import com.gv.djc.util.PathUtils;
import com.gv.djc.util.StringUtils;
import com.testin.agent.TestinAgent;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import net.tsz.afinal.core.FileNameGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局应用程序类：用于保存和调用全局应用配置
 */
public class AppContext extends Application {

	public static final int PAGE_ONE = 1;
	public static final int PAGE_TWO = 2;
	public static final int PAGE_THREE = 3;
	/** 每页数据数量 */
	public static final int PAGE_SIZE = 20;
	/** 未知 */
	public static final int SEX_UNKNOWN = 0;
	/** 男 */
	public static final int SEX_MALE = 1;
	/** 女 */
	public static final int SEX_FEMALE = 2;
	/** 其他 */
	public static final int SEX_OTHER = 3;

	/** 过期时间 1小时 */
	private static final int CACHE_EXPIRE_MS = 1000 * 60 * 60;

	/** 保存路径 */
	private String savePath;

	/**
	 * True only after restoreUser finds a stored user with uid above zero, or after saveUser runs
	 * with isLogin true. logout and clearUser set it back to false.
	 */
	public boolean isLoggedIn() {
		return loggedIn;
	}

	/** 是否登录 */
	private boolean loggedIn = false;

	/**
	 * Returns 0 when no user is signed in, because logout and clearUser both reset the id to 0.
	 */
	public int getUserId() {
		return userId;
	}

	/** 登录用户的id */
	private int userId = 0;

	public String getUserName() {
		return userName;
	}

	/** 用户昵称 */
	private String userName;

	public String getUserFace() {
		return userFace;
	}

	/** 头像 */
	private String userFace;

	public String getUserAccount() {
		return userAccount;
	}

	/**
	 * After logout or clearUser the account is the empty string, so this check runs on "".
	 */
	public boolean isEmailAccount() {
		return StringUtils.isEmail(userAccount);
	}

	/** 帐号 */
	private String userAccount;

	public String getUserPwd() {
		return userPwd;
	}

	/**
	 * Runs the in-memory password string through the afinal FileNameGenerator; getUserPwdFileName
	 * returns the same value.
	 */
	public String getUserPwdHash() {
		return FileNameGenerator.generator(userPwd);
	}

	public String getUserPwdFileName() { return getUserPwdHash(); }

	/** 登录密码 */
	private String userPwd;

	/** 登录标识 */
	private String extraInfo;

	/**
	 * Set from User.isNickTag() by restoreUserSettings and reset to false by clearUser; it is not
	 * persisted.
	 */
	private boolean fromLaunchFlag;

	public int getUserSex() {
		return userSex;
	}

	/**
	 * Only 1 (SEX_MALE) and 2 (SEX_FEMALE) get their own labels. SEX_UNKNOWN, SEX_OTHER and any
	 * other value all fall through to "无".
	 */
	public String getUserSexName() {
		String sexName;
		switch (userSex) {
		case 1:
			sexName = "男";
			break;
		case 2:
			sexName = "女";
			break;
		default:
			sexName = "无";
			break;
		}
		return sexName;
	}

	/** 性别 0:无 1:男 2:女 */
	private int userSex;

	/**
	 * A string id held only in memory, separate from the integer stored under user.uid.
	 * restoreUserSettings fills it from the user's invite code.
	 */
	private String uid = "";

	/** 手机号 */
	private String mobile = "";

	public String getUid() {
		return uid;
	}

	/**
	 * new String(uid) throws NullPointerException when uid is null, so callers must pass a
	 * non-null value.
	 */
	public void setUid(String uid) {
		this.uid = new String(uid);
	}

	public String getMobile() {
		return mobile;
	}

	/**
	 * Also writes the value to the user.mobile property so that loadUserFromPrefs sees it later. A
	 * null argument throws before anything is stored.
	 */
	public void setMobile(String mobile) {
		this.mobile = new String(mobile);
		setProperty("user.mobile", this.mobile);
	}

	public boolean hasMobile() {
		return !StringUtils.isBlank(mobile);
	}

	public boolean hasUserAccount() { return !StringUtils.isBlank(userAccount); }

	/** 是否记住登录 **/
	private boolean autoLoginRemembered = true;

	/** 是否自动登录 */
	private boolean autoLogin = true;

	/**
	 * Every loadUserFromPrefs call overwrites this flag from user.autologin (true when the key is
	 * absent). logout sets it to false, and saveUser sets it to true when logging in.
	 */
	public boolean isAutoLogin() {
		return autoLogin;
	}

	/**
	 * Messages sent here are handled on the Looper of the thread that constructed this
	 * Application; see handleMessage for the codes it accepts.
	 */
	public Handler getMessageHandler() {
		return messageHandler;
	}

	/** 内存缓存 */
	private Hashtable<String, Object> memoryCache = new Hashtable<String, Object>();

	/**
	 * 只在内存缓存---key
	 */
	private String pendingKey = "";

	/**
	 * Like pendingKey, this lives only in memory. logout resets pendingKey but leaves this value
	 * and the cover and avatar values unchanged.
	 */
	private String pendingUpload = "";

	private String pendingCover = "";

	private String pendingAvatar = "";

	public String getPendingKey() {
		return pendingKey;
	}

	public void setPendingKey(String pendingKey) {
		this.pendingKey = pendingKey;
	}

	public String getPendingUpload() {
		return pendingUpload;
	}

	public void setPendingUpload(String pendingUpload) {
		this.pendingUpload = pendingUpload;
	}

	public String getPendingCover() {
		return pendingCover;
	}

	public void setPendingCover(String pendingCover) {
		this.pendingCover = pendingCover;
	}

	public String getPendingAvatar() {
		return pendingAvatar;
	}

	public void setPendingAvatar(String pendingAvatar) {
		this.pendingAvatar = pendingAvatar;
	}

	/**
	 * Fresco is set up with downsampling before initApp runs, so its image pipeline is configured
	 * before any later startup step.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Fresco.initialize(this,
				ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true)
						.build());
		initApp();
	}

	/**
	 * MultiDex.install runs right after the base context is attached, which is before onCreate, so
	 * classes in secondary dex files can load during startup.
	 */
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		MultiDex.install(this);
	}

	/**
	 * Stores loggedIn under USER/LOGIN with a synchronous commit. On the next launch isLoginSaved
	 * reads this flag to decide whether restoreUser runs.
	 */
	public void saveLoginState() {
		SharedPreferences sp = getSharedPreferences("USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean("LOGIN", loggedIn);
		editor.commit();

	}

	/**
	 * Returns false when the flag was never written, so a fresh install never tries to restore a
	 * user.
	 */
	public boolean isLoginSaved() {
		SharedPreferences sp = getSharedPreferences("USER",
				Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getBoolean("LOGIN", false);
		} else {
			return false;
		}
	}

	/**
	 * 初始化应用程序
	 */
	private void initApp() {
		// When no save path is stored yet, the default is written back to the store so that later
		// reads and getSavePath agree.
		this.savePath = getProperty("save_image_path");
		if (StringUtils.isBlank(savePath)) {
			setProperty("save_image_path", AppConstants.DEFAULT_SAVE_PATH);
			this.savePath = AppConstants.DEFAULT_SAVE_PATH;
		}

		// getApiClient and getDbManager return this instance, and they return null until onCreate
		// has reached this line.
		apiClient = new DbManager(this);
		initFilters();
		NotificationHelper.init(this);
		deviceId = AppUtils.getDeviceId(this);
		PushHelper.setup(this);

		// After logout the stored flag is false, so the next launch skips the restore even if the
		// keep-login settings left user keys in the store.
		if (isLoginSaved()) {

			restoreUser();
		}
		// 检测版本更新删除app释放的资源
		checkVersionUpgrade();

		try {
			ApplicationInfo appInfo;
			appInfo = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);

			// The fallback "examplechannel" is used when the meta-data entry is missing. If
			// metaData itself is null, the exception is caught and umengChannel stays null.
			String key = appInfo.metaData.getString("UMENG_CHANNEL",
					"examplechannel");

			umengChannel = key;
		} catch (Exception e) {
			e.printStackTrace();
		}
		TestinAgent.init(this);

		TestinAgent.setLocalDebug(true);
	}

	/**
	 * 版本号增加时记录新版本号并删除旧文件
	 */
	public void checkVersionUpgrade() {
		// Compares the installed versionCode with the stored V_CODE. For example, stored 12 and
		// installed 13 stores 13 and then wipes UPGRADE_CLEAN_DIR. On a first install the stored
		// value is 0, so any positive version triggers the wipe. Equal or lower versions do
		// nothing. The new code is committed before the deletion, so a failed wipe is not retried
		// on the next launch.
		int vCode = getPackageInfo().versionCode;

		SharedPreferences sp = getSharedPreferences("VERSION",
				Context.MODE_PRIVATE);

		if (sp != null) {
			int versionCode = sp.getInt("V_CODE", 0);
			if (vCode > versionCode) {

				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("V_CODE", vCode);
				editor.commit();

				// 版本发生改变, 将原来的旧文件删除
				String sdCard = AppConstants.UPGRADE_CLEAN_DIR;
				File cleanFiles = new File(sdCard);
				try {
					deleteRecursive(cleanFiles);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Works depth first: each child is removed before its parent directory. A directory that lists
	 * as null or empty is deleted at once. A path that is neither a file nor a directory, such as
	 * one that does not exist, is left alone. The results of delete are ignored.
	 */
	public void deleteRecursive(File fileOrDirectory) throws IOException {
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {

			File[] files = fileOrDirectory.listFiles();

			if (files == null || files.length == 0) {
				fileOrDirectory.delete();
				return;
			}

			for (File child : files) {
				deleteRecursive(child);
			}

			fileOrDirectory.delete();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	/**
	 * Filled once by initApp from AppUtils.getDeviceId and read through getAppDeviceId.
	 */
	private String deviceId;
	private String umengChannel;

	public String getAppDeviceId() {
		return deviceId;
	}

	public String getUmengChannel() {
		return umengChannel;
	}

	/**
	 * Uses reflection because VMRuntime is not part of the public SDK. getRuntime is static, so it
	 * is invoked with a null receiver. Each listed reflection failure, such as a runtime without
	 * the class or method, is printed and ignored. No value is returned.
	 */
	public void setMinHeapSize(long __size) {
		try {
			Class cls = Class.forName("dalvik.system.VMRuntime");
			Method getRt = cls.getMethod("getRuntime");
			Object obj = getRt.invoke(null);
			if (obj == null) {
				System.err.println("obj is null");
				return;
			}
			System.out.println(obj.getClass().getName());
			Method setMinSize = obj.getClass().getMethod( // 必须使用getClass()
					"setMinimumHeapSize", long.class);
			setMinSize.invoke(obj, __size);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds four groups in a fixed order: subject, sort, area, process. They take indices 0 to 3
	 * of filter_title and filter_title_type, so both arrays need at least four entries. Each group
	 * pairs a name array with an id array of the same kind. The list is never cleared, so a second
	 * call would append four more groups.
	 */
	private void initFilters() {
		String[] filter_title = getResources().getStringArray(
				R.array.filter_title);
		int[] filter_title_type = getResources().getIntArray(
				R.array.filter_title_type);
		// --------------------------------科目的分类
		String[] items = getResources()
				.getStringArray(R.array.subject_filter_name);
		int[] ids = getResources().getIntArray(R.array.subject_filter_type);
		ClassifyGroup subject = new ClassifyGroup(filter_title[0],
				filter_title_type[0], items, ids);
		filterList.add(subject);

		// ------------------------------- 综合排序
		items = getResources().getStringArray(R.array.sort_filter_name);
		ids = getResources().getIntArray(R.array.sort_filter_type);
		ClassifyGroup sort = new ClassifyGroup(filter_title[1],
				filter_title_type[1], items, ids);
		filterList.add(sort);

		// ------------------------------ 地区分类
		items = getResources().getStringArray(R.array.area_filter_name);
		ids = getResources().getIntArray(R.array.area_filter_type);
		ClassifyGroup area = new ClassifyGroup(filter_title[2],
				filter_title_type[2], items, ids);
		filterList.add(area);

		// ---------------------------------流程
		items = getResources().getStringArray(R.array.process_filter_name);
		ids = getResources().getIntArray(R.array.process_filter_type);
		ClassifyGroup process = new ClassifyGroup(filter_title[3],
				filter_title_type[3], items, ids);
		filterList.add(process);

	}

	/**
	 * Returns the live list itself, so changes made by one caller are seen by every other caller.
	 */
	public List<ClassifyGroup> getFilterList() {
		return filterList;
	}

	private List<ClassifyGroup> filterList = new ArrayList<ClassifyGroup>();

	/**
	 * An in-memory flag only; it returns to false when the process restarts.
	 */
	private boolean forceRefresh = false;

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Only the first configuration takes effect. Later calls are ignored while the singleton
	 * loader is initialised.
	 */
	public void initImageLoader(ImageLoaderConfiguration config) {
		if (!imageLoader.isInited()) {
			imageLoader.init(config);
		}
	}

	/** 铃声模式是否为正常模式 */
	public boolean isAudioNormal() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both return false.
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	/**
	 * Sound needs both a normal ringer mode and the perf_voice setting. perf_voice counts as
	 * enabled when it has never been set.
	 */
	public boolean isSoundEnabled() {
		return isAudioNormal() && isVoiceEnabled();
	}

	/**
	 * A network that is still connecting counts as connected here.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/** 网络类型 0:无网络 1:WIFI 2:WAP 3:NET */
	public int getNetworkType() {
		// Example traces: a mobile network with APN "CMNET" lowercases to "cmnet" and gives 3; any
		// other non-blank APN gives 2. A mobile network with a blank APN, or any type other than
		// mobile or Wi-Fi, falls through to isConnected and gives 2 or 0. Wi-Fi gives 1 without
		// checking isConnected. No active network gives 0.
		int netType = 0;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null) {
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String apn = networkInfo.getExtraInfo();
				if (!StringUtils.isBlank(apn)) {
					return apn.toLowerCase().equals("cmnet") ? 3 : 2;
				}
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			netType = networkInfo.isConnected() ? 2 : 0;
		}
		return netType;
	}

	/** 无网络时提示错误并返回true */
	public boolean checkNoNetwork() {
		// The result is inverted compared with checkNetwork: true means there is no network and
		// the error has already been shown. checkNetworkAndWarn is the same call.
		if (!isNetworkConnected()) {
			showNetworkError();
			return true;
		}
		return false;
	}

	public boolean checkNetworkAndWarn() { return checkNoNetwork(); }

	/**
	 * Routes a plain ConnectException through ApiException.network, so the offline case is
	 * reported in the same way as other network failures.
	 */
	private void showNetworkError() {
		ApiException.network(new ConnectException()).handle(this);
	}

	/**
	 * Returns false only for type 0. Type 1 shows the Wi-Fi tip, and types 2 and 3 share the 2G
	 * tip. checkNetworkForPlay uses this same logic.
	 */
	public boolean checkNetwork() {
		switch (getNetworkType()) {
		case 0:
			showNetworkError();
			return false;
		case 1:
			AppUtils.showTip(this, R.string.using_wifi);
			break;
		default:
			AppUtils.showTip(this, R.string.using_2G);
			break;
		}
		return true;
	}

	public boolean checkNetworkForPlay() { return checkNetwork(); }

	/**
	 * Same three-way split as checkNetwork but with the download tips. checkNetworkForDownload
	 * delegates here.
	 */
	public boolean checkDownloadNetwork() {
		switch (getNetworkType()) {
		case 0:
			showNetworkError();
			return false;
		case 1:
			AppUtils.showTip(this, R.string.using_wifi_download);
			break;
		default:
			AppUtils.showTip(this, R.string.using_2G_download);
			break;
		}
		return true;
	}

	public boolean checkNetworkForDownload() { return checkDownloadNetwork(); }

	public static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}

	/**
	 * Never returns null. If the package lookup fails, an empty PackageInfo is returned with
	 * versionCode 0 and versionName null. With versionCode 0, checkVersionUpgrade never finds a
	 * newer version.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null) {
			info = new PackageInfo();
		}
		return info;
	}

	/**
	 * A random UUID is created on the first call and stored under APP_UNIQUEID. Later calls return
	 * that stored value until the property store loses the key.
	 */
	public String getAppId() {
		String uniqueID = getProperty("APP_UNIQUEID");
		if (StringUtils.isBlank(uniqueID)) {
			uniqueID = UUID.randomUUID().toString();
			setProperty("APP_UNIQUEID", uniqueID);
		}
		return uniqueID;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	/** 积分任务 */
	private UserPoints scoreTask = new UserPoints();

	/** 消息为1代表登陆出错 */
	private Handler messageHandler = new Handler() {

		// Only what == 1 is handled, and then obj must be an ApiResponse or the cast throws. The
		// message text is added after the login-error string, and the user is then sent to the
		// login screen. Other codes are ignored.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				ApiResponse msg1 = (ApiResponse) msg.obj;
				AppUtils.showToast(AppContext.this,
						AppContext.this.getString(R.string.msg_login_error)
								+ " " + msg1.getMessage());
				AppUtils.redirectToLogin(AppContext.this);
			}
		}
	};

	protected DbManager apiClient;
	/**
	 * The loader is the library singleton, so every AppContext reference and createImageOptions
	 * share one configuration.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * The stored user is loaded before autoLogin is set to false, because loadUserFromPrefs
	 * overwrites autoLogin. saveUser then rewrites the record with isLogin false and autologin
	 * false, and it also updates autoLoginRemembered. clearUser(false) removes the stored keys
	 * only if that flag ended up false. scoreTask.reset affects memory only; the SCORE_TASK file
	 * keeps the last saved JSON.
	 */
	public void logout() {
		User user = loadUserFromPrefs();
		autoLogin = false;
		saveUser(user, false);
		ApiHelper.clearCookie();
		clearUser(false);
		clearCookies();
		loggedIn = false;
		saveLoginState();

		this.userId = 0;
		this.userName = "";
		this.userFace = "";
		this.userAccount = "";
		this.userPwd = "";
		this.userSex = 0;
		this.uid = "";
		this.mobile = "";
		setSlots(0, 0, "", "");
		setPendingKey("");
		scoreTask.reset();
	}

	/**
	 * Restores only when the stored uid is above zero. userPwd takes the value decrypted from
	 * user.pwd, which loadUserFromPrefs places in the nickname. The score task is reloaded only
	 * when SCORE_TASK was saved for this same userId. Malformed JSON is printed and the defaults
	 * are kept. The login flag is then committed again as true.
	 */
	public void restoreUser() {
		User loginUser = loadUserFromPrefs();
		System.out.println("-------------------loginUser is null ?"
				+ (loginUser == null ? null : "不是null"));
		System.out.println("-------------------loginUser.getUid() = "
				+ loginUser.getUid());
		System.out.println("-------------------loginUser.isRememberMe() = "
				+ loginUser.isKeepLogin());

		if (loginUser != null && loginUser.getUid() > 0) {
			this.userId = loginUser.getUserId();
			this.userName = loginUser.getUsername();
			this.userFace = loginUser.getHead();
			this.userAccount = loginUser.getAccount();
			this.userPwd = loginUser.getNickname();
			this.userSex = loginUser.getSex();
			loggedIn = true;
			this.mobile = loginUser.getMobile();
			// the score task that saveScore stored for this user
			SharedPreferences sp = getSharedPreferences("SCORE_TASK", Context.MODE_PRIVATE);
			if (sp.getInt("userid", 0) == userId) {
				try {
					scoreTask.loadFromJson(new JSONObject(sp.getString("score", "{}")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			saveLoginState();
		}
	}

	public DbManager getApiClient() {
		return apiClient;
	}

	public DbManager getDbManager() { return getApiClient(); }

	/**
	 * Passes the request straight to ApiHelper.requestText with this context, and any ApiException
	 * reaches the caller unchanged.
	 */
	public String request(RequestSpec request) throws ApiException {
		return ApiHelper.requestText(this, request);
	}

	/**
	 * Numeric keys that are missing or cannot be parsed become 0. The head image is set only when
	 * user.face is non-empty, so otherwise the User's own default stays. isRememberMe and
	 * autologin count as "true" when absent. This method also changes the autoLogin field as a
	 * side effect: with no user.autologin key stored, autoLogin becomes true.
	 */
	public User loadUserFromPrefs() {
		User user = new User();
		user.setUid(StringUtils.parseIntOrDefault(getProperty("user.uid"), 0));
		user.setUserId(StringUtils.parseIntOrDefault(getProperty("user.userid"),
				0));
		user.setUsername(getProperty("user.name"));
		String un = getProperty("user.name");
		System.out.println("-------------------------username:" + un);
		String face = getProperty("user.face");

		user.setSex(StringUtils.parseIntOrDefault(getProperty("user.sex"), 0));
		face = getProperty("user.face");
		if (face != null && !face.isEmpty()) {
			user.setHead(face);
		}
		user.setAccount(getProperty("user.account"));
		user.setNickname(AesUtils.decrypt("PLACEHOLDER_KEY", getProperty("user.pwd")));
		user.setAmount(StringUtils.parseIntOrDefault(getProperty("user.amount"),
				0));
		String isRe = getProperty("user.isRememberMe");
		if (isRe == null) {
			isRe = "true";
		}
		user.setKeepLogin(StringUtils.parseBoolean(isRe));
		String isAutoLogin = getProperty("user.autologin");
		if (isAutoLogin == null) {
			isAutoLogin = "true";
		}

		autoLogin = StringUtils.parseBoolean(isAutoLogin);

		user.setMobile(getProperty("user.mobile"));
		return user;
	}

	public void saveUser(User loginUser) {
		saveUser(loginUser, true);
	}

	/**
	 * Null name, head, account and nickname become "" in memory before anything is written, so the
	 * store never receives null for those keys. A login call forces autoLogin to true, while
	 * isLogin false keeps its current value. The score task is saved last, under the userId just
	 * assigned.
	 */
	public void saveUser(final User user, final boolean isLogin) {
		System.out.println("-----------------------user:" + user.getUsername());
		this.userId = user.getUserId();
		this.userName = user.getUsername();
		if (this.userName == null) {
			this.userName = "";
		}
		this.userFace = user.getHead();
		if (this.userFace == null) {
			this.userFace = "";
		}
		this.userAccount = user.getAccount();
		if (this.userAccount == null) {
			this.userAccount = "";
		}
		this.userPwd = user.getNickname();
		if (this.userPwd == null) {
			this.userPwd = "";
		}
		this.userSex = user.getSex();
		this.loggedIn = isLogin;
		if (loggedIn) {
			autoLogin = true;
		}
		saveLoginState();

		// Inside this anonymous Properties subclass, setProperty refers to Properties.setProperty
		// and fills the batch itself; AppContext.setProperty is not called. The whole batch is
		// handed to saveProperties in one call. The block also records isKeepLogin into
		// autoLoginRemembered, which clearUser checks later.
		saveProperties(new Properties() {{
            setProperty("user.userid", String.valueOf(user.getUserId()));
            setProperty("user.uid", String.valueOf(user.getUid()));
            setProperty("user.name", userName);
            System.out.println("----------------写入文件时的username："
                    + userName);
            setProperty("user.sex", String.valueOf(user.getSex()));
            setProperty("user.face", userFace);
            setProperty("user.account", userAccount);
            setProperty("user.pwd", AesUtils.encrypt("PLACEHOLDER_KEY", userPwd));
            setProperty("user.isRememberMe",
                    String.valueOf(user.isKeepLogin()));
            setProperty("user.amount", String.valueOf(user.getAmount()));
            setProperty("user.autologin", String.valueOf(autoLogin));
            autoLoginRemembered = user.isKeepLogin();
        }});
		saveScore();
	}

	/**
	 * Works on the stored copy: it loads it, changes one field, and saves with the current
	 * loggedIn value, so a signed-out session stays signed out. setUserFace and setUserSex follow
	 * the same pattern.
	 */
	public void setUserName(String name) {
		User user = loadUserFromPrefs();
		user.setNickname(name);
		saveUser(user, loggedIn);
	}

	public void setUserFace(String face) {
		User user = loadUserFromPrefs();
		user.setUsername(face);
		saveUser(user, loggedIn);
	}

	public void setUserSex(int sex) {
		User user = loadUserFromPrefs();
		user.setSex(sex);
		saveUser(user, loggedIn);
	}

	/**
	 * Memory is always reset. The stored user keys, including user.mobile, are removed only when
	 * loginStep is true or when the last saveUser recorded keep-login as false.
	 * autoLoginRemembered starts as true, so before any saveUser in this process, clearUser(false)
	 * keeps the keys.
	 */
	public void clearUser(boolean loginStep) {
		this.userId = 0;
		this.userName = "";
		this.userFace = "";
		this.userAccount = "";
		this.userPwd = "";
		this.userSex = 0;
		loggedIn = false;

		uid = "";
		mobile = "";
		fromLaunchFlag = false;

		if (loginStep || !autoLoginRemembered) {
			System.out.println("------------------------------有清除操作");
			removeProperties(new String[]{"user.userid", "user.uid", "user.name", "user.sex",
					"user.face", "user.account", "user.pwd", "user.isRememberMe",
					"user.amount", "user.autologin", "user.mobile"});
		}

	}

	/**
	 * setUid and setMobile copy their arguments, so the invite code and mobile must be non-null.
	 * The mobile is persisted here because saveUser does not write user.mobile. The score info is
	 * copied in before saveUser, so the saveScore step at the end of saveUser persists it. The
	 * final saveUser marks the user as logged in.
	 */
	public void restoreUserSettings(User user) {
		// 恢复设置
		setUid(user.getInviteCode());
		setMobile(user.getMobile());
		setSlots(user.getCityId(0), user.getCityId(1), user.getCityName(0),
				user.getCityName(1));
		setPendingKey(user.getLabelName());
		addScoreTask(user.getScoreInfo());
		setExtraInfo(user.getLoginIdent());
		setFromLaunch(user.isNickTag());
		saveUser(user);
	}

	/**
	 * An IOException from BitmapUtils2 is printed and dropped, so the caller cannot tell whether
	 * the save failed.
	 */
	public void saveImage(String name, Bitmap bitmap) {
		try {
			BitmapUtils2.saveBitmap(this, name, bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap loadImage(String name) {
		return BitmapUtils2.decodeFile(name);
	}

	/**
	 * Missing or blank settings count as enabled for loadimage, voice and checkup.
	 */
	public boolean isLoadImageEnabled() {
		String perf_loadimage = getProperty("perf_loadimage");
		return StringUtils.isBlank(perf_loadimage) ? true
				: StringUtils.parseBoolean(perf_loadimage);
	}

	public void setLoadImageEnabled(boolean flag) {
		setProperty("perf_loadimage", String.valueOf(flag));
	}

	public boolean isVoiceEnabled() {
		String perf_voice = getProperty("perf_voice");
		return StringUtils.isBlank(perf_voice) ? true : StringUtils
				.parseBoolean(perf_voice);
	}

	public void setVoiceEnabled(boolean flag) {
		setProperty("perf_voice", String.valueOf(flag));
	}

	public boolean isCheckupEnabled() {
		String perf_checkup = getProperty("perf_checkup");
		return StringUtils.isBlank(perf_checkup) ? true : StringUtils
				.parseBoolean(perf_checkup);
	}

	public void setCheckupEnabled(boolean flag) {
		setProperty("perf_checkup", String.valueOf(flag));
	}

	/**
	 * Unlike the flags above, scroll and httpslogin count as disabled when they have never been
	 * stored.
	 */
	public boolean isScrollEnabled() {
		String perf_scroll = getProperty("perf_scroll");
		return StringUtils.isBlank(perf_scroll) ? false : StringUtils
				.parseBoolean(perf_scroll);
	}

	public void setScrollEnabled(boolean flag) {
		setProperty("perf_scroll", String.valueOf(flag));
	}

	public boolean isHttpsLogin() {
		String perf_httpslogin = getProperty("perf_httpslogin");
		return StringUtils.isBlank(perf_httpslogin) ? false : StringUtils
				.parseBoolean(perf_httpslogin);
	}

	public void setHttpsLogin(boolean flag) {
		setProperty("perf_httpslogin", String.valueOf(flag));
	}

	/**
	 * Removes only the "cookie" property. logout also calls ApiHelper.clearCookie separately.
	 */
	public void clearCookies() {
		removeProperties(new String[]{"cookie"});
	}

	/**
	 * Deserialises the whole file just to test for presence, so a file that fails to load counts
	 * as absent.
	 */
	private boolean hasCachedObject(String cachefile) {
		return loadObject(cachefile) != null;
	}

	private boolean hasCachedFile(String cachefile) {
		return getFileStreamPath(cachefile).exists();
	}

	/**
	 * True when the file is missing or was last modified more than one hour ago. For example, a
	 * file modified 61 minutes ago has an age of 3,660,000 ms, which is more than 3,600,000, so it
	 * is expired. The name is used as given, without the cache_ prefix that writeCacheFile adds.
	 */
	public boolean isCacheExpired(String cachefile) {
		File data = getFileStreamPath(cachefile);
		return (data.exists() && System.currentTimeMillis() - data.lastModified() > CACHE_EXPIRE_MS)
				|| !data.exists();
	}

	/**
	 * Passing the current time as the cutoff removes files modified before this call from the
	 * files, cache and SD cache directories. That includes cache_ files and objects written by
	 * saveObject. Property keys starting with "temp" are also removed, one at a time.
	 */
	public void clearWebCache() {
		deleteDatabase("webview.db");
		deleteDatabase("webview.db-shm");
		deleteDatabase("webview.db-wal");
		deleteDatabase("webviewCache.db");
		deleteDatabase("webviewCache.db-shm");
		deleteDatabase("webviewCache.db-wal");

		deleteOldFiles(getFilesDir(), System.currentTimeMillis());
		deleteOldFiles(getCacheDir(), System.currentTimeMillis());
		if (isSdkAtLeast(Build.VERSION_CODES.FROYO)) {
			deleteOldFiles(PathUtils.getSdCacheDir(this), System.currentTimeMillis());
		}

		Set<Object> param = getProperties().keySet();
		for (Object key : param) {
			String k = key.toString();
			if (k.startsWith("temp")) {
				removeProperties(new String[]{k});
			}
		}
	}

	/**
	 * Returns how many deletions succeeded. A null root, a non-directory root or an unlistable
	 * directory gives 0. Subdirectories are emptied first, and then the directory entry itself is
	 * checked against the cutoff. If an exception occurs, it is printed and the count so far is
	 * returned.
	 */
	private int deleteOldFiles(File root, long expireTime) {
		int deletedFiles = 0;
		if (root == null || !root.isDirectory()) {
			return deletedFiles;
		}
		try {
			File[] files = root.listFiles();
			if (files == null) {
				return deletedFiles;
			}
			for (File child : files) {
				if (child.isDirectory()) {
					deletedFiles += deleteOldFiles(child, expireTime);
				}
				if (child.lastModified() < expireTime) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedFiles;
	}

	/**
	 * Hashtable is synchronised and throws NullPointerException for a null key or value. Entries
	 * are kept until the process ends.
	 */
	public void putMemoryCache(String key, Object value) {
		memoryCache.put(key, value);
	}

	public Object getMemoryCache(String key) {
		return memoryCache.get(key);
	}

	/**
	 * The data is stored as cache_<filename>.data in private app storage, and each call replaces
	 * the previous content. The bytes use the platform default charset, which readCacheFile also
	 * uses. If the file cannot be opened, the failed close is swallowed and the open exception
	 * propagates.
	 */
	public void writeCacheFile(String filename, String outString)
			throws IOException {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput("cache_" + filename + ".data", MODE_PRIVATE);
			fos.write(outString.getBytes());
			fos.flush();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * The buffer is sized from available() and filled by a single read. A missing file raises
	 * FileNotFoundException to the caller.
	 */
	public String readCacheFile(String filename) throws IOException {
		FileInputStream fin = null;
		try {
			fin = openFileInput("cache_" + filename + ".data");
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			return new String(buffer);
		} finally {
			try {
				fin.close();
			} catch (Exception e) {
				;
			}
		}

	}

	/**
	 * Returns true only when the write and flush both succeed. Any failure is printed and gives
	 * false. An existing file of the same name is replaced.
	 */
	public boolean saveObject(Serializable ser, String file) {
		boolean flag = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = openFileOutput(file, MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				oos.close();
			} catch (Exception e) {
				;
			}
			try {
				fos.close();
			} catch (Exception e) {
				;
			}
		}
		return flag;
	}

	/**
	 * Returns null when the file is missing or cannot be read back. Except for the class-change
	 * case, a failed file is kept, so later calls fail again in the same way.
	 */
	public Serializable loadObject(String file) {
		if (!hasCachedFile(file)) {
			return null;
		}
		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = openFileInput(file);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 类结构变化导致反序列化失败时删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
				;
			}
			try {
				fis.close();
			} catch (Exception e) {
				;
			}
		}
		return ser;
	}

	/**
	 * Loads the full property set to test one key, so this costs as much as getProperties.
	 */
	public boolean hasCachedProperty(String key) {
		Properties props = getProperties();
		return props.containsKey(key);
	}

	/**
	 * Every setting and user key in this class passes through these five methods to the prefs
	 * object returned by AppConstants.getPrefs.
	 */
	public void saveProperties(Properties ps) {
		AppConstants.getPrefs(this).save(ps);
	}

	public Properties getProperties() {
		return AppConstants.getPrefs(this).getAll();
	}

	public void setProperty(String key, String value) {
		AppConstants.getPrefs(this).put(key, value);
	}

	public String getProperty(String key) {
		return AppConstants.getPrefs(this).get(key);
	}

	public void removeProperties(String... key) {
		AppConstants.getPrefs(this).remove(key);
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String path) {
		this.savePath = path;
	}

	public void showLoginError(ApiResponse apiResponse) {

		AppUtils.showToast(this, apiResponse.getMessage());
	}

	/**
	 * 创建图片加载器
	 */
	public static DisplayImageOptions createImageOptions(Context context, String address) {
		// Only the first call configures the shared loader, and it uses that call's address as the
		// disk cache root. Later calls reuse that configuration whatever address they pass.
		// createDefaultImageOptions passes IMAGE_CACHE_ROOT + "images".
		AppContext appContext = AppUtils.getAppContext(context);
		ImageLoader imageLoader = appContext.getImageLoader();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
					appContext);
			// Decoded images kept in memory are capped at 768×1280. Both executors use three
			// threads at priority 4 with FIFO queues. A memory cache size of 0 lets the library
			// choose its default size. Disk cache names are MD5 hashes of the image URIs.
			config.memoryCacheExtraOptions(768, 1280)
					.taskExecutor(
							DefaultConfigurationFactory.createExecutor(3, 4,
									QueueProcessingType.FIFO))
					.taskExecutorForCachedImages(
							DefaultConfigurationFactory.createExecutor(3, 4,
									QueueProcessingType.FIFO))
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.memoryCache(DefaultConfigurationFactory.createMemoryCache(appContext, 0))
					.diskCache(
							new UnlimitedDiskCache(
									new File(address)))
					.diskCacheFileNameGenerator(new Md5FileNameGenerator());

			appContext.initImageLoader(config.build());
		}
		// Each call returns new options: the same placeholder for loading and for failure, caching
		// in memory and on disk, power-of-two downsampling, ARGB_8888 bitmaps and a 300 ms
		// fade-in.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_net_small)
				.showImageOnFail(R.drawable.no_net_small).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
	}

	public static DisplayImageOptions createDefaultImageOptions(
			Context context) {
		return createImageOptions(context, AppConstants.IMAGE_CACHE_ROOT
				+ "images");
	}

	/** 设置下载状态提示的设置 */
	public void setDownTipEnabled(boolean flag) {
		setProperty("save_down_tip", String.valueOf(flag));
	}

	/**
	 * A missing or empty value counts as true for this flag and for danma show, book update, net
	 * tip, plaza comment and value page. clip_danma_color is the one flag here that defaults to
	 * false.
	 */
	public boolean isDownTipEnabled() {
		String value = getProperty("save_down_tip");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 设置弹幕显示的设置 */
	public void setDanmaShowEnabled(boolean flag) {
		setProperty("save_danma_show", String.valueOf(flag));
	}

	public boolean isDanmaShowEnabled() {
		String value = getProperty("save_danma_show");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 设置弹幕背景是否裁剪 */
	public void setDanmaColorClip(boolean flag) {
		setProperty("clip_danma_color", String.valueOf(flag));
	}

	public boolean isDanmaColorClip() {
		String value = getProperty("clip_danma_color");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : false;
	}

	/** 设置书架更新提醒设置 */
	public void setBookUpdateEnabled(boolean flag) {
		setProperty("save_book_update", String.valueOf(flag));
	}

	public boolean isBookUpdateEnabled() {
		String value = getProperty("save_book_update");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 非WIFI提醒设置 */
	public void setNetTipEnabled(boolean flag) {
		setProperty("save_net_tip", String.valueOf(flag));
	}

	public boolean isNetTipEnabled() {
		String value = getProperty("save_net_tip");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 广场评论页显示设置 */
	public void setPlazaCommentEnabled(boolean flag) {
		setProperty("save_plaza_comment", String.valueOf(flag));
	}

	public boolean isPlazaCommentEnabled() {
		String value = getProperty("save_plaza_comment");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 广场我的价值页显示设置 */
	public void setValuePageEnabled(boolean flag) {
		setProperty("save_value_page", String.valueOf(flag));
	}

	public boolean isValuePageEnabled() {
		String value = getProperty("save_value_page");
		return (value != null && !value.isEmpty()) ? StringUtils
				.parseBoolean(value) : true;
	}

	/** 自动翻页时长设置 */
	public void setAutoPageCount(int count) {
		setProperty("save_auto_page", String.valueOf(count));
	}

	/**
	 * Returns 5 when the value is unset or parses to 0. For example, "8" gives 8 and "0" gives 5.
	 */
	public int getAutoPageCount() {
		String value = getProperty("save_auto_page");
		if (value == null || value.isEmpty()) {
			return 5;
		}
		int c = (StringUtils.toInt(value));
		if (c == 0) {
			c = 5;
		}
		return c;
	}

	/** wifi阅读质量设置 */
	public void setWifiQuality(int type) {
		setProperty("save_wifi_quality", String.valueOf(type));
	}

	/**
	 * An unset value gives quality type 2; getMobileQuality uses the same default.
	 */
	public int getWifiQuality() {
		String value = getProperty("save_wifi_quality");
		return value != null && !value.isEmpty() ? (StringUtils
				.toInt(value)) : 2;
	}

	/** 注册倒计时 */
	public void saveRegistCooldown(CooldownTime cd) {
		// The register, bind and forget cooldowns each have their own SharedPreferences file but
		// use the same two keys. Each load method returns zeros for a file that was never saved.
		SharedPreferences sp = getSharedPreferences("regist_cd",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("save_cd_curtime", cd.curTime);
		editor.putLong("save_cd_time", cd.time);
		editor.commit();
	}

	public CooldownTime loadRegistCooldown() {
		SharedPreferences sp = getSharedPreferences("regist_cd",
				Context.MODE_PRIVATE);
		CooldownTime temp = new CooldownTime();
		if (sp != null) {
			temp.curTime = sp.getLong("save_cd_curtime", 0);
			temp.time = sp.getLong("save_cd_time", 0);
		}
		return temp;
	}

	/** 绑定手机 */
	public void saveBindCooldown(CooldownTime cd) {
		SharedPreferences sp = getSharedPreferences("bind_cd",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("save_cd_curtime", cd.curTime);
		editor.putLong("save_cd_time", cd.time);
		editor.commit();
	}

	public CooldownTime loadBindCooldown() {
		SharedPreferences sp = getSharedPreferences("bind_cd",
				Context.MODE_PRIVATE);
		CooldownTime temp = new CooldownTime();
		if (sp != null) {
			temp.curTime = sp.getLong("save_cd_curtime", 0);
			temp.time = sp.getLong("save_cd_time", 0);
		}
		return temp;
	}

	/** 忘记密码 */
	public void saveForgetCooldown(CooldownTime cd) {
		SharedPreferences sp = getSharedPreferences("forget_cd",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("save_cd_curtime", cd.curTime);
		editor.putLong("save_cd_time", cd.time);
		editor.commit();
	}

	public CooldownTime loadForgetCooldown() {
		SharedPreferences sp = getSharedPreferences("forget_cd",
				Context.MODE_PRIVATE);
		CooldownTime temp = new CooldownTime();
		if (sp != null) {
			temp.curTime = sp.getLong("save_cd_curtime", 0);
			temp.time = sp.getLong("save_cd_time", 0);
		}
		return temp;
	}

	/** mobile网络阅读质量设置 */
	public void setMobileQuality(int type) {
		setProperty("save_mobile_quality", String.valueOf(type));
	}

	public int getMobileQuality() {
		String value = getProperty("save_mobile_quality");
		return value != null && !value.isEmpty() ? (StringUtils
				.toInt(value)) : 2;
	}

	/** 获取手机可用内存 */
	public String getAvailableMemory() {

		// Reports the system's current free memory as a human-readable size string.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return Formatter.formatFileSize(getBaseContext(), memoryInfo.availMem);
	}

	/** 获得手机总内存 */
	public String getTotalMemory() {

		// Reads only the first line of /proc/meminfo. For example, "MemTotal: 2048000 kB" splits
		// on whitespace so that fields[1] is "2048000", and multiplying by 1024 gives
		// 2,097,152,000 bytes. An IOException leaves the total at 0, which is then formatted as a
		// zero size.
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件

		String firstLine;

		String[] fields;

		long totalBytes = 0;

		try {

			FileReader fileReader = new FileReader(memInfoPath);

			BufferedReader reader = new BufferedReader(

			fileReader, 8192);

			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			if (firstLine != null) {

				fields = firstLine.split("\\s+");

				for (String num : fields) {

					Log.i(firstLine, num + "\t");

				}

				totalBytes = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte

				reader.close();
			}

		} catch (IOException e) {

		}

		return Formatter.formatFileSize(getBaseContext(), totalBytes);

	}

	/** 城市 */
	private int slotOneId;
	private int slotTwoId;
	private String slotOneName;
	private String slotTwoName;

	/**
	 * The two slots are kept only in memory. logout sets both ids to 0 and both names to "", and
	 * restoreUserSettings fills them from the user's first two city entries.
	 */
	public void setSlots(int slotOneId, int slotTwoId, String slotOneName,
			String slotTwoName) {
		this.slotOneId = slotOneId;
		this.slotTwoId = slotTwoId;
		this.slotOneName = slotOneName;
		this.slotTwoName = slotTwoName;
	}

	public int getSlotOneId() {
		return slotOneId;
	}

	public int getSlotTwoId() {
		return slotTwoId;
	}

	public String getSlotOneName() {
		return slotOneName;
	}

	public String getSlotTwoName() {
		return slotTwoName;
	}

	/** 增加积分任务 */
	public void addScoreTask(UserPoints p) {
		// Copies into the existing object, so anyone holding the result of getScoreTask sees the
		// change. Null is ignored. Nothing is persisted until saveScore runs.
		if (p != null) {
			scoreTask.copyFrom(p);
		}
	}

	public UserPoints getScoreTask() {
		return scoreTask;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	/** 保存任务积分 */
	public void saveScore() {
		// The JSON is saved with the current userId so that restoreUser reloads it only for that
		// user. For example, data saved with userid 42 is loaded when user 42 restores, but not
		// for user 57.
		SharedPreferences sp = getSharedPreferences("SCORE_TASK",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String taskScore = getScoreTask().toJson();
		editor.putInt("userid", getUserId());
		editor.putString("score", taskScore);
		editor.commit();
	}

	public boolean isFromLaunch() {
		return fromLaunchFlag;
	}

	public void setFromLaunch(boolean fromLaunch) {
		fromLaunchFlag = fromLaunch;
	}

	/** 横竖屏旋转计数器 */
	public void setOrientationCount(int count) {
		// Stored in its own preferences file; getOrientationCount returns 0 until a value has been
		// set.
		SharedPreferences sp = getSharedPreferences("ChangeOrientation",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("count", count);
		editor.commit();
	}

	public int getOrientationCount() {
		SharedPreferences sp = getSharedPreferences("ChangeOrientation",
				Context.MODE_PRIVATE);
		return sp.getInt("count", 0);
	}

	/** 编辑遮罩是否已保存标识 */

	public boolean isEditorMaskSaved() {
		// Returns false until markEditorMaskSaved runs, and nothing in this class sets it back to
		// false. isMaskShown and markMaskShown are aliases.
		SharedPreferences sp = getSharedPreferences("EditorMask",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isSaved", false);
	}

	public boolean isMaskShown() { return isEditorMaskSaved(); }

	public void markEditorMaskSaved() {
		SharedPreferences sp = getSharedPreferences("EditorMask",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isSaved", true);
		editor.commit();
	}

	public void markMaskShown() { markEditorMaskSaved(); }

	/** 1 shows a tip while loading. */
	public int getLoadingTipsMode() { return StringUtils.parseIntOrDefault(getProperty("loading_tips_mode"), 1); }

	/** 保存游戏数据Bundle */

	public void saveGameBundle(Bundle savedInstanceState) {

		// Copies five strings out of the given bundle, which must not be null. The value read
		// under "Token" is stored under LOGIN_Token, and loadGameBundle returns it under that same
		// key. Strings missing from the bundle are stored as null and come back from
		// loadGameBundle as "".
		SharedPreferences sp = getSharedPreferences("SaveGameViewBundle",
				Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();

		String memerIdn = savedInstanceState.getString("MemberIDN");
		String loginId = savedInstanceState.getString("LoginID");
		String gameId = savedInstanceState.getString("GameID");
		String token = savedInstanceState.getString("Token");
		String blancePoint = savedInstanceState.getString("BalancePoint");

		editor.putString("MemberIDN", memerIdn);
		editor.putString("LoginID", loginId);
		editor.putString("GameID", gameId);
		editor.putString("LOGIN_Token", token);
		editor.putString("BalancePoint", blancePoint);

		editor.commit();
	}

	public Bundle loadGameBundle() {

		SharedPreferences sp = getSharedPreferences("SaveGameViewBundle",
				Context.MODE_PRIVATE);

		Bundle bundle = new Bundle();

		String memerIdn = sp.getString("MemberIDN", "");
		String loginId = sp.getString("LoginID", "");
		String gameId = sp.getString("GameID", "");
		String token = sp.getString("LOGIN_Token", "");
		String blancePoint = sp.getString("BalancePoint", "");

		bundle.putString("MemberIDN", memerIdn);
		bundle.putString("LoginID", loginId);
		bundle.putString("GameID", gameId);
		bundle.putString("LOGIN_Token", token);
		bundle.putString("BalancePoint", blancePoint);

		return bundle;
	}

	/**
	 * 设置语言
	 */
	public void setLanguageType(int type) {
		// Stored in its own "langugae" file. getLanguageType returns 0 until a value is set.
		SharedPreferences sp = getSharedPreferences("langugae",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("langugae_type", type);
		editor.commit();
	}

	/**
	 * 获取语言类型
	 */
	public int getLanguageType() {
		SharedPreferences sp = getSharedPreferences("langugae",
				Context.MODE_PRIVATE);
		if (sp != null) {
			return sp.getInt("langugae_type", 0);
		} else {
			return 0;
		}
	}

	/**
	 * Both values are stored and restored as raw longs by the three cooldown pairs of methods, and
	 * both are 0 when nothing has been saved.
	 */
	public static class CooldownTime {
		public long curTime;
		public long time;
	}
}

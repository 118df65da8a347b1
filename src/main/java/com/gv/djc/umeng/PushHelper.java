/*
 * Wires the Umeng push agent into the app and routes notification taps to book, novel,
 * message-center or web screens. setup must run before enablePush or disablePush with their flag
 * set, because it creates the static callbacks those pass on; the callbacks broadcast
 * callbackAction on the setup context. A tap first saves each recognised extra to its own file
 * under AppConstants.BASE_PATH. If the app already has a task, the matching screen opens at once
 * and its file is reset to "0". Otherwise the normal launch proceeds, and resumeStoredPush, called
 * later from a screen, reads those files, resets them and opens the pending target.
 */
package com.gv.djc.umeng;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.gv.app.ActivityStack;
import com.gv.app.AppConstants;
import com.gv.app.R;
import com.garmelor.api.NotificationHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.imagepages.ImagePagerActivity;
import com.gv.djc.qcRead.ReadActivity;
import com.gv.djc.ui.AgreementWebActivity;
import com.gv.djc.ui.BookNewDetailsActivity;
import com.gv.djc.ui.MessageCenterActivity;
import com.gv.djc.ui.NovelDetailActivity;
import com.gv.djc.ui.ReadFinishedRecommend;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {
	/**
	 * Alias type sent with every alias add or remove made through addAlias and removeAlias.
	 */
	public static final String aliasType = "kidstone";
	public static final String callbackAction = "callback_receiver_action";
	/**
	 * Extra keys read from a push message; each is also passed to FileUtils, with the matching
	 * directory below, as the name of its stored value.
	 */
	public final static String activityKey = "activity", noticeKey = "notice", push2pKey = "push2p",activityQcKey = "activity_qc";// key
	/**
	 * One directory per key; a stored value of "0" means nothing is pending for that key.
	 */
	protected static final String activityAliasDir = AppConstants.BASE_PATH + "push";
	protected static final String activityQcAliasDir = AppConstants.BASE_PATH + "push_qc";
	protected static final String push2pAliasDir = AppConstants.BASE_PATH + "push2p";
	protected static final String noticeAliasDir = AppConstants.BASE_PATH + "push_notice";
	 
	/**
	 * Assigned only in setup, so enablePush and disablePush with their flag set must be called
	 * after setup.
	 */
	public static IUmengRegisterCallback registerCallback;
	public static IUmengUnregisterCallback unregisterCallback;

	public static void setup(final Context context) {
		PushAgent pushAgent = PushAgent.getInstance(context);
		pushAgent.setMessageHandler(new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage message) {
				// Runs the click tracking on the context's main looper.
				Handler mainHandler = new Handler(context.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {						
						// 对自定义消息的处理方式，点击或者忽略
						UTrack.getInstance(context.getApplicationContext()).trackMsgClick(message);
					}
				});
			}
			@Override
			public Notification	getNotification(Context context, UMessage message) {
				// Builder id 4 gets the custom layout; any other id yields null and falls back to
				// the agent's own notification.
				Notification notification = buildNotification(context, message, null);
				if(notification != null){
					RemoteViews contentView = notification.contentView;
					String icon= message.largeIcon;
					// Each layout icon is only replaced when the message names a non-empty icon.
					if(icon!=null && !icon.isEmpty()){			
						contentView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, message));
					}
					icon = message.icon;
					if(icon!=null && !icon.isEmpty()){
						contentView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context,message));
					}
				}
				else{
					notification = super.getNotification(context, message);
				}
				return notification;
			}			 
		});
		pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage message) {
				
			}
			@Override
			public void launchApp(final Context context, final UMessage message) {
				// Every recognised extra is saved first, so the target survives a normal launch
				// and can be opened later by resumeStoredPush.
				dispatchExtras(message);
				boolean doLaunchApp = true;
				// State 0 means no task of this package is listed, so the default launch runs and
				// the files written above keep the target.
				if (getTaskState(context) != 0
						&& message.extra != null && !message.extra.isEmpty()) {					 
					String activityValue = message.extra.get(activityKey);
					String noticeValue = message.extra.get(noticeKey);
					String push2pValue = message.extra.get(push2pKey);
					String activityQcValue = message.extra.get(activityQcKey);
					// Keys are checked in a fixed order: activity, notice, push2p, activity_qc.
					// Only the first non-empty one is acted on, and its file is reset to "0" so
					// resumeStoredPush does not open it again.
					if(activityValue!=null && !activityValue.isEmpty()){
						storeActivityValue("0");
						openBookDetail(context, StringUtils.toInt(activityValue), true);
						doLaunchApp = false;
					}else if(noticeValue!=null && !noticeValue.isEmpty()){
						
						String data = message.extra.get(noticeKey);
						storeNoticeValue("0");
						// A malformed notice payload is only logged; doLaunchApp still becomes
						// false, so nothing opens.
						try {
								JSONObject jsonObj =  new JSONObject(data);
								// data_type 0 opens book detail, 1 opens data_value as a URL in
								// AgreementWebActivity, and 2 opens novel detail. A missing
								// data_value becomes id 0 or "".
								int data_type = jsonObj.isNull("data_type") ? 0 : jsonObj.getInt("data_type");
								if(data_type == 0){
									openBookDetail(context, jsonObj.isNull("data_value") ? 0 : jsonObj.getInt("data_value"), true);
								}else if(data_type == 1){
									String url = jsonObj.isNull("data_value") ? "" : jsonObj.getString("data_value");
									Intent intent = new Intent(context, AgreementWebActivity.class);
									intent.putExtra("url", url);
									// Needed because the click handler's context need not be an
									// Activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									AppUtils.startActivity(context, AgreementWebActivity.class, intent);
								}else if(data_type == 2){
									openNovelDetail(context, jsonObj.isNull("data_value") ? 0 : jsonObj.getInt("data_value"), true);
								}
																
						} catch (JSONException e) {
							e.printStackTrace();
						}
						doLaunchApp = false;
					}else if(push2pValue!=null && !push2pValue.isEmpty()){
						storePush2pValue("0");
						openMessageCenter(context, true);
						doLaunchApp = false;
					}
					else if(activityQcValue!=null && !activityQcValue.isEmpty()){
						storeActivityQcValue("0");
						openNovelDetail(context, StringUtils.toInt(activityQcValue), true);
						doLaunchApp = false;
					}
				}
				
				// Reached when the app has no task, the message has no extras, or no known key had
				// a value.
				if (doLaunchApp) {
				    super.launchApp(context, message);
				}
			}
			@Override
			public void handleMessage(Context context, UMessage message) {
				super.handleMessage(context, message);
			}
		});

		registerCallback = new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String status) {
				// Both callbacks send the same broadcast, so a receiver cannot tell registration
				// from unregistration by the action.
				Intent intent = new Intent(callbackAction);
				context.sendBroadcast(intent);
			}
		};

		unregisterCallback = new IUmengUnregisterCallback() {
			@Override
			public void onUnregistered(String status) {
				Intent intent = new Intent(callbackAction);
				context.sendBroadcast(intent);
			}
		};
	}

	public static void onAppStart(Context context) {
		PushAgent pushAgent = PushAgent.getInstance(context);
		pushAgent.onAppStart();
	}

	public static void enablePush(Context context, boolean doRegister) {
		if (doRegister) {
			PushAgent.getInstance(context).enable(registerCallback);
		} else {
			PushAgent.getInstance(context).enable();
		}
	}

	public static void disablePush(Context context, boolean doUnregister) {
		if (doUnregister) {
			PushAgent.getInstance(context).disable(unregisterCallback);
		} else {
			PushAgent.getInstance(context).disable();
		}
	}

	public static void printDeviceToken(Context context, int what) {
		String deviceToken = getDeviceToken(context);
		System.out.println("device_token----" + deviceToken);
	}

	public static String getDeviceToken(Context context) {
		return UmengRegistrar.getRegistrationId(context);
	}

	/**
	 * The alias add runs on an AsyncTask, with the user id sent as decimal text together with
	 * aliasType.
	 */
	public static void addAlias(Context context, int userId) {
		AliasPushHelper.AliasParams param = new AliasPushHelper.AliasParams(context, userId, aliasType, true);
		new AliasPushHelper.AliasSyncTask().execute(param);
	}

	public static void removeAlias(Context context, int userId) {
		AliasPushHelper.AliasParams param = new AliasPushHelper.AliasParams(context, userId, aliasType, false);
		new AliasPushHelper.AliasSyncTask().execute(param);
	}
	/**
	 * Writes each recognised extra to its file and returns whether the message had any extras. The
	 * loop stops at the activity key, so keys after it in the map's iteration order are not saved;
	 * unknown keys are ignored.
	 */
	protected static boolean dispatchExtras(UMessage message){
		 if(message.extra != null && !message.extra.isEmpty()){
			 
			 for (Map.Entry<String, String> entry : message.extra.entrySet()) {
				   String key = entry.getKey();
				    String value = entry.getValue();
				    if(key.equals(activityKey)){
				    	storeActivityValue(value);
				    	break;
				    }else if(key.equals(noticeKey)){
				    	storeNoticeValue(value);
				    }else if(key.equals(activityQcKey)){
				    	storeActivityQcValue(value);
				    }else if(key.equals(push2pKey)){
				    	storePush2pValue(value);
				    }
				}
			 return true;
		 }
		 return false;
	}
	 
	/**
	 * Overwrites the key's file with the value's bytes in the platform default charset and returns
	 * what FileUtils reports.
	 */
	protected static boolean storeActivityValue(String value){
		 return FileUtils.writeToFile(value.getBytes(), activityAliasDir, activityKey);
	}
	protected static boolean storeActivityQcValue(String value){
		 return FileUtils.writeToFile(value.getBytes(), activityQcAliasDir, activityQcKey);
	}
	protected static boolean storePush2pValue(String value){
		 return FileUtils.writeToFile(value.getBytes(), push2pAliasDir, push2pKey);
	}
	protected static boolean storeNoticeValue(String value){
		 return FileUtils.writeToFile(value.getBytes(), noticeAliasDir, noticeKey);
	}
	 
	/**
	 * Returns true only when a book or novel detail was reopened. The splash and the guide screens
	 * return early so the stored values survive until a later screen calls this.
	 */
	public static boolean resumeStoredPush(Context context, String currentActivity){

		boolean need_resume = false;
		if("StartApp".equals(currentActivity) || "StartGuideFirstActivity".equals(currentActivity) || "StartGuideSecondActivity".equals(currentActivity)){
			return false;//no need to resume stored push
		}
		
		String t1 = FileUtils.readFromFile(activityAliasDir, activityKey);
		// The reset value "0" converts to 0, which the checks below treat as nothing pending.
		int activityVal = StringUtils.toInt(t1);
		t1 = FileUtils.readFromFile(activityQcAliasDir, activityQcKey);
		int activityQcVal = StringUtils.toInt(t1);
		// From here t1 holds the push2p text, which the message-center branch tests as text rather
		// than through push2pVal.
		t1 = FileUtils.readFromFile(push2pAliasDir, push2pKey);
		int push2pVal =StringUtils.toInt(t1);
		
		// The activity, activity_qc and push2p files are reset before branching, so only one of
		// them is acted on; the notice file is reset only when its own branch is reached.
		if(activityVal != 0){
			storeActivityValue("0");
		}
		if(activityQcVal != 0){
			storeActivityQcValue("0");
		}
		if(!StringUtils.isBlank(t1) && !t1.equals("0"))
			storePush2pValue("0");
		// Book detail wins over novel detail, then the message center, then the notice. Example:
		// the activity file holds "12" and the activity_qc file holds "7". Both are reset, book 12
		// opens and novel 7 is dropped.
		if(activityVal > 0){
			try{
				// From an unrelated screen, any open image pager, book detail and recommend
				// screens are finished before the detail opens. On one of those screens they are
				// finished only when its intent's id differs from the pending book: showing book
				// 12 with 12 pending keeps the stack.
				if(!"BookNewDetailsActivity".equals(currentActivity) && !"ImagePagerActivity".equals(currentActivity) && !"ReadFinishedRecommend".equals(currentActivity)){
					
					ActivityStack.getInstance().finishActivity(ImagePagerActivity.class);
					ActivityStack.getInstance().finishActivity(BookNewDetailsActivity.class);
					ActivityStack.getInstance().finishActivity(ReadFinishedRecommend.class);
					
				}else{
					// Assumes the caller passes its Activity; any exception here, including a
					// failed cast, is logged and the detail still opens.
					Activity activity = (Activity)context;
					Intent  it = activity.getIntent();
					int id = it.getIntExtra("id", 0) ;
					if(id != activityVal){
											
						ActivityStack.getInstance().finishActivity(ImagePagerActivity.class);
						ActivityStack.getInstance().finishActivity(BookNewDetailsActivity.class);
						ActivityStack.getInstance().finishActivity(ReadFinishedRecommend.class);
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			openBookDetail(context, activityVal, false);
			need_resume = true;
		}else if(activityQcVal > 0){
			try{
				// Same pattern for novels, whose screens carry the id as a "bookid" extra read
				// through StringUtils.toInt.
				if(!"NovelDetailActivity".equals(currentActivity) && !"ReadActivity".equals(currentActivity)){
				
					ActivityStack.getInstance().finishActivity(ReadActivity.class);
					ActivityStack.getInstance().finishActivity(NovelDetailActivity.class);
					
				}else{
					Activity activity = (Activity)context;
					Intent  it = activity.getIntent();
					int id = it.getExtras() == null ? 0 : StringUtils.toInt(it.getExtras().get("bookid")) ;
					if(id != activityQcVal){
											
						ActivityStack.getInstance().finishActivity(ReadActivity.class);
						ActivityStack.getInstance().finishActivity(NovelDetailActivity.class);
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			openNovelDetail(context, activityQcVal, false);
			need_resume = true;
		}else{
			// The message-center and notice branches open a screen but leave need_resume false.
			String data = "";
			if(!StringUtils.isBlank(t1) && !t1.equals("0")){
				openMessageCenter(context, true);
			}else if(((data = FileUtils.readFromFile(noticeAliasDir, noticeKey)) != null) && !data.isEmpty() && !"0".equals(data)){
				
					try {
						storeNoticeValue("0");
						JSONObject jsonObj =  new JSONObject(data);
						int data_type = jsonObj.isNull("data_type") ? 0 : jsonObj.getInt("data_type");
						if(data_type == 0){
							openBookDetail(context, jsonObj.isNull("data_value") ? 0 : jsonObj.getInt("data_value"), true);
						}else if(data_type == 1){
							String url = jsonObj.isNull("data_value") ? "" : jsonObj.getString("data_value");
							Intent intent = new Intent(context, AgreementWebActivity.class);
							intent.putExtra("url", url);
							AppUtils.startActivity(context, AgreementWebActivity.class, intent);
						}else if(data_type == 2){
							openNovelDetail(context, jsonObj.isNull("data_value") ? 0 : jsonObj.getInt("data_value"), true);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
			}
		}
		return need_resume;
	}
	 
	/**
	 * Starts book detail in a new task with the id as an int "id" extra, the same extra
	 * resumeStoredPush compares through getIntExtra.
	 */
	public static void openBookDetail(Context context, int appId, boolean clear) {
		Intent intent = new Intent(context, BookNewDetailsActivity.class);
		intent.putExtra("id", appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clear", true);
		AppUtils.startActivity(context, BookNewDetailsActivity.class, intent);
	}
	 
	/**
	 * Novel detail gets its id as a string "bookid" extra, matching the StringUtils.toInt read in
	 * resumeStoredPush.
	 */
	public static void openNovelDetail(Context context, int appId, boolean clear) {
		Intent intent = new Intent(context, NovelDetailActivity.class);
		intent.putExtra("bookid", ""+appId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clear", true);
		AppUtils.startActivity(context, NovelDetailActivity.class, intent);
	}
	public static void openMessageCenter(Context context, boolean clear) {
		Intent intent = new Intent(context, MessageCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("clear", true);
		AppUtils.startActivity(context, MessageCenterActivity.class, intent);
	}
	 

	/**
	 * Returns 0 when no task of this app is listed, 1 when its activity tops the first task, and 2
	 * when it is found in a later task or at the base of a task.
	 */
	public static int getTaskState(Context context) {
		return findTaskState(context, context.getPackageName());
	}

	public static int findTaskState(Context context, String pkgName) {
		int result = 0; // 0: not running, 1: running at front, 2: running background
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 100 tasks are checked; the list is most recent first, so index 0 counts as the
		// front.
		List<RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
		for (int i = 0; i < taskList.size(); ++i) {
			ComponentName topActivity = taskList.get(i).topActivity;
			String topPkg = topActivity.getPackageName();
			if (topPkg == null) {
				continue;
			} else if (topPkg.equals(pkgName)) {
				// A match on the first task counts as front (1); a match on any later task counts
				// as background (2).
				result = (i == 0 ? 1 : 2);
				break;
			} else {
				// A task topped by another package but started by this app still counts as
				// background.
				String basePkg = taskList.get(i).baseActivity.getPackageName();
				if (basePkg != null && basePkg.equals(pkgName)) {
					result = 2;
					break;
				}
			}
		}
		return result;
	}

	public static boolean isAppInstalled(String uri) {
		// Treats the package as installed when its private data directory under /data/data exists.
		return new File("/data/data/" + uri).exists();
	}

	public static void launchAppIfInstalled(Context context, String uri, String launchFrom) {
		if (isAppInstalled(uri)) {
			// getLaunchIntentForPackage returns null for a package with no launcher activity.
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(uri));
		}
	}

	/**
	 * Builds a custom-layout notification for builder id 4; returns null for other builder ids.
	 * 
	 * @param context
	 * @param msg
	 * @param applaunch
	 * @return
	 */
	public static Notification buildNotification(Context context, UMessage msg, Intent applaunch) {
		// Only builder id 4 produces a notification; other ids return null, which getNotification
		// treats as a request for the default one.
		switch (msg.builder_id) {
		case 4: // Custom layout notification
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
			myNotificationView.setTextViewText(R.id.notification_title, msg.title);
			myNotificationView.setTextViewText(R.id.notification_text, msg.text);
			builder.setContent(myNotificationView);

			// Without a launch intent, a tap uses NotificationHelper's default pending intent
			// created with argument 0.
			if (applaunch != null) {
				NotificationHelper.setContentIntent(context, applaunch, builder);
			} else {
				builder.setContentIntent(NotificationHelper.createPendingIntentDefault(context, 0));
			}
			builder.setAutoCancel(true);
			
			Notification notification = builder.build();
			// contentView is set after build so it is the same RemoteViews that getNotification
			// later edits to place the icons.
			notification.contentView = myNotificationView;
			return notification;
		}
		return null;
	}

	protected static class PushMessageHolder {
		public Context context;
		public UMessage message;
	}
}

package com.gv.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.gv.djc.request.ApiHelper;
import com.gv.djc.request.HostConfigRequest;
import com.gv.djc.ui.BaseActivity;
import com.gv.djc.ui.LanguageActivity;
import com.gv.djc.ui.LoginTask;
import com.gv.djc.ui.MainUI;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.gv.sdk.GameViewSDK;

import java.io.File;
import java.util.List;

/**
 * 启动页：显示欢迎图，做一次性的初始化，然后进入主界面（首次运行先选语言）。
 */
public class StartApp extends BaseActivity {

	/** 欢迎图停留时间 */
	private static final int SPLASH_MS = 1500;

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("StartApp");
		setContentView(R.layout.start_app);
		showWelcomeImage((ImageView) findViewById(R.id.start_image));
		initOnce();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				openHome();
			}
		}, SPLASH_MS);
	}

	/** 用账号密码登录；loginFrom 见 LoginTask。 */
	public static void launchLoginTask(Context context, String account, String password,
			boolean remember, int loginFrom) {
		new LoginTask(context, account, password, remember, loginFrom).startTask();
	}

	private void showWelcomeImage(ImageView imageView) {
		List<File> files = FileUtils.listFiles(FileUtils.getDirPath(this, "wellcomeback"));
		if (files != null && !files.isEmpty()) {
			imageView.setImageBitmap(BitmapFactory.decodeFile(files.get(0).getPath()));
		}
	}

	private void initOnce() {
		final AppContext appContext = AppUtils.getAppContext(this);
		com.b.a.AppUtils.init(this);
		UmengStatsHelper.init(this);
		ShareHelper.init(this);
		PushHelper.enablePush(this, true);
		int language = appContext.getLanguageType();
		GameViewSDK.SDKInitialize(appContext, getString(R.string.gv_pay_type), getString(R.string.gv_app_id),
				getString(R.string.gv_secret_key), false, language == 2 ? 3 : 1, 1);
		new HostConfigRequest(this, language, null).startTask();
		new Thread() {
			@Override
			public void run() {
				try {
					ApiHelper.cacheWelcomeImage(appContext);
				} catch (ApiException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void openHome() {
		if (isFinishing()) {
			return;
		}
		// 首次运行先选语言，LanguageActivity 选完后自己打开 MainUI
		Class<?> next = AppUtils.getAppContext(this).getLanguageType() == 0 ? LanguageActivity.class : MainUI.class;
		startActivity(new Intent(this, next));
		finish();
	}
}

/*
 * Shows the signed-in user's account summary and sends each row to the screen that edits it. Views
 * are looked up and click handlers wired once in onCreate. onResume refreshes every shown value
 * and recomputes the phoneUnbound and emailBindable flags, so changes made in a launched screen
 * appear on return. The click handlers read those flags, so their choices follow the last
 * onResume. Photo results come back through onActivityResult into the avatar picker.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.dispatch.AvatarPicker;
import com.gv.djc.request.LoginTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.widget.PromptDialog;

import net.tsz.afinal.FinalBitmap;

/**
 * 账号设置
 */
public class AccountSettingsActivity extends BaseActivity {
	private View backLayout;
	private TextView titleTxt;
	private View headerSettings;
	private View nicknameSettings;
	private View userSexSettings;
	private TextView nicknameTxt;
	private TextView userSexTxt;

	private SimpleDraweeView headerImg;

	/**
	 * Null until onResume finds an avatar URL; the picker built in setupListeners receives it at
	 * that point through setBitmapHelper.
	 */
	protected FinalBitmap finalInstance;
	private TextView acLoginAccount;
	private TextView phoneLoginAccount;
	private View passwordSettings;
	private TextView inviteTxt;
	private View inviteLayout;
	private AvatarPicker avatarHelper;
	private boolean bindingFlag;

	private View accountSettings;
	private View bindPhoneSettings;
	/**
	 * True when the context has no mobile number; it picks bind or change in the phone row and,
	 * together with emailBindable, controls what the password row does.
	 */
	private boolean phoneUnbound;
	/**
	 * True when LoginTask reports the account unbound or the context holds no user account; only
	 * then is the account row enabled and its click acted on.
	 */
	private boolean emailBindable;
	private PromptDialog bindDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("AccountSettingsActivity");
		setContentView(R.layout.accountsettings);
		backLayout = findViewById(R.id.back_layout);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		headerSettings = findViewById(R.id.header_settings);
		headerImg = (SimpleDraweeView) findViewById(R.id.header_img);
		nicknameSettings = findViewById(R.id.nickname_settings);
		nicknameTxt = (TextView) findViewById(R.id.nickname_txt);
		userSexSettings = findViewById(R.id.user_sex_settings);
		userSexTxt = (TextView) findViewById(R.id.user_sex_txt);
		acLoginAccount = (TextView) findViewById(R.id.ac_login_account);
		passwordSettings = findViewById(R.id.password_settings);
		inviteTxt = (TextView) findViewById(R.id.invite_txt);
		inviteLayout = findViewById(R.id.invite_layout);
		accountSettings = findViewById(R.id.account_settings);
		bindPhoneSettings = findViewById(R.id.bindphone_settings);
		phoneLoginAccount = (TextView) findViewById(R.id.phone_login_account);
		setupListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 AppContext appContext = AppUtils.getAppContext(this);
		// When nobody is logged in, no text is refreshed and both flags keep their last values
		// (false on first entry), which leaves the account row disabled.
		if (appContext.isLoggedIn()) {
			nicknameTxt.setText(appContext.getUserName());
			if (LoginTask.isUnbound(this) || !appContext.hasUserAccount()) {
				acLoginAccount.setText(R.string.login_platform_set);
				emailBindable = true;
			} else {
				acLoginAccount.setText(appContext.getUserAccount());
				emailBindable = false;
			}
			phoneUnbound = !appContext.hasMobile();
			if (phoneUnbound) {
				phoneLoginAccount.setText(R.string.login_platform_set);
			} else {
				phoneLoginAccount.setText(appContext.getMobile());
			}
			// The second info row shows the LoginID entry of the loaded game bundle, or an empty
			// string when that key is absent.
			String idStr = appContext.loadGameBundle().getString("LoginID", "");
			userSexTxt.setText(idStr);
			String adUrl = appContext.getUserFace();
			// A null or empty avatar URL leaves the picture as it is.
			if (adUrl != null && !adUrl.isEmpty()) {
				finalInstance = ApiUtils.getImageCache(this);
				avatarHelper.setBitmapHelper(finalInstance);
				Uri adUri = Uri.parse(adUrl);
				headerImg.setImageURI(adUri);
			}
			inviteTxt.setText(appContext.getUid());
		}
		accountSettings.setEnabled(emailBindable);
	}
	
	// ---------------
	// Controllers
	// ---------------

	public void setupListeners() {
		// Built with finalInstance, which is still null here because only onResume assigns it.
		avatarHelper = new AvatarPicker(this, headerImg, finalInstance);
		backLayout.setOnClickListener(AppUtils.backClickListener(this));
		titleTxt.setText(R.string.account_settings_title);
		headerSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				avatarHelper.showPhotoOptions();
			}
		});
		nicknameSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppContext appContext = AppUtils.getAppContext(activity);
				// From-launch sessions get a toast instead of the nickname editor.
				if (appContext.isFromLaunch()) {
					AppUtils.showToastRes(activity,
							R.string.nick_name_have_changed);
				} else {
					AppUtils.startActivity(AccountSettingsActivity.this,
							ChangeNickNameActivity.class);
				}
			}
		});
		passwordSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no phone and emailBindable set, the password screen is not opened; a yes/no
				// prompt offers phone binding instead.
				if (phoneUnbound && emailBindable) {
					// The dialog is built on first need and reused on later clicks; only confirm
					// does anything, by opening phone binding.
					if (bindDialog == null) {
						bindDialog = new PromptDialog(activity);
						bindDialog.setMessage(R.string.bind_platform_hint);
						bindDialog.setConfirmText(R.string.yes);
						bindDialog.setCancelText(R.string.no);
						bindDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

							@Override
							public void onDismiss(PromptDialog dialog) {
							}

							@Override
							public void onShow(PromptDialog dialog) {
							}

							@Override
							public void onConfirm(PromptDialog dialog) {
								openBindPhone();
							}

							@Override
							public void onCancel(PromptDialog dialog) {
							}
						});
					}
					bindDialog.show();
				} else {
					AppUtils.startActivityFinish(AccountSettingsActivity.this,
							ChangePwdActivity.class, true);
				}
			}
		});
		inviteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.startActivity(AccountSettingsActivity.this,
						InviteActivity.class);
			}
		});
		accountSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again here as well as through setEnabled, so the click does nothing once
				// an account is bound.
				if (emailBindable) {
					openRegist();
				}
			}
		});
		bindPhoneSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (phoneUnbound) {
					openBindPhone();
				} else {
					openChangePhone();
				}
			}
		});
	}

	/**
	 * Both phone screens open RegistPhoneUI; the regist_from extra, 1 here and 2 in
	 * openChangePhone, is the only difference between them.
	 */
	protected void openBindPhone() {
		Intent intent = new Intent(activity, RegistPhoneUI.class);
		intent.putExtra("regist_from", 1);
		AppUtils.startActivityWithIntent(activity, RegistPhoneUI.class, intent);
	}
	
	protected void openChangePhone() {
		Intent intent = new Intent(activity, RegistPhoneUI.class);
		intent.putExtra("regist_from", 2);
		AppUtils.startActivityWithIntent(activity, RegistPhoneUI.class, intent);
	}
	
	protected void openRegist() {
		Intent intent = new Intent(activity, RegistUI.class);
		intent.putExtra("regist_from", 1);
		AppUtils.startActivityWithIntent(activity, RegistUI.class, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		avatarHelper.onActivityResult(requestCode, resultCode, data);// 处理照片数据
	}
}

/*
 * A compact login dialog with account, password and a remember-me check. A valid tap hides the
 * keyboard, flips the ViewSwitcher to a loading view, hides the close button and runs a
 * DialogLoginCallback. That task's onOk and onError flip back and show the close button again, and
 * a successful login adds a toast. On open, a saved user marked keep-login is used to pre-fill the
 * form.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.User;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

/**
 * 登录对话框。
 *
 */

public class LoginDialog extends BaseActivity {

	public static final int TYPE_NORMAL = 0;
	public static final int TYPE_SECOND = 1;
	public static final int TYPE_THIRD = 2;

	private ViewSwitcher viewSwitcher;
	private View loadingView;
	private AutoCompleteTextView accountInput;
	private EditText passwordInput;
	private CheckedTextView rememberMeCheck;
	private TextView loginButton;
	private TextView closeButton;		


	private InputMethodManager inputMethodManager;
	private AnimationDrawable loadingAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setPageName("LoginDialog");
		setContentView(R.layout.login_dialog);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.logindialog_view_switcher);
		loadingView = findViewById(R.id.login_loading);
		accountInput = (AutoCompleteTextView) findViewById(R.id.login_account);
		passwordInput = (EditText) findViewById(R.id.login_password);
		rememberMeCheck = (CheckedTextView) findViewById(R.id.login_checkbox_rememberMe);
		// CheckedTextView does not change its checked state on its own when tapped, so the
		// listener toggles it.
		rememberMeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rememberMeCheck.toggle();
			}
		});


		closeButton = (TextView) findViewById(R.id.login_close_button);
		closeButton.setOnClickListener(AppUtils.createBackListener(this));

		loginButton = (TextView) findViewById(R.id.login_btn_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0); //强制隐藏键盘					
				String account = accountInput.getText().toString();
				String password = passwordInput.getText().toString();
				boolean keepLogin = rememberMeCheck.isChecked();
				// Account is checked before password, so when both are empty only the account
				// message appears.
				if (StringUtils.isBlank(account)) {
					AppUtils.showMessage(v.getContext(), getString(R.string.msg_login_email_null));
				} else if (StringUtils.isBlank(password)) {
					AppUtils.showMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
				} else {					
					// The close button stays hidden for the whole request and is shown again only
					// by the onOk and onError paths of DialogLoginCallback.
					closeButton.setVisibility(View.GONE);
					// The loading view's background must be an AnimationDrawable, otherwise this
					// cast throws.
					loadingAnimation = (AnimationDrawable) loadingView.getBackground();
					loadingAnimation.start();
					viewSwitcher.showNext();
					
					Log.d("Login", "onClick");
					performLogin(account, password, keepLogin);
				}
			}
		});

		// auto complete
		AppContext appContext = (AppContext) getApplication();
		User user = appContext.loadUserFromPrefs();
		// Pre-filling needs a saved user with keep-login set, and the account field also needs a
		// non-blank account. The account text is selected so that typing replaces it.
		if (user != null && user.isKeepLogin()) {
			if (!StringUtils.isBlank(user.getAccount())) {
				accountInput.setText(user.getAccount());
				accountInput.selectAll();
				rememberMeCheck.setChecked(user.isKeepLogin());
			}

			if (!StringUtils.isBlank(user.getNickname())) {
				passwordInput.setText(user.getNickname());
			}
		}
	}


	/**
	 * Performs login.
	 *
	 * @param account
	 * @param password
	 * @param keepLogin
	 */
	private void performLogin(String account, String password, boolean keepLogin) {
		new DialogLoginCallback(this, account, password, keepLogin).execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the dialog, and the key is then still passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Ties the package's LoginTask to this dialog: each failure path restores the form before
	 * handing off to the base class behaviour.
	 */
	public class DialogLoginCallback extends LoginTask {

		public DialogLoginCallback(Activity activity, String account, String password, boolean keepLogin) {
			super(activity, account, password, keepLogin, 0);
		}

		/**
		 * Shows a success toast after the login.
		 */
		@Override
		public void handleLogin(User user) {
			super.handleLogin(user);
			AppUtils.showToast(context, R.string.msg_login_success);
		}

		@Override
		public void onOk(Message msg) {
			Log.d("LoginFail", "LoginFail");
			// onOk is the path logged as a login failure. Flipping back shows the form again with
			// the fields still filled.
			viewSwitcher.showPrevious();
			closeButton.setVisibility(View.VISIBLE);
			super.onOk(msg);
		}

		@Override
		public void onError(Message msg) {	
			viewSwitcher.showPrevious();
			closeButton.setVisibility(View.VISIBLE);
			super.onError(msg);
		}
	}
}

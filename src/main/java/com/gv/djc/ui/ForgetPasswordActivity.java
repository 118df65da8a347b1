/*
 * Resets a forgotten password either by email or by phone, with showLayout switching which of the
 * two input layouts is visible. The email path checks the address and runs UsernameCheckTask. The
 * phone path first requests an SMS code, which starts a 60-second TimeButton countdown; an
 * SmsObserver watching the SMS provider fills the code field when the message arrives; submitting
 * then runs RegisterTask with the account, the new password and the code. The countdown state
 * reported by onFinish is saved in AppContext and passed back to restoreState on the next
 * onCreate. onDestroy stops the timer and unregisters the observer.
 */
package com.gv.djc.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.AppContext.CooldownTime;
import com.gv.app.R;
import com.garmelor.api.SmsObserver;
import com.gv.djc.model.User;
import com.gv.djc.request.LoginTask;
import com.gv.djc.request.RegisterTask;
import com.gv.djc.request.SmsCodeTask;
import com.gv.djc.request.UsernameCheckTask;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TimeButton;

public class ForgetPasswordActivity extends BaseActivity {
	
	private View backLayout;
	private TextView titleText;
	private TextView infoText;
	private SmsObserver smsObserver;
	private TextView byPhoneText;
	private TextView byEmailText;
	private TimeButton confirmButton;
	private View emailLayout;
	private View phoneLayout;
	
	private ClearAutoCompleteTextView emailAccountInput;
	private Button emailSubmitButton;
	private ClearAutoCompleteTextView phoneAccountInput;
	private EditText confirmEdit;
	private EditText passwordEdit;
	private Button phoneSubmitButton;
	private View inputLayout;
	
	@Override
	protected void onDestroy() {
		// Undoes what onCreate set up, so the countdown and the content observer no longer call
		// back into this activity once it is destroyed.
		confirmButton.stop();
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("ForgetPasswordActivity");
		setContentView(R.layout.forget_password);
		
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.createBackListener(this));
		
		emailLayout = findViewById(R.id.email_getpwd_layout);
		emailAccountInput = (ClearAutoCompleteTextView) findViewById(R.id.email_getpwd_account);
		emailSubmitButton = (Button) findViewById(R.id.email_getpwd_submit_btn);
		emailSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String account = emailAccountInput.getText().toString();
				AppUtils.hideKeyboard(ForgetPasswordActivity.this);
				// Checks run in order (blank, then whitespace, then email format), and the first
				// failure shows a toast and stops; only an address passing all three reaches
				// resetEmailPassword.
				if(StringUtils.isBlank(account)) {
					AppUtils.showToast(ForgetPasswordActivity.this, getString(R.string.sinalogin_check_email));
				} else {
					if (StringUtils.containsWhitespace(account)) {
						AppUtils.showToast(v.getContext(), getString(R.string.email_invalid));
						return;
					}
					if(!StringUtils.isEmail(account)) {
						AppUtils.showToast(v.getContext(), getString(R.string.email_invalid));
						return;
					}
					resetEmailPassword(account);
				}
			}
		});
		
		byPhoneText = (TextView) findViewById(R.id.getpwd_byphone_txt);
		byPhoneText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showLayout(false);
			}
		});
		
		phoneLayout = findViewById(R.id.phone_getpwd_layout);
		phoneAccountInput = (ClearAutoCompleteTextView) findViewById(R.id.phone_getpwd_account);
		confirmEdit = (EditText) findViewById(R.id.getpwd_confirm_edit);
		confirmButton = (TimeButton) findViewById(R.id.getpwd_getconfirm_btn);
		
		AppContext appContext = AppUtils.getAppContext(this);
		// Holds the timestamp and time value saved by an earlier onFinish, handed to restoreState
		// below so a countdown left running on an earlier visit can resume.
		CooldownTime time = appContext.loadForgetCooldown();
		
		// Restore a countdown that may still be running from an earlier visit
		confirmButton.setRunningText("秒后重新获取")
		.setIdleText("点击获取验证码")
		.setDuration(60*1000)
		.restoreState(savedInstanceState, time.curTime, time.time);
		
		// Requesting a code only checks for blank or whitespace; the length and password rules are
		// applied later, at submit.
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = phoneAccountInput.getText().toString();
				ForgetPasswordActivity activity = ForgetPasswordActivity.this;
				if (StringUtils.isBlank(account)) {
					AppUtils.showToast(activity, getString(R.string.sinalogin_check_account));
				} else {
					if (StringUtils.containsWhitespace(account)) {
						AppUtils.showToast(v.getContext(), getString(R.string.account_invalid));
						return;
					}
					
					requestPhoneCode(account);
				}
			}
		});
		
		confirmButton.setOnTimeButtonListener(new TimeButton.TimeButtonListener() {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish(long time) {
				AppContext appContext = AppUtils.getAppContext(ForgetPasswordActivity.this.activity);
				// Stores the current clock together with the time value the button reports, the
				// pair that loadForgetCooldown returns on the next onCreate.
				CooldownTime cooldown = new CooldownTime();
				cooldown.curTime = System.currentTimeMillis();
				cooldown.time = time;
				appContext.saveForgetCooldown(cooldown);
			}
		});
		
		passwordEdit = (EditText) findViewById(R.id.pwd_getpwd_edit);
		phoneSubmitButton = (Button) findViewById(R.id.phone_getpwd_submit_btn);
		phoneSubmitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity context = ForgetPasswordActivity.this;
				AppUtils.hideKeyboard(context);
				String account = phoneAccountInput.getText().toString();
				String pwd = passwordEdit.getText().toString();
				String confirmKey = confirmEdit.getText().toString();
				// Checks run in this order: account blank, account whitespace, password blank,
				// code blank, account shorter than 6, password shorter than 6, password
				// whitespace, Chinese characters in the password. For example, account "12345"
				// with a valid password and code stops at the length check with
				// input_account_count.
				if (StringUtils.isBlank(account)) {
					AppUtils.showToast(context, getString(R.string.sinalogin_check_account));
					return;
				}
				if (StringUtils.containsWhitespace(account)) {
					AppUtils.showToast(v.getContext(), getString(R.string.account_invalid));
					return;
				}
				if (StringUtils.isBlank(pwd)) {
					AppUtils.showToast(context, R.string.input_password); 
					return;
				}
				if (StringUtils.isBlank(confirmKey)) {
					AppUtils.showToast(context, R.string.input_confirm_key);
					return;
				}
				if (account.length() < 6) {
					AppUtils.showToast(context, R.string.input_account_count);
					return;
				}
				if (pwd.length() < 6) {
					AppUtils.showToast(context, R.string.input_password_count);
					return;
				}
				if (StringUtils.containsWhitespace(pwd)) {
					AppUtils.showToast(v.getContext(), getString(R.string.password_invalid));
					return;
				}
				if (StringUtils.containsChinese(pwd)) {
					AppUtils.showToast(v.getContext(), getString(R.string.password_invalid));
					return;
				}
				String password = new String(pwd);
				password.trim();
				account.trim();
				resetPhonePassword(account, password, confirmKey);
			}
		});
		
		byEmailText = (TextView) findViewById(R.id.getpwd_byemail_txt);
		byEmailText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showLayout(true);
			}
		});
		
		inputLayout = findViewById(R.id.input_layout);
		
		
		infoText = (TextView) findViewById(R.id.info_txt);
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.forget_password);
		
		// Fills in the verification code when the SMS arrives
		smsObserver = new SmsObserver(this, new Handler(), new SmsObserver.SmsCodeListener() {
			
			@Override
			public void onCodeReceived(String message) {
				confirmEdit.setText(message);
			}
		});
		
		// The true flag makes the observer fire for changes anywhere under the SMS provider URI,
		// not only for the root URI itself.
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
				smsObserver);
	}
	
	/**
	 * Exactly one of the two layouts is visible after each call; the email and phone links call
	 * this with true and false.
	 */
	protected void showLayout(boolean isEmail) {
		if (isEmail) {
			emailLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.GONE);
		} else {
			emailLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
		}
	}

	private void requestPhoneCode(String phone) {
		// The countdown is started only from onResult, once the task reports back, not when the
		// button is clicked.
		SmsCodeTask smsCodeTask = new SmsCodeTask(this, phone, "", SmsCodeTask.TYPE_THREE, new SmsCodeTask.SmsCodeListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String responseString, String message, int requestType) {
				AppUtils.showToast(ForgetPasswordActivity.this, R.string.get_phone_key_success);
				confirmButton.start();
			}
		});
		smsCodeTask.startTask();
	}
	
	private void resetPhonePassword(String account, String password, String confirmKey) {
		// The stored user id is sent together with the account, new password and SMS code.
		final AppContext appContext = AppUtils.getAppContext(this);
		int userId = appContext.getUserId();
		RegisterTask registerTask = new RegisterTask(this, account, password, userId, confirmKey, new RegisterTask.RegisterCallback() {
			
			@Override
			public void onSent(String account, int micoid, String nickName) {
				// On success the locally stored user gets the returned account and nickname, the
				// saved login is marked invalid so a fresh login is needed with the new password,
				// and the activity closes.
				infoText.setText(R.string.forget_pwd_phone_ok);
				User user = appContext.loadUserFromPrefs();
				user.setAccount(account);
				user.setNickname(nickName);
				appContext.saveUser(user);
				LoginTask.markInvalid(activity, "1");
				AppUtils.showToast(activity, R.string.forget_pwd_phone_ok);
				finish();
			}
			
			@Override
			public void onError(String errorMessage) {
				// On failure the input form comes back and the info text is hidden again, undoing
				// the switch made after startTask.
				inputLayout.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.GONE);
			}
		});
		registerTask.startTask();
		// The form is hidden and the info text shown as soon as the task starts, so the user
		// cannot submit again while it runs; the callbacks above decide what is shown afterwards.
		inputLayout.setVisibility(View.GONE);
		infoText.setVisibility(View.VISIBLE);
	}
	
	protected void resetEmailPassword(String account) {
		UsernameCheckTask resetTask = new UsernameCheckTask(this, account, new UsernameCheckTask.UsernameCallback() {
			
			@Override
			public void onUnavailable(String errorMessage) {
				inputLayout.setVisibility(View.VISIBLE);
				infoText.setVisibility(View.GONE);
			}
			
			@Override
			public void onAvailable(String usernameValue) {
				// On success the form stays hidden and only the info text changes to the result
				// message.
				infoText.setText(R.string.forget_pwd_ok);
			}
		});
		resetTask.startTask();
		inputLayout.setVisibility(View.GONE);
		// Same hide-and-show switch as the phone path; onUnavailable restores the form.
		infoText.setVisibility(View.VISIBLE);
	}
}

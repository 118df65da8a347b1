/*
 * Validates a password-change form, submits it through ChangePasswordRequest and, once the server
 * confirms, ends the session and opens LoginUI. onCreate wires the back button, title and fields.
 * The submit listener checks the inputs in a fixed order and calls submitPasswordChange only when
 * every check passes. The success callback logs out, removes the push alias, signs off stats and
 * syncs collections, then starts the login screen.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.request.ChangePasswordRequest;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity{
	
	private View backLayout;
	private TextView titleText;
	private EditText oldPasswordEdit;
	private EditText passwordEdit;
	private EditText repeatPasswordEdit;
	private Button submitButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("ChangePwdActivity");
		setContentView(R.layout.change_password);
		// Stored for the anonymous listeners below, which use activity because inside them this
		// refers to the listener, not the screen.
		activity=this;
		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(AppUtils.createBackListener(this));
		titleText = (TextView) findViewById(R.id.title_txt);
		titleText.setText(R.string.change_pwd);
		oldPasswordEdit=(EditText) findViewById(R.id.old_password_edit);
		passwordEdit=(EditText) findViewById(R.id.password_edit);
		repeatPasswordEdit=(EditText) findViewById(R.id.repeat_password_edit);
		submitButton=(Button) findViewById(R.id.submit_password_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AppUtils.hideSoftInput(activity);
				String oldPwd=oldPasswordEdit.getText().toString();
				String newPwd=passwordEdit.getText().toString();
				String reNewPwd=repeatPasswordEdit.getText().toString();
				AppContext app=AppUtils.getAppContext(activity);
				String account=app.getUserAccount();
				// Checks run in this order and stop at the first failure, each showing its own
				// toast; e.g. old "abc123", new "abcdef", repeat "abcdeg" passes the blank and
				// length checks and stops at the mismatch.
				if(StringUtils.isBlank(account)){
					AppUtils.showToast(activity,R.string.msg_login_error);
				}else if(StringUtils.isBlank(oldPwd)){
					AppUtils.showToast(activity,R.string.input_old_password);
				}else if(StringUtils.isBlank(newPwd)){
					AppUtils.showToast(activity,R.string.input_new_password);
				}else if(oldPwd.length()<6 || newPwd.length()<6){
					AppUtils.showToast(activity,R.string.input_password_count);
				}else{
					if(newPwd.compareTo(reNewPwd)!=0){
						AppUtils.showToast(activity,R.string.input_repeat_password);
					}else{
						
						if (StringUtils.containsChinese(newPwd)) {
							AppUtils.showToastText(
									v.getContext(),getString(R.string.password_invalid)
									);
						}else{

							int userId=app.getUserId();
							submitPasswordChange(account, oldPwd, newPwd, userId);
						
						}
				
					}
					
				}
			}
		});
	}
	protected void submitPasswordChange(final String account,final String oldPwd,final String newPwd,final int userId
			) {
		ChangePasswordRequest request=new ChangePasswordRequest(this, account, oldPwd, newPwd, userId, new ChangePasswordRequest.ChangePasswordListener() {
			
			// Called with the account the request reports as changed.
			public void onPasswordChanged(String account, String newPwd) {
				AppContext app=AppUtils.getAppContext(activity);
				String useracc = app.getUserAccount();
				// Acts only when that account still matches the logged-in one, so a reply for any
				// other account changes nothing.
				if (account.equals(useracc)) {
					AppUtils.showToast(app, R.string.change_pwd_ok);
					// Read before logout() so removeAlias receives the id of the session being
					// ended.
					int logid=app.getUserId();
					app.setUserName(newPwd);
					app.logout();
					PushHelper.removeAlias(app, logid);
					UmengStatsHelper.signOff();
					CollectManager.syncCollects(activity);
					Intent intent=new Intent(activity, LoginUI.class);
					intent.putExtra("type", 1);
					AppUtils.startActivity(activity, LoginUI.class, intent, true);
				}
				
			}
		});
		request.execute();
		
	}
}

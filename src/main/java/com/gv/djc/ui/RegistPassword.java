/*
 * Final step of phone sign-up. It reads area, number and type from the intent, then checks the two
 * password fields in a fixed order, where the first failure shows a toast and stops. It stores the
 * accepted password and sends a registration request through RegisterAccountTask. On success it
 * reads the returned username and starts a login with that name and the same password.
 */
package com.gv.djc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.app.StartApp;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;

import net.tsz.afinal.core.FileNameGenerator;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistPassword extends BaseActivity {
	/**
	 * Bundle key shared by the task constructor, which stores the password, and getRequestUrl,
	 * which reads it back.
	 */
	public static String phonePasswordKey = "phone_password";
	private EditText passwordEdit; //注册密码
    private EditText repeatPasswordEdit; //确认密码
    private Button submitButton;

	private ImageView backView;
	private String phoneArea; //phone number locations
	private String phoneNum; //phonenumber
	private int type;
	/**
	 * Kept on the activity so onDone can hand the password to the login call after registration.
	 */
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setPageName("RegistPassword");  
		setContentView(R.layout.regist_password);
		backView = (ImageView) findViewById(R.id.regist_pwd_dialog_back);
		backView.setOnClickListener(AppUtils.createBackClickListener(this));

		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

		// The number is read only when "phone_area" is present. Otherwise both fields stay null,
		// and registerAccount rejects the submit.
		if (intent.hasExtra("phone_area")) {
			phoneArea = intent.getStringExtra("phone_area");
			phoneNum = intent.getStringExtra("phone_num");
		}
		
		passwordEdit = (EditText) findViewById(R.id.password_edit);
        repeatPasswordEdit = (EditText) findViewById(R.id.repeat_password_edit);
        submitButton = (Button) findViewById(R.id.submit_password_btn);  
        submitButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				RegistPassword context = RegistPassword.this;
				String pwd = passwordEdit.getText().toString();
				// Checks run in this order: empty password, empty repeat, length, mismatch,
				// whitespace. Each one returns early.
				if (StringUtils.isBlank(pwd)) {
	        		AppUtils.showToast(context, R.string.input_password);
	                return;
	        	}
				String repeatpwd = repeatPasswordEdit.getText().toString();
				if (StringUtils.isBlank(repeatpwd)) {
	        		AppUtils.showToast(context, R.string.input_repeat_password);
	                return;
	        	}
				
				// Length is measured on the raw text, so "abc12" (5 characters) fails here even if
				// the repeat field matches.
				if (pwd.length() < 6) {
					AppUtils.showToast(context, R.string.input_password_count);
	        		return;
	        	}
	        	
	        	// compareTo returns 0 only for identical strings, so any difference, including
	        	// letter case, counts as a mismatch.
	        	if (pwd.compareTo(repeatpwd) != 0) {
	        		AppUtils.showToast(context, R.string.input_repeat_password);
	        		return;
	        	}
				// Passwords containing whitespace are refused at this point.
				if (StringUtils.containsWhitespace(pwd)) {
					String message = RegistPassword.this.getString(R.string.password_invalid);
					AppUtils.showToastMessage(v.getContext(), message);
					
					return;
				}
				password = new String(pwd);
				password.trim();
				registerAccount(phoneArea, phoneNum, password);
			}
		});
	}

	
	private void registerAccount(String areaCode, String phoneNum, String password) {
		// A null area or number, from an intent without "phone_area", stops registration here
		// before any request.
		if (password == null || areaCode == null || phoneNum == null) {
			AppUtils.showToast(this, R.string.input_repeat_password);
		} else {
			new RegisterAccountTask(this, areaCode, phoneNum, password).startTask();
		}	
	}
	
	public class RegisterAccountTask extends BaseRequest {
		public RegisterAccountTask(Activity context, String areaCode, String phoneNum, String password) {
			super(context);
			getBundle().putString("phone_area", areaCode);
			getBundle().putString("phone_num", phoneNum);
			// Stored under phonePasswordKey so getRequestUrl can read it when the request is
			// built.
			getBundle().putString(phonePasswordKey, password);
		}
		@Override
		protected void onDone(Message msg) {	
			ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;

			JSONObject data;
			// userName stays null if the response has no "data" object or parsing throws. It
			// becomes "" when "data" exists but lacks "username".
			String userName = null;
			try {
				data = holder.getJsonObject();

				// get username
				if (data.has("data")) {
					JSONObject extras = data.getJSONObject("data");
					if (extras.has("username")) {
						userName = extras.getString("username");
					} else {
						userName = "";
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//进行一次登录
			Log.d("regist", "2222 pwd: <hidden>");
			// Login uses the activity's password field, the same value stored in the bundle, not
			// the transformed value sent in the registration URL.
			StartApp.launchLoginTask(context, userName, RegistPassword.this.password, true, 0);		
			
			holder.clear();
		}
		@Override
		protected String getRequestUrl() throws ApiException {
			// The password goes through FileNameGenerator.generator before being placed in the
			// request, rather than being sent as typed.
			return ApiUtils.registerByPhone((AppContext) RegistPassword.this.getApplication(), getBundle().getString("phone_area"), getBundle().getString("phone_num"), FileNameGenerator.generator(getBundle().getString(RegistPassword.phonePasswordKey)), RegistPassword.this.type);
		
		}
		@Override
		protected String parseResponse(String response, Message msg)
				throws ApiException {
			return parseJsonResponse(response, msg);
		}	
		
	}
}

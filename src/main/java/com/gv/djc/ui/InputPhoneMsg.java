/*
 * Screen where the user types the SMS code sent to a phone number and submits it for verification.
 * The number, its area and a type arrive in the intent. The submit button checks the input and
 * starts a VerifyPhoneTask, which sends all four values and on completion opens RegistPassword
 * with the number and the type.
 */
package com.gv.djc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

@SuppressLint("NewApi")
public class InputPhoneMsg extends BaseActivity {
	
	private TextView phoneNumText;
	private EditText msgInput;
	private Button submitButton;
	
	private String phoneNum;
	private String phoneArea;
	
	private int msgType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setPageName("InputPhoneMsg");
		setContentView(R.layout.input_phone_msg);
		phoneNumText = ((TextView)findViewById(R.id.phone_num_text));
		msgInput = (EditText)findViewById(R.id.phone_msg_input_edit);
		
		Intent intent = this.getIntent();
		// The number and area are read only when phone_area is present. Otherwise both stay null,
		// and submitVerifyCode rejects the attempt with an error toast.
		if (intent.hasExtra("phone_area")) {
		  this.phoneNum = intent.getStringExtra("phone_num");
		  this.phoneArea = intent.getStringExtra("phone_area");
		  this.phoneNumText.setText(ApiUtils.formatPhone(this.phoneArea, this.phoneNum));
		}
		// type defaults to 0 when absent and is passed through to the request and to the next
		// screen.
		this.msgType = intent.getIntExtra("type", 0);
		
		submitButton = (Button)this.findViewById(R.id.submit_phone_msg_btn);
		submitButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String code = msgInput.getText().toString();
				// An empty code shows a prompt instead of submitting.
				if (code == null || code.isEmpty()) {
					AppUtils.showToast(InputPhoneMsg.this, R.string.input_phone_msg_num);
				} 
				else {
				  InputPhoneMsg.this.submitVerifyCode(code, phoneArea, phoneNum);
				}
			}
		});
	}
	
	protected void submitVerifyCode(String code, String phoneArea, String phoneNum){
		if (phoneArea == null || code == null || phoneNum == null) {
			AppUtils.showToast(this, R.string.phone_msg_num_error);
		} else {
		  VerifyPhoneTask lPhoneVerifyTask = new VerifyPhoneTask(this, phoneArea, phoneNum, code, this.msgType);
		  lPhoneVerifyTask.startTask();
		}
	}
	
	/**
	 * Carries its parameters in the request bundle. getRequestUrl builds the verification address
	 * from them through ApiUtils.verifyPhoneCode, parseResponse delegates to parseJsonResponse,
	 * and onDone reads them back for the next screen.
	 */
	public class VerifyPhoneTask extends BaseRequest{
		public VerifyPhoneTask(Activity activity, String phoneArea, String phoneNum, String code, int type)
		{
			super(activity);
			getBundle().putString("phone_area", phoneArea);
			getBundle().putString("phone_num", phoneNum);
			getBundle().putString("phone_key", code);
			getBundle().putInt("type", type);
		}

		@Override
		protected void onDone(Message message) {
			AppUtils.showTip(this.context, "验证成功");
			
			// message.obj must be an ApiResponse.ResponseHolder, or the cast throws; it is cleared
			// only after the next activity is opened.
			ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) message.obj;
			
			String phoneArea = this.getBundle().getString("phone_area");
			String phoneNum = this.getBundle().getString("phone_num");
			int type = this.getBundle().getInt("type");
			
			Intent i = new Intent(this.context, RegistPassword.class);
			// Area and number are non-null here because submitVerifyCode refuses to build the task
			// otherwise.
			i.putExtra("phone_area", new String(phoneArea));
			i.putExtra("phone_num", new String(phoneNum));
			i.putExtra("type", type);
			AppUtils.openActivity(this.context, RegistPassword.class, i, true);
			holder.clear();
		}

		@Override
		protected String getRequestUrl() throws ApiException {
			String url = ApiUtils.verifyPhoneCode(
					(AppContext)InputPhoneMsg.this.getApplication(), 
					this.getBundle().getString("phone_area"), 
					this.getBundle().getString("phone_num"),
					this.getBundle().getString("phone_key"), 
					this.getBundle().getInt("type"));
			return url;
		}

		@Override
		protected String parseResponse(String resp, Message msg)
				throws ApiException {
			return parseJsonResponse(resp, msg);
		}
	}
}

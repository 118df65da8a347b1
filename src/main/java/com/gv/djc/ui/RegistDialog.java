/*
 * Runs the first step of phone sign-up or verification. It checks the typed phone number and
 * passes it, the dial code and the mode to ConfirmPhoneDialog. When this screen is started again
 * with a "phone_key" extra, the next button sends that code, with the area and number from the
 * same intent, through VerifyPhoneTask. On success it opens RegistPassword, forwarding area,
 * number and type. The mode read from the "type" extra changes the send button's text and hides
 * the two hint texts. It is also forwarded to every later request and screen.
 */
package com.gv.djc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

public class RegistDialog extends BaseActivity {
    private ImageView choosePicView;
    private Button getSmsButton;
    private Button nextButton;
    private TextView countryNameText;
    private TextView phoneTitleText;
    private EditText phoneNumEdit;
    
    private EditText smsNumEdit;
    /**
     * Dial code sent as "phone_area" to ConfirmPhoneDialog. It defaults to "86" unless the
     * "phone_tab_num" extra replaces it.
     */
    private String phoneTabNum = "86";
    /**
     * Read from the "type" extra with default 0. The value 1 selects verification mode, and the
     * value is passed on unchanged to ConfirmPhoneDialog, the verify request and RegistPassword.
     */
    private int type;
    private TextView compactHintText;
    private TextView registHintText;
    /**
     * These three start as empty strings rather than null, so the next button's isEmpty check and
     * verifyPhone's null check work even when the intent lacks the matching extras.
     */
    private String phoneNumber = "";
    private String phoneArea = "";
    private String phoneKey = "";
    private View backView;

    @Override
    protected void onCreate(Bundle savedinstance) {
        super.onCreate(savedinstance);
        setPageName("RegistDialog");
        setContentView(R.layout.regist_dialog);
        compactHintText = (TextView) findViewById(R.id.compact_hint);
        registHintText = (TextView) findViewById(R.id.regist_hit_hint);
        backView = findViewById(R.id.regist_dialog_back);
        backView.setOnClickListener(AppUtils.createBackClickListener(this));
        countryNameText = (TextView) findViewById(R.id.choose_country_name);
        Intent intent = getIntent();
        String sortModel;
        type = intent.getIntExtra("type", 0);
        if (intent.hasExtra("SortModel")) {
        	sortModel = intent.getStringExtra("SortModel");
        	countryNameText.setText(sortModel);
        }
        phoneTitleText = (TextView) findViewById(R.id.phone_title);
        if (intent.hasExtra("phone")) {
        	sortModel = intent.getStringExtra("phone");
        	phoneTitleText.setText(sortModel);
        }
        if (intent.hasExtra("phone_tab_num")) {
        	phoneTabNum = intent.getStringExtra("phone_tab_num");
        }
        if (intent.hasExtra("phone_area")) {
        	phoneArea = intent.getStringExtra("phone_area");//region
        }        
        phoneNumEdit = (EditText) findViewById(R.id.phone_num_edit);
        if (intent.hasExtra("phone_num")) {
        	phoneNumber = intent.getStringExtra("phone_num");//phone number
        	phoneNumEdit.setText(phoneNumber);
        }  
        smsNumEdit = (EditText) findViewById(R.id.sms_num_edit);
        if (intent.hasExtra("phone_key")) {
        	phoneKey = intent.getStringExtra("phone_key");
        	smsNumEdit.setText(phoneKey);
        }  
        choosePicView = (ImageView) findViewById(R.id.choose_pic);
        choosePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        getSmsButton = (Button) findViewById(R.id.get_sms_btn);
        // In verification mode the button reads as a send-verification action, and the
        // registration hints are removed from the layout with GONE rather than just hidden.
        if (isVerificationMode()) {
        	getSmsButton.setText(R.string.send_verification);
        	compactHintText.setVisibility(View.GONE);
        	registHintText.setVisibility(View.GONE);
        }
        getSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                // get_sms_btn
            	String phoneNum = phoneNumEdit.getText().toString();
            	if (phoneNum == null || phoneNum.isEmpty()) {
            		AppUtils.showToast(RegistDialog.this, R.string.input_phone_num);
            	} else if (phoneNum.length() < 11) {
            		AppUtils.showToast(RegistDialog.this, R.string.input_phone_num_error);
            	} else {
            		// The number forwarded here is whatever is currently typed, paired with
            		// phoneTabNum, not the phoneArea extra.
            		Intent intent = new Intent(RegistDialog.this, ConfirmPhoneDialog.class);
            		intent.putExtra("phone_num", new String(phoneNum));
            		intent.putExtra("phone_area", new String(phoneTabNum));
            		intent.putExtra("type", type);
            		
            		AppUtils.startActivity(RegistDialog.this, ConfirmPhoneDialog.class, intent);
            	}

            }
        });
        nextButton = (Button) findViewById(R.id.regsit_btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key must have arrived through the "phone_key" extra. Typing into the SMS
                // field alone does not set phoneKey, so the toast still shows.
                if (phoneKey.isEmpty()) {
                	AppUtils.showToast(RegistDialog.this, R.string.not_get_phone_key);
                } else {
                	String msgNum = smsNumEdit.getText().toString();
                	if (msgNum == null || msgNum.isEmpty()) {
                		AppUtils.showToast(RegistDialog.this, R.string.input_phone_msg_num);
                	} else {
                		// The typed code is sent together with phoneArea and phoneNumber from the
                		// intent extras, so edits to the phone field after launch do not affect
                		// verification.
                		verifyPhone(msgNum, phoneArea, phoneNumber);
                	}
                } 
             
            }
        });
    }

    //验证手机号码
    protected void verifyPhone(String msgNum, String areaCode, String phoneNum) {
		if (msgNum == null || areaCode == null || phoneNum == null) {
			AppUtils.showToast(this, R.string.phone_msg_num_error);
		} else {
			// The constructor only fills the request bundle. The network call begins with
			// startTask.
			new VerifyPhoneTask(this, areaCode, phoneNum, msgNum, type).startTask();
		}
		
	}

	private boolean isVerificationMode() {
		return type == 1; //1代表验证方式
	}

	//验证手机号码
    public class VerifyPhoneTask extends BaseRequest {

		/**
		 * Parameters live in the task's bundle so that getRequestUrl, which builds the request,
		 * and onDone, which runs after success, read the same values later.
		 */
		public VerifyPhoneTask(Activity context, String areaCode, String phoneNum, String msgKey, int type) {
			super(context);
			getBundle().putString("phone_area", areaCode);
			getBundle().putString("phone_num", phoneNum);
			getBundle().putString("phone_key", msgKey);
			getBundle().putInt("type", type);
		}
		@Override
		protected void onDone(Message msg) {	
			AppUtils.showToastMessage(context, "验证成功");
			// The response holder arrives in msg.obj. It is cleared only at the end, after the
			// bundle values have been read and the next screen has been started.
			ApiResponse.ResponseHolder holder = (ApiResponse.ResponseHolder) msg.obj;

			String areaCode = getBundle().getString("phone_area");
			String phoneNum = getBundle().getString("phone_num");
			
			int type = getBundle().getInt("type");
			
			Intent it = new Intent(context, RegistPassword.class);
			it.putExtra("phone_area", new String(areaCode));
    		it.putExtra("phone_num", new String(phoneNum));
    		it.putExtra("type", type);
			// Opens the password step with the verified area, number and type.
			AppUtils.startActivity(context, RegistPassword.class, it, true);
			
			holder.clear();
		}
		
		@Override
		protected void onOk(Message msg) {
			super.onOk(msg);
			Log.d("confirm", "fail");
		}
		@Override
		protected String getRequestUrl() throws ApiException {
			// All four request parameters come from the bundle filled in the constructor, plus the
			// application cast to AppContext.
			return ApiUtils.verifyPhoneCode((AppContext) RegistDialog.this.getApplication(), getBundle().getString("phone_area"), getBundle().getString("phone_num"), getBundle().getString("phone_key"), getBundle().getInt("type"));
		
		}
		@Override
		protected String parseResponse(String response, Message msg)
				throws ApiException {
			return parseJsonResponse(response, msg);
		}	
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, with true returned, and sends the user to LoginUI. Every other
        // key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	AppUtils.startActivity(this, LoginUI.class, true);
        } else
            return super.onKeyDown(keyCode, event);
        return true;
    }

}

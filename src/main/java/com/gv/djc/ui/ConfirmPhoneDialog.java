/*
 * Shows a phone number passed in by intent and, once the user confirms, requests a verification
 * code for it from the server. Confirming starts a loading animation, moves the view switcher to
 * its loading page and runs SendCodeTask. That task keeps the area code and number in its request
 * bundle, so the URL builder and the completion handler read the same values. On success it opens
 * RegistDialog with the number, the area, the dialog type received at launch and the returned key.
 * On either failure callback the dialog just finishes.
 */
package com.gv.djc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.garmelor.api.ApiUtils;
import com.gv.djc.model.ApiResponse;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BackgroundTask;
import com.gv.djc.util.BaseRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 确认手机号对话框类<p>
 */
@SuppressLint("NewApi")
public class ConfirmPhoneDialog extends BaseActivity {

	// 电话区号键值
	public static final String KEY_PHONE_AREA = "phone_area";
	// 电话号码键值
	public static final String KEY_PHONE_NUM = "phone_num";
	// 电话验证码消息键值
	public static final String KEY_PHONE_MSG="phone_msg";
	/**
	 * Extra key for the string the code request returns, which is passed on to RegistDialog.
	 */
	public static final String KEY_PHONE_KEY="phone_key";
	private ViewSwitcher switcher;//交换容器
	private AnimationDrawable loadingAnimation;
	private View loadingView;
	private String phoneNumber;//电话号码
	private String phoneArea;
	/**
	 * Taken from the launch "type" extra, defaulting to 0; this activity only forwards it
	 * unchanged to RegistDialog.
	 */
	private int dialogType;//类型
	
	private TextView phoneText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_dialog);
		switcher = (ViewSwitcher) findViewById(R.id.confirm_switcher);
		// 从启动的intent中获取电话号码
		Intent it = getIntent();
		// The area code is read only when the number extra is present; without it both stay null
		// and the label keeps its layout text.
		if (it.hasExtra(KEY_PHONE_NUM)) {
			phoneNumber = it.getStringExtra(KEY_PHONE_NUM);
			phoneArea=it.getStringExtra(KEY_PHONE_AREA);
		}
		dialogType = it.getIntExtra("type", 0);
		//设置电话号码
		phoneText = ((TextView) findViewById(R.id.confirm_other));
		if (phoneNumber != null) {
			phoneText.setText(ApiUtils.formatPhone(phoneArea, phoneNumber));
		}
		//加载取消事件
		((Button) findViewById(R.id.confirm_cancel)).setOnClickListener(AppUtils.createCancelListener(this));
		loadingView = findViewById(R.id.confirm_loading);
		//加载确认事件
		((Button)findViewById(R.id.confirm_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing or empty number shows a toast and sends no request.
				if(phoneNumber!=null&&!phoneNumber.isEmpty()){
					// The loading view's background must be an AnimationDrawable; it is started
					// before the switch so the loading page appears already animating.
					loadingAnimation = (AnimationDrawable) loadingView.getBackground();
					loadingAnimation.start();
					switcher.showNext();
					String strArea=phoneArea;
					String strNum=phoneNumber;
					Log.d("phone", "strArea:"+strArea+", num:"+strNum);
					requestPhoneCode(strArea,strNum);
				}else{
					AppUtils.showToast(ConfirmPhoneDialog.this, R.string.not_get_phone_num);
				}
			}
		});
	}

	/**
	 * Checks the number again, so any caller and not only the confirm button gets the toast
	 * instead of a request with no number.
	 */
	protected void requestPhoneCode(String strArea,String strNum) {
		if(strNum!=null&&!strNum.isEmpty()){
			new SendCodeTask(this,strArea,strNum).startTask();
		}else{
			AppUtils.showToast(ConfirmPhoneDialog.this, R.string.not_get_phone_num);
		}
	}
	
	// 解析请求回复，返回请求的结果字符串，并填充结果消息 to be override
	protected String parseReply(String responseString, Message responseMessage)
			throws ApiException {
		// Stays null when the reply fails, or when it succeeds without a "data" field.
		String phoneName = null;
		ApiResponse.ResponseHolder resp = ApiResponse.parse(responseString);
		ApiResponse reply = resp.getResponse();
		// On success the data string is stored as the message's done result; otherwise the reply's
		// converted result is stored through setOk instead.
		if (reply.isSuccess()) {
			phoneName = extractData(resp);
			BackgroundTask.setDone(responseMessage, phoneName);
		} else {
			BackgroundTask.setOk(responseMessage, reply.toResult());
		}
		// Releases the parsed holder once its data has been copied out.
		resp.clear();
		return phoneName;
	}

	// 提取回复中的数据部分，返回数据字符串 to be override
	protected String extractData(ApiResponse.ResponseHolder resp) throws ApiException {
		String type = null;
		try {
			JSONObject json = resp.getJsonObject();
			// A reply object with no "data" key yields null rather than an error, while a JSON
			// failure is rethrown as ApiException.
			if (json.has("data")) {
				type = json.getString("data");
			}
		} catch (JSONException e) {
			throw ApiException.fromException(e);
		}
		return type;
	}

	/**
	 * 内部类 请求手机验证码类
	 */
	public class SendCodeTask extends BaseRequest {

		/**
		 * Wraps the activity through AppUtils for the base request and saves area and number in
		 * the request bundle so later callbacks can read them back.
		 */
		public SendCodeTask(Activity activity,String strArea, String strNum) {
			super(AppUtils.wrapContext(activity));
			getBundle().putString(KEY_PHONE_AREA, strArea);
			getBundle().putString(KEY_PHONE_NUM, strNum);
		}

		/**
		 * m.obj carries the string produced by this request's response parsing; it is forwarded as
		 * KEY_PHONE_KEY together with the number and area taken back from the bundle.
		 */
		@Override
		protected void onDone(Message m) {
			// 返回成功，获取到验证码，跳转到RegistDialog
			String key=(String)m.obj;
			String strArea=getBundle().getString(KEY_PHONE_AREA);
			String strNum=getBundle().getString(KEY_PHONE_NUM);
			Intent it = new Intent(ConfirmPhoneDialog.this, RegistDialog.class);
			it.putExtra(KEY_PHONE_NUM,new String(strNum));
			it.putExtra(KEY_PHONE_AREA,new String(strArea));
			it.putExtra("type", dialogType);
			it.putExtra(KEY_PHONE_KEY, new String(key));
			AppUtils.startActivity(ConfirmPhoneDialog.this, RegistDialog.class, it, true);
		}

		@Override
		protected void onOk(Message m) {
			// After the base handling the dialog closes instead of going back to the confirm page;
			// onError below does the same.
			super.onOk(m);
			getActivity().finish();
			Log.d("confirm", "fail");
		}

		@Override
		protected void onError(Message m) {
			super.onError(m);
			getActivity().finish();
		}

		@Override
		protected String getRequestUrl() throws ApiException {
			// getApplication() belongs to the enclosing activity and is cast to the app's
			// AppContext, which ApiUtils needs to build the request URL.
			AppContext appContext=(AppContext) getApplication();
			String strArea=getBundle().getString(KEY_PHONE_AREA);
			String strNum=getBundle().getString(KEY_PHONE_NUM);
			return ApiUtils.requestPhoneCode(appContext,strArea,strNum);
		}
		
		@Override
		protected String parseResponse(String responseString, Message responseMessage)
				throws ApiException {
			// Parsing goes to the inherited parseDataField, not to this activity's parseReply.
			return parseDataField(responseString, responseMessage);
		}

	}

}

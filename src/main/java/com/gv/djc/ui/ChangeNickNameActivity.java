/*
 * Changes the logged-in user's nickname. A tap on submit checks the network, the stored account
 * and password, and the nickname itself, then passes the name to a SensitiveWordFilter. Its
 * callbacks either send the change with a RegisterRequest or reject the name. The submitting flag
 * and the loading dialog are set before the async check and cleared on every path that ends it.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.dispatch.SensitiveWordFilter;
import com.gv.djc.request.RegisterRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;

/****
 * 昵称
 */
public class ChangeNickNameActivity extends BaseActivity implements SensitiveWordFilter.FilterListener {
	protected Button submitButton;
	protected EditText nickNameInput;
	protected TextLoadingDialog loadingDialog;
	/**
	 * Blocks repeat submits from the moment the filter check starts until the request finishes or
	 * the name is rejected.
	 */
	protected boolean submitting;
	protected SensitiveWordFilter nickNamePresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("ChangeNickNameActivity");
		activity = this;
		this.setContentView(R.layout.change_nick);
		nickNamePresenter = new SensitiveWordFilter(this);
		nickNamePresenter.setListener(this);
		loadingDialog = new TextLoadingDialog(this, true);
		View bl = findViewById(R.id.back_layout);
		bl.setOnClickListener(AppUtils.createBackListener(this));
		TextView txtTitle = (TextView) findViewById(R.id.title_txt);
		txtTitle.setText(R.string.change_nickname);
		nickNameInput = (EditText) findViewById(R.id.input_name);
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(activity);
				// The keyboard is hidden before this guard, so a repeated tap still closes it.
				if (submitting) {
					return;
				}
				if (!AppUtils.checkNetwork(activity)) {
					return;
				}
				String nick = nickNameInput.getText().toString();
				String userAccount = null;
				AppContext appc = AppUtils.getAppContext(activity);
				// 账号是否有效
				userAccount = appc.getUserAccount();
				if (StringUtils.isBlank(userAccount)) {
					AppUtils.showToast(activity, R.string.msg_login_error);
					return;
				}
				// 密码是否有效
				String userPwd = appc.getUserPwd();
				if (StringUtils.isBlank(userPwd)) {
					AppUtils.showToast(activity, R.string.input_password);
					return;
				}
				// 昵称是否有效
				if (StringUtils.isBlank(nick)) {
					AppUtils.showToast(activity, R.string.nick_name_empty);
					return;
				} else if (StringUtils.containsWhitespace(nick)) {
					AppUtils.showToast(v.getContext(), getString(R.string.nick_name_invalid));
					return;
				} else if (nick.length() > 8) {
					AppUtils.showToast(activity, R.string.nick_name_length);
					return;
				}
				loadingDialog.show();
				submitting = true;
				nickNamePresenter.checkAsync(nick);
			}
		});
	}

	/***
	 * 检查
	 */
	@Override
	public void onCheckComplete(final String nickName) {
		// Sends the name returned by the filter, with the value of getUserPwdFileName as the
		// password, to the register request.
		AppContext appc = AppUtils.getAppContext(activity);
		String account = appc.getUserAccount();
		String passwd = appc.getUserPwdFileName();
		int userId = appc.getUserId();
		new RegisterRequest(this, nickName, account, passwd, userId, new RegisterRequest.RegisterListener() {
			@Override
			public void onRegistered(String userAccount, String img) {
				AppContext a = AppUtils.getAppContext(activity);
				// The face image is updated only when the account in the reply matches the one
				// currently stored.
				if (userAccount.compareTo(a.getUserAccount()) == 0) {
					a.setUserFace(img);
				}
				AppUtils.showToast(a, R.string.nick_name_OK);
				finish();
			}

			@Override
			public void onFinish() {
				// Runs for success and failure alike, so the dialog closes and submit is enabled
				// again either way.
				loadingDialog.dismiss();
				submitting = false;
			}
		}).startTask();
	}

	/****
	 * 跳过
	 */
	@Override
	public void onReplaceSkipped(String nickName, String replaceName) {
		// The filter rejected the name, so the dialog and the flag are reset here because no
		// request will run.
		loadingDialog.dismiss();
		submitting = false;
		AppUtils.showToast(this, R.string.nick_name_invalid);
	}

	/***
	 * 修改完成
	 */
	@Override
	public void onReplaceComplete(String nickName, String replaceName) {
	}

}

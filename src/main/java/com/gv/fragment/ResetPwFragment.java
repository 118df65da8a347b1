/*
 * Password reset screen with the same layout lookup, localized hints and progress dialog pattern
 * as registration. On click it requires a user id, the old password and a new letters-and-digits
 * password that matches its confirmation. It then calls GameViewSDK.ResetPw with the id, old
 * password and new password. On result code 1000 it logs in with the new password; otherwise it
 * shows the server message. The nested ResetBean holds the code and message that the callback
 * reads.
 */
package com.gv.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.gv.bean.ShowButton;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.LangConfig;
import com.gv.sdk.SDKConfig;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.GameInfo;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewLoginHelp;

public class ResetPwFragment extends Fragment {

	private final static String TAG = "MfaceResterPwd";

	private ImageView back,logo;

	private Button resetPwd;

	private GameInfo gameInfo;

	private View view;

	private GameProgrssDialog m_customProgrssDialog;

	/**
	 * Unlike registration, the fragment tag is set in onCreateView, not here.
	 */
	public static ResetPwFragment newInstance() {
		Bundle args = new Bundle();
		ResetPwFragment fragment = new ResetPwFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		int resId = GameResUtils.getResId(getActivity(),
				"gameview_sdk_resetpwd", "layout");
		view = inflater.inflate(resId, null);

		// Runs every time the view is created, so the tag is set to 2 again after each recreation.
		SDKConfig.setFragmnetTag(2);

		initView();

		setClick();
		return view;
	}

	/**
	 * Here setCancelable(true) lets the user dismiss the dialog while the request is pending. The
	 * callbacks still call hide, which dismisses the same dialog and clears the field.
	 */
	private void showCustomProgrssDialog() {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = GameProgrssDialog
					.createProgrssDialog(getActivity());
		}

		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(true);
		}
	}

	/**
	 * Clearing the field makes the next show build a new dialog.
	 */
	private void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	private void initView() {

		int backId = GameResUtils.getResId(getActivity(), "gv_back", "id");
		back = (ImageView) view.findViewById(backId);

		gameInfo = new GameInfo(getActivity());

		int resetPwdId = GameResUtils.getResId(getActivity(), "btn_rpwd", "id");
		resetPwd = (Button) view.findViewById(resetPwdId);

		int logoid = GameResUtils.getResId(getActivity(), "imageView2", "id");
		logo = (ImageView) view.findViewById(logoid);

		// mfac多语言转化
		resetPwd.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));

		// Looked up only to set localized hints; the click handler finds these fields again.
		int idId = GameResUtils.getResId(getActivity(), "et_id", "id");
		EditText reset_id = (EditText) view.findViewById(idId);

		int oldpwId = GameResUtils.getResId(getActivity(), "et_opw", "id");
		EditText reset_old_pw = (EditText) view.findViewById(oldpwId);

		int pwId = GameResUtils.getResId(getActivity(), "et_pw", "id");
		EditText reset_pw = (EditText) view.findViewById(pwId);

		int pw2Id = GameResUtils.getResId(getActivity(), "et_pw2", "id");
		EditText reset_pw2 = (EditText) view.findViewById(pw2Id);

		// 账号多语言转换
		reset_id.setHintTextColor(Color.GRAY);
		reset_id.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
		// 旧密码多语言转换
		reset_old_pw.setHintTextColor(Color.GRAY);
		reset_old_pw.setHint(LangConfig.getInstance().findMessage("gameview.hit.opwd"));
		// 密码多语言转换
		reset_pw.setHintTextColor(Color.GRAY);
		reset_pw.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
		// 确认密码多语言转换
		reset_pw2.setHintTextColor(Color.GRAY);
		reset_pw2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));

		// sdk icon的显示
		ImageView gv_setting = (ImageView) view.findViewById(GameResUtils
				.getResId(getActivity(), "gv_setting", "id"));
		if (!ShowButton.iconVisitable) {
			gv_setting.setVisibility(View.GONE);
		}
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GameViewLoginHelp.toLogin(getActivity());

			}
		});

		resetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the registration screen, the lookups here search this fragment's own
				// inflated view.
				int idId = GameResUtils.getResId(getActivity(), "et_id", "id");
				final EditText reset_id = (EditText) view
						.findViewById(idId);

				int oldpwId = GameResUtils.getResId(getActivity(), "et_opw", "id");
				final EditText reset_old_pw = (EditText) view.findViewById(oldpwId);

				int pwId = GameResUtils.getResId(getActivity(), "et_pw", "id");
				final EditText reset_pw = (EditText) view
						.findViewById(pwId);

				int pw2Id = GameResUtils
						.getResId(getActivity(), "et_pw2", "id");
				final EditText reset_pw2 = (EditText) view.findViewById(pw2Id);


				// The checks run in order and report only the first failure. The old password is
				// only required to be non-blank. The new password must be letters and digits but
				// has no minimum length here, so "abc" passes.
				if (reset_id.getEditableText().toString() == null
						|| reset_id.getEditableText().toString().trim().length() == 0) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.username.not.empty"));
				}
				else if (reset_old_pw.getEditableText().toString() == null
						|| reset_old_pw.getEditableText().toString().trim().length() == 0) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.password.not.empty"));
				}
				else if (reset_pw.getEditableText().toString() == null
						|| reset_pw.getEditableText().toString().trim().length() == 0) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.password.not.empty"));
				}
				else if(!reset_pw.getEditableText().toString().matches("[0-9A-Za-z]+")){
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("password.match"));
				}
				else if (!reset_pw.getEditableText().toString()
						.equals(reset_pw2.getEditableText().toString())) {// 两个密码不一样
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.pwd.not.same"));
				} else {

					// 重置密码
					showCustomProgrssDialog();

					// The id and new password are final so the success callback can log in with
					// them.
					final String id = reset_id.getEditableText().toString();
					final String pw = reset_pw.getEditableText().toString();
					String pwd = reset_old_pw.getEditableText().toString();
					// The dialog field is already set by the earlier call, so this shows the same
					// dialog again rather than creating a second one.
					showCustomProgrssDialog();
					// The argument order is id, then old password, then new password.
					GameViewSDK.getInstance().ResetPw(id, pwd,
							pw, new JsonCallback<ResetBean>() {

						@Override
						public void onSuccess(ResetBean bean) {
							hideCustomProgressDialog();
							if (bean == null) {
								GameUtlis
										.getInstance(getActivity())
										.showToast(
												LangConfig
														.getInstance()
														.findMessage(
																"gameview.data.err"));
								return;
							} else {

								// On code 1000 the account is logged in with the new password,
								// which only succeeds if the server has applied the change.
								if (bean.getCode() == 1000) {
									
									// 重置密码后登录
									new GameViewLoginHelp(getActivity())
											.gvLogin(id, pw);

								} else {
									GameUtlis.getInstance(getActivity())
											.showToast(bean.getMessage());
								}

							}

						}

						@Override
						public void onFailure(AppException e) {
							// A request failure hides the dialog and shows the generic data error.
							hideCustomProgressDialog();
							GameUtlis
									.getInstance(getActivity())
									.showToast(
											LangConfig
													.getInstance()
													.findMessage(
															"gameview.data.err"));
						}
					});

				}

			}
		});
	}

	/**
	 * A holder for the reset response, with a numeric result code and a display message. It is an
	 * inner class, so each instance is tied to an enclosing fragment.
	 */
	class ResetBean {

		private int code;

		private String message;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

	}

}

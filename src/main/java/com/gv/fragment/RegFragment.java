/*
 * Registration screen that inflates a layout found by name, fills its button text and input hints
 * with localized strings, and validates the form when the sign-up button is clicked. Checks run in
 * a fixed order, and only the first failure is shown as a toast. When all checks pass, a
 * non-cancelable progress dialog is shown and GameViewSDK.reg receives the id, password, trimmed
 * email and a device identifier. On result code 1000 an AppsFlyer event is tracked and the same
 * credentials are used to log in. The progress dialog field is shared by the show and hide
 * helpers, and the back button returns to the login screen.
 */
package com.gv.fragment;

import android.content.Intent;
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

import com.appsflyer.AppsFlyerLib;
import com.gv.bean.RegBean;
import com.gv.bean.ShowButton;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.LangConfig;
import com.gv.sdk.SDKConfig;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.GameInfo;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameUUID;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewLoginHelp;

import java.util.HashMap;
import java.util.Map;

public class RegFragment extends Fragment {

	private final static String TAG = "MfaceReg";

	private ImageView back;

	private Button reg;

	private GameInfo gameInfo;

	private View views;

	private GameProgrssDialog m_customProgrssDialog;

	/**
	 * Sets the SDK fragment tag to 2 before building the fragment; the argument bundle stays
	 * empty.
	 */
	public static RegFragment newInstance() {
		SDKConfig.setFragmnetTag(2);
		Bundle args = new Bundle();
		RegFragment fragment = new RegFragment();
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
				"gemeview_sdk_register", "layout");
		// Inflating with a null parent means the root element's layout attributes are not resolved
		// against the container.
		views = inflater.inflate(resId, null);

		// initView must run before setClick, because setClick attaches listeners to the back and
		// reg fields that initView assigns.
		initView();

		setClick();

		return views;
	}

	/**
	 * Creates the dialog lazily and reuses it while it exists; setCancelable(false) means only the
	 * request callbacks can dismiss it.
	 */
	private void showCustomProgrssDialog() {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = GameProgrssDialog
					.createProgrssDialog(getActivity());
		}

		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	/**
	 * Clears the field after dismissing, so the next show builds a fresh dialog.
	 */
	private void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}

	private void initView() {

		int backId = GameResUtils.getResId(getActivity(), "gv_back", "id");
		back = (ImageView) views.findViewById(backId);

		gameInfo = new GameInfo(getActivity());

		int regId = GameResUtils.getResId(getActivity(), "btn_signup", "id");
		reg = (Button) views.findViewById(regId);

		// 多语言转化
		reg.setText(LangConfig.getInstance().findMessage("gameview.reg"));

		// These fields are looked up here only to set their hints; the click handler finds them
		// again on each click.
		int idId = GameResUtils.getResId(getActivity(), "et_id", "id");
		EditText reg_id = (EditText) views.findViewById(idId);

		int pwId = GameResUtils.getResId(getActivity(), "et_pw", "id");
		EditText reg_pw = (EditText) views.findViewById(pwId);

		int pw2Id = GameResUtils.getResId(getActivity(), "et_pw2", "id");
		EditText reg_pw2 = (EditText) views.findViewById(pw2Id);

		int emailId = GameResUtils.getResId(getActivity(), "et_email", "id");
		EditText reg_email = (EditText) views.findViewById(emailId);

		// 账号多语言转换
		reg_id.setHintTextColor(Color.GRAY);
		reg_id.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
		// 密码多语言转换
		reg_pw.setHintTextColor(Color.GRAY);
		reg_pw.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
		// 确认密码多语言转换
		reg_pw2.setHintTextColor(Color.GRAY);
		reg_pw2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
		// 电子邮件多语言转换
		reg_email.setHintTextColor(Color.GRAY);
		reg_email.setHint(LangConfig.getInstance().findMessage("gameview.hit.email"));

		// sdk icon的显示
		ImageView gv_setting = (ImageView) views.findViewById(GameResUtils
				.getResId(getActivity(), "gv_setting", "id"));
		// A static flag decides whether the settings icon stays visible; when it is false the icon
		// is removed from the layout with GONE.
		if (!ShowButton.iconVisitable) {
			gv_setting.setVisibility(View.GONE);
		}
	}

	private void setClick() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the login screen without sending anything.
				GameViewLoginHelp.toLogin(getActivity());
			}

		});

		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fields are found through the activity's view hierarchy rather than the inflated
				// view, so this needs the fragment's layout to be attached to the activity.
				int idId = GameResUtils.getResId(getActivity(), "et_id", "id");
				final EditText reg_id = (EditText) getActivity()
						.findViewById(idId);

				int pwId = GameResUtils.getResId(getActivity(), "et_pw", "id");
				final EditText reg_pw = (EditText) getActivity().findViewById(
						pwId);

				int pw2Id = GameResUtils
						.getResId(getActivity(), "et_pw2", "id");
				final EditText reg_pw2 = (EditText) getActivity().findViewById(
						pw2Id);

				int emailId = GameResUtils.getResId(getActivity(), "et_email",
						"id");
				EditText reg_email = (EditText) getActivity().findViewById(
						emailId);

				// Each else-if is reached only when every earlier rule passed, so the user sees
				// one message per click. For example, "ab" passes the character rule and then
				// fails the length rule, while "ab_c" is stopped by the character rule first.
				if (reg_id.getEditableText().toString() == null
						|| reg_id.getEditableText().toString().trim().length() == 0) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.username.not.empty"));
				}

				else if(!reg_id.getEditableText().toString().matches("[0-9A-Za-z]+")){
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("username.match"));
				}

				else if (reg_id.getEditableText().toString().length() < 6) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("username.lang.is.6"));
				}

				else if (reg_pw.getEditableText().toString() == null
						|| reg_pw.getEditableText().toString().trim().length() == 0) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.password.not.empty"));
				}

				else if(!reg_pw.getEditableText().toString().matches("[0-9A-Za-z]+")){
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("password.match"));
				}

				else if(reg_pw.getEditableText().toString().length() < 6) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("pwd.lang.is.6"));
				}

				else if (!reg_pw.getEditableText().toString()
						.equals(reg_pw2.getEditableText().toString())) {// 两个密码不一样
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.pwd.not.same"));
				}

				else if(!"".equals(reg_email.getText().toString().trim())
						&& !reg_email.getText().toString().matches("[_0-9a-zA-Z\\.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
					GameUtlis.getInstance(getActivity()).showToast(
							LangConfig.getInstance().findMessage("gameview.molpay.Email.format"));
				}

				else {
					// 注册
					showCustomProgrssDialog();


					// A device identifier from GameUUID is sent as the fourth argument of the
					// registration request.
					String ue = GameUUID.getUniquePsuedoID(getActivity());
					
					// Copied into final locals so the callback can reuse the exact id and password
					// for the login that follows.
					final String id = reg_id.getEditableText().toString();
					
					final String pw = reg_pw.getEditableText().toString();

					GameViewSDK.getInstance().reg(id,
							reg_pw.getEditableText().toString(),
							reg_email.getText().toString().trim(), ue,
							new JsonCallback<RegBean>() {

								@Override
								public void onSuccess(RegBean bean) {
									// Both callback paths hide the dialog first, because it cannot
									// be cancelled by the user.
									hideCustomProgressDialog();

									if (bean == null) {
										GameUtlis.getInstance(getActivity()).showToast(
												LangConfig.getInstance().findMessage("gameview.data.err"));
										return;
									} else {
										// 1000 is the only code treated as success; any other code
										// shows the server's message.
										if (bean.getCode() == 1000) {
											// Builds the AppsFlyer event data from the registered
											// id and the member number returned by the server.
											Map<String, Object> eventValue = new HashMap<String, Object>();
											eventValue.put("GV_Action",
													"Register");
											eventValue.put("GV_Type ", "GV");
											eventValue.put("GV_ID", id);
											eventValue.put("GV_IDN",
													bean.getData()
															.getMemberIDN());
											AppsFlyerLib.getInstance()
													.trackEvent(
															getActivity(),
															"GV_Reg",
															eventValue);

											// Logs in right away with the id and password just
											// registered.
											new GameViewLoginHelp(
													getActivity()).gvLogin(id, pw);
										} else {
											GameUtlis.getInstance(
													getActivity()).showToast(
													bean.getMessage());
										}
									}

								}

								@Override
								public void onFailure(AppException e) {
									// Any request failure shows the generic data error instead of
									// the exception detail.
									hideCustomProgressDialog();
									GameUtlis.getInstance(getActivity())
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
	 * Only delegates to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}

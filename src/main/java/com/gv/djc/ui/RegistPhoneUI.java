/*
 * Collects a phone number, an SMS confirmation code and, when registering, agreement to the terms,
 * then either registers a new account or binds the number to the logged-in user. The mode read
 * from the launch intent decides the visible layouts and texts, which stored cooldown is loaded
 * and saved, the SMS code type requested and which request submit starts. A country popup sets the
 * dialing code, which is joined after "00" with the typed digits to form the full number used by
 * both the code request and submit. A TimeButton throttles code requests for 60 seconds and
 * persists its countdown through AppContext. An SMS content observer, registered at the end of
 * onCreate and unregistered in onDestroy, copies each received code into the confirmation field.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.CountryAdapter;
import com.garmelor.api.SmsObserver;
import com.gv.djc.bean.CountryBean;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.User;
import com.gv.djc.model.UserPoints;
import com.gv.djc.request.LoginRequest;
import com.gv.djc.request.LoginTask;
import com.gv.djc.request.PasswordUpdateRequest;
import com.gv.djc.request.ScoreQueryTask;
import com.gv.djc.request.SmsCodeTask;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;
import com.gv.djc.widget.TimeButton;

import java.util.ArrayList;

public class RegistPhoneUI extends BaseActivity {
	private TextView promptText;
	private TextView countryCodeText;
	private View backView;
	private ClearAutoCompleteTextView accountInput;
	private EditText passwordInput;
	private EditText confirmInput;
	private Button submitButton;
	private TimeButton getCodeButton;
	private TextLoadingDialog loadingDialog;
	private TextView agreementLink;
	private CheckBox agreeCheckBox;
	private View rebindLayout;
	private View registPhoneLayout;
	private View agreeLayout;
	private EditText rebindPasswordInput;
	private Button rebindNextButton;

	/**
	 * Sent as the tag argument both when registering and when binding through the score query.
	 */
	private String appTag = "kidstone";
	/**
	 * Int extra key for the mode; when it is absent the activity behaves as FROM_REGIST.
	 */
	public static final String REGIST_FROM_EXTRA = "regist_from";
	public static final int FROM_REGIST = 0;
	public static final int FROM_BIND = 1;
	public static final int FROM_REBIND = 2;
	/**
	 * Any value other than FROM_BIND or FROM_REBIND takes the register path in submit, the layout
	 * setup and the code request, but onCreate loads a fresh cooldown for it and onTimeSave stores
	 * it in the bind store.
	 */
	private int registFrom;

	private SmsObserver smsObserver;
	private LinearLayout countryChooseLayout;
	private ListView countryListView;
	private PopupWindow countryPopup;
	private ImageView flagImage;
	private ImageView arrowImage;
	/**
	 * Filled once by takeCountryList in onCreate; list order is both the popup order and the
	 * position index used by the item click listener.
	 */
	private ArrayList<CountryBean> countries = new ArrayList<CountryBean>();

	private View countryPopupView;
	/**
	 * Appends seven entries, each pairing a dialing code string with a flag drawable; it only
	 * appends, so a second call would duplicate every entry.
	 */
	private void takeCountryList(){
		CountryBean  countryBean = new CountryBean();
		countryBean.setCountry("60");
		countryBean.setCountryResId(R.mipmap.flag_malaysia);
		countries.add(countryBean);
		
		 CountryBean  countryBean1 = new CountryBean();
		 countryBean1.setCountry("62");
		 countryBean1.setCountryResId(R.mipmap.flag_indonesia);
		 countries.add(countryBean1);

		 CountryBean  countryBean2 = new CountryBean();
		 countryBean2.setCountry("65");
		 countryBean2.setCountryResId(R.mipmap.flag_singapore);
		 countries.add(countryBean2);

		 CountryBean  countryBean3 = new CountryBean();
		 countryBean3.setCountry("66");
		 countryBean3.setCountryResId(R.mipmap.flag_thailand);
		 countries.add(countryBean3);
		 
		 CountryBean  countryBean4 = new CountryBean();
		 countryBean4.setCountry("63");
		 countryBean4.setCountryResId(R.mipmap.flag_philippines);
		 countries.add(countryBean4);

		 CountryBean  countryBean5 = new CountryBean();
		 countryBean5.setCountry("673");
		 countryBean5.setCountryResId(R.mipmap.flag_brunei);
		 countries.add(countryBean5);
		 
		 CountryBean  countryBean6 = new CountryBean();
		 countryBean6.setCountry("84");
		 countryBean6.setCountryResId(R.mipmap.flag_vietnam);
		 countries.add(countryBean6);
}
	@Override
	protected void onDestroy() {
		// Both fields are assigned in onCreate, so this teardown assumes onCreate ran to the end,
		// including the observer registration.
		getCodeButton.release();
		getContentResolver().unregisterContentObserver(smsObserver);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName("RegistUI");

		setContentView(R.layout.registphone);
		// Read once; every later branch, including the asynchronous callbacks, uses this stored
		// value.
		registFrom = getIntent().getIntExtra(REGIST_FROM_EXTRA, FROM_REGIST);
		final TextView title = (TextView) findViewById(R.id.title_txt);
		
		flagImage = (ImageView) findViewById(R.id.iv_country);
		countryCodeText = (TextView) findViewById(R.id.tv_country_num);
		arrowImage = (ImageView) findViewById(R.id.iv_jt);
		// The list is filled before any click can happen, and the popup adapter is built lazily
		// from it on the first click.
		takeCountryList();
		countryChooseLayout = (LinearLayout) findViewById(R.id.ll_country_choose);
		countryChooseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountryPopup(countryChooseLayout);
			}
		});
		
		loadingDialog = new TextLoadingDialog(this, true);

		backView = findViewById(R.id.back_layout);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		accountInput = (ClearAutoCompleteTextView) findViewById(R.id.registphone_account);

		passwordInput = (EditText) findViewById(R.id.registphone_pwd_edit);
		
		agreeCheckBox = (CheckBox) findViewById(R.id.agree_checkbox);
		confirmInput = (EditText) findViewById(R.id.registphone_confirm_edit);
		agreementLink = (TextView) findViewById(R.id.agree_xieyi_linkText);
		String agreementText = getResources().getString(
				R.string.kidstone_compact_hint);
		promptText = (TextView) findViewById(R.id.tv_prompt);
		int linkColor = getResources().getColor(
				R.color.autochange_txt_color_hover);
		agreementLink.setText(agreementText);
		agreementLink.setTextColor(linkColor);
		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegistPhoneUI.this,
						AgreementWebActivity.class);
				intent.putExtra("url", AppUrls.PROTOCOL_URL);
				AppUtils.showActivity(RegistPhoneUI.this,
						AgreementWebActivity.class, intent);
			}
		});

		AppContext appContext = AppUtils.getAppContext(this);

		AppContext.CooldownTime cooldown;
		// Registration uses its own stored cooldown, while bind and rebind share one, so a code
		// requested in bind mode also throttles rebind.
		if (registFrom == FROM_REGIST) {
			cooldown = appContext.loadRegistCooldown();
		} else if (registFrom == FROM_BIND || registFrom == FROM_REBIND) {
			cooldown = appContext.loadBindCooldown();
		} else {
			cooldown = new AppContext.CooldownTime();
		} // end else

		getCodeButton = (TimeButton) findViewById(R.id.registphone_getconfirm_btn);
		// The saved instance state and the stored save time and value are handed to restore after
		// the 60000 ms duration is set.
		getCodeButton.setCountdownText(getString(R.string.regain_in))
				.setNormalText(getString(R.string.registphone_getconfirm_name))
				.setDuration(60000L)
				.restore(savedInstanceState, cooldown.curTime, cooldown.time);
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String countryCode = countryCodeText.getText().toString();
				String tempAccount = accountInput.getText().toString();
				// Example: code "65" and digits "91234567" give "006591234567", 12 characters; the
				// length limit below counts the "00" and the code, so with "673" at most 10 digits
				// fit (5 + 10 = 15).
				String tempPhone = "00"+countryCode + tempAccount;
				Context ctx = RegistPhoneUI.this;
				if (StringUtils.isEmpty(tempAccount)) {
					AppUtils.showMessage(ctx,
							getString(R.string.sinalogin_check_account));
				} else if (tempPhone.length() > 15) {
					AppUtils.showMessage(ctx,
							getString(R.string.phonenum_length_error));
				} else if (StringUtils.isInvalid(tempPhone)) {
					AppUtils.showMessage(ctx, getString(R.string.input_phone_num));
				} else if (!StringUtils.isPhoneNumber(tempPhone)) {
					AppUtils.showToast(ctx, R.string.phone_number_error);
				} else {
					AppContext appContext = AppUtils.getAppContext(activity);
					// A number equal to the one already stored for this user gets a toast instead
					// of a new code request; the check only applies when a mobile is stored.
					if (appContext.hasMobile()
							&& appContext.getMobile().compareTo(tempPhone) == 0) {
						AppUtils.showToast(activity, R.string.bind_phone_have);
					} else {
						requestPhoneKey(tempPhone, countryCode);
					} // end else
				}
			}
		});

		getCodeButton.setOnTimeButtonListener(new TimeButton.TimeButtonListener() {
			@Override
			public void onTimeStart(long maxTime) {
			}

			@Override
			public void onTimeSave(long time) {
				// Stores the wall-clock time with the value TimeButton passes, in the same store
				// onCreate loads from for register, bind and rebind.
				AppContext appContext = AppUtils.getAppContext(activity);
				AppContext.CooldownTime cooldown = new AppContext.CooldownTime();
				cooldown.curTime = System.currentTimeMillis();
				cooldown.time = time;
				if (registFrom == FROM_REGIST) {
					appContext.saveRegistCooldown(cooldown);
				} else {
					appContext.saveBindCooldown(cooldown);
				}
			}
		});

		submitButton = (Button) findViewById(R.id.submit_registphone_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏虚拟键盘
				AppUtils.hideSoftKeyboard(activity);
				submit();
			}
		});

		rebindLayout = findViewById(R.id.rebind_layout);
		rebindPasswordInput = (EditText) findViewById(R.id.rebind_pwd_edit);
		rebindNextButton = (Button) findViewById(R.id.rebind_next_btn);
		rebindNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏虚拟键盘
				AppUtils.hideSoftKeyboard(activity);
				showRebindStep();
			}
		});
		registPhoneLayout = findViewById(R.id.registphone_layout);
		agreeLayout = findViewById(R.id.agree_layout);
		// Bind mode shows the phone form at once and hides the password field when the user
		// already has an account.
		if (registFrom == FROM_BIND) {
			rebindLayout.setVisibility(View.GONE);
			registPhoneLayout.setVisibility(View.VISIBLE);
			loadingDialog.setMessageRes(R.string.bind_registing);
			title.setText(R.string.bind_regist);
			promptText.setVisibility(View.VISIBLE);
			submitButton.setText(R.string.bind_regist);
			if (appContext.hasUserAccount()) {
				passwordInput.setVisibility(View.GONE);
				
			}
		} else if (registFrom == FROM_REBIND) {
			// Rebind hides the phone form and agreement row, but showRebindStep below shows the
			// phone form again with the password field hidden, so rebind skips both the password
			// and the agreement.
			loadingDialog.setMessageRes(R.string.rebind_registing);
			title.setText(R.string.rebind_regist);
			submitButton.setText(R.string.bind_regist);
			registPhoneLayout.setVisibility(View.GONE);
			agreeLayout.setVisibility(View.GONE);
			showRebindStep();
			findViewById(R.id.bind_hint).setVisibility(View.GONE);
		} else {
			loadingDialog.setMessageRes(R.string.registing);
			title.setText(R.string.regist);
			rebindLayout.setVisibility(View.GONE);
			registPhoneLayout.setVisibility(View.VISIBLE);
		}

		smsObserver = new SmsObserver(this, new Handler(),
				new SmsObserver.SmsCodeListener() {
					@Override
					public void onCodeReceived(String code) {
						confirmInput.setText(code);
					}
				});

		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
	}

	/**
	 * Rebuilds the full number the same way as the code button, then checks in order: digits
	 * present, number valid, code present, number accepted as a phone number. Bind and rebind go
	 * to bindPhone; registration also needs the agreement box ticked and shows the loading dialog
	 * first.
	 */
	private void submit() {
		String countryCode = countryCodeText.getText().toString();
		String tempAccount = accountInput.getText().toString();
		String tempPhone = "00"+countryCode + tempAccount;
		String tempPassword = passwordInput.getText().toString();
		String tempConfirm = confirmInput.getText().toString();

		if (registFrom != FROM_REBIND) {

		}
		Context ctx = RegistPhoneUI.this;

		if (StringUtils.isEmpty(tempAccount)) {
			AppUtils.showMessage(ctx, getString(R.string.phone_number_error));
		} else if (StringUtils.isInvalid(tempPhone)) {
			AppUtils.showMessage(ctx, getString(R.string.phone_number_error));
		} else {
			boolean accountInited = AppUtils.getAppContext(ctx)
					.hasUserAccount();
			if (StringUtils.isEmpty(tempConfirm)) {
				AppUtils.showMessage(ctx, getString(R.string.input_confirm_key));
			} else if (!StringUtils.isPhoneNumber(tempPhone)) {
				AppUtils.showToast(ctx, R.string.phone_number_error);
			} else {
				if (registFrom == FROM_REBIND) {
				} else if (!accountInited) {
				}
				tempPhone.trim();
				
				if (registFrom == FROM_REBIND) {
					bindPhone(tempPhone, tempConfirm, countryCode);	
				
				} else if (registFrom == FROM_BIND) {
					
					bindPhone(tempPhone, tempConfirm, countryCode);					
					
				} else {
					// Returning here leaves the submit button enabled, since disabling happens
					// only after a request has been started.
					if (!agreeCheckBox.isChecked()) {
						AppUtils.showToast(ctx, R.string.check_agree);
						return;
					}
					loadingDialog.show();
					registerAccount(tempPhone, appTag, tempConfirm);
				}
				// Disabled once a request is started; bindPhone re-enables it in onFinished and
				// registerAccount in onCancel, which also dismisses the dialog.
				submitButton.setEnabled(false);
			} // end else
		}
	}

	private void bindPhone(String account, String phoneKey, String countryCode) {
		// Sends the full number, app tag, country code, current user id and SMS code through
		// ScoreQueryTask and reacts only to its callbacks.
		final AppContext appContext = AppUtils.getAppContext(this);

		new ScoreQueryTask(this, account, appTag, countryCode,
				appContext.getUserId(), phoneKey,
				new ScoreQueryTask.ScoreQueryCallback() {
					@Override
					public void onScoreLoaded(ScoreRecord scoreRecord,
							String mobile, int bindMobile, String userName) {
						// On success any score record is shown, the returned mobile is stored, the
						// task under UserPoints.getKey(0) is marked done and saved, and in bind
						// mode the returned user name is also stored before the activity closes.
						if (scoreRecord != null) {
							AppUtils.showScoreRecord(scoreRecord, activity);
						} // end if
						appContext.setMobile(mobile);
						appContext.getScoreTask().updateTask(
								UserPoints.getKey(0),
								true);

						appContext.saveScore();

						AppUtils.showToast(activity, R.string.bind_phone_ok);
						if (registFrom == FROM_BIND) {
							appContext.setUserName(userName);
						}
						finish();
					}

					@Override
					public void onFinished() {
						// Runs as the request's completion hook so the button is usable again for
						// a retry.
						submitButton.setEnabled(true);
					}
				}).start();
	}

	private void verifyAccount(final String password) {
		AppContext appContext = AppUtils.getAppContext(this);
		if (appContext.getUserId() < 1) {
			AppUtils.showMessage(this, getString(R.string.msg_login_error));
		} else {
			PasswordUpdateRequest updatePasswordTask = new PasswordUpdateRequest(
					this, appContext.getUserId(), password, 0,
					new PasswordUpdateRequest.PasswordUpdateListener() {
						@Override
						public void onSuccess(int userId, String mobile,
								int bindMobile) {
							AppContext appContext = AppUtils
									.getAppContext(activity);
							if (appContext.getUserId() != userId) {
								AppUtils.showMessage(activity,
										getString(R.string.msg_login_error));
							} else {
								appContext.setUserName(mobile);
								showRebindStep();
							} // end else
						}

						@Override
						public void onFailure() {
						}
					});

			updatePasswordTask.start();
		} // end else
	}

	/**
	 * Shared by the rebind next button and rebind setup in onCreate: hides the password step and
	 * the password field and shows the phone form.
	 */
	private void showRebindStep() {
		rebindLayout.setVisibility(View.GONE);
		passwordInput.setVisibility(View.GONE);
		registPhoneLayout.setVisibility(View.VISIBLE);
	}

	private void requestPhoneKey(final String account, String countryCode) {
		// The countdown starts only when onResult is called, so the button stays available until a
		// code request reports a result.
		SmsCodeTask.SmsCodeListener smsCodeListener = new SmsCodeTask.SmsCodeListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResult(String phoneKey, String areaTag, int bindMobile) {
				AppUtils.showToast(RegistPhoneUI.this, R.string.get_phone_key_success);
                System.out.println("---------------------:"+phoneKey);
				getCodeButton.startCountdown();
			}
		};
		int bindMobile;
		// Registration asks for the register code type; bind, rebind and any other mode ask for
		// the bind type.
		if (registFrom == FROM_REGIST) {
			bindMobile = SmsCodeTask.TYPE_REGIST;
		} else {
			bindMobile = SmsCodeTask.TYPE_BIND;
		} // end else

		SmsCodeTask smsKeyTask = new SmsCodeTask(this, account, countryCode,
				bindMobile, smsCodeListener);
		smsKeyTask.start();
	}

	// 执行账户注册
	private void registerAccount(String account, String appTag,String phoneKey) {
		// Starts LoginRequest with the full number, the app tag, the SMS code and an empty string;
		// onCancel undoes the button and dialog state set in submit.
		final AppContext appContext = AppUtils.getAppContext(this);

		LoginRequest registTask = new LoginRequest(this, account,
				appTag,phoneKey, "", new LoginRequest.LoginCallback() {

					@Override
					public void onSuccess(String mobile, String nickName,
							boolean invalid, ScoreRecord scoreRecord) {
						// 保存用户登录信息
						User user = appContext.loadUserFromPrefs();
						// The stored user is loaded and updated in place, so fields not set here
						// keep their saved values.
						user.setAccount(mobile);
						user.setNickname(nickName);
						appContext.saveUser(user);
						LoginTask.markInvalid(activity, "1");
						// 保存用户手机号
						if (invalid) {
							// The mobile is stored only when the request reports the invalid flag
							// as true.
							appContext.setMobile(mobile);
						}

						// Score handling happens only when a record comes back, unlike bindPhone,
						// which marks the task whenever it succeeds.
						if (scoreRecord != null) {
							AppUtils.showScoreRecord(scoreRecord, activity);
							appContext.getScoreTask().updateTask(
									UserPoints.getKey(0),
									true);
							appContext.saveScore();
						}
						finish();
					}

					@Override
					public void onCancel() {
						submitButton.setEnabled(true);
						loadingDialog.dismiss();
					}

					@Override
					public void onError(String title, String message) {
					}
				});
		registTask.start();
	}

	@Override
	protected void onBackKeyPressed() {
		
		super.onBackKeyPressed();
	}

	// 国家弹框
	private void showCountryPopup(View layout) {

		// Built on the first click and reused; the window is 100 by 200 dp, converted with dpToPx.
		if (countryPopup == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			countryPopupView = layoutInflater.inflate(R.layout.country_list,
					null);
			countryListView = (ListView) countryPopupView
					.findViewById(R.id.lv_country);
			CountryAdapter countryAdapter = new CountryAdapter(this, countries);
			countryListView.setAdapter(countryAdapter);
			countryPopup = new PopupWindow(countryPopupView,
					dpToPx(RegistPhoneUI.this, 100),
					dpToPx(RegistPhoneUI.this, 200));
		}

		// These settings, the empty background and the item listener are reapplied on every show
		// before or after showAsDropDown.
		countryPopup.setFocusable(true);
		countryPopup.setOutsideTouchable(true);
		BitmapDrawable bg = new BitmapDrawable();
		countryPopup.setBackgroundDrawable(bg);
		countryPopup.showAsDropDown(layout);
		countryListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The clicked position indexes countries directly, matching the adapter
						// built from the same list.
						int resIdFlag = countries.get(position).getCountryResId();
						flagImage.setImageResource(resIdFlag);
						countryCodeText.setText(countries.get(position).getCountry());
						if (countryPopup != null) {
							countryPopup.dismiss();
						}

					}
				});

	}

	// 像素转换方法
	private int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel by adding 0.5 before truncating; for example 100 dp at
		// density 2.625 gives 262.5 + 0.5 = 263.
		float density = context.getResources().getDisplayMetrics().density;
		return (int) ((float) dp * density + 0.5F);
	}
}

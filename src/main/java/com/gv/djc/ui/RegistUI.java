/*
 * Registers a new account from an email-style account name and password, or, in set-account mode,
 * sets the account of the logged-in user. The int extra read in onCreate picks the mode: register
 * mode shows the invite field and its back button leads to LoginUI, while set-account mode hides
 * the invite field and, when a mobile is already bound, the password fields and agreement row too.
 * Submit validates agreement, account and password in a fixed order, then shows the loading
 * dialog, disables the button and starts registerAccount or setPassword, whose callbacks restore
 * the button and dialog.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.User;
import com.gv.djc.request.LoginRequest;
import com.gv.djc.request.LoginTask;
import com.gv.djc.request.RegisterTask2;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;

public class RegistUI extends BaseActivity {
    /**
     * Every branch treats any value other than FROM_SET_ACCOUNT, including a missing extra, as
     * registration.
     */
    public static final String REGIST_FROM_EXTRA = "regist_from";
    public static final int FROM_REGIST = 0;
    public static final int FROM_SET_ACCOUNT = 1;

    private View backView;
    private ClearAutoCompleteTextView accountInput;
    private EditText passwordInput;
    private EditText repeatPasswordInput;
    private EditText inviteInput;
    private Button submitButton;
    private TextLoadingDialog loadingDialog;
    /**
     * Set by the submit handler just before a request: the trimmed password, or an empty string
     * when the password step is skipped.
     */
    private String pendingPassword;

    private int registFrom;

    private View protocolLayout;
    private TextView agreementLink;
    private CheckedTextView agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("RegistUI");  

        setContentView(R.layout.regist);
        registFrom = getIntent().getIntExtra(REGIST_FROM_EXTRA, FROM_REGIST);
        final TextView title = (TextView) findViewById(R.id.title_txt);
        loadingDialog = new TextLoadingDialog(this, true);

        backView = findViewById(R.id.back_layout);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In register mode the on-screen back goes to LoginUI instead of only closing this
                // screen.
                if (registFrom == FROM_SET_ACCOUNT) {
                    finish();
                } else {
                    AppUtils.jumpToActivity(RegistUI.this, LoginUI.class, true);
                } // end else
            }
        });

        accountInput = (ClearAutoCompleteTextView) findViewById(R.id.login_account);

        passwordInput = (EditText) findViewById(R.id.password_edit);
        repeatPasswordInput = (EditText) findViewById(R.id.repeat_password_edit);

        agreeCheckBox = (CheckedTextView) findViewById(R.id.agree_checkbox);
        // A CheckedTextView does not change its checked state on a click by itself, so toggling
        // here keeps isChecked in step with taps.
        agreeCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.toggle();
            }
        });

        agreementLink = (TextView) findViewById(R.id.agree_xieyi_linkText);
        String agreementText = getResources().getString(R.string.kidstone_compact_hint);
        int linkColor = getResources().getColor(R.color.autochange_txt_color_hover);
        agreementLink.setText(agreementText);
        agreementLink.setTextColor(linkColor);
        agreementLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistUI.this, AgreementWebActivity.class);
                intent.putExtra("url", AppUrls.PROTOCOL_URL);
                AppUtils.showActivity(RegistUI.this, AgreementWebActivity.class, intent);
            }
        });

        inviteInput = (EditText) findViewById(R.id.invite_edit);

        submitButton = (Button) findViewById(R.id.submit_password_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 隐藏虚拟键盘
                AppUtils.hideSoftKeyboard(activity);

                String tempAccount = accountInput.getText().toString();
                Context ctx = RegistUI.this;
                String tempPassword = passwordInput.getText().toString();

                AppContext appContext = AppUtils.getAppContext(activity);
                // Only when the account of a user with a bound mobile is set are the agreement and
                // the password skipped.
                boolean accountInited = registFrom == FROM_SET_ACCOUNT && appContext.hasMobile();

                // Agreement is required unless the account of a user with a bound mobile is set.
                if (!accountInited && !agreeCheckBox.isChecked()) {
                    AppUtils.showMessage(ctx, getString(R.string.check_agree));
                } else if (StringUtils.isEmpty(tempAccount)) {
                    AppUtils.showMessage(ctx, getString(R.string.sinalogin_check_account));
                } else if (StringUtils.isInvalid(tempAccount)) {
                    // The account must pass the invalid-string check and the email check; both
                    // apply in every mode.
                    AppUtils.showMessage(v.getContext(), getString(R.string.account_invalid));
                } else if (!StringUtils.isEmail(tempAccount)) {
                    AppUtils.showMessage(v.getContext(), getString(R.string.msg_login_email_error));
                } else {
                    boolean settingPwd = accountInited;

                    if (!settingPwd) {
                        if (StringUtils.isEmpty(tempPassword)) {
                            AppUtils.showToast(ctx, R.string.input_password);

                            return;
                        } // end if

                        // The repeat field is read only in this branch, since it is hidden when
                        // the password step is skipped.
                        String tempRepeatPassword = repeatPasswordInput.getText().toString();
                        if (StringUtils.isEmpty(tempRepeatPassword)) {
                            AppUtils.showToast(ctx, R.string.input_repeat_password);

                            return;
                        } // end if

                        if (tempAccount.length() < 6) {
                            AppUtils.showToast(ctx, R.string.input_account_count);

                            return;
                        } // end if

                        if (tempPassword.length() < 6) {
                            AppUtils.showToast(ctx, R.string.input_password_count);

                            return;
                        } // end if

                        // compareTo returning zero means the two strings are equal, so any
                        // difference, including case, is rejected.
                        if (tempPassword.compareTo(tempRepeatPassword) != 0) {
                            AppUtils.showToast(ctx, R.string.input_repeat_password);

                            return;
                        } // end if

                        if (StringUtils.isInvalid(tempPassword)) {
                            AppUtils.showMessage(v.getContext(), getString(R.string.password_invalid));

                            return;
                        } // end if

                        if (StringUtils.hasIllegalChar(tempPassword)) {
                            AppUtils.showMessage(v.getContext(), getString(R.string.password_invalid));

                            return;
                        } // end if

                        pendingPassword = new String(tempPassword);
                        // Trimming runs after the length check, so leading or trailing spaces
                        // count toward the six characters checked above.
                        pendingPassword = pendingPassword.trim();
                    } else {
                        // An empty password is sent when the account of a user with a bound mobile
                        // is set.
                        pendingPassword = "";
                    } // end else

                    tempAccount = tempAccount.trim();
                    // Dialog and button state are set before the request starts; the request
                    // callbacks undo them.
                    loadingDialog.show();
                    submitButton.setEnabled(false);
                    if (registFrom == FROM_SET_ACCOUNT) {
                        setPassword(tempAccount, pendingPassword);
                    } else {
                        String inviteCode = inviteInput.getText().toString();
                        registerAccount(tempAccount, pendingPassword, inviteCode);
                    } // end else
                }
            }
        });

        protocolLayout = findViewById(R.id.protocal_layout);

        // Hides the same fields that the submit handler skips, so the visible form matches the
        // checks it runs.
        if (registFrom == FROM_SET_ACCOUNT) {
            loadingDialog.setMessageRes(R.string.setting);
            title.setText(R.string.set_account);
            inviteInput.setVisibility(View.GONE);
            submitButton.setText(R.string.confirm); 

            AppContext appContext = AppUtils.getAppContext(this);
            if (appContext.hasMobile()) {
                passwordInput.setVisibility(View.GONE);
                repeatPasswordInput.setVisibility(View.GONE);
                protocolLayout.setVisibility(View.GONE);
            } // end if
        } else {
            loadingDialog.setMessageRes(R.string.registing);
            title.setText(R.string.regist);
        } // end else

    }

    // 执行账户注册
    private void registerAccount(String account, String password, String inviteCode) {

        // The request gets the trimmed account, the pending password and the raw invite text; only
        // onCancel restores the button and dismisses the dialog.
        LoginRequest registTask = new LoginRequest(this, account, password, inviteCode, new LoginRequest.LoginCallback() {

            @Override
            public void onSuccess(String mobile, String userName, boolean invalid, ScoreRecord scoreRecord) {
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

    // 执行设置账户
    private void setPassword(String account, String password) {
        final AppContext appContext = AppUtils.getAppContext(this);

        // Nothing is sent unless a user is logged in, because the request needs the current user
        // id.
        if (appContext.isLoggedIn()) {
            int userId = appContext.getUserId();

            RegisterTask2 setAccountTask = new RegisterTask2(this, account, password, userId, new RegisterTask2.RegisterCallback() {
                @Override
                public void onSuccess(String mobile, String nickName, int bindMobile) {

                    User user = appContext.loadUserFromPrefs();
                    // 保存用户手机号
                    user.setAccount(mobile);
                    if (!nickName.isEmpty()) {
                        user.setNickname(nickName);
                    }

                    appContext.saveUser(user);

                    // Called with the same arguments as after registration in the phone screen.
                    LoginTask.markInvalid(activity, "1");

                    AppUtils.showToast(activity, R.string.set_ok);
                    finish();
                }

                @Override
                public void onFailure(String title, String message) {
                }

                @Override
                public void onFinished() {
                    // Runs as the completion hook, so the button and dialog are restored for a
                    // retry.
                    submitButton.setEnabled(true);
                    loadingDialog.dismiss();
                }
            });

            setAccountTask.start();
        } // end if
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key just closes the screen in both modes, unlike the on-screen back
        // button, which goes to LoginUI in register mode; other keys fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            return true;
        } // end if

        return super.onKeyDown(keyCode, event);
    }


}

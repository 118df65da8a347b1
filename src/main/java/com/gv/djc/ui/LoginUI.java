/*
 * The full login screen: account-and-password login, links to phone registration and password
 * recovery, and three third-party platforms. Password login validates the fields, shows
 * loadingDialog, disables the buttons and runs LoginCallback. Third-party login goes through
 * ThirdPartyLoginListener, ShareHelper authorisation and the request package's LoginTask. Success
 * ends in onLoginSucceeded and failure in showLoginError, and both re-enable the buttons.
 * onActivityResult feeds ShareHelper, onResume refills saved credentials on every return, and
 * onDestroy dismisses and drops loadingDialog, which the callbacks therefore null-check.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.dispatch.SpanTextBuilder;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.User;
import com.gv.djc.request.DeviceRequest;
import com.gv.djc.sortlist.ClearAutoCompleteTextView;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.TextLoadingDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录界面。
 *
 */
public class LoginUI extends BaseActivity {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MOBILE = 1;
    public static final int TYPE_THIRD = 2;
    public static final String EXTRA_TYPE = "type";

    private InputMethodManager inputMethodManager;
    private ClearAutoCompleteTextView accountInput;
    private EditText passwordInput;
    private TextLoadingDialog loadingDialog;
    private CheckedTextView rememberMeCheck;
    private TextView forgetPasswordText;
    private Button loginButton;
    private Button mobileLoginButton;
    private View backLayout;
    private TextView hintText;
    
    private View qqLoginView;
    private View weiboLoginView;
    private View weixinLoginView;

    /**
     * Read from the EXTRA_TYPE intent extra; a caller that sends none gets TYPE_THIRD.
     */
    private int loginType = TYPE_THIRD;
    /**
     * Fallback id filled by setUid from the authorisation step. It is empty until then and is used
     * by handleThirdPartyProfile when the profile map lacks the id key.
     */
    private String uid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("LoginUI");
        setContentView(R.layout.login);

        Intent intent = getIntent();
        loginType = intent.getIntExtra(EXTRA_TYPE, TYPE_THIRD);

        loadingDialog = new TextLoadingDialog(this, true);

        backLayout = findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoginPage();
            }
        });
        hintText = (TextView) findViewById(R.id.login_txt_hintText);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        accountInput = (ClearAutoCompleteTextView) findViewById(R.id.login_account);

        passwordInput = (EditText) findViewById(R.id.login_password);

        rememberMeCheck = (CheckedTextView) findViewById(R.id.login_checkbox_rememberMe);
        rememberMeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberMeCheck.toggle();
            }
        });

        loginButton = (Button) findViewById(R.id.login_btn_lg);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                boolean keepLogin = rememberMeCheck.isChecked();
                // Checks run in order: blank account, blank password, whitespace in account,
                // whitespace in password. Only the first failing rule's message is shown; for
                // example, "a b" with an empty password reports the empty password.
                if (StringUtils.isBlank(account)) {
                    AppUtils.showMessage(v.getContext(), getString(R.string.sinalogin_check_account));
                } else if (StringUtils.isBlank(password)) {
                    AppUtils.showMessage(v.getContext(), getString(R.string.msg_login_pwd_null));
                } else if (StringUtils.containsWhitespace(account)) {
                    AppUtils.showMessage(v.getContext(), getString(R.string.account_invalid));
                } else if (StringUtils.containsWhitespace(password)) {
                    AppUtils.showMessage(v.getContext(), getString(R.string.password_invalid));
                } else {
                    // The login, mobile and forgot-password controls stay disabled until
                    // onLoginSucceeded or showLoginError turns them back on.
                    loadingDialog.show();
                    setButtonsEnabled(false);

                    Log.d("Login", "onClick");
                    performLogin(account, password, keepLogin);
                }
            }
        });

        mobileLoginButton = (Button) findViewById(R.id.login_btn_mobile);
        mobileLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                AppUtils.startActivityWithFlag(LoginUI.this, RegistPhoneUI.class, true);
            }
        });

        forgetPasswordText = (TextView) findViewById(R.id.login_txt_forget);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                AppUtils.startActivity(LoginUI.this, ForgetPasswordActivity.class);
            }
        });

        // Renders the forget_password string underlined in the forgot-password label.
        new SpanTextBuilder(forgetPasswordText).text(getResources().getString(R.string.forget_password))
                .underline().apply();
        qqLoginView = findViewById(R.id.login_qq);
        weiboLoginView = findViewById(R.id.login_webo);
        weixinLoginView = findViewById(R.id.login_weixin);
        // Each platform gets its own listener. It carries both the SHARE_MEDIA value used for
        // authorisation and the request LoginTask constant later sent with the login.
        qqLoginView.setOnClickListener(new ThirdPartyLoginListener(SHARE_MEDIA.QQ, com.gv.djc.request.LoginTask.QQ));
        weiboLoginView.setOnClickListener(new ThirdPartyLoginListener(SHARE_MEDIA.SINA, com.gv.djc.request.LoginTask.SINA));
        weixinLoginView.setOnClickListener(new ThirdPartyLoginListener(SHARE_MEDIA.WEIXIN, com.gv.djc.request.LoginTask.WEIXIN));
    }

    /** A third-party entry: a tap asks the platform to authorise, and its profile logs in. */
    private class ThirdPartyLoginListener implements View.OnClickListener, ShareHelper.ShareCallback {
        private final SHARE_MEDIA media;
        private final String platform;

        ThirdPartyLoginListener(SHARE_MEDIA media, String platform) {
            this.media = media;
            this.platform = platform;
        }

        @Override
        public void onClick(View v) {
            // Starts the platform's authorisation with this object as the callback. Failure,
            // error, cancel and missing-app outcomes only show a message; loadingDialog is shown
            // only once a profile arrives.
            ShareHelper.authorize(LoginUI.this, media, this);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onAuthSuccess(String s, SHARE_MEDIA share_media) {
            // Keeps the id from the authorisation result as a fallback in case the later profile
            // map has no id key.
            setUid(s);
        }

        @Override
        public void onInfoReceived(Map<String, String> stringStringMap) {
            loadingDialog.show();
            // A null profile becomes an empty map, so every lookup in handleThirdPartyProfile
            // falls back: the id to the stored uid, and the avatar and name to empty strings. The
            // copy widens the value type to Object to match that method.
            handleThirdPartyProfile(stringStringMap == null ? new HashMap<String, Object>() : new HashMap<String, Object>(stringStringMap), platform);
        }

        @Override
        public void onFailure() {
            AppUtils.showMessage(LoginUI.this, R.string.msg_login_fail);
        }

        @Override
        public void onDeleted() {
        }

        @Override
        public void onError(SHARE_MEDIA share_media) {
            AppUtils.showMessage(LoginUI.this, R.string.msg_login_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            AppUtils.showMessage(LoginUI.this, R.string.login_platform_cancelled);
        }

        @Override
        public void onNotInstalled(SHARE_MEDIA share_media) {
            AppUtils.showMessage(LoginUI.this, R.string.login_platform_not_installed);
        }
    }

    // 第三方资料中没有 uid 时使用的备用值
    protected void setUid(String uid) {
        // new String(uid) throws NullPointerException if the authorisation passes a null id.
        this.uid = new String(uid);
    }

    // 第三方登录
    protected void handleThirdPartyProfile(Map<String, Object> info, final String platform) {
        // For the platform string "weixin" the id, avatar and name are read from unionid,
        // headimgurl and nickname instead of uid, profile_image_url and screen_name. For example,
        // {unionid=u1, nickname=Tom} on "weixin" yields uid u1, an empty avatar and name Tom.
        String key = "uid";
        if (platform.equals("weixin")) {
            key = "unionid";
        }
        // A missing key gives the fallback from setUid. A value that is present but not a String
        // is converted with toString.
        String uid = info.get(key) != null ? info.get(key).toString() : this.uid;

        key = "profile_image_url";
        if (platform.equals("weixin")) {
            key = "headimgurl";
        }
        String headimg = info.get(key) != null ? info.get(key).toString() : "";

        key = "screen_name";
        if (platform.equals("weixin")) {
            key = "nickname";
        }
        String name = info.get(key) != null ? info.get(key).toString() : "";

        // nFrom is 0 on this path and is handed to the request's LoginTask as its last argument.
        thirdPartyLogin(platform, uid, headimg, name, 0);
    }

    protected void thirdPartyLogin(final String platform, String uid, String headimg, String name, int nFrom) {
        new com.gv.djc.request.LoginTask(LoginUI.this, platform, uid, headimg, name, new com.gv.djc.request.LoginTask.LoginCallback() {

            @Override
            public void onLoginDetail(String platform, String AId, String platHeadimg, String sratformName, User info,
                    int nFrom) {
                // Handle score
                ScoreRecord scoreInfo = info.getScore();
                // The score record is optional; when it is present, AppUtils.handleScore processes
                // it before the success steps run.
                if (scoreInfo != null)
                    AppUtils.handleScore(scoreInfo, activity);
                onLoginSucceeded(info, platform);
            }

            @Override
            public void onLoginSuccess(String platform, String AId, String platHeadimg, String sratformName, int nFrom) {
                System.out.println("platform---" + platform + "uid---" + AId + "head===" + platHeadimg + "name==="
                        + sratformName + "nFrom==" + nFrom);
                showLoginError();
            }

            @Override
            public void onFinished() {
                // Closes the spinner opened in onInfoReceived. The null check covers a callback
                // arriving after onDestroy cleared the dialog.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        }, nFrom).execute();
    }

    /**
     * Restores saved account/password if need.
     */
    protected void restoreSavedAccount() {
        AppContext context = (AppContext) getApplication();
        User user = context.loadUserFromPrefs();
        // Nothing is filled unless a saved user exists with keep-login set. The account field also
        // needs a non-blank account, and then shows the mobile number in preference to it. For
        // example, account a1 with mobile m1 fills m1, while a blank account fills nothing even if
        // a mobile is stored.
        if (user != null && user.isKeepLogin()) {
            if (!StringUtils.isBlank(user.getAccount())) {
                if (!StringUtils.isBlank(user.getMobile())) {
                    accountInput.setText(user.getMobile());
                } else {
                    accountInput.setText(user.getAccount());
                }
                accountInput.selectAll();
                rememberMeCheck.setChecked(user.isKeepLogin());
            }

            if (!StringUtils.isBlank(user.getNickname())) {
                passwordInput.setText(user.getNickname());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to ShareHelper so the authorisation started by
        // ThirdPartyLoginListener can deliver its outcome to the listener callbacks.
        ShareHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Performs action after login finished.
     *
     * @param user
     * @param platform
     */
    private void onLoginSucceeded(User user, String platform) {
        // The static flags on CollectManager, BookCollectManager and ReadRecordHelper are set
        // before syncCollects is called, so the sync starts with them already on.
        setButtonsEnabled(true);
        CollectManager.loading = true;
        CollectManager.remoteAllowed = true;
        BookCollectManager.autoSync = true;
        ReadRecordHelper.enabled = true;
        // Umeng push alias
        PushHelper.addAlias(AppUtils.getAppContext(activity), user.getUserId());
        AppUtils.showToast(this, R.string.msg_login_success);
        // The platform label, such as "kidstone" from LoginCallback, is recorded together with the
        // user id turned into text.
        UmengStatsHelper.signIn(platform, "" + user.getUserId());

        CollectManager.syncCollects(activity);
        DeviceRequest deviceRequest = new DeviceRequest(this, user.getUserId(), AppUtils.getDeviceId(this));
        deviceRequest.setPageName(pageName);
        deviceRequest.execute();
    }

    /**
     * Failure path: shows hintText and re-enables the buttons disabled when login began, leaving
     * the typed fields as they were.
     */
    private void showLoginError() {
        hintText.setVisibility(View.VISIBLE);
        setButtonsEnabled(true);
    }

    private void setButtonsEnabled(boolean enabled) {
        loginButton.setEnabled(enabled);
        mobileLoginButton.setEnabled(enabled);
        forgetPasswordText.setEnabled(enabled);
    }

    /**
     * Performs login.
     *
     * @param account
     * @param password
     * @param keepLogin
     */
    private void performLogin(String account, String password, boolean keepLogin) {
        new LoginCallback(this, account, password, keepLogin).execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeLoginPage();
    }

    protected void closeLoginPage() {
        if (loginType == TYPE_MOBILE) {
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not just on creation. Returning from phone registration or
        // password recovery refills the fields from saved prefs, replacing what was typed when a
        // keep-login user is stored.
        restoreSavedAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a still-showing dialog before the activity is destroyed avoids a leaked
        // window. Clearing the field is what the callbacks' null checks rely on.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    /**
     * TextWatcher for an EditText: it removes every character its pattern range matches, trims the
     * result and writes it back into the same field.
     */
    public class ChineseFilterWatcher implements TextWatcher {
        private boolean filtering = false;
        private EditText editText = null;

        public ChineseFilterWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // setText below fires afterTextChanged again on the same watcher. The filtering flag
            // makes that nested call do nothing, which stops endless recursion.
            if (!filtering) {
                filtering = true;

                // The pattern is compiled on every edit, and all matches are removed before
                // trimming; for example, "  ab  " with no matches becomes "ab".
                Matcher matcher = Pattern.compile("[\u4E00-\u9FA5]").matcher(s);
                String result = matcher.replaceAll("").trim();
                editText.setText(result);

                // 使光标在最后
                int index = result.length();
                editText.setSelection(index);

                filtering = false;
            }
        }

    }

    /**
     * Password-login subclass of the package's LoginTask, not the request package's LoginTask used
     * for third-party login. Every result path closes loadingDialog before the base class's
     * handling runs.
     */
    public class LoginCallback extends LoginTask {
        public LoginCallback(Activity activity, String account, String password, boolean keepLogin) {
            super(activity, account, password, keepLogin, 0);
        }

        @Override
        public void handleLogin(User user) {
            // Handle score
            ScoreRecord scoreInfo = user.getScore();
            if (scoreInfo != null) {
                AppUtils.handleScore(scoreInfo, activity);
                System.out.println("=====info=======" + scoreInfo.getRecord() + " " + scoreInfo.getAddScore());
            }
            if (LoginUI.this.loadingDialog != null) {
                LoginUI.this.loadingDialog.dismiss();
            }
            // Success is recorded under the "kidstone" platform label, and super.handleLogin runs
            // only after the local success steps.
            onLoginSucceeded(user, "kidstone");
            super.handleLogin(user);
        }

        @Override
        public void onOk(Message msg) {
            Log.d("LoginFail", "LoginFail");
            if (LoginUI.this.loadingDialog != null) {
                LoginUI.this.loadingDialog.dismiss();
            }
            // onOk is the path logged as a failure. It shows the hint and re-enables the buttons
            // before the base class handling.
            showLoginError();
            super.onOk(msg);
        }

        @Override
        public void onError(Message msg) {
            if (LoginUI.this.loadingDialog != null) {
                LoginUI.this.loadingDialog.dismiss();
            }
            // Errors get the same treatment as onOk: the hint is shown, the buttons come back on,
            // and then the base class handling runs.
            showLoginError();
            super.onError(msg);
        }
    }
}

/*
 * Builds the settings screen: each option row toggles or opens a control, and the control's
 * listener writes the new value to AppContext, except the plaza-comment box, which saves only
 * after the server accepts it. onCreate finds the views, attaches the row click handlers, then
 * calls setupListeners before restoring stored values into the controls. The language, logout and
 * switch-account paths each reset app-wide state (locale, push alias, statistics, collection sync)
 * and finish this activity. Switching account runs the SDK account switch, logs the old user out,
 * and then runs loginWithSdk, login and onLoginSuccess in turn.
 */
package com.gv.djc.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.google.gson.reflect.TypeToken;
import com.gv.app.AppConstants;
import com.gv.app.AppContext;
import com.garmelor.api.UpdateManager;
import com.gv.app.R;
import com.garmelor.api.CacheDbHelper;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.User;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.request.CatalogTask;
import com.gv.djc.request.DeviceRequest;
import com.gv.djc.request.LoginTask;
import com.gv.djc.umeng.PushHelper;
import com.gv.djc.umeng.UmengStatsHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.FileUtils;
import com.gv.djc.widget.LanguageDialog;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.WiperSwitch;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.GameViewSdkCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SoftwareSettingsActivity extends BaseActivity {

    /**
     * Labels for the auto page-change dialog, rebuilt from resources in each onCreate; indexes 0,
     * 1 and 2 stand for the 5, 10 and 15 second values used in setupListeners.
     */
    private static String[] autoChangeOptions = null;
    private AppContext appContext;

    private WiperSwitch updateHintSwitch;
    private CheckBox networkCheckBox, downloadCheckBox, danmaCheckBox,
            valueCheckBox, squareCommentCheckBox;

    private View cartoonUpdateLayout, networkSettingLayout,
            downloadSettingLayout, valueSettingLayout, danmaSettingLayout,
            adviceReportLayout, cacheClearLayout, softwareUpdateLayout,
            aboutUsLayout, languageLayout;
    private View autoChangeLayout, wifiQualityLayout, mobileQualityLayout;

    private View backLayout, squareCommentLayout;

    private TextView titleText;
    private Button logoutButton, switchAccountButton;
    private TextView autoChangeText, wifiQualityText, mobileQualityText;

    private SelectDialog autoChangeDialog, wifiQualityDialog, mobileQualityDialog;

    /**
     * Passed to the PageRequest built in updatePushSetting.
     */
    private RequestHelper requestManager;

    /**
     * A new dialog is built on every language-row click; the field keeps it so applyLanguage can
     * dismiss it.
     */
    private LanguageDialog languageDialog;

    /**
     * Filled from R.array.pic_quality in setupListeners and shared by both quality dialogs and
     * their labels.
     */
    private String[] picQualityNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("SoftwareSettingsActivity");
        setContentView(R.layout.softwaresettings);

        // Built before any dialog can open, because the auto-change dialog in setupListeners takes
        // this array as its item list.
        autoChangeOptions = new String[]{
                this.getResources().getString(R.string.defaultautochange),
                this.getResources().getString(R.string.autochangeTime2),
                this.getResources().getString(R.string.autochangeTime3)};

        requestManager = new RequestHelper(this);
        backLayout = findViewById(R.id.back_layout);
        titleText = (TextView) findViewById(R.id.title_txt);

        appContext = AppUtils.getAppContext(this);
        updateHintSwitch = (WiperSwitch) findViewById(R.id.book_updatehint);
        networkCheckBox = (CheckBox) findViewById(R.id.network_setting);
        downloadCheckBox = (CheckBox) findViewById(R.id.download_setting);
        danmaCheckBox = (CheckBox) findViewById(R.id.danma_setting);
        valueCheckBox = (CheckBox) findViewById(R.id.value_setting);
        squareCommentCheckBox = (CheckBox) findViewById(R.id.square_comment_setting);

        cartoonUpdateLayout = findViewById(R.id.bookcartoon_update);
        // Tapping anywhere on a row flips its control, and the control's own listener set in
        // setupListeners then saves the new value; the other toggle rows below work the same way.
        cartoonUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = updateHintSwitch.getChecked();
                updateHintSwitch.setChecked(!checked);
            }
        });
        networkSettingLayout = findViewById(R.id.networksetting);
        networkSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = networkCheckBox.isChecked();
                networkCheckBox.setChecked(!checked);
            }
        });
        downloadSettingLayout = findViewById(R.id.downloadsetting);
        downloadSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = downloadCheckBox.isChecked();
                downloadCheckBox.setChecked(!checked);
            }
        });

        valueSettingLayout = findViewById(R.id.valuesetting);
        valueSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = valueCheckBox.isChecked();
                valueCheckBox.setChecked(!checked);
            }
        });
        squareCommentLayout = findViewById(R.id.squarecommentsetting);
        squareCommentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = squareCommentCheckBox.isChecked();
                squareCommentCheckBox.setChecked(!checked);
            }
        });

        languageLayout = findViewById(R.id.language_setting);
        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is created on each click; it can't be closed by touching outside,
                // so the user must pick a language or use the dialog's own controls.
                languageDialog = new LanguageDialog(SoftwareSettingsActivity.this, R.style.dialog);
                languageDialog.setCanceledOnTouchOutside(false);
                languageDialog.setOnLanguageSelectedListener(new LanguageDialog.OnLanguageSelectedListener() {

                    @Override
                    public void onLanguageSelected(int language) {
                        applyLanguage(language);
                    }
                });
                languageDialog.show();
            }
        });

        danmaSettingLayout = findViewById(R.id.danmasetting);
        danmaSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = danmaCheckBox.isChecked();
                danmaCheckBox.setChecked(!checked);
            }
        });
        adviceReportLayout = findViewById(R.id.advice_report);
        adviceReportLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openActivity(SoftwareSettingsActivity.this, ReportActivity.class);

            }
        });
        cacheClearLayout = findViewById(R.id.cache_clear);
        cacheClearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clears Fresco's memory and disk caches first, then the AppContext image loader's
                // caches, the cached API data and the cache directory, so cached content is
                // dropped from every store these calls cover.
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.clearMemoryCaches();
                imagePipeline.clearDiskCaches();


                AppContext appContext = AppUtils.getAppContext(SoftwareSettingsActivity.this);
                // Default image options are rebuilt before the loader's caches are cleared.
                AppContext.createDefaultImageOptions(SoftwareSettingsActivity.this);
                appContext.getImageLoader().clearMemoryCache();
                appContext.getImageLoader().clearDiskCache();

                CacheDbHelper.deleteAllCacheData(appContext.getApiClient());

                File cacheDir = new File(AppConstants.CACHE_PATH);
                // The directory is deleted only when it exists, so a second clear in a row skips
                // the delete and only shows the toast.
                if (cacheDir.exists()) {
                    FileUtils.deleteRecursive(cacheDir);
                }
                AppUtils.showToast(SoftwareSettingsActivity.this, R.string.cache_clear);
            }
        });
        softwareUpdateLayout = findViewById(R.id.softwareupdate);
        softwareUpdateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AppContext appContext = AppUtils.getAppContext(SoftwareSettingsActivity.this);
                // Stops here with no message if no AppContext is available, and shows a toast
                // instead of checking for updates when there is no network.
                if (appContext == null) {
                    return;
                }
                if (!appContext.isNetworkConnected()) {
                    AppUtils.showToast(SoftwareSettingsActivity.this, R.string.network_not_connected);
                    return;
                }
                new UpdateManager(SoftwareSettingsActivity.this).startCheck();
            }
        });

        aboutUsLayout = findViewById(R.id.aboutus);
        aboutUsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openActivity(SoftwareSettingsActivity.this, AboutActivity.class);
            }
        });

        autoChangeText = (TextView) findViewById(R.id.autochange_txt);
        autoChangeLayout = findViewById(R.id.autochangesetting);

        logoutButton = (Button) findViewById(R.id.logout_btn);
        switchAccountButton = (Button) findViewById(R.id.switch_account);

        wifiQualityLayout = findViewById(R.id.wifi_quality_settings);
        wifiQualityText = (TextView) findViewById(R.id.wifi_quality_txt);
        mobileQualityLayout = findViewById(R.id.mobile_quality_settings);
        mobileQualityText = (TextView) findViewById(R.id.mobile_quality_txt);

        // Listeners are attached before the stored values are restored below. A CheckBox fires its
        // listener only when setChecked changes its state, so restoring writes the same value
        // back. For the plaza-comment box, a stored value that differs from the layout's initial
        // state also starts an updatePushSetting request.
        setupListeners();

        boolean b = appContext.isBookUpdateEnabled();
        updateHintSwitch.setChecked(b);
        b = appContext.isDownTipEnabled();
        downloadCheckBox.setChecked(b);
        b = appContext.isNetTipEnabled();
        networkCheckBox.setChecked(b);
        b = appContext.isValuePageEnabled();
        valueCheckBox.setChecked(b);
        b = appContext.isPlazaCommentEnabled();
        squareCommentCheckBox.setChecked(b);
        b = appContext.isDanmaShowEnabled();
        danmaCheckBox.setChecked(b);

        // The label is the stored count joined to the "second" string, so a stored 10 shows as 10
        // followed by that text.
        int autopage = appContext.getAutoPageCount();
        autoChangeText.setText(autopage + this.getString(R.string.second));
    }

    /**
     * Switches the app's locale, language setting, SDK language and API host, then restarts MainUI
     * so every screen is rebuilt in the new language. For example, language 1 gives simplified
     * Chinese, SDK code 1 and the host chosen for 1; 2 or any other value gives the UK locale and
     * SDK code 3.
     */
    private void applyLanguage(int language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if (language == 1) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == 2) {
            configuration.locale = Locale.UK;
        } else {
            configuration.locale = Locale.UK;
        }
        // updateConfiguration changes the shared Resources in place. Only activities created
        // afterwards pick up the new strings, which is why MainUI is finished and started again
        // below.
        resources.updateConfiguration(configuration, dm);

        CollectManager.remoteAllowed = true;
        if (appContext != null) {
            appContext.setLanguageType(language);
        }
        if (GameViewSDK.getInstance() != null) {
            if (language == 1) {
                GameViewSDK.updateLang(1);
            } else {
                GameViewSDK.updateLang(3);
            }
        }
        // The API host follows the chosen language, so later requests go to the host that
        // AppUrls.selectHost returns for it.
        AppUrls.setApiHost(AppUrls.selectHost(language));
        if (languageDialog != null) {
            languageDialog.dismiss();
        }
        // Any running MainUI is finished before a new one is started, so only the new-language
        // instance remains. This activity then finishes too.
        if (MainUI.instance != null) {
            MainUI.instance.finish();
        }
        Intent intent = new Intent(this, MainUI.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sets the title and back handler, the account buttons and their visibility, the listeners
     * that save each setting, the three selection dialogs' click handlers, and the current
     * picture-quality labels.
     */
    public void setupListeners() {
        backLayout.setOnClickListener(AppUtils.getBackListener(this));
        titleText.setText(R.string.setting_text);

        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing when no user is logged in. The user id is read before logout so
                // that the catalog task and the push-alias removal get the outgoing account's id.
                if (appContext.isLoggedIn()) {
                    int userId = appContext.getUserId();
                    appContext.logout();
                    LoginTask.clearLogin(SoftwareSettingsActivity.this);

                    CatalogTask catalogTask = new CatalogTask(
                            SoftwareSettingsActivity.this.activity, userId);
                    catalogTask.setPageName(pageName);
                    catalogTask.startTask();
                    PushHelper.removeAlias(appContext, userId);
                    UmengStatsHelper.signOff();
                    AppUtils.showToast(SoftwareSettingsActivity.this,
                            R.string.msg_logout_fail);

                    CollectManager.syncCollects(SoftwareSettingsActivity.this.activity);

                    SoftwareSettingsActivity.this.finish();
                }
            }
        });

        switchAccountButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On SDK success, the current user is logged out with the same steps as the logout
                // button, minus the toast and collection sync. The new SDK account is then logged
                // in through loginWithSdk. If no user is logged in, the callback does nothing. A
                // cancel is ignored.
                GameViewSDK.switchAccount(SoftwareSettingsActivity.this, new GameViewSdkCallback() {

                    @Override
                    public void onSucess(Bundle infoBundle) {
                        if (appContext.isLoggedIn()) {
                            int userId = appContext.getUserId();
                            appContext.logout();
                            CatalogTask catalogTask = new CatalogTask(
                                    SoftwareSettingsActivity.this.activity, userId);
                            catalogTask.setPageName(pageName);
                            catalogTask.startTask();
                            PushHelper.removeAlias(appContext, userId);
                            UmengStatsHelper.signOff();
                            loginWithSdk(infoBundle, "gameview");
                        }
                    }

                    @Override
                    public void onFial() {
                        AppUtils.showToast(SoftwareSettingsActivity.this,
                                R.string.switch_account_fail);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });

        // Logged out, the logout button stays invisible but still takes up its space, while
        // switch-account is removed from the layout.
        if (appContext.isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
            switchAccountButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
            switchAccountButton.setVisibility(View.GONE);
        }

        updateHintSwitch.setOnChangedListener(new WiperSwitch.OnSwitchChangedListener() {

            @Override
            public void onSwitchChanged(WiperSwitch wiperSwitch, boolean checked) {
                appContext.setBookUpdateEnabled(checked);
            }
        });

        networkCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        appContext.setNetTipEnabled(isChecked);
                    }
                });
        downloadCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        appContext.setDownTipEnabled(isChecked);
                    }
                });
        danmaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                appContext.setDanmaShowEnabled(isChecked);
            }
        });
        valueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                appContext.setValuePageEnabled(isChecked);
            }
        });
        squareCommentCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The stored flag is not written here. updatePushSetting saves it only
                        // after the server reports success, so a failed request leaves the box
                        // toggled but the stored value as it was.
                        updatePushSetting(isChecked);

                    }
                });

        autoChangeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns the stored seconds into a dialog index: 10 gives 1, 15 gives 2, and any
                // other value, including 5, gives 0.
                int autoPageCount = appContext.getAutoPageCount();

                int def = 0;
                if (autoPageCount == 10) {
                    def = 1;
                } else if (autoPageCount == 15) {
                    def = 2;
                }

                // The dialog is built once with the first default; later opens only move its
                // selection to the current stored index.
                if (autoChangeDialog == null) {
                    autoChangeDialog = new SelectDialog(
                            SoftwareSettingsActivity.this, def, autoChangeOptions,
                            new SelectDialog.SelectListener() {

                                @Override
                                public void onItemSelected(int which) {
                                    // Turns the chosen index back into seconds: 0 gives 5, 1 gives
                                    // 10, 2 gives 15. For example, choosing index 2 stores 15 and
                                    // sets the label to 15 plus the "second" string.
                                    int autopage = 5;
                                    if (which == 1) {
                                        autopage = 10;
                                    } else if (which == 2) {
                                        autopage = 15;
                                    }
                                    appContext.setAutoPageCount(autopage);
                                    autoChangeText.setText(autopage
                                            + SoftwareSettingsActivity.this
                                            .getString(R.string.second));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    autoChangeDialog.setSelected(def);
                }

                autoChangeDialog.show();
            }
        });

        wifiQualityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int wifiQuality = appContext.getWifiQuality();
                // picQualityNames is only assigned further down in this method, but a click can't
                // happen until setupListeners returns, so the array is already set when the dialog
                // reads it. The chosen index is saved as is and also picks the label.
                if (wifiQualityDialog == null) {
                    wifiQualityDialog = new SelectDialog(activity, wifiQuality,
                            picQualityNames, new SelectDialog.SelectListener() {

                        @Override
                        public void onItemSelected(int which) {
                            wifiQualityText.setText(picQualityNames[which]);
                            appContext.setWifiQuality(which);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    wifiQualityDialog.setDialogTitle(R.string.wifi_quality_txt);
                } else {
                    wifiQualityDialog.setSelected(wifiQuality);
                }
                wifiQualityDialog.show();

            }
        });

        // Names are loaded after the click listener is attached but before any click can use them.
        picQualityNames = getResources().getStringArray(R.array.pic_quality);
        int nLength = picQualityNames.length;
        int wifiQuality = appContext.getWifiQuality();
        // A stored quality outside 0 to length-1 falls back to the label at index 2. For example,
        // a stored -1 with a three-entry array shows the third name. The fallback needs at least
        // three entries.
        if (wifiQuality > -1 && wifiQuality < nLength) {
            wifiQualityText.setText(picQualityNames[wifiQuality]);
        } else {
            wifiQualityText.setText(picQualityNames[2]);
        }

        // Same pattern as the Wi-Fi dialog: built once on the first click, then only reselected
        // from the stored mobile quality.
        mobileQualityLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int mobileQuality = appContext.getMobileQuality();
                if (mobileQualityDialog == null) {
                    mobileQualityDialog = new SelectDialog(activity,
                            mobileQuality, picQualityNames, new SelectDialog.SelectListener() {

                        @Override
                        public void onItemSelected(int which) {
                            mobileQualityText.setText(picQualityNames[which]);
                            appContext.setMobileQuality(which);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    mobileQualityDialog.setDialogTitle(R.string.mobile_quality_txt);
                } else {
                    mobileQualityDialog.setSelected(mobileQuality);
                }
                mobileQualityDialog.show();

            }
        });

        int mobileQuality = appContext.getMobileQuality();
        if (mobileQuality > -1 && mobileQuality < nLength) {
            mobileQualityText.setText(picQualityNames[mobileQuality]);
        } else {
            mobileQualityText.setText(picQualityNames[2]);
        }

    }

    /**
     * Sends the plaza-comment push choice for the current user id, as 1 for on and 0 for off, to
     * CHANGE_PLAZA_COMMENT_PUSH_URL. The choice is saved locally only in onSuccess. Finish and
     * error callbacks do nothing, so a failure leaves the stored flag as it was.
     */
    public void updatePushSetting(boolean push) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ui", 0);
        params.put("ui_id", 0);
        params.put("userid",
                AppUtils.getAppContext(this).getUserId());

        params.put("push", push ? 1 : 0);
        PageRequest request = new PageRequest(requestManager, this,
                AppUrls.CHANGE_PLAZA_COMMENT_PUSH_URL, 2,
                params, new TypeToken<BaseBean>() {
        }.getType(), false, new PageRequest.PageResultListener() {

            @Override
            public void onSuccess(Object result, String flag, int code,
                                     int totalsize, int totalpages) {
                appContext.setPlazaCommentEnabled(push);

            }

            @Override
            public void onFinish(ResponseInfo ex) {

            }

            @Override
            public void onError(ApiErrorInfo error) {
            }
        });
        // Mode 1 is set before showLoading, which shows the loading state and sends the request.
        request.setMode(1);
        request.showLoading();
    }

    /**
     * Stores the whole SDK bundle in AppContext, then logs in to this app with the bundle's member
     * id as uid and its game user name as name. It passes a fixed avatar URL as head and 0 as
     * from.
     */
    protected void loginWithSdk(Bundle infoBundle, String from) {
        int memberIDn = infoBundle.getInt("MemberIDN");
        String loginID = infoBundle.getString("LoginID");
        String gameID = infoBundle.getString("GameID");
        String token = infoBundle.getString("Token");
        String balancePoint = infoBundle
                .getString("BalancePoint");
        String gameUserName = infoBundle
                .getString("GameUserName");
        AppUtils.getAppContext(this).saveGameBundle(infoBundle);
        login(from, String.valueOf(memberIDn),
                "http://cdnavatar.example//phpsso_servermxfgjfgcvnb54645fghf/uploadfile/avatar/3/10/29342/90x90.jpg",
                gameUserName, 0);
    }

    /**
     * Starts a LoginTask whose three callbacks all finish this activity. Only onLoginDetail, which
     * carries a User, runs onLoginSuccess first.
     */
    protected void login(String platform, String uid, String head, String name, int from) {

        LoginTask loginTask = new LoginTask(this, platform, uid, head, name,
                new LoginTask.LoginCallback() {

                    @Override
                    public void onLoginDetail(String platform, String uid,
                                              String head, String name, User user, int from) {
                        SoftwareSettingsActivity.this.onLoginSuccess(user, platform);
                        SoftwareSettingsActivity.this.finish();
                    }

                    @Override
                    public void onLoginSuccess(String platform, String uid,
                                               String head, String name, int from) {
                        System.out.println("platform---" + platform + "uid---" + uid
                                + "head===" + head + "name===" + name
                                + "nFrom==" + from);
                        SoftwareSettingsActivity.this.finish();
                    }

                    @Override
                    public void onFinished() {
                        SoftwareSettingsActivity.this.finish();
                    }
                }, from);
        loginTask.startTask();
    }

    /**
     * Turns collection, book sync and read-record flags back on and binds the push alias to the
     * new user id. It then shows a toast, records the sign-in, syncs collections and registers the
     * device id for the user.
     */
    private void onLoginSuccess(final User user, final String platform) {
        CollectManager.remoteAllowed = true;
        CollectManager.loading = true;
        BookCollectManager.autoSync = true;
        ReadRecordHelper.enabled = true;
        PushHelper.addAlias(
                AppUtils.getAppContext(SoftwareSettingsActivity.this),
                user.getUserId());

        AppUtils.showToast(SoftwareSettingsActivity.this,
                R.string.msg_login_success);
        UmengStatsHelper.signIn(platform, "" + user.getUserId());
        CollectManager.syncCollects(SoftwareSettingsActivity.this);
        DeviceRequest request = new DeviceRequest(
                SoftwareSettingsActivity.this, user.getUserId(),
                AppUtils.getDeviceId(SoftwareSettingsActivity.this));
        request.setPageName("TestActivity");
        request.startTask();
    }

}

/*
 * A two-step dialog that switches the app between simplified Chinese and UK English. Tapping a
 * language in the first panel runs switchLanguage. That method updates the resource configuration,
 * the stored language type, the GameViewSDK language and the API host, then swaps to the second
 * panel with confirmation text in the chosen language. Its confirm button closes the running
 * MainUI and starts a fresh one, so the main screen is built under the new locale. Back is
 * ignored, so the dialog can only be left through that button.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.AppUrls;
import com.gv.djc.util.AppUtils;
import com.gv.sdk.GameViewSDK;

import java.util.Locale;

public class LanguageActivity extends Activity {

    /** 中文 */
    public static final int CHINESE = 1;
    /** 英文 */
    public static final int ENGLISH = 2;

    private TextView chineseText;
    private TextView englishText;
    private RelativeLayout dialogFirst;
    private LinearLayout dialogSecond;
    private TextView knowText;
    private TextView languageSuccessText;
    private TextView languageHintText;
    private AppContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.switch_language_dialog);

        chineseText = (TextView) findViewById(R.id.tv_chinese);
        englishText = (TextView) findViewById(R.id.tv_english);
        dialogFirst = (RelativeLayout) findViewById(R.id.dialog_first);
        dialogSecond = (LinearLayout) findViewById(R.id.dialog_second);
        knowText = (TextView) findViewById(R.id.tv_know);
        languageSuccessText = (TextView) findViewById(R.id.tv_language_success);
        languageHintText = (TextView) findViewById(R.id.tv_language_hint);
        appContext = AppUtils.getAppContext(this);
        bindLanguageClicks();

    }

    /**
     * 选择语言
     */
    private void bindLanguageClicks() {
        chineseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(CHINESE);
            }
        });
        englishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLanguage(ENGLISH);
            }
        });
    }

    /**
     * 切换应用语言
     * 
     * @param language
     */
    private void switchLanguage(int language) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Any value other than the two constants falls back to simplified Chinese for the locale.
        if (language == CHINESE) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language == ENGLISH) {
            configuration.locale = Locale.UK;
        } else {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
        }
        // Writes the chosen locale into the app Resources, so the MainUI started later inflates
        // its text in that language.
        resources.updateConfiguration(configuration, metrics);

        if (appContext != null) {
            appContext.setLanguageType(language);
        }
        if (language == CHINESE) {
            GameViewSDK.updateLang(1); // 1中文，3英文
        } else {
            GameViewSDK.updateLang(3); // 1中文，3英文
        }
        // The API host follows the language, so requests made after this go to the host that
        // AppUrls.selectHost picks for it.
        AppUrls.setApiHost(AppUrls.selectHost(language));

        dialogFirst.setVisibility(View.GONE);
        dialogSecond.setVisibility(View.VISIBLE);

        // Identity comparison is enough because locale was just set to the Locale.UK constant
        // itself. For that case the confirmation texts use explicit English resources rather than
        // relying on the switched configuration.
        if (configuration.locale == Locale.UK) {
            languageSuccessText.setText(R.string.set_language_success_en);
            languageHintText.setText(R.string.language_hint_en);
            knowText.setText(R.string.set_language_ok_en);
        } else {
            languageSuccessText.setText(R.string.set_language_success);
            languageHintText.setText(R.string.language_hint);
            knowText.setText(R.string.set_language_ok);
        }

        knowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old MainUI is finished before a new one starts, so only the rebuilt instance
                // with the new language remains.
                if (MainUI.instance != null) {
                    MainUI.instance.finish();
                }
                Intent intent = new Intent(LanguageActivity.this, MainUI.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * 禁止使用back键
     */
    @Override
    public void onBackPressed() {
    }
}

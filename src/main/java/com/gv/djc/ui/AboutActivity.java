/*
 * Builds the about screen: the back row closes it through the shared back listener, the version
 * text shows the application context's version name, and one line of text is styled in code as a
 * web link.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.dispatch.SpanTextBuilder;
import com.gv.djc.util.AppUtils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {

    private View backLayout;
    private TextView titleTxt;
    private TextView versionTxt;
    private TextView webLinkTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("AboutActivity");
        setContentView(R.layout.about_ui);
        backLayout = findViewById(R.id.back_layout);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        versionTxt = (TextView) findViewById(R.id.version_txt);
        webLinkTxt = (TextView) findViewById(R.id.webo_link_txt);
        setupViews();
    }

    public void setupViews() {
        backLayout.setOnClickListener(AppUtils.backClickListener(this));
        AppContext appContext = AppUtils.getAppContext(this);
        versionTxt.setText(appContext.getVersionName());

        titleTxt.setText(R.string.about);
        // The link colour comes from resources and is applied together with a URL span and an
        // underline, so the same address is both the visible text and the tap target.
        int linkColor = getResources().getColor(R.color.aboutus);
        new SpanTextBuilder(webLinkTxt)
                .text("https://www.facebook.com/examplepage")
                .url("https://www.facebook.com/examplepage")
                .foregroundColor(linkColor).underline().apply();
    }
}

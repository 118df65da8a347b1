/*
 * Shows the signed-in user's own invite code with a count, and lets them redeem someone else's
 * code. On create it wires the views, then loadInviteCode fetches the user's code into inviteText
 * and inviteNumText. Tapping inviteLayout copies whatever inviteText shows at that moment, so
 * before the request answers it copies the layout's initial text. The submit button sends a
 * non-blank entry through submitInviteCode, and the field is cleared only when the task reports
 * the code as verified.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.request.InviteCodeRequest;
import com.gv.djc.request.VerifyCodeTask;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;

/**
 * 邀请码输入/领取界面。
 *
 */
public class InviteActivity extends BaseActivity {

    protected EditText inviteEdit;
    protected Button submitButton;
    protected TextView inviteText;
    protected View inviteLayout;
    protected TextView inviteNumText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_ui);
        findViewById(R.id.back_layout)
                .setOnClickListener(AppUtils.createBackListener(this));
        ((TextView) findViewById(R.id.title_txt))
                .setText(R.string.invite_code);
        inviteEdit = (EditText) findViewById(R.id.invite_edit);
        submitButton = (Button) findViewById(R.id.submit_btn);
        inviteText = (TextView) findViewById(R.id.invite_txt);
        inviteLayout = findViewById(R.id.invite_layout);
        inviteNumText = (TextView) findViewById(R.id.invite_num_txt);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                String in = inviteEdit.getText().toString();
                // Input that StringUtils.isBlank rejects is stopped here with a toast, so
                // submitInviteCode is never called with it.
                if (StringUtils.isBlank(in)) {
                    AppUtils.showToast(activity, R.string.CONTENT_IS_NULL);
                    return;
                }
                submitInviteCode(in);
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inviteText.getText().toString();
                AppUtils.copyToClipboard(activity, text, true);
            }
        });
        loadInviteCode();
    }

    /**
     * Verify invite code.
     *
     * @param inviteCode
     */
    protected void submitInviteCode(String inviteCode) {
        AppContext appContext = AppUtils.getAppContext(this);
        // The entered code is sent with the signed-in user's id. Only onVerified clears the field,
        // so the typed code stays in place unless the task reports success.
        new VerifyCodeTask(this, appContext.getUserId(), inviteCode, new VerifyCodeTask.VerifyCodeCallback() {

            @Override
            public void onVerified(String newName) {
                AppUtils.hideKeyboard(activity);
                inviteEdit.setText("");
                AppUtils.showToast(activity, R.string.verify_ok);
            }
        }).execute();
    }

    /**
     * 加载邀请码。
     */
    protected void loadInviteCode() {
        final AppContext appContext = AppUtils.getAppContext(activity);
        new InviteCodeRequest(this, appContext.getUserId(),
                new InviteCodeRequest.InviteCodeCallback() {
                    @Override
                    public void onResult(String uid, int totalNum) {
                        // The returned uid is also stored on the application context, so it is
                        // kept beyond this screen and not only displayed.
                        appContext.setUid(uid);
                        inviteText.setText(uid);
                        // Appending "" turns the count into text. Passing the int directly would
                        // make setText treat it as a string resource id.
                        inviteNumText.setText(totalNum + "");
                    }
                }, true).execute();
    }

}

/*
 * Password-reset screen: it takes a username and an email, checks them, and asks
 * GameViewSDK.Forget to send reset mail. Its lifecycle matches the binding screen: inflate by
 * name, set SDKConfig's fragment tag to 2, then initVIew for hints and setClick for listeners. A
 * non-cancelable progress dialog covers the request. On code 1000 an alert names the email and
 * offers a way back to login; other codes show the server's message, and failures show a generic
 * toast.
 */
package com.gv.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.gv.bean.ShowButton;
import com.gv.http.callback.JsonCallback;
import com.gv.http.error.AppException;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.LangConfig;
import com.gv.sdk.SDKConfig;
import com.gv.ui.progress.GameProgrssDialog;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewLoginHelp;

public class ForgetFragment extends Fragment {


    private static final String TAG = "MfaceForgetPwd";

    private Button forget;
    private ImageView back;
    private ImageView logo;

    private View view;

    /**
     * Created lazily when the request starts and reset to null when it ends, so each request gets
     * a new dialog.
     */
    private GameProgrssDialog m_customProgrssDialog;

    public ForgetFragment(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Factory that attaches an empty arguments Bundle.
     */
    public static ForgetFragment newInstance(){
        Bundle args = new Bundle();

        ForgetFragment fragment = new ForgetFragment();

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime and inflated without a parent.
        view = inflater.inflate(GameResUtils.getResId(getActivity(), "gameview_sdk_forget", "layout"), null);



        SDKConfig.setFragmnetTag(2);

        // initVIew must run before setClick, because setClick uses the back and forget button
        // fields it assigns.
        initVIew();
        setClick();



        return view;
    }


    private void showCustomProgrssDialog() {
        if (m_customProgrssDialog == null) {
            m_customProgrssDialog = GameProgrssDialog.createProgrssDialog(getActivity());
        }

        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.show();
            // Always non-cancelable, so the user must wait until the callback hides it.
            m_customProgrssDialog.setCancelable(false);
        }
    }


    //隐藏等待动画
    private void hideCustomProgressDialog() {
        if (m_customProgrssDialog != null) {
            m_customProgrssDialog.dismiss();
            // Clearing the field makes the next show build a new dialog, and a repeated hide does
            // nothing.
            m_customProgrssDialog = null;
        }
    }

    private void initVIew(){
        back = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "gv_back", "id"));
        logo = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "imageView2", "id"));
        forget = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_sbm", "id"));
        // The submit button text and both input hints come from LangConfig keys.
        forget.setText(LangConfig.getInstance().findMessage("gameview.hit.sbm"));

        EditText rl_input_account = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_id", "id"));
        EditText et_Email = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_email", "id"));

        rl_input_account.setHintTextColor(Color.GRAY);
        rl_input_account.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        et_Email.setHintTextColor(Color.GRAY);
        et_Email.setHint(LangConfig.getInstance().findMessage("gameview.hit.email"));

        ImageView setting = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "gv_setting", "id"));
        // The settings icon is hidden unless the shared ShowButton.iconVisitable flag is set.
        if(!ShowButton.iconVisitable){
            setting.setVisibility(View.GONE);
        }

    }

    private void setClick(){

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back
                GameViewLoginHelp.toLogin(getActivity());
            }
        });

        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are looked up again on each submit tap.
                EditText et_Id = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_id", "id"));
                EditText et_Email = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_email", "id"));

                // The username is only checked for being non-empty after trimming; there is no
                // pattern or length rule here.
                if(et_Id.getEditableText().toString() == null || et_Id.getEditableText().toString().trim().length() == 0){
                    //用户名不能为空
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.username.not.empty"));
                }  else  if ("".equals(et_Email.getText().toString())) {
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig
                            .getInstance().findMessage("gameview.molpay.Email.null"));
                } else if (!et_Email.getText().toString().matches("[_0-9a-zA-Z\\.+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+")) {
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig
                            .getInstance().findMessage("gameview.molpay.Email.format"));
                }else{
                    showCustomProgrssDialog();
                    // Both values are sent as typed, without trimming.
                    final String id = et_Id.getEditableText().toString();
                    // Final so the success callback can put it into the dialog message.
                    final String email = et_Email.getEditableText().toString();
                     GameViewSDK.getInstance().Forget(id,email,new JsonCallback<ForgetBean>() {
                         @Override
                         public void onSuccess(ForgetBean forgetBean) {
                             hideCustomProgressDialog();
                             // A null response gets the same generic error toast as a failed
                             // request.
                             if(forgetBean == null){
                                 GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
                             }else if(forgetBean.getCode() == 1000){
                                 // The localised forget.mail text is formatted with the email. The
                                 // dialog's only button returns to login; if the dialog is
                                 // dismissed another way, the user stays on this screen.
                                 AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                                 b.setTitle(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd")).setMessage(String.format(LangConfig.getInstance().findMessage("forget.mail"),email)).setNegativeButton(LangConfig.getInstance().findMessage("gameview.hit.back"), new DialogInterface.OnClickListener() {
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         GameViewLoginHelp.toLogin(getActivity());
                                     }
                                 });
                                 b.create().show();
                             }else{
                                 // Any code other than 1000 shows the server's message as it
                                 // comes.
                                 GameUtlis.getInstance(getActivity()).showToast(forgetBean.getMessage());
                             }
                         }

                         @Override
                         public void onFailure(AppException e) {
                             hideCustomProgressDialog();
                             GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
                         }
                     });
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    /**
     * Response body for the reset request: code 1000 means the mail was sent, and message is shown
     * for any other code.
     */
    class ForgetBean{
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

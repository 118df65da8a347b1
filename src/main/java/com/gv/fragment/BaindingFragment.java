/*
 * Shows a form that binds the stored guest account to a new username and password. onCreateView
 * inflates a layout found by name and sets SDKConfig's fragment tag to 2. It then calls initView
 * to fill in the hints and the read-only guest id, and setClick to wire the back and bind buttons.
 * On bind, the inputs are checked in a fixed order, and only the first failure is shown as a
 * toast. If all checks pass, a progress dialog covers GameViewSDK.binding; on code 1000 the stored
 * guest keys are deleted and a login with the new credentials begins.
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

public class BaindingFragment extends Fragment {


    private Button bind;
    private ImageView back;

    /**
     * Root view set in onCreateView; the bind click handler looks up its text fields in it again
     * on every tap.
     */
    private View view;

    /**
     * Created lazily by showProgrssDialog and reset to null by hideProgressDialog, so each show
     * after a hide builds a new dialog.
     */
    private GameProgrssDialog progrssDialog;
    /**
     * Built in initView from the host activity; reads the guest id and later deletes guestId and
     * guestPwd after a successful bind.
     */
    private GameInfo gameInfo;

    public BaindingFragment(){

    }


    /**
     * Factory that attaches an empty arguments Bundle; nothing in the fragment reads arguments
     * back.
     */
    public static BaindingFragment newInstance(){
        Bundle args = new Bundle();
        BaindingFragment fragment = new BaindingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is resolved by name at runtime. Inflating with a null parent means no
        // layout params from the container are applied.
        view = inflater.inflate(GameResUtils.getResId(getActivity(), "gameview_sdk_binding", "layout"), null);

        SDKConfig.setFragmnetTag(2);

        // initView must run before setClick, because setClick attaches listeners to the back and
        // bind fields that initView assigns.
        initView();
        setClick();

        return view;
    }

    private void initView(){
        back = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "gv_back", "id"));

        gameInfo = new GameInfo(getActivity());

        bind = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_signup", "id"));
        bind.setText(LangConfig.getInstance().findMessage("guest.bind.account"));

        // The guest id is read from storage, written into a cleared field, then disabled so the
        // player cannot change which guest is bound.
        String guestId = gameInfo.loadString("guestId");
        EditText etGuest = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "guest_id", "id"));
        etGuest.getEditableText().clear();
        etGuest.getEditableText().append(guestId);
        etGuest.setEnabled(false);

        EditText etId = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_id", "id"));
        EditText etPw = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_pw", "id"));
        EditText etPw2 = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_pw2", "id"));
        EditText etName = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_name", "id"));
        // Each hint text is localised through a LangConfig key and drawn in grey.
        etId.setHintTextColor(Color.GRAY);
        etId.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        etPw.setHintTextColor(Color.GRAY);
        etPw.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
        etPw2.setHintTextColor(Color.GRAY);
        etPw2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
        etName.setHintTextColor(Color.GRAY);
        etName.setHint(LangConfig.getInstance().findMessage("gameview.hit.nicknames"));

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
                GameViewLoginHelp.toLogin(getActivity());
            }
        });

        bind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are looked up again on each tap instead of being kept from initView.
                EditText etId = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_id", "id"));
                EditText etPw = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_pw", "id"));
                EditText etPw2 = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_pw2", "id"));
                EditText etName = (EditText) view.findViewById(GameResUtils.getResId(getActivity(), "et_name", "id"));

                // Checks run in this order, and the chain stops at the first failure. For example,
                // id "ab1" passes the empty and pattern checks but fails the length check, so only
                // the 6-character toast appears.
                if(etId.getEditableText().toString() == null || etId.getEditableText().toString().trim().length() == 0){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.username.not.empty"));
                }else if(!etId.getEditableText().toString().matches("[0-9A-Za-z]+")){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("username.match"));
                }else if(etId.getEditableText().toString().length() < 6){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("username.lang.is.6"));
                }else if(etPw.getEditableText().toString() == null || etPw.getEditableText().toString().trim().length() == 0){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.password.not.empty"));
                }else if(!etPw.getEditableText().toString().matches("[0-9A-Za-z]+")){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("password.match"));
                }else if(etPw.getEditableText().toString().length() < 6){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("pwd.lang.is.6"));
                }else if(!etPw.getEditableText().toString().equals(etPw2.getEditableText().toString())){
                    GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.pwd.not.same"));
                }else{
                    final String id = etId.getEditableText().toString();
                    final String pws = etPw.getEditableText().toString();
                    // The nickname is sent as typed and may be empty.
                    String nickname = etName.getEditableText().toString();
                    String guestId = gameInfo.loadString("guestId");
                    // Passing true lets the user cancel the dialog while the request is still
                    // running.
                    showProgrssDialog(true);

                    GameViewSDK.getInstance().binding(id, pws, guestId, nickname, new JsonCallback<Bainding>() {
                        @Override
                        public void onSuccess(Bainding bainding) {
                            hideProgressDialog();
                            // A null response gets the same generic data-error toast as a network
                            // failure.
                            if(bainding == null){
                                GameUtlis.getInstance(getActivity()).showToast(LangConfig.getInstance().findMessage("gameview.data.err"));
                            }else {
                                // 1000 is the only success code; for any other code the server's
                                // message is shown as it comes.
                                if (bainding.code == 1000) {
                                    // The guest credentials are deleted before logging in with the
                                    // id and password that were just bound.
                                    gameInfo.removeKey("guestId");
                                    gameInfo.removeKey("guestPwd");
                                    new GameViewLoginHelp(getActivity()).gvLogin(id, pws);
                                } else {
                                    GameUtlis.getInstance(getActivity()).showToast(bainding.message);
                                }
                            }
                        }

                        @Override
                        public void onFailure(AppException e) {
                            hideProgressDialog();
                            // Any failure shows one generic toast; the exception's details are not
                            // shown.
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

    //显示进等待动画
    public void showProgrssDialog(boolean flag) {
        // An existing dialog that has not been hidden yet is reused instead of creating a second
        // one.
        if (progrssDialog == null) {
            progrssDialog = GameProgrssDialog.createProgrssDialog(getActivity());
        }
        if (progrssDialog != null) {
            progrssDialog.show();
            // The flag decides whether the back key or a tap outside can dismiss the dialog.
            progrssDialog.setCancelable(flag);
        }
    }


    //隐藏等待动画
    public void hideProgressDialog() {
        if (progrssDialog != null) {
            progrssDialog.dismiss();
            // Clearing the field makes the next show build a fresh dialog, and a second hide does
            // nothing.
            progrssDialog = null;
        }
    }

    /**
     * Response body for binding: code 1000 means success, and message holds the text shown for any
     * other code.
     */
    class Bainding {

        public int code;
        public String message;

    }
}

/*
 * Hosts the SDK login screen and its account flows, chosen by the intent's "Action" extra. With
 * "startLogin", onCreate sets no layout: the activity registers itself in the static
 * isAutoActivity and starts GameViewSDK.gameStartLogin the first time its window gains focus. With
 * any other value, onCreate finishes a previous auto-login instance, sets up Facebook, inflates
 * the layout, sizes the fragment container and calls setFragment. setFragment then shows a binding
 * fragment, the login form or the Facebook bind form. Login-form taps go through onClick to
 * GameViewLoginHelp or swap fragments into the "empty" container, and onActivityResult forwards
 * results to the Facebook and Google handlers.
 */
package com.gv.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.gv.bean.ShowButton;
import com.gv.fragment.BaindingFragment;
import com.gv.fragment.ForgetFragment;
import com.gv.fragment.RegFragment;
import com.gv.fragment.SettingFragment;
import com.gv.utils.GameInfo;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewLoginHelp;
import com.gv.utils.Screen;

public class GameViewLoginActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Screen size in pixels, read once in onCreate and used only to size the fragment container.
     */
    private int width=0;
    private int height=0;
    /**
     * FACEBOOK登录回调
     */
    private CallbackManager callbackManager;
    private Button guestButton;
    private TextView resectPw;
    /**
     * Resource ids resolved in initView; onClick matches the tapped view's id against them, so
     * they stay 0 and match nothing until initView has run.
     */
    private int guestLoginId;
    private int loginResId;
    private Button loginButton;
    private int regResId;
    private TextView regButton;
    private GameInfo gameInfo;
    private ImageView facebookButton;
    private int facebookImgId;
    private ImageView googleButton;
    private int googleLoginId;
    /**
     * Tap counter for the logo's triple-tap check in initView, reset to 0 after the third tap or
     * after a 1000 ms gap.
     */
    private int count=0; //计点击
    private long strat;  //开始时间
    private long end;    //结束时间
    private int settingId;
    private TextView loginSeting;
    private LinearLayout settingButton;
    private LinearLayout loginsize;
    private GameViewLoginHelp loginHelp;
    private ImageView gvlogo,gv_back;
    private int resectPwid;
    /**
     * The instance started with "startLogin", kept static so that a later non-auto instance or a
     * back press can finish it.
     */
    public static Activity isAutoActivity;
    private Button fbbind;
    /**
     * Set only on the "startLogin" path and cleared on first focus, so gameStartLogin runs once
     * per instance.
     */
    private boolean isAutoLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameUtlis.FullScreen(this);

        // The auto-login path skips setContentView, so callbackManager, loginHelp and the views
        // stay null there; methods that use them must only run on the other path.
        if(getIntent().getStringExtra("Action")!=null&&getIntent().getStringExtra("Action").equals("startLogin")){
            isAutoActivity=this;
            isAutoLogin = true;
        }else{
            // Opening any other login screen closes the invisible auto-login instance so it does
            // not stay under this one.
            if(isAutoActivity!=null){
                isAutoActivity.finish();
            }
            FacebookSdk.sdkInitialize(getApplicationContext());
            callbackManager = CallbackManager.Factory.create();
            setContentView(GameResUtils.getResId(this, "gameview_login", "layout"));
            loginHelp=new GameViewLoginHelp(this);
            gameInfo=new GameInfo(this);

            // The fragment container and the login form block are looked up before setFragment,
            // which hides or keeps the form depending on the action.
            LinearLayout linearLayout= (LinearLayout) super.findViewById(GameResUtils.getResId(this, "fragmnet_empty", "id"));
            loginsize= (LinearLayout) super.findViewById(GameResUtils.getResId(this, "login_size", "id"));
            //总分辨率的宽
            width = Screen.getScreenWidth(this);
            //总分辨率的高
            height= Screen.getScreenHeight(this);

            // Integer math multiplies before dividing: for orientation 1 on 1080x1920 the
            // container is 972x768, and for orientation 2 on 1920x1080 it is 1024x648. Any other
            // orientation value keeps the layout's own size.
            if (SDKConfig.getOrientation()== 1) {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width*9/10, height * 4/10));
            }
            if (SDKConfig.getOrientation()== 2) {
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(width*8/15, height * 6/10));
            }
            setFragment();
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Waiting for window focus rather than calling from onCreate lets the login start once the
        // activity's window is shown; clearing the flag first stops a refocus from starting a
        // second login.
        if(hasFocus && isAutoLogin){
            isAutoLogin = false;
            GameViewSDK.gameStartLogin(this, GameViewSDK.getLoginCallback());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The checks are case-insensitive and independent. An action matching none of the three
     * strings, including a null action, leaves only the empty container and the login block as
     * inflated, with no listeners attached.
     */
    private void setFragment() {
        if("Binding".equalsIgnoreCase(getIntent().getStringExtra("Action"))){
            loginsize.setVisibility(View.GONE);
            // The login form is hidden, so the binding fragment fills the "empty" container alone.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(this, "empty", "id"), BaindingFragment.newInstance()).commit();
        }

        if("Login".equalsIgnoreCase(getIntent().getStringExtra("Action"))){
            initView();
            initShowButton();

        }
        if("FbBing".equalsIgnoreCase(getIntent().getStringExtra("Action"))){

            // Swaps the login block for the Facebook bind form, whose views initViewFb then labels
            // and wires.
            findViewById(GameResUtils.getResId(this, "login_size", "id")).setVisibility(View.GONE);
            findViewById(GameResUtils.getResId(this, "Bing_fb", "id")).setVisibility(View.VISIBLE);
            initViewFb();

        }
    }

    /**
     * Decides in StartBanding whether a Facebook login must run first (null) or the bind can be
     * sent directly.
     */
    private String facebookId;

    private void initViewFb() {
        fbbind = (Button)findViewById(GameResUtils.getResId(this, "btn_bindfb", "id"));
        fbbind.setText(LangConfig.getInstance().findMessage("facebook.bind"));

        EditText fbId=(EditText)findViewById(GameResUtils.getResId(this, "et_id_fb", "id"));
        EditText fbPw=(EditText)findViewById(GameResUtils.getResId(this, "et_pw_fb", "id"));
        EditText fbPw2=(EditText)findViewById(GameResUtils.getResId(this, "et_pw2_fb", "id"));

        fbId.setHintTextColor(Color.GRAY);
        fbId.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        fbPw.setHintTextColor(Color.GRAY);
        fbPw.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));
        fbPw2.setHintTextColor(Color.GRAY);
        fbPw2.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd2"));
        gv_back = (ImageView)findViewById(GameResUtils.getResId(this, "gv_back_fb", "id"));
        // setFbClick also wires fbbind, so it must run after fbbind is assigned.
        setFbClick(gv_back);
    }

    private void setFbClick(ImageView back) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameViewLoginHelp.toLogin(GameViewLoginActivity.this);

            }
        });
        fbbind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartBanding();
            }
        });

    }

    /**
     * Validates in a fixed order and shows one toast for the first failure: empty username,
     * non-alphanumeric username, empty password, non-alphanumeric password, mismatched
     * confirmation. Only when every check passes is a bind or a login started.
     */
    private void StartBanding() {
        EditText fbId=(EditText)findViewById(GameResUtils.getResId(this, "et_id_fb", "id"));
        EditText fbPw=(EditText)findViewById(GameResUtils.getResId(this, "et_pw_fb", "id"));
        EditText fbPw2=(EditText)findViewById(GameResUtils.getResId(this, "et_pw2_fb", "id"));

        // Emptiness is tested on the trimmed text but the pattern on the raw text, so " ab" passes
        // the first test and then fails the alphanumeric one.
        if (fbId.getEditableText().toString() != null && fbId.getEditableText().toString().trim().length() != 0) {
            if (!fbId.getEditableText().toString().matches("[0-9A-Za-z]+")) {
                GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("username.match"));
            } else if (fbPw.getEditableText().toString() != null && fbPw.getEditableText().toString().trim().length() != 0) {
                if (!fbPw.getEditableText().toString().matches("[0-9A-Za-z]+")) {
                    GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("password.match"));
                } else if (!fbPw.getEditableText().toString().equals(fbPw2.getEditableText().toString())) {
                    GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("gameview.pwd.not.same"));
                } else {
                    // With no facebookId yet, the bind is carried through a Facebook login in
                    // "bind" mode along with the typed credentials; otherwise doBind sends them
                    // directly.
                    if(facebookId ==null){
                    EditText userNameField = (EditText) findViewById(GameResUtils.getResId(this, "et_id_fb", "id"));
                    EditText userPwdField = (EditText) findViewById(GameResUtils.getResId(this, "et_pw_fb", "id"));
                    String userName = userNameField.getEditableText().toString();
                    String userPwd = userPwdField.getEditableText().toString();
                    loginHelp.facebookLogin(callbackManager, "bind", userName, userPwd);
                }else{
                        EditText userNameField = (EditText) findViewById(GameResUtils.getResId(this, "et_id_fb", "id"));
                        EditText userPwdField = (EditText) findViewById(GameResUtils.getResId(this, "et_pw_fb", "id"));
                        String userName = userNameField.getEditableText().toString();
                        String userPwd = userPwdField.getEditableText().toString();
                        loginHelp.doBind(userName,userPwd);
                    }
                }
            } else {
                GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("gameview.password.not.empty"));
            }
        } else {
            GameUtlis.getInstance(this).showToast(LangConfig.getInstance().findMessage("gameview.username.not.empty"));
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first press event, so holding back does not fire
        // the branch repeatedly; returning true consumes the key in both branches.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Logger.d(SDKConfig.getFragmnetTag()+"isFragmnetTag");
            // Tag 1 is treated as the top level: the login callback gets onCancel, and both this
            // activity and any auto-login instance close. Any other tag returns to the login form
            // through toLogin.
            if(SDKConfig.getFragmnetTag()==1){
                Logger.d(SDKConfig.getFragmnetTag()+"Finish");
                GameViewSDK.getLoginCallback().onCancel();
                finish();
                if(isAutoActivity!=null){
                    isAutoActivity.finish();
                }
            }else {
                GameViewLoginHelp.toLogin(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume");
    }
    @Override
    public void onStop() {
        // The Google handler is notified before super.onStop, and only when one exists for this
        // activity.
        if(GameViewSDK.getGoogleCalls(this)!=null){
            GameViewSDK.getGoogleCalls(this).onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still points here, so destroying an older instance cannot
        // drop a newer one's reference.
        if(isAutoActivity==this){
            isAutoActivity=null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // callbackManager is null on the auto-login path, so there only the Google handler
        // receives the result.
        if(callbackManager!=null){
            Logger.d("callbackManager");
            callbackManager.onActivityResult(requestCode,resultCode,data);
        }
        if(GameViewSDK.getGoogleCalls(this)!=null){
            GameViewSDK.getGoogleCalls(this).onActivityResult(requestCode,resultCode,data);
        }
    }


    @Override
    public void onClick(View v) {
        // Credentials are read at tap time, so edits after the prefill in initView are used as-is,
        // including empty strings.
        if(loginResId == v.getId()){
            EditText userNameField = (EditText) findViewById(GameResUtils.getResId(this, "ed_user_name", "id"));
            EditText userPwdField = (EditText) findViewById(GameResUtils.getResId(this, "ed_user_pwd", "id"));
            String userName = userNameField.getEditableText().toString();
            String userPwd = userPwdField.getEditableText().toString();
            loginHelp.gvLogin(userName, userPwd);
        } else if(guestLoginId ==v.getId()) {
            // Guest login reuses the guest id and password previously saved in GameInfo.
            loginHelp.guestLogin(gameInfo.loadString("guestId"),gameInfo.loadString("guestPwd"));
        } else if(facebookImgId==v.getId()){
            loginHelp.facebookLogin(callbackManager, "login_fb", null,null);
        } else if(googleLoginId ==v.getId()){
            loginHelp.googleLogin();
        } else if(regResId ==v.getId()){
            loginsize.setVisibility(View.GONE);
            findViewById(GameResUtils.getResId(this, "login_size", "id")).setVisibility(View.GONE);
            // Hides the login block and replaces the "empty" container's content with the
            // registration fragment; the setting and forgot-password branches below do the same
            // with their own fragments.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(this, "empty", "id"), RegFragment.newInstance()).commit();
        } else if(settingId==v.getId()){
            loginsize.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(this, "empty", "id"), SettingFragment.newInstance()).commit();
        } else if(resectPwid==v.getId()){
            loginsize.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(this, "empty", "id"), ForgetFragment.newInstance()).commit();
        }
    }

    /**
     * Reads the fields initView assigns, so it must run after initView or the hide calls would hit
     * null views.
     */
    private void initShowButton() {
      if(ShowButton.GuestLoginFlag==false){
          guestButton.setVisibility(View.GONE);
      }
        if(ShowButton.showfbflag==false){
            facebookButton.setVisibility(View.GONE);
        }
        if(ShowButton.google_show==false){
            googleButton.setVisibility(View.GONE);
        }
        if(ShowButton.iconVisitable==false){
            gvlogo.setVisibility(View.GONE);

        }
        if(GameViewSDK.getInstance(this)==null){
            Logger.d("gameviewSDK instance is null");
        }

    }

    /**
     * Resolves each control by resource name, sets its localized text, and attaches this activity
     * as the listener so onClick can tell controls apart by the ids stored here.
     */
    private void initView() {
        guestLoginId = GameResUtils.getResId(this, "user_login_guest", "id");
        guestButton = (Button) findViewById(guestLoginId);
        guestButton.setText(LangConfig.getInstance().findMessage("guest.login"));
        guestButton.setOnClickListener(this);

        resectPwid = GameResUtils.getResId(this, "text", "id");
        resectPw= (TextView) findViewById(resectPwid);
        resectPw.setOnClickListener(this);
        resectPw.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));

        loginResId = GameResUtils.getResId(this, "user_login", "id");
        loginButton = (Button) findViewById(loginResId);
        loginButton.setOnClickListener(this);
        loginButton.setText(LangConfig.getInstance().findMessage("gameview.login"));

        regResId = GameResUtils.getResId(this, "zhuce", "id");
        regButton = (TextView) findViewById(regResId);
        regButton.setText(LangConfig.getInstance().findMessage("gameview.reg"));
        regButton.setOnClickListener(this);

        // Prefills the form with the id and password last saved in GameInfo.
        String storedId =gameInfo.loadString("id");
        String storedPwd=gameInfo.loadString("pw");

        EditText userNameField = (EditText) findViewById(GameResUtils.getResId(this, "ed_user_name", "id"));
        EditText userPwdField = (EditText) findViewById(GameResUtils.getResId(this, "ed_user_pwd", "id"));
        userNameField.setText(storedId);
        userPwdField.setText(storedPwd);
        userNameField.setHintTextColor(Color.GRAY);
        userNameField.setHint(LangConfig.getInstance().findMessage("gameview.hit.userName"));
        userPwdField.setHintTextColor(Color.GRAY);
        userPwdField.setHint(LangConfig.getInstance().findMessage("gameview.hit.pwd"));

        facebookImgId = GameResUtils.getResId(this, "user_login_fb", "id");
        facebookButton = (ImageView) findViewById(facebookImgId);
        facebookButton.setOnClickListener(this);

        googleLoginId = GameResUtils.getResId(this, "user_login_google", "id");
        googleButton = (ImageView) findViewById(googleLoginId);
        googleButton.setOnClickListener(this);

        loginSeting=(TextView)this.findViewById(GameResUtils.getResId(this,"login_setting","id"));
        loginSeting.setText(LangConfig.getInstance().findMessage("loginSetting"));

        settingId=GameResUtils.getResId(this,"gv_setting","id");
        settingButton= (LinearLayout) findViewById(settingId);
        settingButton.setOnClickListener(this);


        gvlogo =(ImageView)findViewById(GameResUtils.getResId(this, "gv_logo_login", "id"));
        // Logo triple-tap: the key is saved only when the third tap comes within 700 ms of the
        // first, and removed when a new sequence starts or a gap exceeds 1000 ms.
        gvlogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //开始计数
                count++;
                if (count == 1) {
                    gameInfo.removeKey("SANDIANDAFA");
                    //第一次点击时
                    strat = System.currentTimeMillis();
                }
                //第三次点击
                if (count == 3) {
                    end = System.currentTimeMillis();
                    //判断第3次点击 与第一次点击时间间隔是否达到要求
                    if (end - strat < 700) {
                        gameInfo.saveString("SANDIANDAFA","SANDIANDAFA");
                    }
                    count = 0;
                }
                //超出一定时间未达到3击也初始化第击数
                if (System.currentTimeMillis()-strat > 1000) {
                    count = 0;
                    strat=System.currentTimeMillis();
                    gameInfo.removeKey("SANDIANDAFA");
                }
            }
        });

    }
}

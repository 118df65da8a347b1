/*
 * Builds an account settings screen whose buttons either swap the host activity's "empty"
 * container to the password-reset, forgotten-password or guest-binding fragments, or leave this
 * screen for Facebook binding and logout. onCreateView inflates the layout, records fragment tag 2
 * in SDKConfig and creates the GameInfo store before initView, which needs both the inflated view
 * and that store. initView then calls setClick to attach the listeners. Button labels come from
 * LangConfig. Whether the Facebook buttons and the settings icon are shown depends on static flags
 * in ShowButton and on the Facebook id held in SDKConfig. A hidden tap sequence on the icon opens
 * a dialog listing SDK configuration values.
 */
package com.gv.fragment;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.login.LoginManager;
import com.gv.bean.ShowButton;
import com.gv.sdk.GameViewAPI;
import com.gv.sdk.GameViewLoginActivity;
import com.gv.sdk.LangConfig;
import com.gv.sdk.SDKConfig;
import com.gv.utils.DialogCallback;
import com.gv.utils.GameInfo;
import com.gv.utils.GamePopuDialog;
import com.gv.utils.GameResUtils;
import com.gv.utils.GameUtlis;
import com.gv.utils.GameViewLoginHelp;

public class SettingFragment extends Fragment {
    private View view;
    private ImageView back;
    /**
     * Each button is looked up in initView and wired in setClick, so setClick must run only after
     * initView has assigned them all.
     */
    private Button resetBt, forgetbt, bindGuestId, facebookbt, facebooklogout;

    /**
     * Attaches an empty argument bundle; nothing in this class reads any arguments.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through GameResUtils at run time, so the names
        // used here must match the resource names packaged with the host app.
        view = inflater.inflate(GameResUtils.getResId(getActivity(), "gameview_setting", "layout"), container, false);
        SDKConfig.setFragmnetTag(2);
        // The store must exist before initView, because the icon's tap handler reads and removes
        // keys in it.
        saves = new GameInfo(container.getContext());
        initView();
        return view;
    }

    /**
     * Only forwards to the superclass; the Facebook binding button starts its activity through the
     * host activity, so that result is not routed to this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Tap-gesture state: count tallies taps in the current window, strat holds the time of the
     * window's first tap and end the time of its third.
     */
    private GameInfo saves;
    private int count = 0;
    private long strat, end;

    private void initView() {
        back = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "gv_back", "id"));
        resetBt = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_reset", "id"));
        resetBt.setText(LangConfig.getInstance().findMessage("gameview.hit.resetpwd"));
        forgetbt = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_forget", "id"));
        forgetbt.setText(LangConfig.getInstance().findMessage("gameview.hit.forgetpwd"));
        facebookbt = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_fbbind", "id"));
        facebookbt.setText(LangConfig.getInstance().findMessage("facebook.bind"));
        facebooklogout = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_fblogout", "id"));
        facebooklogout.setText(LangConfig.getInstance().findMessage("Log Out With Facebook"));
        bindGuestId = (Button) view.findViewById(GameResUtils.getResId(getActivity(), "btn_bindguest", "id"));
        bindGuestId.setText(LangConfig.getInstance().findMessage("guest.bind.account"));
        ImageView bindinfo = (ImageView) view.findViewById(GameResUtils.getResId(getActivity(), "gv_setting", "id"));
        // Both Facebook buttons are hidden unless ShowButton reports a Facebook login; logout is
        // checked again further down against the stored Facebook id.
        if (!ShowButton.facebooklogined) {
            facebooklogout.setVisibility(View.GONE);
            facebookbt.setVisibility(View.GONE);
        }
        if (!ShowButton.iconVisitable) {
            bindinfo.setVisibility(View.GONE);
        }
        // Three quick taps on the icon show the SDK configuration, if enabled in saved settings
        bindinfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example: taps at 0 ms, 300 ms and 600 ms bring count to 3 with end - strat =
                // 600, which is under 700, so the dialog opens if the saved key matches; a third
                // tap always resets count to 0, whether or not the dialog opened.
                count++;
                if (count == 1) {
                    strat = System.currentTimeMillis();
                }

                if (count == 3) {
                    end = System.currentTimeMillis();

                    // Both conditions must hold: the three taps fit in under 700 ms, and the value
                    // stored under this key equals the key itself; otherwise the taps are consumed
                    // with no visible effect.
                    if (end - strat < 700 && saves.loadString("SANDIANDAFA").equals("SANDIANDAFA")) {

                        GamePopuDialog dia = new GamePopuDialog(getContext());
                        // Every way of closing the dialog removes the key, so the gesture works
                        // again only after the key is stored again.
                        dia.setDialogCallback(new DialogCallback() {

                            @Override
                            public void Yes(Bundle bundle) {
                                saves.removeKey("SANDIANDAFA");
                            }

                            @Override
                            public void No(Bundle bundle) {
                                saves.removeKey("SANDIANDAFA");
                            }

                            @Override
                            public void onCancle() {
                                saves.removeKey("SANDIANDAFA");
                            }
                        });
                        // Only the part up to the Facebook app id goes through findMessage; the
                        // Google id, AppsFlyer key, domain, scheme URL and the three saved strings
                        // are appended to its result unchanged.
                        dia.initPopupWindow(LangConfig.getInstance().findMessage("SdkVersion:  1.0.150225" + "\n" + "包名:  " + getActivity().getPackageName() + "\n" + "AppID:  " + SDKConfig.getGv_AppId() + "\n" + "SecretKey:  " + SDKConfig.getGv_SecretKey() + "\n" + "PayType:  " + SDKConfig.getGv_paytype() + "\n" + "FacebookAppID:  " + getMeta("com.facebook.sdk.ApplicationId")) + "\n" + "GoogleAppID:  " + getMeta("com.google.android.gms.games.APP_ID") + "\n" + "AppsflyKey:  " + SDKConfig.getAfid() + "\n" + "域名:  " + GameViewAPI.domain + "\n" + "Sheme:  " + "http://" + getActivity().getPackageName() + "/app" + "\n" + saves.loadString("SendGameData") + "," + saves.loadString("GameDoevent") + "," + saves.loadString("startBoard") + "\n", "sdkinfo", LangConfig.getInstance().findMessage("OK"));
                        // The popup is anchored on the activity's content view.
                        dia.showDialog(getActivity().getWindow().getDecorView().findViewById(android.R.id.content));
                    }
                    count = 0;
                }
                // After more than a second since strat, the window restarts at this tap and the
                // key is removed. Example: taps at 0 ms and 1500 ms leave count at 2, then this
                // check resets count to 0 and strat to 1500, which cancels the gesture until the
                // key is stored again.
                if (System.currentTimeMillis() - strat > 1000) {
                    count = 0;
                    strat = System.currentTimeMillis();
                    saves.removeKey("SANDIANDAFA");
                }

            }
        });
        // A null Facebook id hides logout even when ShowButton reports a login; the binding button
        // is not affected by this check.
        if (SDKConfig.getFacebookId() == null) {
            facebooklogout.setVisibility(View.GONE);
        }
        setClick();
    }

    private void setClick() {
        // Back leaves settings through GameViewLoginHelp.toLogin rather than by popping a back
        // stack.
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GameViewLoginHelp.toLogin(getActivity());
            }
        });

        resetBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Replaces whatever is in the container with id "empty"; no addToBackStack is
                // called, so the fragment manager keeps no entry for returning here.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(getActivity(), "empty", "id"), ResetPwFragment.newInstance()).commit();
            }
        });

        forgetbt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(getActivity(), "empty", "id"), ForgetFragment.newInstance()).commit();
            }
        });
        bindGuestId.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right).replace(GameResUtils.getResId(getActivity(), "empty", "id"), BaindingFragment.newInstance()).commit();
            }
        });
        facebookbt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Binding runs in GameViewLoginActivity with the "FbBing" action extra; the host
                // activity sets a fade transition and finishes immediately after starting it.
                Intent intent = new Intent(getActivity(), GameViewLoginActivity.class);
                intent.putExtra("Action", "FbBing");
                getActivity().startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getActivity().finish();
            }
        });
        facebooklogout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs out of the Facebook SDK and clears the stored Facebook email, id and name;
                // the button visibility on this screen is not updated until it is rebuilt.
                LoginManager.getInstance().logOut();
                SDKConfig.setFacebookEmail(null);
                SDKConfig.setFacebookId(null);
                SDKConfig.setFacebookName(null);
                GameUtlis.getInstance(getActivity()).showToast("Sucess");

            }
        });
    }

    /**
     * Reads a string from this application's manifest meta-data for the dialog text;
     * Bundle.getString gives null when the entry is absent.
     */
    private String getMeta(String name) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo.metaData.getString(name);
    }

}

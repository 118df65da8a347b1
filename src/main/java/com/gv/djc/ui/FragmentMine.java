/*
 * Builds and refreshes the user's "mine" profile page: onCreateView fills four tag-to-drawable
 * maps, binds views and wires click listeners, and onResume calls refreshUserInfo and then
 * resetBackground. refreshUserInfo reads login state, stored user data, score tasks, chosen tags
 * and the bound mobile from AppContext. It switches between the logged-in and logged-out layouts
 * and fills the texts and tag icons. Several listeners check login first and send logged-out users
 * to goToLogin. Fields carry state between the parts: bindRequired is set on each refresh and read
 * by the bind-mobile click, and backgroundIndex is advanced by taps and reset to 0 on resume. The
 * activity field comes from onAttach and is used by refreshUserInfo, so a refresh only works once
 * the fragment is attached.
 */
package com.gv.djc.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netlib.http.client.helper.RequestHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.model.UserPoints;
import com.gv.djc.model.User;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.StringUtils;
import com.gv.sdk.GameViewSDK;
import com.gv.sdk.GameViewSdkCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragmentMine extends BaseFragment {

    /**
     * Passed to setPageName in onCreateView as this page's name.
     */
    protected String tag = "FragmentMine";

    private ImageButton settingButton;
    private View mineInfoLayout;
    protected View loggedInLayout, unloggedLayout;
    private RelativeLayout attrLayout, sexLayout, interestLayout, classifyLayout;
    private LinearLayout attentionLayout, bookshelfLayout;
    protected TextView bindMobileText, areaText, bindMobileHint;
    private TextView titleText, signText, checkLabel;
    protected Button loginButton, mobileLoginButton;
    protected ImageView bindMobileArrow;
    private ImageView redPoint, bookRedPoint;
    private ImageView workImage, sexImage;
    protected View bindMobileLayout;
    /**
     * Set to true in refreshUserInfo's logged-in branch; isLoggedIn returns this cached value
     * rather than asking AppContext.
     */
    protected boolean loggedIn;
    /**
     * Keyed by UserPoints.getKey(index); filled in onCreateView and read by showScoreInfo, so
     * every index the task loop reaches needs an entry here.
     */
    protected Map<String, TextView> integrationTexts = new HashMap<String, TextView>();
    private RelativeLayout signLayout;
    /**
     * Set on each refreshUserInfo from !appContext.hasMobile(); the bind-mobile click uses it to
     * choose openBindPhone or openRegisterPhone.
     */
    private boolean bindRequired;
    /**
     * Set in onAttach; refreshUserInfo uses it for AppContext, resources and string formatting.
     */
    private Activity activity;
    /**
     * Index into backgroundResIds, kept in 0..length-1 by the modulo in the info-layout click and
     * reset to 0 by resetBackground.
     */
    private int backgroundIndex = 0;
    private RequestHelper pickerHelper;
    private SimpleDraweeView avatarView;
    /**
     * Cycled by taps on mineInfoLayout; the same index also selects an entry of
     * R.array.mine_toast, so that array needs at least as many items as this one (seven).
     */
    private int[] backgroundResIds = new int[]{
            R.mipmap.mine_bg_1,
            R.mipmap.mine_bg_2,
            R.mipmap.mine_bg_3,
            R.mipmap.mine_bg_4,
            R.mipmap.mine_bg_5,
            R.mipmap.mine_bg_6,
            R.mipmap.mine_bg_7
    };

    private Map<String, Integer> tagIcons = new HashMap<String, Integer>();
    /**
     * The four maps are separate, so a string used in two of them, such as "少年" in roleIcons and
     * genreIcons, resolves to a different drawable in each.
     */
    private Map<String, Integer> roleIcons = new HashMap<String, Integer>();
    /**
     * Read by showTagIcons for classifyLayout; roleIcons serves attrLayout and styleIcons serves
     * interestLayout.
     */
    private Map<String, Integer> genreIcons = new HashMap<String, Integer>();
    private Map<String, Integer> styleIcons = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setPageName(tag);
        View v = inflater.inflate(R.layout.fragmentmine, container, false);
        pickerHelper = new RequestHelper(getActivity());

        // The maps are filled on every onCreateView; put replaces existing keys, so recreating the
        // view leaves the same entries.
        tagIcons.put("傲娇", R.drawable.bg_aojiao);
        tagIcons.put("笨蛋", R.drawable.bg_bendan);
        tagIcons.put("毒舌", R.drawable.bg_dushe);
        tagIcons.put("腹黑", R.drawable.bg_fuhei);
        tagIcons.put("工口", R.drawable.bg_gongkou);
        tagIcons.put("路痴", R.drawable.bg_luchi);
        tagIcons.put("三无", R.drawable.bg_sanwu);
        tagIcons.put("元气", R.drawable.bg_yuanqi);
        tagIcons.put("天然呆", R.drawable.bg_tianrandai);

        roleIcons.put("少年", R.drawable.bg_shaonian);
        roleIcons.put("乙女", R.drawable.bg_yinv);
        roleIcons.put("萝莉", R.drawable.bg_luoli);
        roleIcons.put("正太", R.drawable.bg_zhentai);
        roleIcons.put("御姐", R.drawable.bg_yujie);
        roleIcons.put("兄贵", R.drawable.bg_xionggui);
        roleIcons.put("软妹", R.drawable.bg_ruanmei);
        roleIcons.put("大叔", R.drawable.bg_dashu);
        roleIcons.put("扶她", R.drawable.bg_futa);
        roleIcons.put("秀吉", R.drawable.bg_xiuji);

        genreIcons.put("耽美", R.drawable.bg_danmei);
        genreIcons.put("搞笑", R.drawable.bg_gaoxiao);
        genreIcons.put("魔幻", R.drawable.bg_mohuan);
        genreIcons.put("生活", R.drawable.bg_shenhuo);
        genreIcons.put("动作", R.drawable.bg_dongzuo);
        genreIcons.put("科幻", R.drawable.bg_kehuan);
        genreIcons.put("悬疑", R.drawable.bg_xuanyi);
        genreIcons.put("恐怖", R.drawable.bg_kongbu);
        genreIcons.put("校园", R.drawable.bg_xiaoyuan);
        genreIcons.put("玄幻", R.drawable.bg_xuanhuan);
        genreIcons.put("恋爱", R.drawable.bg_lianai);
        genreIcons.put("都市", R.drawable.bg_dushi);
        genreIcons.put("百合", R.drawable.bg_baihe);
        genreIcons.put("古风", R.drawable.bg_gufen);
        genreIcons.put("热血", R.drawable.bg_rexue);
        genreIcons.put("励志", R.drawable.bg_lizhi);
        genreIcons.put("少女", R.drawable.bg_shaonv);
        genreIcons.put("少年", R.drawable.bg_shaonian1);
        genreIcons.put("竞技", R.drawable.bg_jinji);
        genreIcons.put("同人", R.drawable.bg_tongren1);
        genreIcons.put("完结", R.drawable.bg_wanjie);

        styleIcons.put("cosplay", R.drawable.bg_cos);
        styleIcons.put("小说", R.drawable.bg_xiaosuo);
        styleIcons.put("游戏", R.drawable.bg_youxi);
        styleIcons.put("动漫", R.drawable.bg_dongman);
        styleIcons.put("同人", R.drawable.bg_tongren);
        styleIcons.put("宅舞", R.drawable.bg_zhaiwu);
        styleIcons.put("手办", R.drawable.bg_shouban);
        styleIcons.put("绘画", R.drawable.bg_huihua);


        // Every field the listeners use must be bound before initListeners runs at the end of this
        // method; initListeners binds sexLayout, attrLayout, classifyLayout, interestLayout and
        // workImage itself.
        redPoint = (ImageView) v.findViewById(R.id.red_point);
        bookRedPoint = (ImageView) v.findViewById(R.id.book_red_point);
        settingButton = (ImageButton) v.findViewById(R.id.ibtn_setting);
        mineInfoLayout = v.findViewById(R.id.mine_info);
        avatarView = (SimpleDraweeView) v.findViewById(R.id.mine_img);
        titleText = (TextView) v.findViewById(R.id.mine_title);
        bindMobileText = (TextView) v.findViewById(R.id.bind_mobile);
        bindMobileHint = (TextView) v.findViewById(R.id.bind_mobile_txt);
        bindMobileLayout = v.findViewById(R.id.bind_mobile_layout);
        loggedInLayout = v.findViewById(R.id.logined_layout);
        unloggedLayout = v.findViewById(R.id.ll_unlogin);
        loginButton = (Button) v.findViewById(R.id.login_btn_lg);
        mobileLoginButton = (Button) v.findViewById(R.id.login_btn_mobile);
        bindMobileArrow = (ImageView) v.findViewById(R.id.bind_mobile_arrow);
        areaText = (TextView) v.findViewById(R.id.area_txt);
        signLayout = (RelativeLayout) v.findViewById(R.id.sign_layout);
        signText = (TextView) v.findViewById(R.id.textview_sign);
        // Keys 0, 2 and 1 map to the first, second and third text views in that order, so the
        // on-screen order differs from the key index order.
        integrationTexts.put(UserPoints.getKey(0), (TextView) v.findViewById(R.id.integrtionTxtone));
        integrationTexts.put(UserPoints.getKey(2), (TextView) v.findViewById(R.id.integrtionTxttow));
        integrationTexts.put(UserPoints.getKey(1), (TextView) v.findViewById(R.id.integrtionTxtthree));
        checkLabel = (TextView) v.findViewById(R.id.check_label);
        attentionLayout = (LinearLayout) v.findViewById(R.id.myattention);
        bookshelfLayout = (LinearLayout) v.findViewById(R.id.bookshelf_layout);
        sexImage = (ImageView) v.findViewById(R.id.sex_img);
        initListeners(v);
        return v;
    }

    //初始化监听器
    public void initListeners(View v) {
        // Each listener below reads the current state when clicked, so a login that happens after
        // setup is seen without re-wiring.
        attentionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 查看是否登录
                AppContext app = AppUtils.getAppContext(getActivity());
                boolean is_login = app.isLoggedIn();
                if (is_login) {
                    AppUtils.openActivity(getActivity(), SquareMyFoucusActivity.class);
                } else {
                    goToLogin();
                }
            }
        });
        // Settings opens with no login check.
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.openActivity(getActivity(), SoftwareSettingsActivity.class);
            }
        });
        // Logged-out users get TestActivity through openActivity, not goToLogin, so this path
        // starts it without request code 4.
        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                AppContext app = AppUtils.getAppContext(activity);
                if (app.isLoggedIn()) {
                    AppUtils.openActivity(getActivity(), AccountSettingsActivity.class);
                } else {
                    // 打开登录界面
                    AppUtils.openActivity(activity, TestActivity.class);
                }

            }
        });
        // bindRequired reflects the last refreshUserInfo; true sends regist_from 1, false sends
        // regist_from 2.
        bindMobileLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bindRequired) {
                    openBindPhone();
                } else {
                    openRegisterPhone();
                }
            }
        });
        // Only acts when logged out; a click while logged in does nothing.
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppContext app = AppUtils.getAppContext(getActivity());
                if (!app.isLoggedIn()) {
                    goToLogin();
                }
            }
        });
        mobileLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Success shows a toast; failure and cancel are ignored, and the page is not
                // refreshed here, so the new account shows on the next onResume.
                GameViewSDK.switchAccount(getActivity(), new GameViewSdkCallback() {
                    @Override
                    public void onSucess(Bundle bundle) {
                        AppUtils.showToast(getActivity(), "切换账号", Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFial() {
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        // Attribute types passed to SelectAttrActivity: interest 0, attr 1, classify 2, sex 3.
        sexLayout = (RelativeLayout) v.findViewById(R.id.sex_layout);
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttrSelect(3);
            }
        });
        attrLayout = (RelativeLayout) v.findViewById(R.id.attr_layout);
        attrLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openAttrSelect(1);
            }
        });
        // Area selection opens with no login check; the chosen area is read back in
        // refreshUserInfo's delayed task.
        v.findViewById(R.id.area_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openActivity(getActivity(), SelectAreaActivity.class);
            }
        });
        classifyLayout = (RelativeLayout) v.findViewById(R.id.classify_layout);
        classifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttrSelect(2);
            }
        });
        interestLayout = (RelativeLayout) v.findViewById(R.id.interest_layout);
        interestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAttrSelect(0);
            }
        });
        workImage = (ImageView) v.findViewById(R.id.mywook_img);
        // Opened only when logged in, through openActivityWithOption with false; otherwise the
        // login screen is started for result.
        LinearLayout myWorkLayout = (LinearLayout) v.findViewById(R.id.mywork_linlay);
        myWorkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppContext app = AppUtils.getAppContext(getActivity());
                boolean login = app.isLoggedIn();
                if (login) {
                    AppUtils.openActivityWithOption(getActivity(), MyWorksActivity.class, false);
                } else {
                    goToLogin();
                }
            }
        });
        ImageView messageImage = (ImageView) v.findViewById(R.id.message_img);
        LinearLayout messageLayout = (LinearLayout) v.findViewById(R.id.message_linlay);
        // Same login gate as the works entry, leading to the message center.
        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext app = AppUtils.getAppContext(getActivity());
                boolean login = app.isLoggedIn();
                if (login) {
                    AppUtils.openActivityWithOption(getActivity(), MessageCenterActivity.class, false);
                } else {
                    goToLogin();
                }
            }
        });
        AppContext appContext = AppUtils.getAppContext((Context) getActivity());
        mineInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps with modulo: with seven backgrounds, index 6 becomes 7 % 7 = 0 and the
                // first image returns.
                backgroundIndex++;
                backgroundIndex = backgroundIndex % backgroundResIds.length;
                mineInfoLayout.setBackgroundResource(backgroundResIds[backgroundIndex]);
                // The toast text uses the same index as the background, so both advance together.
                String[] toastTips = getResources().getStringArray(R.array.mine_toast);
                AppUtils.showMessage(getActivity(), toastTips[backgroundIndex]);
            }
        });
        //我的书架跳转
        bookshelfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookshelf opens with no login check.
                AppUtils.openActivity(getActivity(), MyBookShelfActivity.class);
            }
        });
    }

    public void goToLogin() {
        // Request code 4 is shared with openAttrSelect; onActivityResult does not inspect it, so
        // the page updates through onResume when the user returns.
        Intent login1 = new Intent(getActivity(), TestActivity.class);
        startActivityForResult(login1, 4);
    }

    @Override
    public void onResume() {
        // Refresh runs before resetBackground, so each return to the page shows current data and
        // the first background, discarding any tapped background.
        super.onResume();
        refreshUserInfo();
        resetBackground();
    }

    public void resetBackground() {
        // Sets both the index and the view, so the next tap moves on to index 1.
        backgroundIndex = 0;
        mineInfoLayout.setBackgroundResource(backgroundResIds[backgroundIndex]);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for refreshUserInfo, which dereferences it and so needs onAttach to have run first.
        this.activity = activity;
    }

    public void setRedPointVisible(boolean isVisible) {
        if (isVisible) {
            // GONE removes the dot from layout rather than only hiding it.
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
    }

    public void setBookRedPointVisible(boolean isVisible) {
        if (isVisible) {
            bookRedPoint.setVisibility(View.VISIBLE);
        } else {
            bookRedPoint.setVisibility(View.GONE);
        }
    }

    public void refreshUserInfo() {
        // The logged-in branch below reads user and score data from AppContext; the mobile-binding
        // block after it runs in both branches.
        final AppContext appContext = AppUtils.getAppContext(activity);// 获得ApplicationContext
        boolean isLoggedIn = appContext.isLoggedIn();
        if (isLoggedIn) {
            // Name and avatar come from the user saved in prefs, not from a network call.
            User user = appContext.loadUserFromPrefs();// 获得用户信息
            titleText.setText(user.getUsername());// 设置用户昵称
            // 设置头像
            String head = user.getHead();
            // A null or empty head URL skips setImageURI, so the avatar view keeps whatever it
            // showed before.
            if (head != null && !head.isEmpty()) {
                Uri uri = Uri.parse(head);
                avatarView.setImageURI(uri);
            }
            loggedIn = true;
            loggedInLayout.setVisibility(View.VISIBLE);
            unloggedLayout.setVisibility(View.GONE);
            showScoreInfo(appContext);
            // Hides the red dot and starts the message counts; the dot reappears only if a count
            // comes back positive.
            checkNewMessages(appContext);
            // The Handler is tied to the looper of the calling thread, and after 2000 ms the area
            // text is built from the slot names. Slot two is added only when slot one is
            // non-empty: "A" and "B" give "A B", "A" and empty give "A", empty and "B" give "".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String result = "";
                    String slotOneName = appContext.getSlotOneName();
                    String slotTwoName = appContext.getSlotTwoName();
                    if (slotOneName != null && !slotOneName.isEmpty()) {
                        result += slotOneName;
                        if (slotTwoName != null && !slotTwoName.isEmpty()) {
                            result += " " + slotTwoName;
                        }
                    }
                    areaText.setText(result);
                }
            }, 2000);
        } else {
            // Clears everything shown for a user: name, dot, avatar, area and tag label, and
            // switches to the logged-out layout.
            titleText.setText(R.string.nologintxt);
            setRedPointVisible(false);
            avatarView.setImageResource(R.drawable.icon_mine_avatar);
            loggedInLayout.setVisibility(View.GONE);
            unloggedLayout.setVisibility(View.VISIBLE);
            areaText.setText("");
            checkLabel.setVisibility(View.GONE);
            checkLabel.setText("");
        }
        // 判断用户是否绑定手机
        boolean isBandMobile = !appContext.hasMobile();
        // No bound mobile: red "go bind" text and the alternate arrow. Otherwise the mobile number
        // is shown in the normal data color.
        if (isBandMobile) {
            bindMobileText.setText(R.string.gotobind);
            bindMobileText.setTextColor(activity.getResources().getColor(R.color.red));
            bindMobileHint.setTextColor(activity.getResources().getColor(R.color.red));
            bindMobileArrow.setImageResource(R.drawable.icon_mine_arrow_1);
            bindRequired = true;
        } else {
            bindMobileText.setTextColor(activity.getResources().getColor(R.color.my_data_color));
            bindMobileHint.setTextColor(activity.getResources().getColor(R.color.my_data_color));
            bindMobileText.setText(appContext.getMobile());
            bindMobileArrow.setImageResource(R.drawable.icon_mine_arrow);
            bindRequired = false;
        }

    }

    // 积分任务、签到和标签：积分来自 AppContext 保存的积分任务，标签来自用户所选
    private void showScoreInfo(AppContext appContext) {
        // Score task flags, sign-in time and score all come from this one UserPoints snapshot.
        UserPoints points = appContext.getScoreTask();
        // the task names follow the UserPoints indexes 0 (mobile), 1 (city) and 2 (attr)
        String[] tasks = activity.getResources().getStringArray(R.array.mine_score_tasks);
        // For each task index i, the text stored under UserPoints.getKey(i) shows the done or
        // to-do string built with the task name, so the task list must not outgrow
        // integrationTexts.
        for (int i = 0; i < tasks.length; i++) {
            boolean done = points.isFlagSet(UserPoints.getKey(i));
            integrationTexts.get(UserPoints.getKey(i)).setText(
                    activity.getString(done ? R.string.mine_task_done : R.string.mine_task_todo, tasks[i]));
        }
        // loginTime is in seconds and is multiplied by 1000 for millisecond date handling; the
        // line shows the date and score if the sign-in falls on today, otherwise just the score.
        if (isSignedToday(appContext)) {
            signText.setText(activity.getString(R.string.mine_signed, formatDate(points.getLoginTime() * 1000L), points.getScore()));
        } else {
            signText.setText(activity.getString(R.string.mine_not_signed, points.getScore()));
        }
        // Each tag string from AppContext is drawn with its own map into its own layout: pending
        // key with roles, pending avatar with genres, pending cover with styles.
        showTagIcons(attrLayout, roleIcons, appContext.getPendingKey());
        showTagIcons(classifyLayout, genreIcons, appContext.getPendingAvatar());
        showTagIcons(interestLayout, styleIcons, appContext.getPendingCover());
    }

    // 消息红点：漫画、小说、广场的新评论（MessageCountTask 类型 0、1、2）和新系统通知
    private void checkNewMessages(AppContext appContext) {
        // Cleared before the counts start, so a stale dot from an earlier refresh does not
        // survive.
        setRedPointVisible(false);
        NewMessageListener listener = new NewMessageListener();
        // One listener is passed for all four counts; any single count above zero shows the dot.
        MessageCenterActivity.countNewMessages(activity, appContext.getUserId(), listener, listener, listener, listener);
    }

    /**
     * Only ever turns the dot on; a zero count or failure leaves it as it is, so a later zero
     * cannot hide a dot an earlier count set.
     */
    private class NewMessageListener implements MessageCenterActivity.CountListener {
        @Override
        public void onCount(int count) {
            if (count > 0) {
                setRedPointVisible(true);
            }
        }

        @Override
        public void onFailure() {
        }
    }

    // 按逗号分隔的标签（最多三个）在容器中摆放对应图标
    public void showTagIcons(RelativeLayout container, Map<String, Integer> iconsMap, String keyStr) {
        // getContext() is null when the fragment is detached, and then the call does nothing.
        if (getContext() != null) {
            AppContext appContext = AppUtils.getAppContext(getContext());
            checkLabel.setVisibility(View.VISIBLE);
            // Splitting "a,b" gives two keys and two icons. An empty string gives one empty key,
            // so one ImageView with no image is added. More than three keys match no branch and
            // leave the container empty after removeAllViews.
            String[] keys = keyStr.split(",");
            // Clearing first keeps repeated refreshes from stacking icons.
            container.removeAllViews();
            if (keys.length == 1) {
                ImageView mCoverImg1 = new ImageView(getContext());
                // A tag missing from the map still adds an ImageView, just with no image.
                if (iconsMap.get(keys[0]) != null) {
                    mCoverImg1.setImageResource(iconsMap.get(keys[0]));
                }

                // No layout rules are set, so the margins place the icon from the container's
                // top-left corner: one icon sits at 30 dp left and 25 dp down.
                int TopMargin1 = dipToPx(getContext(), 25);
                int leftMargin1 = dipToPx(getContext(), 30);
                RelativeLayout.LayoutParams reParamsImages1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages1.setMargins(leftMargin1, TopMargin1, 0, 0);
                mCoverImg1.setLayoutParams(reParamsImages1);
                container.addView(mCoverImg1);
            } else if (keys.length == 2) {
                ImageView mCoverImg1 = new ImageView(getContext());
                if (iconsMap.get(keys[0]) != null) {
                    mCoverImg1.setImageResource(iconsMap.get(keys[0]));
                }
                ImageView mCoverImg2 = new ImageView(getContext());
                if (iconsMap.get(keys[1]) != null) {
                    mCoverImg2.setImageResource(iconsMap.get(keys[1]));
                }
                // Two icons are offset diagonally, at (20, 20) dp and (40, 40) dp left/top.
                int TopMargin1 = dipToPx(getContext(), 20);
                int leftMargin1 = dipToPx(getContext(), 20);
                RelativeLayout.LayoutParams reParamsImages1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages1.setMargins(leftMargin1, TopMargin1, 0, 0);
                mCoverImg1.setLayoutParams(reParamsImages1);
                container.addView(mCoverImg1);
                int TopMargin2 = dipToPx(getContext(), 40);
                int leftMargin2 = dipToPx(getContext(), 40);
                RelativeLayout.LayoutParams reParamsImages2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages2.setMargins(leftMargin2, TopMargin2, 0, 0);
                mCoverImg2.setLayoutParams(reParamsImages2);
                container.addView(mCoverImg2);
            } else if (keys.length == 3) {
                ImageView mCoverImg1 = new ImageView(getContext());
                if (iconsMap.get(keys[0]) != null) {
                    mCoverImg1.setImageResource(iconsMap.get(keys[0]));
                }
                ImageView mCoverImg2 = new ImageView(getContext());
                if (iconsMap.get(keys[1]) != null) {
                    mCoverImg2.setImageResource(iconsMap.get(keys[1]));
                }
                ImageView mCoverImg3 = new ImageView(getContext());
                if (iconsMap.get(keys[2]) != null) {
                    mCoverImg3.setImageResource(iconsMap.get(keys[2]));
                }
                // Three icons at left/top (15, 20), (45, 15) and (30, 45) dp form a triangle.
                int TopMargin1 = dipToPx(getContext(), 20);
                int leftMargin1 = dipToPx(getContext(), 15);
                RelativeLayout.LayoutParams reParamsImages1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages1.setMargins(leftMargin1, TopMargin1, 0, 0);
                mCoverImg1.setLayoutParams(reParamsImages1);
                container.addView(mCoverImg1);
                int TopMargin2 = dipToPx(getContext(), 15);
                int leftMargin2 = dipToPx(getContext(), 45);
                RelativeLayout.LayoutParams reParamsImages2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages2.setMargins(leftMargin2, TopMargin2, 0, 0);
                mCoverImg2.setLayoutParams(reParamsImages2);
                container.addView(mCoverImg2);
                int TopMargin3 = dipToPx(getContext(), 45);
                int leftMargin3 = dipToPx(getContext(), 30);
                RelativeLayout.LayoutParams reParamsImages3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                reParamsImages3.setMargins(leftMargin3, TopMargin3, 0, 0);
                mCoverImg3.setLayoutParams(reParamsImages3);
                container.addView(mCoverImg3);
            }
            // On each call with a context, checkLabel is made visible and given
            // appContext.getPendingKey(), whichever container was filled.
            checkLabel.setText(appContext.getPendingKey());
        }
    }

    public boolean isLoggedIn() {
        // Reflects the last refreshUserInfo, not the live AppContext state.
        return loggedIn;
    }


    protected void openBindPhone() {
        // regist_from 1 marks the bind flow; openRegisterPhone sends 2 on the same screen.
        Intent intent = new Intent(getActivity(), RegistPhoneUI.class);
        intent.putExtra("regist_from", 1);
        AppUtils.openActivityWithIntent(getActivity(), RegistPhoneUI.class, intent);
    }

    protected void openRegisterPhone() {

        Intent intent = new Intent(getActivity(), RegistPhoneUI.class);
        intent.putExtra("regist_from", 2);
        AppUtils.openActivityWithIntent(getActivity(), RegistPhoneUI.class, intent);
    }

    protected void openAttrSelect(int attrType) {
        Intent intent = new Intent(getActivity(), SelectAttrActivity.class);
        // attrType travels under SelectAttrActivity.fromTypeKey; the values are those set up in
        // initListeners (0 to 3).
        intent.putExtra(SelectAttrActivity.fromTypeKey, attrType);
        // Uses request code 4 like goToLogin; overridePendingTransition is called right after the
        // start so the bottom-slide animation applies to this transition.
        startActivityForResult(intent, 4);
        getActivity().overridePendingTransition(R.anim.mine_push_bottom_in, R.anim.mine_push_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here; returning screens reach the page through onResume
        // instead.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private String formatDate(long time) {
        // Expects milliseconds, so callers convert loginTime from seconds first.
        Date date = new Date(time);
        // A new formatter on each call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private boolean isSignedToday(AppContext appContext) {
        boolean result = false;
        UserPoints scoreInfo = appContext.getScoreTask();
        // Seconds to milliseconds, matching System.currentTimeMillis for the same-day check.
        long signedTimestamp = scoreInfo.getLoginTime() * 1000L;

        long now = System.currentTimeMillis();

        // The result is true only when StringUtils.isSameDay puts both instants on the same day.
        if (StringUtils.isSameDay(signedTimestamp, now)) {
            result = true;
        }

        return result;
    }


    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 25 dp at density 1.5 gives
        // 37.5 + 0.5 = 38 px, and at density 2.0 gives 50.5, truncated to 50.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDip(Context context, float px) {
        // The same rounding in reverse: 75 px at density 1.5 gives 50 + 0.5, truncated to 50 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

package com.gv.bean;

/**
 * Switches for the SDK screens. The server's login configuration (GameInfoBean.LoginFunction) sets
 * most of them; facebooklogined and googleLogined record how the current user logged in. All are
 * off until then.
 */
public class ShowButton {

    public static boolean AdMob_Ads;
    public static boolean AutoGuestLogin;
    public static boolean facebookEventFlag;
    public static boolean iconVisitable;
    public static boolean showfbflag;
    public static boolean GuestLoginFlag;
    public static boolean google_show;
    public static boolean googleLogined;
    public static boolean facebooklogined;
    public static String InfoPassword;
}

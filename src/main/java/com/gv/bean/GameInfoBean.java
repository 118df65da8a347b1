/*
 * Holds a result code, a message and one DataBean of display switches, login flags, a logout ad,
 * two HelpShift setting groups and two banner lists. Every class here is a plain mutable holder.
 * Fields start at Java defaults (false, 0 or null), each setter stores its argument as given, and
 * each getter returns it, with no checks or conversion. Nested static classes form a tree, so a
 * reader walks from getData() down to the wanted sub-bean and tests each level for null, since
 * nothing here fills them in. Field names keep their capital letters and underscores, and the
 * accessors are named after them.
 */
package com.gv.bean;

import java.util.List;

/**
 * Top-level holder. A freshly built instance has code 0 and a null message and data until the
 * setters run.
 */
public class GameInfoBean {

    /**
     * Plain int with no range check. Nothing in this class gives meaning to particular values.
     */
    private int code;
    private String message;
    /**
     * The only link to the nested tree. It stays null unless setData is called, so callers check
     * it before calling any DataBean method on it.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Groups the two display switches, the login flags, the logout ad, both HelpShift groups and
     * two banner lists. Each member is reached only through its own getter, and an unset list is
     * null rather than empty.
     */
    public static class DataBean {

        /**
         * Both booleans are read through isShowBanner and isShowInGameBanner. Under JavaBeans
         * naming these give the properties showBanner and showInGameBanner, which differ in case
         * from the field names.
         */
        private boolean ShowBanner;
        private boolean ShowInGameBanner;
        private LoginFunctionBean LoginFunction;
        private LogOutAdsBean LogOutAds;
        private HelpShiftBean HelpShift;
        private HelpShiftIOSBean HelpShift_IOS;
        /**
         * setBanner and setInGameBanner store the caller's list reference without copying. Adding
         * to or clearing that list later therefore also changes what the getters return.
         */
        private List<BannerBean> Banner;
        private List<InGameBannerBean> InGameBanner;

        public boolean isShowBanner() {
            return ShowBanner;
        }

        public void setShowBanner(boolean ShowBanner) {
            this.ShowBanner = ShowBanner;
        }

        public boolean isShowInGameBanner() {
            return ShowInGameBanner;
        }

        public void setShowInGameBanner(boolean ShowInGameBanner) {
            this.ShowInGameBanner = ShowInGameBanner;
        }

        public LoginFunctionBean getLoginFunction() {
            return LoginFunction;
        }

        public void setLoginFunction(LoginFunctionBean LoginFunction) {
            this.LoginFunction = LoginFunction;
        }

        public LogOutAdsBean getLogOutAds() {
            return LogOutAds;
        }

        public void setLogOutAds(LogOutAdsBean LogOutAds) {
            this.LogOutAds = LogOutAds;
        }

        public HelpShiftBean getHelpShift() {
            return HelpShift;
        }

        public void setHelpShift(HelpShiftBean HelpShift) {
            this.HelpShift = HelpShift;
        }

        public HelpShiftIOSBean getHelpShift_IOS() {
            return HelpShift_IOS;
        }

        /**
         * Takes the separate HelpShiftIOSBean type, so a HelpShiftBean cannot be passed here even
         * though both have the same four fields.
         */
        public void setHelpShift_IOS(HelpShiftIOSBean HelpShift_IOS) {
            this.HelpShift_IOS = HelpShift_IOS;
        }

        public List<BannerBean> getBanner() {
            return Banner;
        }

        public void setBanner(List<BannerBean> Banner) {
            this.Banner = Banner;
        }

        public List<InGameBannerBean> getInGameBanner() {
            return InGameBanner;
        }

        public void setInGameBanner(List<InGameBannerBean> InGameBanner) {
            this.InGameBanner = InGameBanner;
        }

        /**
         * Sixteen settings: fourteen booleans that default to false, one String and one Object.
         * Every field ending in _IOS pairs with a same-named field without the suffix; GoogleLogin
         * and FB_Tracking have no such partner. The pairs are independent, and nothing here keeps
         * them in step.
         */
        public static class LoginFunctionBean {

            private boolean GVLOGO;
            private boolean GuestLogin;
            private boolean GoogleLogin;
            private boolean FBLogin;
            private boolean AutoGuestLogin;
            private boolean FB_Tracking;
            private boolean AdMob_Ads;
            private boolean AutoLogin;
            /**
             * Typed as Object, so any value can be stored. A caller must check its runtime type
             * before casting, since a wrong cast fails with ClassCastException.
             */
            private Object FacebookShareLink;
            /**
             * Plain String like the other text fields, with no check on content or length. It is
             * null until set.
             */
            private String InfoPassword;
            private boolean GVLOGO_IOS;
            private boolean GuestLogin_IOS;
            private boolean FBLogin_IOS;
            private boolean AutoGuestLogin_IOS;
            private boolean AdMob_Ads_IOS;
            private boolean AutoLogin_IOS;

            public boolean isGVLOGO() {
                return GVLOGO;
            }

            public void setGVLOGO(boolean GVLOGO) {
                this.GVLOGO = GVLOGO;
            }

            public boolean isGuestLogin() {
                return GuestLogin;
            }

            public void setGuestLogin(boolean GuestLogin) {
                this.GuestLogin = GuestLogin;
            }

            public boolean isGoogleLogin() {
                return GoogleLogin;
            }

            public void setGoogleLogin(boolean GoogleLogin) {
                this.GoogleLogin = GoogleLogin;
            }

            public boolean isFBLogin() {
                return FBLogin;
            }

            public void setFBLogin(boolean FBLogin) {
                this.FBLogin = FBLogin;
            }

            public boolean isAutoGuestLogin() {
                return AutoGuestLogin;
            }

            public void setAutoGuestLogin(boolean AutoGuestLogin) {
                this.AutoGuestLogin = AutoGuestLogin;
            }

            public boolean isFB_Tracking() {
                return FB_Tracking;
            }

            public void setFB_Tracking(boolean FB_Tracking) {
                this.FB_Tracking = FB_Tracking;
            }

            public boolean isAdMob_Ads() {
                return AdMob_Ads;
            }

            public void setAdMob_Ads(boolean AdMob_Ads) {
                this.AdMob_Ads = AdMob_Ads;
            }

            public boolean isAutoLogin() {
                return AutoLogin;
            }

            public void setAutoLogin(boolean AutoLogin) {
                this.AutoLogin = AutoLogin;
            }

            public Object getFacebookShareLink() {
                return FacebookShareLink;
            }

            public void setFacebookShareLink(Object FacebookShareLink) {
                this.FacebookShareLink = FacebookShareLink;
            }

            public String getInfoPassword() {
                return InfoPassword;
            }

            public void setInfoPassword(String InfoPassword) {
                this.InfoPassword = InfoPassword;
            }

            public boolean isGVLOGO_IOS() {
                return GVLOGO_IOS;
            }

            public void setGVLOGO_IOS(boolean GVLOGO_IOS) {
                this.GVLOGO_IOS = GVLOGO_IOS;
            }

            public boolean isGuestLogin_IOS() {
                return GuestLogin_IOS;
            }

            public void setGuestLogin_IOS(boolean GuestLogin_IOS) {
                this.GuestLogin_IOS = GuestLogin_IOS;
            }

            public boolean isFBLogin_IOS() {
                return FBLogin_IOS;
            }

            public void setFBLogin_IOS(boolean FBLogin_IOS) {
                this.FBLogin_IOS = FBLogin_IOS;
            }

            public boolean isAutoGuestLogin_IOS() {
                return AutoGuestLogin_IOS;
            }

            public void setAutoGuestLogin_IOS(boolean AutoGuestLogin_IOS) {
                this.AutoGuestLogin_IOS = AutoGuestLogin_IOS;
            }

            public boolean isAdMob_Ads_IOS() {
                return AdMob_Ads_IOS;
            }

            public void setAdMob_Ads_IOS(boolean AdMob_Ads_IOS) {
                this.AdMob_Ads_IOS = AdMob_Ads_IOS;
            }

            public boolean isAutoLogin_IOS() {
                return AutoLogin_IOS;
            }

            public void setAutoLogin_IOS(boolean AutoLogin_IOS) {
                this.AutoLogin_IOS = AutoLogin_IOS;
            }
        }

        /**
         * Seven values, all text except BannerType and ButtonType. Those two ints start at 0, and
         * no code here maps them to meanings or checks that they stay in any range.
         */
        public static class LogOutAdsBean {

            private String LogOutTitle;
            private String BannerURL;
            private String RedirectURL;
            private int BannerType;
            private String ButtonURL;
            private int ButtonType;
            /**
             * ButtonText, ButtonURL and ButtonType are set separately, so an instance can hold any
             * mix of them, including a text with no URL.
             */
            private String ButtonText;

            public String getLogOutTitle() {
                return LogOutTitle;
            }

            public void setLogOutTitle(String LogOutTitle) {
                this.LogOutTitle = LogOutTitle;
            }

            public String getBannerURL() {
                return BannerURL;
            }

            public void setBannerURL(String BannerURL) {
                this.BannerURL = BannerURL;
            }

            public String getRedirectURL() {
                return RedirectURL;
            }

            public void setRedirectURL(String RedirectURL) {
                this.RedirectURL = RedirectURL;
            }

            public int getBannerType() {
                return BannerType;
            }

            public void setBannerType(int BannerType) {
                this.BannerType = BannerType;
            }

            public String getButtonURL() {
                return ButtonURL;
            }

            public void setButtonURL(String ButtonURL) {
                this.ButtonURL = ButtonURL;
            }

            public int getButtonType() {
                return ButtonType;
            }

            public void setButtonType(int ButtonType) {
                this.ButtonType = ButtonType;
            }

            public String getButtonText() {
                return ButtonText;
            }

            public void setButtonText(String ButtonText) {
                this.ButtonText = ButtonText;
            }
        }

        /**
         * Three Strings and an on/off switch. Enable is a separate flag, so an instance can hold
         * all three values while Enable is false; each value is read on its own.
         */
        public static class HelpShiftBean {

            private boolean Enable;
            /**
             * API_KEY, DOMAIN and APP_ID are plain Strings passed in and out with no format check.
             * An unset one is null.
             */
            private String API_KEY;
            private String DOMAIN;
            private String APP_ID;

            public boolean isEnable() {
                return Enable;
            }

            public void setEnable(boolean Enable) {
                this.Enable = Enable;
            }

            public String getAPI_KEY() {
                return API_KEY;
            }

            public void setAPI_KEY(String API_KEY) {
                this.API_KEY = API_KEY;
            }

            public String getDOMAIN() {
                return DOMAIN;
            }

            public void setDOMAIN(String DOMAIN) {
                this.DOMAIN = DOMAIN;
            }

            public String getAPP_ID() {
                return APP_ID;
            }

            public void setAPP_ID(String APP_ID) {
                this.APP_ID = APP_ID;
            }
        }

        /**
         * Has the same four fields and accessors as HelpShiftBean but is a separate class with no
         * shared parent, so code written for one type does not accept the other.
         */
        public static class HelpShiftIOSBean {

            private boolean Enable;
            private String API_KEY;
            private String DOMAIN;
            private String APP_ID;

            public boolean isEnable() {
                return Enable;
            }

            public void setEnable(boolean Enable) {
                this.Enable = Enable;
            }

            public String getAPI_KEY() {
                return API_KEY;
            }

            public void setAPI_KEY(String API_KEY) {
                this.API_KEY = API_KEY;
            }

            public String getDOMAIN() {
                return DOMAIN;
            }

            public void setDOMAIN(String DOMAIN) {
                this.DOMAIN = DOMAIN;
            }

            public String getAPP_ID() {
                return APP_ID;
            }

            public void setAPP_ID(String APP_ID) {
                this.APP_ID = APP_ID;
            }
        }

        /**
         * One entry of the Banner list. Like the logout ad it has BannerURL, RedirectURL and
         * BannerType, and it adds CloseButtonURL, a UrlSchemes String, a BannerLandscape flag and
         * an int CloseTime.
         */
        public static class BannerBean {

            private String CloseButtonURL;
            private String BannerURL;
            private String RedirectURL;
            private String UrlSchemes;
            private int BannerType;
            private boolean BannerLandscape;
            /**
             * CloseTime is stored as given. This class fixes no unit or range for it, and an unset
             * value reads 0.
             */
            private int CloseTime;

            public String getCloseButtonURL() {
                return CloseButtonURL;
            }

            public void setCloseButtonURL(String CloseButtonURL) {
                this.CloseButtonURL = CloseButtonURL;
            }

            public String getBannerURL() {
                return BannerURL;
            }

            public void setBannerURL(String BannerURL) {
                this.BannerURL = BannerURL;
            }

            public String getRedirectURL() {
                return RedirectURL;
            }

            public void setRedirectURL(String RedirectURL) {
                this.RedirectURL = RedirectURL;
            }

            public String getUrlSchemes() {
                return UrlSchemes;
            }

            public void setUrlSchemes(String UrlSchemes) {
                this.UrlSchemes = UrlSchemes;
            }

            public int getBannerType() {
                return BannerType;
            }

            public void setBannerType(int BannerType) {
                this.BannerType = BannerType;
            }

            public boolean isBannerLandscape() {
                return BannerLandscape;
            }

            public void setBannerLandscape(boolean BannerLandscape) {
                this.BannerLandscape = BannerLandscape;
            }

            public int getCloseTime() {
                return CloseTime;
            }

            public void setCloseTime(int CloseTime) {
                this.CloseTime = CloseTime;
            }
        }

        /**
         * One entry of the InGameBanner list. It has the shared BannerURL, RedirectURL and
         * BannerType plus a BannerHorizon flag, with no close-button or CloseTime fields.
         */
        public static class InGameBannerBean {

            private String BannerURL;
            private String RedirectURL;
            /**
             * BannerType in each banner class is an independent int. Equal values in different
             * classes are not linked by any code here.
             */
            private int BannerType;
            private boolean BannerHorizon;

            public String getBannerURL() {
                return BannerURL;
            }

            public void setBannerURL(String BannerURL) {
                this.BannerURL = BannerURL;
            }

            public String getRedirectURL() {
                return RedirectURL;
            }

            public void setRedirectURL(String RedirectURL) {
                this.RedirectURL = RedirectURL;
            }

            public int getBannerType() {
                return BannerType;
            }

            public void setBannerType(int BannerType) {
                this.BannerType = BannerType;
            }

            public boolean isBannerHorizon() {
                return BannerHorizon;
            }

            public void setBannerHorizon(boolean BannerHorizon) {
                this.BannerHorizon = BannerHorizon;
            }
        }
    }
}

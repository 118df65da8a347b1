package com.gv.bean;

/**
 * Reply of the guest-account call: a new guest login (GameLoginID and Password) and the same login
 * data as GameViewLoginData; here IsGuest is a number (1 = guest).
 */
public class GuestBean {

    private int code;
    private String message;
    private int logIDN;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getLogIDN() {
        return logIDN;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String GameLoginID;
        private String Password;
        private String LoginID;
        private int BalancePoint;
        private String GameID;
        private int MemberIDN;
        private String Token;
        private int IsGuest;
        private GameViewLoginData.MoredataBean moredata;

        public String getGameLoginID() {
            return GameLoginID;
        }

        public String getPassword() {
            return Password;
        }

        public String getLoginID() {
            return LoginID;
        }

        public int getBalancePoint() {
            return BalancePoint;
        }

        public String getGameID() {
            return GameID;
        }

        public int getMemberIDN() {
            return MemberIDN;
        }

        public String getToken() {
            return Token;
        }

        public int getIsGuest() {
            return IsGuest;
        }

        public GameViewLoginData.MoredataBean getMoredata() {
            return moredata;
        }
    }
}

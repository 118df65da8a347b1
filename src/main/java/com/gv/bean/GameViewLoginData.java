package com.gv.bean;

/**
 * Reply of the GameView login calls (account login and platform login): code 1000 means logged in.
 */
public class GameViewLoginData {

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

        private String LoginID;
        private int BalancePoint;
        private String GameID;
        private int MemberIDN;
        private String Token;
        private boolean IsGuest;
        private MoredataBean moredata;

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

        public boolean isIsGuest() {
            return IsGuest;
        }

        public MoredataBean getMoredata() {
            return moredata;
        }
    }

    public static class MoredataBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}

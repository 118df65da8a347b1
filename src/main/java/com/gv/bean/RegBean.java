package com.gv.bean;

/**
 * Reply of the register call: code 1000 means the account was created.
 */
public class RegBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int MemberIDN;

        public int getMemberIDN() {
            return MemberIDN;
        }
    }
}

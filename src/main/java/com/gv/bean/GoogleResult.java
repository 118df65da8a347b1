package com.gv.bean;

/**
 * Reply of the Google receipt check: only code 1000 means the server accepted the purchase.
 */
public class GoogleResult {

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

        private String currency_code;
        private String price;

        public String getCurrency_code() {
            return currency_code;
        }

        public String getPrice() {
            return price;
        }
    }
}

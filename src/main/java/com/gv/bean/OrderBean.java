package com.gv.bean;

/**
 * Reply of the pay-order call: code 1000 with the new order id, the third-party pay page URL and
 * the price.
 */
public class OrderBean {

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

        private String order_id;
        private String otherpayment_url;
        private String IndoMogRedirectURL;
        private PayDataBean pay_data;

        public String getOrder_id() {
            return order_id;
        }

        public String getOtherpayment_url() {
            return otherpayment_url;
        }

        public String getIndoMogRedirectURL() {
            return IndoMogRedirectURL;
        }

        public PayDataBean getPay_data() {
            return pay_data;
        }
    }

    public static class PayDataBean {

        private float price;

        public float getPrice() {
            return price;
        }
    }
}

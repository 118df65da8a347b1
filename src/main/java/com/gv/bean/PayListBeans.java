package com.gv.bean;

import java.util.List;

/**
 * Reply of the product-list call: the product, its pay channels and the rules that unlock the
 * third-party channels (UnlockThirdParty).
 */
public class PayListBeans {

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

        private String product_name;
        private String product_desc;
        private List<PayListBean> pay_list;
        private UnlockThirdPartyBean UnlockThirdParty;

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_desc() {
            return product_desc;
        }

        public List<PayListBean> getPay_list() {
            return pay_list;
        }

        public UnlockThirdPartyBean getUnlockThirdParty() {
            return UnlockThirdParty;
        }
    }

    public static class PayListBean {

        private String pay_type;
        private String product_id;

        public String getPay_type() {
            return pay_type;
        }

        public String getProduct_id() {
            return product_id;
        }
    }

    public static class UnlockThirdPartyBean {

        private boolean Unlock;
        private int UnlockLevel;
        private int UnlockTime;
        private int UnlockPaidUserLevel;
        private List<Integer> UnlockID;

        public boolean isUnlock() {
            return Unlock;
        }

        public int getUnlockLevel() {
            return UnlockLevel;
        }

        public int getUnlockTime() {
            return UnlockTime;
        }

        public int getUnlockPaidUserLevel() {
            return UnlockPaidUserLevel;
        }

        public List<Integer> getUnlockID() {
            return UnlockID;
        }
    }
}

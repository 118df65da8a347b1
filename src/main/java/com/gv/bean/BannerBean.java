package com.gv.bean;

import com.gv.sdk.GameViewBanner;

import java.util.List;

/**
 * Reply of the ad-wall call: the same code/message/data envelope that GameViewBanner declares,
 * with GameViewBanner.DataBean as the entry type.
 */
public class BannerBean {

    private int code;
    private String message;
    private List<GameViewBanner.DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<GameViewBanner.DataBean> getData() {
        return data;
    }
}

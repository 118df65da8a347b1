/*
 * Shows a grid of selectable attribute items, loads them from a server and submits the user's
 * choice. The integer extra under fromTypeKey picks the mode: TYPE_3 loads and submits through
 * PageRequest with the sex URLs, and every other mode uses LabelListRequest and ChooseRequest.
 * Loaded data refills the items list that backs the AttrAdapter, and the confirm button reads the
 * selection back from those same items. After a successful submit, saveSelection writes the
 * selected names to an AppContext field chosen by mode, and the screen closes with result code 4.
 */
package com.gv.djc.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.netlib.http.client.result.ApiErrorInfo;
import com.netlib.http.client.result.ResponseInfo;
import com.netlib.http.client.helper.RequestHelper;
import com.google.gson.reflect.TypeToken;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.AttrAdapter;
import com.gv.djc.comment.PageRequest;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AttrItem;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ScoreRecord;
import com.gv.djc.model.UserPoints;
import com.gv.djc.request.ChooseRequest;
import com.gv.djc.request.LabelListRequest;
import com.gv.djc.qcbean.BaseBean;
import com.gv.djc.qcbean.ChangeSexinfo;
import com.gv.djc.qcbean.SexInfo;
import com.gv.djc.qcbean.SexInfoObj;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAttrActivity extends BaseActivity {

    /**
     * TYPE_0, TYPE_1 and TYPE_2 each map to a different UserPoints key in getTypeName and to a
     * different AppContext setter in saveSelection.
     */
    public static final int TYPE_0 = 0;

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;
    /*
     * 更改性别
     */
    public static final int TYPE_3 = 3;
    /*
     * 开始参数
     */
    public static String fromTypeKey = "from_type";
    /**
     * Passed to every request, either through setUiName or as the "ui" parameter.
     */
    protected String uiName = "SelectAttrActivity";
    protected int attrType;
    protected AttrAdapter adapter;
    /**
     * Load callbacks refill this list in place with clear then addAll rather than replacing it,
     * because the adapter was built with this list and is only told to refresh.
     */
    protected List<AttrItem> items = new ArrayList<AttrItem>();
    /**
     * Set only when an item becomes checked and never reset, so checking and then unchecking an
     * item still counts as a change.
     */
    protected boolean selectionChanged = false;

    private RequestHelper requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName(uiName);
        setContentView(R.layout.select_attr);
        requestHelper = new RequestHelper(this);
        // A missing extra falls back to 0, which selects TYPE_0.
        attrType = getIntent().getIntExtra(fromTypeKey, 0);

        ImageView closeIv = (ImageView) findViewById(R.id.close_img);
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
            }
        });

        Button confirmBt = (Button) findViewById(R.id.confirm);
        confirmBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no checked change, or with an empty item list, the screen closes with
                // result 4 and sends no request.
                if (!selectionChanged) {
                    setResult(4);
                    finish();
                    overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
                } else {
                    int length = items.size();
                    if (length < 1) {
                        setResult(4);
                        finish();
                        overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
                    } else {
                        // Collects the ids of selected items in list order. If the user unchecked
                        // everything after a check, this list is empty and is still submitted.
                        List<Integer> attrIds = new ArrayList<Integer>();
                        for (int i = 0; i < length; i++) {
                            AttrItem item = items.get(i);
                            if (item.isSelected()) {
                                attrIds.add(item.getId());
                            }
                        }
                        if (attrType == TYPE_3) {
                            submitChangeSex(attrIds);
                        } else {
                            submitAttrs(attrIds);
                        }
                    }
                }
            }
        });
        GridView gridView = (GridView) findViewById(R.id.select_grid);
        adapter = new AttrAdapter(this, items);
        // Only checking is recorded here; the adapter decides which item states change.
        adapter.setListener(new AttrAdapter.OnAttrCheckedListener() {
            @Override
            public void onChecked(AttrItem item, boolean isChecked) {
                if (isChecked) {
                    selectionChanged = true;
                }
            }
        });
        gridView.setAdapter(adapter);
        // Loading follows the same mode split as the confirm button, so TYPE_3 always uses the sex
        // endpoints and every other value uses the label list.
        if (attrType == TYPE_3) {
            loadSexInfo();
        } else {
            loadAttrs();
        }
    }

    protected void submitAttrs(final List<Integer> attrIds) {
        // Only onResult acts. The failure and finish callbacks are empty, so on an error the
        // screen stays open with the selection unchanged.
        final AppContext appContext = AppUtils.getAppContext(this);
        ChooseRequest request = new ChooseRequest(activity, appContext.getUserId(),
                attrType, attrIds);
        request.setUiName(uiName);
        request.setListener(new BaseRequest.RequestListener() {
            @Override
            public void onResult(Object result, Map<String, Object> retainParams, Map<String, File> retainFiles) {
                // The selection is saved before the response is read, so it is stored even when no
                // score is returned.
                saveSelection(attrIds);
                Map<String, Object> map = (Map<String, Object>) result;
                // A non-null ScoreRecord under "get_score" marks this mode's score-task flag,
                // saves the score state and shows the record before the screen closes.
                if (map.containsKey("get_score")) {
                    ScoreRecord record = (ScoreRecord) map.get("get_score");
                    if (record != null) {
                        AppContext appContext1 = AppUtils.getAppContext(activity);
                        appContext1.getScoreTask().setFlag(getTypeName(), true);
                        appContext1.saveScore();
                        AppUtils.showScore(record, activity);
                    }
                }
                setResult(4);
                finish();
                overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
            }

            @Override
            public void onSuccess(ApiError responseInfo, Map<String, Object> retainParams, Map<String, File> retainFiles) {

            }

            @Override
            public void onFailure(ApiException e, Map<String, Object> retainParams, Map<String, File> retainFiles) {

            }

            @Override
            public void onFinished() {

            }
        });
        request.startTask();
    }

    //  更改性别
    protected void submitChangeSex(final List<Integer> attrIds) {
        // Only the first selected id is sent; for example, selected ids [7, 9] send id 7. With no
        // selection the "id" parameter becomes an empty string.
        final AppContext appContext = AppUtils.getAppContext(this);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("ui", this.uiName);
        attrs.put("ui_id", 0);
        attrs.put("userid", appContext.getUserId());
        if (null != attrIds && attrIds.size() != 0) {
            attrs.put("id", attrIds.get(0));
        } else {
            attrs.put("id", "");
        }
        // The anonymous TypeToken subclass keeps the generic type BaseBean<ChangeSexinfo> at
        // runtime so the response can be parsed into it. Request type 2 and the false flag differ
        // from the load call, which passes 1 and true.
        PageRequest request = new PageRequest(requestHelper, this,
                AppUrls.CHANGE_USER_SEX_URL, 2, attrs, new TypeToken<BaseBean<ChangeSexinfo>>() {
        }.getType(), false, new PageRequest.PageResultListener() {
            @Override
            public void onSuccess(Object result, String url, int curpage, int totalpage, int type) {
                // Only the success path saves and closes; onError leaves the screen open.
                saveSelection(attrIds);
                ChangeSexinfo sexinfo = (ChangeSexinfo) result;
                setResult(4);
                finish();
                overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
            }

            @Override
            public void onError(ApiErrorInfo errorResult) {

            }

            @Override
            public void onFinish(ResponseInfo e) {

            }
        });
        request.setMode(1);
        request.showLoading();
    }

    /**
     * TYPE_0 maps to UserPoints key 4, TYPE_1 to key 2 and TYPE_2 to key 3. Any other mode, TYPE_3
     * included, gives an empty string; submitAttrs, the only caller, never runs for TYPE_3.
     */
    protected String getTypeName() {
        String type = "";
        switch (attrType) {
            case TYPE_0:
                type = UserPoints.getKey(4);
                break;
            case TYPE_1:
                type = UserPoints.getKey(2);
                break;
            case TYPE_2:
                type = UserPoints.getKey(3);
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Builds the stored text from the isSelected state of items rather than from the ids passed
     * in.
     */
    private void saveSelection(List<Integer> selection) {
        AppContext appContext = AppUtils.getAppContext(this);
        // For TYPE_1 each selected name is followed by a comma, so selecting "A" and "B" stores
        // "A,B,".
        if (attrType == TYPE_1) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                AttrItem item = items.get(i);
                if (item.isSelected()) {
                    sb.append(item.getName() + ",");
                } else {
                    sb.append("");
                }
            }
            appContext.setPendingKey(sb + "");
        } else if (attrType == TYPE_3) { //  更改性别
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                AttrItem item = items.get(i);
                if (item.isSelected()) {
                    sb.append(item.getName());
                } else {
                    sb.append("");
                }
            }
            appContext.setPendingUpload(sb + "");
        } else if (attrType == TYPE_0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                AttrItem item = items.get(i);
                if (item.isSelected()) {
                    sb.append(item.getName() + ",");
                } else {
                    sb.append("");
                }
            }
            appContext.setPendingCover(sb + "");
        } else if (attrType == TYPE_2) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                AttrItem item = items.get(i);
                if (item.isSelected()) {
                    sb.append(item.getName() + ",");
                } else {
                    sb.append("");
                }
            }
            appContext.setPendingAvatar(sb + "");
        }
    }

    protected void loadAttrs() {
        // Only onResult acts. A failed load leaves the grid showing whatever items it already had,
        // which is empty on first load.
        final AppContext appContext = AppUtils.getAppContext(this);
        LabelListRequest request = new LabelListRequest(this, appContext.getUserId(),
                attrType, true, true);
        request.setUiName(uiName);
        request.setUiId(0);
        request.setListener(new BaseRequest.RequestListener() {
            @Override
            public void onResult(Object result, Map<String, Object> retainParams, Map<String, File> retainFiles) {
                // The local variable hides the field of the same name, so the field is reached
                // through SelectAttrActivity.this.
                List<AttrItem> items = (List<AttrItem>) result;
                SelectAttrActivity.this.items.clear();
                SelectAttrActivity.this.items.addAll(items);
                // Label items use adapter mode 0, and the sex list uses mode 1.
                adapter.setMode(0);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ApiError responseInfo, Map<String, Object> retainParams, Map<String, File> retainFiles) {

            }

            @Override
            public void onFailure(ApiException e, Map<String, Object> retainParams, Map<String, File> retainFiles) {

            }

            @Override
            public void onFinished() {

            }
        });
        request.startTask();
    }

    // 获取性别
    protected void loadSexInfo() {
        // Fetches the sex options with request type 1. On success, each SexInfo is turned into an
        // AttrItem with the same id and name.
        final AppContext appContext = AppUtils.getAppContext(this);
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("ui", this.uiName);
        attrs.put("ui_id", 0);
        attrs.put("userid", appContext.getUserId());
        PageRequest request = new PageRequest(requestHelper, this,
                AppUrls.GET_USER_SEX_URL, 1, attrs, new TypeToken<BaseBean<SexInfoObj>>() {
        }.getType(), true, new PageRequest.PageResultListener() {
            @Override
            public void onSuccess(Object result, String url, int curpage, int totalpage, int type) {
                List<SexInfo> sexInfos = ((SexInfoObj) result).getData();
                String pendingText = ((SexInfoObj) result).getLabelname();
                List<AttrItem> attrItems = new ArrayList<AttrItem>();
                for (SexInfo data : sexInfos) {
                    AttrItem attrItem = new AttrItem();
                    // The response's labelname marks the current value. An option whose name
                    // equals it starts checked, and a null labelname leaves every option
                    // unchecked. For example, labelname "B" with options "A" and "B" checks only
                    // "B".
                    if (pendingText != null) {
                        if (pendingText.equals(data.getLabelname())) {
                            attrItem.setCheckState(1);
                        }
                    }
                    attrItem.setId(data.getLabel_id());
                    attrItem.setName(data.getLabelname());
                    attrItems.add(attrItem);
                }
                SelectAttrActivity.this.items.clear();
                SelectAttrActivity.this.items.addAll(attrItems);
                // Adapter mode 1 is used only for this sex list.
                adapter.setMode(1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(ApiErrorInfo errorResult) {

            }

            @Override
            public void onFinish(ResponseInfo e) {

            }
        });
        request.setMode(1);
        request.showLoading();
    }


    /**
     * Any key press, not only back, closes the screen with the bottom-out animation before the
     * event is passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish();
        overridePendingTransition(R.anim.mine_push_bottom_out, R.anim.mine_push_bottom_out);
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Shows one square work in detail and lets the viewer collect, praise, tag, delete or report it.
 * onCreate binds the views and starts loadDetail, whose server response fills the header, image
 * list, praiser avatars and tag strip. The flags it sets (isOwnWork, isTagged, isCollected,
 * tagHit, praisedState) then gate later clicks in onClick and the tag handlers. Each action builds
 * a request, attaches a RequestListener and calls startTask. The screen changes in onResult, or in
 * onFailure where a change was made ahead of the reply. The tag strip in flagLayout holds tag
 * views followed by one trailing control view, and the tag indexes rely on that layout.
 */
package com.gv.djc.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gv.app.ApiException;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.adapter.WorkPicAdapter;
import com.garmelor.api.ApiUtils;
import com.gv.djc.bean.SquareDetialInfo;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.bean.WorkPraise;
import com.gv.djc.bean.WorkTag;
import com.gv.djc.model.ApiError;
import com.gv.djc.request.WorkReportRequest;
import com.gv.djc.request.WorksBatchRequest;
import com.gv.djc.request.WorksStringRequest;
import com.gv.djc.request.WorksListRequest;
import com.gv.djc.request.WorksInfoRequest;
import com.gv.djc.request.TagAddRequest;
import com.gv.djc.request.TagIdRequest;
import com.gv.djc.request.WorksTagRequest;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.widget.FlowLayout;
import com.gv.djc.widget.FollowListView;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Handles the back bar, tag submit, collect, praise, delete/report and share buttons in the single
 * onClick switch; the back image has its own listener. Praise and delete report back to the caller
 * through setResult, with codes 5 and 4.
 */
public class SquareDetialActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Source of the user id, avatar URL, phone binding and network check; fetched again in
     * onResume.
     */
    AppContext appContext;
    private ShareDialog2 loadingDialog = null;

    Button flagButton;
    EditText tagInput;
    LinearLayout bottomLayout;
    ImageButton collectButton;
    FollowListView picListView;
    TextView authorNameView;
    TextView createTimeView;
    TextView contentView;
    SimpleDraweeView avatarView;
    FlowLayout flagLayout;
    ImageButton deleteButton;
    LinearLayout praiseAvatarsLayout;
    ImageView praiseIcon;
    TextView praiseCountView;
    /**
     * Image list from the last detail response; given to the adapter and, on a row tap, to the
     * big-image screen.
     */
    ArrayList<WorkPic> workPics;
    WorkPicAdapter picAdapter;
    int workId;
    /**
     * Id of the user's collection record for this work, not the work id, and it is what an
     * un-collect sends. Set from the collected field of the detail response, or from the cid the
     * collect request leaves in its request map.
     */
    int collectId;
    /**
     * 0 means no signed-in user; the account-only actions check it and open LoginUI instead.
     */
    int userId;
    boolean isCollected = false;
    /**
     * True once this user has tagged the work. addFlagControls reads it to hide the add button, so
     * it must be set before refreshTags runs.
     */
    boolean isTagged;
    /**
     * True when the work's user id equals userId. It switches the delete button between deleting
     * and reporting, and decides whether the tag delete-mode switch is shown.
     */
    boolean isOwnWork;
    /**
     * 0 while the user may still praise a tag. It becomes 1 after a tag praise, so at most one tag
     * praise goes out, and it goes back to 0 when a tag is deleted.
     */
    int tagHit;
    ArrayList<WorkPraise> praisers;
    String authorAvatarUrl;
    /**
     * The user's own avatar URL, shown in the avatar added ahead of a praise reply.
     */
    String myAvatarUrl = null;
    String cdnServer;
    /**
     * Result extra key that carries the work id back to the caller, used for both the delete
     * result and the praise result.
     */
    public String delWorkIdExtra = "del_work_id";
    /**
     * Report reason labels; the index the user picks becomes the reason id in WorkReportRequest.
     */
    String[] reportReasons;

    int position;
    ArrayList<WorkTag> workTags;
    /**
     * Trailing control view of the tag strip, inflated once and kept so the tag add and tag delete
     * callbacks can show or hide its add button.
     */
    View addFlagView;
    ImageView backImage;
    /**
     * Tag delete confirmation dialog, created on first use and then reused.
     */
    PromptDialog confirmDialog;

    /**
     * Work record from the last detail response; null until it arrives, and passed on to the
     * big-image screen.
     */
    SquareNewstInfo workInfo;

    /**
     * Builds the screen, then loads the detail for the work id from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_square_detial);
        this.pageName = "SquareDetialActivity";
        initViews();

        // The adapter starts empty and is filled through setData in loadDetail's callback.
        picAdapter = new WorkPicAdapter(SquareDetialActivity.this);
        picListView.setAdapter(picAdapter);

        // Opens the full-screen viewer at the tapped row. The position parameter here is the
        // clicked index and hides the position field.
        picListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SquareDetialActivity.this, SquareBigImageActivity.class);
                intent.putExtra("workpiclist", workPics);
                intent.putExtra("title", authorNameView.getText().toString());
                intent.putExtra("position", position);
                intent.putExtra("workinfo", workInfo);
                intent.putExtra("cdn", cdnServer);
                SquareDetialActivity.this.startActivity(intent);
            }
        });
        // userId is read before loadDetail because the detail request sends it, and the callback
        // compares it with the work owner's id.
        appContext = AppUtils.getAppContext((Context) activity);
        userId = appContext.getUserId();
        myAvatarUrl = appContext.getUserFace();
        loadDetail();
        // The report labels are loaded after the request starts; they are only read when the
        // report list opens on a later click.
        reportReasons = getResources().getStringArray(R.array.report_comment);
    }

    /**
     * Reads the user id again whenever the screen returns, so a sign-in done in LoginUI counts for
     * the next click. The own-work, collected and praised states loaded earlier are not refreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appContext = AppUtils.getAppContext((Context) activity);
        userId = appContext.getUserId();
    }

    /**
     * Reads the work id from the "id" extra, 0 when absent, and fetches the work's detail for the
     * current user. All screen state is filled in onResult; onFailure is empty, so a failed load
     * leaves the views as initViews left them.
     */
    private void loadDetail() {
        Intent intent = this.getIntent();
        workId = intent.getIntExtra("id", 0);
        position = intent.getIntExtra("position", 0);
        WorksListRequest request = new WorksListRequest(this, userId, workId);
        request.setUiName(pageName);
        request.setListener(new BaseRequest.RequestListener() {

            @Override
            public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {

            }

            @Override
            public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                if (dataObj != null) {
                    // The response object is turned back into JSON text and parsed by Gson into
                    // SquareDetialInfo.
                    SquareDetialInfo dtailInfo = new Gson().fromJson(dataObj.toString(), new TypeToken<SquareDetialInfo>() {
                    }.getType());

                    workInfo = dtailInfo.getWork_info();
                    // When work_info is missing, the author fields are skipped and isOwnWork stays
                    // false, so the delete button acts as report.
                    if (workInfo != null) {
                        authorNameView.setText(workInfo.getAuthor());
                        authorAvatarUrl = workInfo.getHead();

                        String formatDate = ApiUtils.formatTimeWithFlag(workInfo.getTime(), true);
                        createTimeView.setText(formatDate);
                        contentView.setText(workInfo.getContent());
                        // The praise count is written as plain digits, which the praise handler
                        // later parses and increments.
                        praiseCountView.setText(workInfo.getPraise() + "");
                        // Ownership picks the delete button's role: the owner gets the delete icon
                        // and delete prompt, anyone else the report icon and reason list.
                        if (workInfo.getUserid() != userId) {
                            isOwnWork = false;
                            deleteButton.setImageResource(R.drawable.iv_square_jubao);
                        } else {
                            isOwnWork = true;
                            deleteButton.setImageResource(R.drawable.iv_delete);
                        }
                    }
                    if (authorAvatarUrl != null) {
                        Uri uri = Uri.parse(authorAvatarUrl);
                        avatarView.setImageURI(uri);
                    }

                    // The CDN host goes to the adapter together with the pictures, and later to
                    // the big-image screen.
                    cdnServer = dtailInfo.getSrc_server_list().getCdn();
                    if (dtailInfo.getTaged() == 0) {
                        isTagged = false;
                    } else {
                        isTagged = true;
                    }
                    if (dtailInfo.getCollected() == 0)//没收藏0
                    {
                        isCollected = false;
                        collectButton.setImageResource(R.drawable.iv_square_collection_star2);
                    } else {
                        isCollected = true;
                        collectButton.setImageResource(R.drawable.iv_square_colletion_star);
                        // A nonzero collected value doubles as the collection record id. For
                        // example, collected 57 means the work is collected with collectId 57, and
                        // an un-collect then sends 57.
                        collectId = dtailInfo.getCollected();
                    }
                    tagHit = dtailInfo.getTaghit();
                    workPics = dtailInfo.getWork_pic();
                    picAdapter.setData(workPics, cdnServer);
                    picAdapter.notifyDataSetChanged();

                    // Adds one round 60x60 px avatar with 8 px side margins for each praiser.
                    // Nothing is removed from the layout first, so this depends on loadDetail
                    // running only once per screen.
                    praisers = dtailInfo.getWork_praise();
                    if (praisers != null) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
                        params.setMargins(8, 0, 8, 0);
                        for (int i = 0; i < praisers.size(); i++) {
                            SimpleDraweeView imageview = new SimpleDraweeView(SquareDetialActivity.this);
                            RoundingParams roundingParams = RoundingParams.asCircle();
                            imageview.getHierarchy().setRoundingParams(roundingParams);
                            imageview.setLayoutParams(params);
                            Uri uri1 = Uri.parse(praisers.get(i).getHead());
                            imageview.setImageURI(uri1);
                            praiseAvatarsLayout.addView(imageview);
                        }
                    }
                    // praised 0 keeps the praise icon clickable. Any other value marks the work
                    // praised and disables the icon, so the praise case in onClick is not reached.
                    if (dtailInfo.getPraised() == 0) {
                        praiseCountView.setEnabled(true);
                        praiseIcon.setBackgroundResource(R.drawable.icon_square_no_praise);
                        praisedState = 0;
                    } else {
                        praisedState = 1;
                        praiseCountView.setEnabled(false);
                        praiseIcon.setEnabled(false);
                        praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
                    }
                    // A user who has already tagged the work cannot submit another tag.
                    if (dtailInfo.getTaged() == 0) {
                        flagButton.setEnabled(true);
                    } else {
                        flagButton.setEnabled(false);
                    }
                    // refreshTags runs last because addFlagControls reads isOwnWork and isTagged,
                    // which are set above.
                    workTags = dtailInfo.getWork_tag();
                    refreshTags();
                }
            }

            @Override
            public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {

            }

            @Override
            public void onFinished() {

            }
        });
        request.startTask();
    }

    /**
     * Binds the views and click listeners. It must run before any request callback, because those
     * callbacks write into these fields.
     */
    private void initViews() {
        RelativeLayout rlBack = (RelativeLayout) this.findViewById(R.id.back_layout);
        rlBack.setOnClickListener(this);
        TextView titleTxt = (TextView) this.findViewById(R.id.title_txt);
        titleTxt.setText(R.string.work_detial);
        collectButton = (ImageButton) this.findViewById(R.id.ibtn_collection);
        collectButton.setOnClickListener(this);
        bottomLayout = (LinearLayout) this.findViewById(R.id.ll_bottom);
        tagInput = (EditText) this.findViewById(R.id.et_content);
        flagButton = (Button) this.findViewById(R.id.btn_flag);
        flagButton.setOnClickListener(this);
        praiseIcon = (ImageView) this.findViewById(R.id.iv_zan);
        avatarView = (SimpleDraweeView) this.findViewById(R.id.iv_userimage);
        authorNameView = (TextView) this.findViewById(R.id.tv_username);
        createTimeView = (TextView) this.findViewById(R.id.tv_createtime);
        deleteButton = (ImageButton) this.findViewById(R.id.ibtn_delete);
        deleteButton.setOnClickListener(this);
        contentView = (TextView) this.findViewById(R.id.tv_content);
        picListView = (FollowListView) this.findViewById(R.id.gridview);
        ImageButton imgButton = (ImageButton) this.findViewById(R.id.ibtn_share);
        imgButton.setOnClickListener(this);
        praiseCountView = (TextView) this.findViewById(R.id.tv_zan);
        praiseIcon.setOnClickListener(this);
        praiseAvatarsLayout = (LinearLayout) this.findViewById(R.id.ll_imageview);
        flagLayout = (FlowLayout) this.findViewById(R.id.flowlayout);

        backImage = (ImageView) this.findViewById(R.id.back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareDetialActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back_layout:
                finish();
                break;
            case R.id.btn_flag:
                // Submitting a tag needs a signed-in user with a bound phone. Each failed check
                // redirects and stops here.
                if (userId == 0) {
                    AppUtils.showActivity(activity, LoginUI.class);
                    break;
                }
                if (!appContext.hasMobile()) {
                    Toast.makeText(this, R.string.test_bind, Toast.LENGTH_SHORT).show();
                    Intent phoneIntent = new Intent(this, RegistPhoneUI.class);
                    phoneIntent.putExtra("regist_from", 1); //手机注册页面
                    AppUtils.showActivityWithIntent(this, RegistPhoneUI.class, phoneIntent);
                    break;
                }

                // Empty input is rejected with a toast, and nothing is sent.
                if (tagInput.getText().toString() == null || "".equals(tagInput.getText().toString())) {
                    Toast.makeText(this, "标签内容不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    // With ten children already in the strip, the child at index 9 is removed
                    // before the request, so addTagView, which adds only below ten children, can
                    // place the new tag.
                    if (flagLayout.getChildCount() == 10) {
                        flagLayout.removeViewAt(9);
                    }
                    // Hides the soft keyboard opened for the tag input.
                    InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
                    TagAddRequest tagAddRequest = new TagAddRequest(this, userId, workId, tagInput.getText().toString());
                    tagAddRequest.setUiName(pageName);
                    tagAddRequest.setListener(new BaseRequest.RequestListener() {
                        @Override
                        public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {
                        }

                        @Override
                        public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                            // The reply is the new tag's id, and the name comes back from the
                            // request map under tag_name. addTagView reads its label from
                            // tagInput, so the input must be cleared only after that call.
                            String tagIdStr = dataObj.toString();
                            String name = reqMap.get("tag_name").toString();
                            addTagView(tagIdStr, name);

                            tagInput.setText("");
                            // Hides the input row, marks the work as tagged and hides the add
                            // button, so a second tag cannot be started.
                            bottomLayout.setVisibility(View.GONE);

                            isTagged = true;

                            addFlagView.findViewById(R.id.ibtn_addflag).setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    tagAddRequest.startTask();
                }
                break;

            case R.id.ibtn_collection:

                // The collect body runs only when checkNetworkAndWarn returns false; otherwise
                // this case does nothing.
                if (!appContext.checkNetworkAndWarn()) {

                    if (userId == 0) {
                        AppUtils.showActivity(activity, LoginUI.class);
                        break;
                    }

                    // The flag is flipped before the request. Un-collecting sends collectId,
                    // collecting sends workId, and the new state goes along. For example, with
                    // collectId 57 a tap sets isCollected to false and sends 57.
                    int currentWorkId;
                    if (isCollected) {
                        isCollected = false;
                        currentWorkId = collectId;
                    } else {
                        currentWorkId = workId;
                        isCollected = true;
                    }

                    WorksBatchRequest request = new WorksBatchRequest(this, isCollected, userId, currentWorkId);
                    request.setUiName(pageName);
                    request.setListener(new BaseRequest.RequestListener() {

                        @Override
                        public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {

                        }

                        @Override
                        public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                            // A cid in the request map replaces collectId, so a later un-collect
                            // sends the new record id.
                            if (reqMap.containsKey("cid")) {
                                collectId = Integer.parseInt(reqMap.get("cid").toString());
                            }
                            if (isCollected) {
                                collectButton.setImageResource(R.drawable.iv_square_colletion_star);
                                Toast.makeText(SquareDetialActivity.this, "已收藏至书架中", Toast.LENGTH_SHORT).show();
                            } else {
                                collectButton.setImageResource(R.drawable.iv_square_collection_star2);
                                Toast.makeText(SquareDetialActivity.this, "您已取消收藏", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {
                            // Undoes the early flip. The icon changes only in onResult, so it
                            // still matches the restored flag.
                            isCollected = !isCollected;
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    request.startTask();
                    break;
                }
                break;

            //点赞
            case R.id.iv_zan:

                if (userId == 0) {
                    AppUtils.showActivity(activity, LoginUI.class);
                    break;
                }


                // The icon is disabled at once so repeated taps cannot send more praise requests
                // while one is pending.
                praiseIcon.setEnabled(false);
                // avatarCount is the child count before the early avatar is added, and that is the
                // index where the avatar lands. For example, with 3 praiser avatars the user's
                // avatar goes to index 3, and a failure removes index 3.
                final int avatarCount = praiseAvatarsLayout.getChildCount();
                // The user's avatar is added ahead of the reply only when fewer than six avatars
                // are shown and the work was not already praised.
                if (praiseAvatarsLayout.getChildCount() < 6 && praisedState == 0) {
                    SimpleDraweeView headImg = new SimpleDraweeView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
                    params.setMargins(8, 0, 8, 0);
                    headImg.setLayoutParams(params);
                    RoundingParams roundingParams = RoundingParams.asCircle();
                    headImg.getHierarchy().setRoundingParams(roundingParams);

                    Uri uri = Uri.parse(myAvatarUrl);
                    headImg.setImageURI(uri);
                    praiseAvatarsLayout.addView(headImg);
                }
                WorksInfoRequest request = new WorksInfoRequest(this, userId, workId);
                request.setUiName(pageName);
                request.setListener(new BaseRequest.RequestListener() {

                    @Override
                    public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {

                    }

                    @Override
                    public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                        // Grows the icon to 1.5 times its size about its centre.
                        // setFillAfter(false) lets it snap back to normal size when the animation
                        // ends.
                        ScaleAnimation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        anim.setDuration(300);// 设置动画持续时间  
                        anim.setFillAfter(false);

                        praiseIcon.startAnimation(anim);
                        praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
                        // The count is read from the displayed text and incremented, so "12"
                        // becomes 13. The text must hold a plain integer, as loadDetail writes it.
                        int count = Integer.parseInt(praiseCountView.getText().toString());
                        praiseCountView.setText(String.valueOf(++count));
                        praiseIcon.setEnabled(false);
                        praisedState = 1;
                        praiseAdded = 1;
                        // Passes the work id to addPraise on the fragment that newInstance
                        // returns, then returnResult sets result code 5 with the praise flag.
                        SquareNewestFragment fragment = SquareNewestFragment.newInstance("FragmentSquareNewest");
                        fragment.addPraise(workId);
                        returnResult();
                    }

                    @Override
                    public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {
                        // Re-enables the icon and removes the avatar added before the request, if
                        // one was added.
                        praiseIcon.setEnabled(true);
                        if (praiseAvatarsLayout.getChildCount() > avatarCount) {
                            praiseAvatarsLayout.removeViewAt(avatarCount);
                        }
                    }

                    @Override
                    public void onFinished() {

                    }
                });
                request.startTask();
                break;
            case R.id.ibtn_delete:
                if (userId == 0) {
                    AppUtils.showActivity(activity, LoginUI.class);
                    break;
                }
                // The owner gets a yes/no delete prompt; anyone else gets the report reason list.
                if (isOwnWork) {
                    PromptDialog dialog = new PromptDialog(this, true);

                    Resources resources = getResources();
                    dialog.setMessage(resources.getString(R.string.delete));
                    dialog.setConfirmText(resources.getString(R.string.yes));
                    dialog.setCancelText(resources.getString(R.string.no));
                    dialog.setPromptListener(new PromptDialog.PromptDialogListener() {
                        @Override
                        public void onShow(PromptDialog dialog) {

                        }

                        @Override
                        public void onConfirm(final PromptDialog dialog) {
                            // Deletion is sent only on confirm. A failure leaves the dialog open
                            // with nothing changed.
                            WorksStringRequest workDelete = new WorksStringRequest(SquareDetialActivity.this, userId, workId);
                            workDelete.setUiName(pageName);
                            workDelete.setListener(new BaseRequest.RequestListener() {
                                @Override
                                public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {
                                }

                                @Override
                                public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                                    dialog.dismiss();
                                    // On success, result code 4 carries the deleted work id. The
                                    // fragments returned by the two newInstance calls get
                                    // removeById and removeByRankId with that id, and the screen
                                    // finishes.
                                    Intent delIntent = new Intent();
                                    delIntent.putExtra(delWorkIdExtra, workId);
                                    SquareDetialActivity.this.setResult(4, delIntent);
                                    SquareNewestFragment fragment = SquareNewestFragment.newInstance("SquareNewest");
                                    fragment.removeById(workId);

                                    SquareHotFragment hotFragment = SquareHotFragment.newInstance("SquareHot");
                                    hotFragment.removeByRankId(workId);

                                    SquareDetialActivity.this.finish();
                                }

                                @Override
                                public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {
                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                            workDelete.startTask();
                        }

                        @Override
                        public void onCancel(PromptDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onDismiss(PromptDialog dialog) {

                        }
                    });
                    dialog.show();
                } else {
                    SelectDialog selectDialog = new SelectDialog(this, -1, reportReasons, new SelectDialog.SelectListener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onItemSelected(int selectedId) {
                            // The picked index into reportReasons is sent as the reason. No
                            // listener is set, so nothing on screen shows the outcome.
                            WorkReportRequest reportRequest = new WorkReportRequest(SquareDetialActivity.this, userId, workId, selectedId);
                            reportRequest.setUiName(pageName);
                            reportRequest.startTask();
                        }
                    });

                    selectDialog.setTitle(R.string.report_title);
                    selectDialog.show();
                }
                break;
            case R.id.ibtn_share:
                shareWork(workInfo);

                break;
            default:
                break;
        }
    }

    private void shareWork(SquareNewstInfo workInfo) {
    }

    /**
     * Adds a tag created on this screen just before the trailing control view, and does nothing
     * once the strip has ten children. Its label comes from tagInput rather than name, so it must
     * be called before the input is cleared. Its count starts at (0).
     */
    private void addTagView(String tagIdStr, String name) {
        if (flagLayout.getChildCount() < 10) {
            final String tagId = tagIdStr;
            final String tagName = name;
            View tagView = LayoutInflater.from(this).inflate(R.layout.item_square_flag, null);
            final TextView tagText = (TextView) tagView.findViewById(R.id.tv_flag);
            LinearLayout tagLayout = (LinearLayout) tagView.findViewById(R.id.ll_flag);
            final TextView tagCount = (TextView) tagView.findViewById(R.id.tv_praisecount);
            ImageButton delButton = (ImageButton) tagView.findViewById(R.id.ibtn_flagdel);
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When the new tag is inserted it sits second to last, just before the control
                    // view, so childCount - 2 is its index at that time. For example, 3 tags plus
                    // the control view make 4 children: the tag goes to index 3, the count becomes
                    // 5, and 5 - 2 = 3. The index is taken at click time.
                    int position = flagLayout.getChildCount() - 2;
                    confirmDeleteTag(position, tagName, Integer.parseInt(tagId));
                }
            });
            tagText.setText(tagInput.getText().toString());
            tagCount.setText("(0)");
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (deleteMode) {
                        int position = flagLayout.getChildCount() - 2;
                        confirmDeleteTag(position, tagName, Integer.parseInt(tagId));
                    } else {
                        // tagHit is set before the praise reply arrives, so a second tap is
                        // ignored even if this praise fails.
                        if (tagHit == 0) {
                            praiseTag(tagText, tagCount, tagId, tagName);
                            tagHit = 1;
                        }
                    }
                }
            });

            // Inserts before the last child, which is the control view; an empty strip simply gets
            // the tag appended.
            if (flagLayout.getChildCount() != 0) {
                flagLayout.addView(tagView, flagLayout.getChildCount() - 1);
            } else {
                flagLayout.addView(tagView);
            }
        }
    }

    /**
     * Sends a praise for the given tag id and, on success, shows the name with a count of (1),
     * since tags from addTagView start at (0). A failure changes nothing.
     */
    private void praiseTag(final TextView tagText, final TextView tagCount, String tagId, final String tagName) {
        WorksTagRequest request = new WorksTagRequest(this, userId, workId, Integer.parseInt(tagId));
        request.setUiName(pageName);
        request.setListener(new BaseRequest.RequestListener() {
            @Override
            public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {
            }

            @Override
            public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                tagText.setText(tagName);
                tagCount.setText("(1)");
            }

            @Override
            public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {

            }

            @Override
            public void onFinished() {
            }
        });
        request.startTask();
    }

    /**
     * Rebuilds the strip from workTags, one view per tag labelled with its name and "(count)", so
     * count 4 shows "(4)". An empty or null list gets only the control view.
     */
    public void refreshTags() {
        flagLayout.reset();
        if (workTags == null || workTags.size() == 0) {
            addFlagControls(true);
        } else {
            for (int i = 0; i < workTags.size(); i++) {
                final View tagView = LayoutInflater.from(this).inflate(R.layout.item_square_flag, null);
                final TextView tagText = (TextView) tagView.findViewById(R.id.tv_flag);
                final LinearLayout tagLayout = (LinearLayout) tagView.findViewById(R.id.ll_flag);
                final TextView tagCount = (TextView) tagView.findViewById(R.id.tv_praisecount);
                tagText.setText(workTags.get(i).getTag_name());
                tagCount.setText("(" + workTags.get(i).getCount() + ")");
                // Children are added in workTags order right after reset(), so index is the list
                // index. The child position used for deletion is looked up at click time.
                final int index = i;

                ImageButton flagDelButton = (ImageButton) tagView.findViewById(R.id.ibtn_flagdel);
                // Needs a signed-in user. In delete mode a tap asks to delete the tag; otherwise
                // it praises the tag while tagHit is 0.
                tagLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (userId == 0) {
                            AppUtils.showActivity(activity, LoginUI.class);
                            return;
                        }

                        if (deleteMode) {
                            // indexOfChild finds the tag's position at click time, so removals
                            // made earlier in the strip do not point the delete at a different
                            // view.
                            confirmDeleteTag(flagLayout.indexOfChild(tagView), workTags.get(index).getTag_name(), workTags.get(index).getId());
                        } else {
                            if (tagHit == 0) {
                                WorksTagRequest request = new WorksTagRequest(SquareDetialActivity.this, userId, workId, workTags.get(index).getId());
                                request.setUiName(pageName);
                                request.setListener(new BaseRequest.RequestListener() {
                                    @Override
                                    public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {

                                    }

                                    @Override
                                    public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                                        // The shown count is the loaded count plus one, because
                                        // workTags itself is not updated. For example, a loaded 4
                                        // shows (5).
                                        int count = workTags.get(index).getCount();
                                        count++;
                                        tagText.setText(workTags.get(index).getTag_name());
                                        tagCount.setText("(" + count + ")");
                                        // Here only a successful praise blocks further tag
                                        // praises, so after a failure the user can tap again.
                                        tagHit = 1;
                                    }

                                    @Override
                                    public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                                request.startTask();
                            }
                        }
                    }
                });
                flagDelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDeleteTag(flagLayout.indexOfChild(tagView), workTags.get(index).getTag_name(), workTags.get(index).getId());
                    }
                });
                flagLayout.addView(tagView);
            }
            // The control view is appended only when fewer than nine tags were loaded, so a strip
            // of nine or more tags has no control view.
            if (workTags.size() < 9) {
                addFlagControls(false);
            }
        }
    }

    /**
     * Asks before deleting a tag and, on confirm, sends TagIdRequest with the tag id. On success
     * the add button and the submit button come back, and tagHit resets so a tag can be praised
     * again. A failure leaves the dialog open.
     */
    private void confirmDeleteTag(int position, String tagName, int tagId) {
        if (confirmDialog == null) {
            confirmDialog = new PromptDialog(this, true);
        }
        final int temp = tagId;
        final int deletePosition = position;

        Resources resources = getResources();
        confirmDialog.setMessage("是否删除" + tagName + "标签?");
        confirmDialog.setConfirmText(resources.getString(R.string.yes));
        confirmDialog.setCancelText(resources.getString(R.string.no));
        // Setting the listener on every call replaces the previous one, so the reused dialog acts
        // on the tag passed last.
        confirmDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
            @Override
            public void onShow(PromptDialog dialog) {

            }

            @Override
            public void onConfirm(final PromptDialog dialog) {
                TagIdRequest request = new TagIdRequest(SquareDetialActivity.this, userId, temp);
                request.setUiName(pageName);
                request.setListener(new BaseRequest.RequestListener() {


                    @Override
                    public void onSuccess(ApiError error, Map<String, Object> reqMap, Map<String, File> fileMap) {
                    }

                    @Override
                    public void onResult(Object dataObj, Map<String, Object> reqMap, Map<String, File> fileMap) {
                        dialog.dismiss();
                        // Removes the child at the index captured when the dialog opened; the
                        // entries in workTags stay as they were.
                        flagLayout.removeViewAt(deletePosition);
                        addFlagView.findViewById(R.id.ibtn_addflag).setVisibility(View.VISIBLE);
                        isTagged = false;
                        flagButton.setEnabled(true);
                        tagHit = 0;
                    }


                    @Override
                    public void onFailure(ApiException e, Map<String, Object> reqMap, Map<String, File> fileMap) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                request.startTask();
            }

            @Override
            public void onCancel(PromptDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onDismiss(PromptDialog dialog) {

            }
        });
        confirmDialog.show();
    }

    /**
     * Inflates the trailing control view once and wires its two buttons. Add toggles the tag input
     * row. Delete-mode toggles deleteMode and shows or hides each tag's delete button. Button
     * visibility comes from isOwnWork and isTagged as they are at call time.
     */
    private void addFlagControls(boolean enableAdd) {
        if (addFlagView == null) {
            addFlagView = LayoutInflater.from(this).inflate(R.layout.item_square_add, null);
        }
        ImageButton addButton = (ImageButton) addFlagView.findViewById(R.id.ibtn_addflag);
        ImageButton delButton = (ImageButton) addFlagView.findViewById(R.id.ibtn_delflag);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomLayout.getVisibility() == View.GONE) {
                    bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                }
            }
        });

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteMode) {
                    deleteMode = false;
                    // The loop stops before the last child because the control view sits last and
                    // has no per-tag delete button.
                    for (int i = 0; i < flagLayout.getChildCount() - 1; i++) {
                        flagLayout.getChildAt(i).findViewById(R.id.ibtn_flagdel).setVisibility(View.GONE);
                    }
                } else {
                    deleteMode = true;
                    for (int i = 0; i < flagLayout.getChildCount() - 1; i++) {
                        flagLayout.getChildAt(i).findViewById(R.id.ibtn_flagdel).setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The delete-mode switch is shown only to the work's owner, and the add button only while
        // the work is untagged. This method only hides them and never makes them visible again.
        boolean enableDlete = isOwnWork;
        boolean enableAdd1 = !isTagged;

        if (enableDlete == false) {
            delButton.setVisibility(View.GONE);
        }
        if (enableAdd1 == false) {
            addButton.setVisibility(View.GONE);
        }
        // Appended last, which is the slot that addTagView's insert and the delete-mode loop
        // expect.
        flagLayout.addView(addFlagView);
    }

    /**
     * Forwards each activity result to ShareHelper after the base handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Whether a tag tap deletes instead of praising. The control view's delete button toggles it,
     * and each tag's click handler reads it.
     */
    boolean deleteMode = false;

    /**
     * The back key finishes the screen and still passes the event to the base class. Any result
     * code set earlier by a praise or a delete stays in place for the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) //监控返回键
        {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 0 until the work counts as praised by this user, from the detail response or a successful
     * praise, then 1. It decides whether a praise tap adds the early avatar.
     */
    int praisedState = 0;
    /**
     * Becomes 1 once a praise succeeds on this screen, and is reported to the caller under the
     * praise extra.
     */
    int praiseAdded = 0;

    /**
     * Sets result code 5 with the work id under the delete key plus the praise flag. It only sets
     * the result; the screen stays open until it is closed.
     */
    public void returnResult() {
        Intent delIntent = new Intent();
        delIntent.putExtra(delWorkIdExtra, workId);
        delIntent.putExtra("praise", praiseAdded);
        this.setResult(5, delIntent);
    }
}

/*
 * Binds a list of square works to rows in a `ListView`-style `BaseAdapter`. Each row shows either
 * one image or a grid of pictures, plus author, time, content and counts. `getView` reuses rows
 * through a tag-held view holder and attaches per-row handlers. These handlers delete or report
 * the work, praise it, share it, or open its detail screen. Praise state shown on screen lives in
 * two maps keyed by work id, which decide the count and the icon on every rebind. `currentUserId`
 * decides whether a row offers delete or report; it starts at 0 and is only refreshed inside
 * `notifyDataSetChanged`, so that method must run before ownership is read correctly.
 */
package com.gv.djc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.R;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.Credentials;
import com.gv.djc.model.SquareWork;
import com.gv.djc.request.WorkInfoRequest;
import com.gv.djc.request.WorkTypeRequest;
import com.gv.djc.request.WorksTask;
import com.gv.djc.ui.SquareDetailNewActivity;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;
import com.gv.app.ApiException;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareNewestAdapter extends BaseAdapter {
    private Activity activity;
    private List<SquareWork> items;
    private String sourceTag;
    /**
     * Report reason labels. The index the user picks is passed to `WorkTypeRequest` as the report
     * type.
     */
    private String[] reportOptions;
    /**
     * One confirm dialog shared by every row. Each delete tap installs a new listener, so the
     * confirm acts on the row tapped last.
     */
    private PromptDialog reportDialog;
    private ShareDialog2 shareDialog;
    /**
     * Compared against each work's user id to choose the delete or report button. It is 0 until
     * `notifyDataSetChanged` loads the logged-in user.
     */
    private int currentUserId = 0;
    /**
     * Keyed by work id; only key presence is read, never the Boolean value. A key here means the
     * count on screen is the stored praise count plus one while the stored work is not praised.
     */
    private Map<Integer, Boolean> likedPositions = new HashMap<>();
    /**
     * Keyed by work id. A key means the praise animation has already played for that work, so
     * later taps only swap the drawable.
     */
    private Map<Integer, Boolean> animatedPositions = new HashMap<>();

    /**
     * Loads the report labels and sets up the shared delete confirm dialog once, with yes/no
     * buttons and the delete confirmation message.
     */
    public SquareNewestAdapter(Activity activity, List<SquareWork> items, String squareType) {
        this.activity = activity;
        this.items = items;
        this.sourceTag = squareType;
        reportOptions = this.activity.getResources().getStringArray(R.array.report_comment);
        this.reportDialog = new PromptDialog(activity, true);
        reportDialog.setCancelText(R.string.no);
        reportDialog.setConfirmText(R.string.yes);
        reportDialog.setMessage(R.string.del_square_confirm);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A recycled `convertView` brings its holder through the tag. Every field set below must be
     * set on each call, or values from the previous row stay visible.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SquareNewestViewHolder holder;
        if (convertView == null) {
            holder = new SquareNewestViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.square_newst_list_item, null);
            //广场图片
            holder.contentImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_contentimg);
            //头像
            holder.headerImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_headerimg);
            //删除按钮
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.square_newst_item_deleteimg);
            //赞
            holder.praiseImg = (ImageView) convertView.findViewById(R.id.square_newst_item_praise_img);

            holder.author = (TextView) convertView.findViewById(R.id.square_newst_item_author);
            holder.time = (TextView) convertView.findViewById(R.id.square_newst_item_time);
            holder.content = (TextView) convertView.findViewById(R.id.square_newst_item_content);
            holder.praiseNum = (TextView) convertView.findViewById(R.id.square_newst_item_praise_num);
            holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_praise);
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_share);
            //图片容器
            holder.imageGrid = (ScrollGridView) convertView.findViewById(R.id.square_newst_item_grid);

            holder.danmuNum = (TextView) convertView.findViewById(R.id.danmu_num);
            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_content_inter);

            holder.shareCheck = (CheckedTextView) convertView.findViewById(R.id.square_newst_item_share_check);
            holder.commentNum = (TextView) convertView.findViewById(R.id.square_newst_item_comment_num);

            convertView.setTag(holder);
        } else {
            holder = (SquareNewestViewHolder) convertView.getTag();
        }

        Uri avatarImg = Uri.parse(items.get(position).getAvatarUrl());

        Uri contentImgUri = null;

        holder.headerImg.setImageURI(avatarImg);
        holder.shareCheck.setText(String.valueOf(items.get(position).getShareCount()));
        // The comment count is shortened by `formatCount`, while the share count just above is
        // shown as its raw number.
        holder.commentNum.setText(formatCount(items.get(position).getCommentCount()));

        if (items.get(position).getContent() == null || items.get(position).getContent().isEmpty()) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(items.get(position).getContent());
        }

        //类型为1时显示单张图片，否则显示图片网格
        if (items.get(position).getWorkType() == 1) {
            holder.contentImg.setVisibility(View.VISIBLE);
            holder.imageGrid.setVisibility(View.GONE);
            // The single image URL is the plaza base for the work's server id followed by its
            // image path.
            String url = AppUrls.getPlazaUrl(items.get(position).getServerId()) + items.get(position).getImagePath();
            contentImgUri = Uri.parse(url);
            holder.contentImg.setImageURI(contentImgUri);

        } else {
            holder.contentImg.setVisibility(View.GONE);
            holder.imageGrid.setVisibility(View.VISIBLE);

            // A new grid adapter is built on every bind, so the grid always shows this work's
            // pictures even in a recycled row.
            ArrayList<WorkPic> imglist = items.get(position).getPics();
            SquareGridAdapter squareGridAdapter = new SquareGridAdapter(activity, imglist, true);
            holder.imageGrid.setAdapter(squareGridAdapter);
        }

        holder.author.setText(items.get(position).getAuthor());
        String time = items.get(position).getTime();

        // The time string holds seconds and is scaled to milliseconds for formatting. For example,
        // "60" becomes 60000.
        Long time2 = Long.parseLong(time);

        holder.time.setText(StringUtils.formatDateTime(time2 * 1000));



        // The shown count adds the local praise only while the server still reports the work as
        // not praised. For example, a stored count of "12" with praised 0 and the id in
        // `likedPositions` shows 13. Once praised is 1, the stored "12" is shown, since it is
        // taken to include the praise already.
        if (likedPositions.containsKey(items.get(position).getId()) && items.get(position).getPraised() == 0) {
            holder.praiseNum.setText(String.valueOf(Integer.parseInt(items.get(position).getPraiseCount()) + 1));
        } else {
            holder.praiseNum.setText(items.get(position).getPraiseCount());
        }

        // The filled icon shows when the server says the work is praised or when the animation has
        // already played for it locally.
        if (items.get(position).getPraised() == 1 || animatedPositions.containsKey(items.get(position).getId())) {
            holder.praiseImg.setBackgroundResource(R.drawable.icon_square_normal_praise);
        } else {
            holder.praiseImg.setBackgroundResource(R.drawable.icon_square_heart);
        }

        // Captured for the click handlers below, which need the login state and the user id when
        // tapped.
        final AppContext appContext = AppUtils.getAppContext((Context) activity);

        // Owners get a delete button; everyone else gets a report button. Both reuse the same
        // image view with a different drawable and listener.
        if (items.get(position).getUserId() == currentUserId) {
            holder.deleteImg.setImageResource(R.drawable.iv_delete);
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete only proceeds for a logged-in user; otherwise the tap does nothing
                    // here.
                    if (appContext.isLoggedIn()) {

                        reportDialog.setPromptListener(new PromptDialog.PromptDialogListener() {
                            @Override
                            public void onShow(PromptDialog promptDialog) {

                            }

                            @Override
                            public void onConfirm(PromptDialog promptDialog) {
                                // The request carries the current user's id and this row's work
                                // id. On a result, the work is dropped from the list and the
                                // adapter redraws, which also refreshes `currentUserId`.
                                WorksTask wt = new WorksTask(activity,appContext.getUserId(),items.get(position).getId());

                                wt.setListener(new BaseRequest.RequestListener() {
                                    @Override
                                    public void onSuccess(ApiError error, Map<String, Object> requestParams, Map<String, File> fileParams) {

                                    }

                                    @Override
                                    public void onResult(Object result, Map<String, Object> params, Map<String, File> requestFiles) {
                                        // Removal goes by object, not index, so it takes out the
                                        // first element equal to the work at the bound position.
                                        items.remove(items.get(position));
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(ApiException e, Map<String, Object> requestParams, Map<String, File> fileParams) {

                                    }

                                    @Override
                                    public void onFinished() {

                                    }
                                });
                                wt.startTask();
                            }

                            @Override
                            public void onDismiss(PromptDialog promptDialog) {

                            }

                            @Override
                            public void onCancel(PromptDialog promptDialog) {

                            }
                        });
                        reportDialog.show();
                    }
                }
            });
        } else {
            holder.deleteImg.setImageResource(R.drawable.iv_square_jubao);
            holder.deleteImg.setVisibility(View.VISIBLE);
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.checkLogin(activity)) {
                        SelectDialog dialog2 = new SelectDialog(activity,
                                -1, reportOptions, new SelectDialog.SelectListener() {
                            @Override
                            public void onItemSelected(int position2) {
                                // `position2` is the index of the chosen reason in
                                // `reportOptions`, not a list position.
                                WorkTypeRequest task = new WorkTypeRequest(activity, appContext.getUserId(), items.get(position).getId(), position2);
                                task.startTask();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        dialog2.setDialogTitle(R.string.report_title);
                        dialog2.show();
                    }
                }
            });
        }

        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (AppUtils.checkLogin(activity)) {
                    // The icon and count views are looked up inside the tapped layout, so they
                    // change at once without waiting for a rebind.
                    final ImageView imageView = (ImageView) v.findViewById(R.id.square_newst_item_praise_img);

                    // Only a work not yet praised on the server gets the local count bump and the
                    // id record.
                    if (items.get(position).getPraised() == 0) {
                        TextView textView = (TextView) v.findViewById(R.id.square_newst_item_praise_num);
                        // The count is always rebuilt from the stored value plus one. Repeated
                        // taps keep showing, for example, 13 for a stored 12 rather than counting
                        // up.
                        textView.setText(String.valueOf(Integer.parseInt(items.get(position).getPraiseCount()) + 1));
                        likedPositions.put(items.get(position).getId(), true);
                        // The scale pulse from 0.8x to 1.2x around the icon's center plays only on
                        // the first praise of a work id. Later taps just set the filled icon.
                        if (!animatedPositions.containsKey(items.get(position).getId())) {
                            animatedPositions.put(items.get(position).getId(), true);
                            ScaleAnimation anim = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            anim.setDuration(500);
                            anim.setFillAfter(false);
                            imageView.startAnimation(anim);
                            imageView.setBackgroundResource(R.drawable.icon_square_normal_praise);
                        } else {
                            imageView.setBackgroundResource(R.drawable.icon_square_normal_praise);
                        }
                    } else {
                        imageView.setBackgroundResource(R.drawable.icon_square_normal_praise);
                    }

                    // A request is sent on every logged-in tap, whether or not the work was
                    // already praised. It uses `currentUserId` and the work id.
                    WorkInfoRequest worksTask = new WorkInfoRequest(activity, currentUserId, items.get(position).getId());
                    worksTask.setUiName("FragmentSquareNewest");
                    worksTask.setListener(new BaseRequest.RequestListener() {
                        @Override
                        public void onSuccess(ApiError error, Map<String, Object> requestParams, Map<String, File> fileParams) {

                        }

                        @Override
                        public void onResult(Object result, Map<String, Object> params, Map<String, File> requestFiles) {
                            Credentials credentials = (Credentials) result;
                        }

                        @Override
                        public void onFailure(ApiException e, Map<String, Object> requestParams, Map<String, File> fileParams) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    worksTask.startTask();
                }
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The work is read at tap time from the position bound to this row.
                SquareWork work = items.get(position);
                String imgUrl = AppUrls.getPlazaUrl(items.get(position).getServerId());
                recordShare(work, imgUrl);
            }
        });

        // The grid, the single image and the content area all open the same detail screen for this
        // work id with request code 100. The result returns to the hosting activity's
        // `onActivityResult`.
        holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 100);
            }
        });
        holder.contentImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 100);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 100);
            }
        });

        return convertView;
    }

    /**
     * After the base notification, the user id is re-read so that ownership checks in the next
     * `getView` calls use the current login. A missing app context resets it to 0.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // 更新用户信息
        AppContext context = AppUtils.getAppContext(this.activity);
        if (context == null) {
            this.currentUserId = 0;
        } else {
            this.currentUserId = context.getUserId();
        }
    }

    /**
     * The share dialog is built once and reused. Each call replaces its content and share listener
     * with this work's.
     */
    private void recordShare(final SquareWork work, String imgUrl) {
        // The payload is built from this work and its server's plaza URL on every call, while the
        // dialog object itself may be left over from an earlier share.
        final ShareContent socialContent = ShareHelper.buildSquareWorkPayload(work, activity, AppUrls.getPlazaUrl(work.getServerId()));
        if (shareDialog == null) {
            ShareAction shareAction = new ShareAction(activity);
            // The dialog is constructed with the work from the first share. Later works reach it
            // only through the listener and payload set below.
            shareDialog = new ShareDialog2(activity, shareAction, work, activity, 4);
        }
        shareDialog.setShareListener(new UMShareListener() {

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // A successful share is reported to the server through the overload that takes
                    // the platform.
                    recordShare(share_media, work);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {

                }
        });
        shareDialog.setResultListener(socialContent);
        shareDialog.show();
    }

    /**
     * Posts the share to the plaza share-success URL with the work's author id, the work id and
     * the platform. The response is ignored. The request is marked cacheable before it runs.
     */
    private void recordShare(SHARE_MEDIA platform, SquareWork work) {
        ApiRequest request = new ApiRequest(activity, null, new ApiRequest.ResultListener() {
            @Override
            public void onResult(Object result) {
                // nothing to do
            }
        });
        request.setUrl(AppUrls.PLAZA_SHARE_SUCCESS_URL);
        request.setCacheable(true);
        request.putParam("userid", Integer.valueOf(work.getUserId()));
        request.putParam("works_id", Integer.valueOf(work.getId()));
        request.putParam("platform", platform);
        request.execute();
    }

    /**
     * Same rule as the hot list: over 9999 is shown as tens of thousands with one decimal, rounded
     * half up. For example, 15000 gives "1.5万", 104999 gives 10.4999, which becomes "10.5万", and
     * 800 stays "800".
     */
    private String formatCount(int count) {
        String countStr;
        if (count > 9999) {
            float countF = count / 10000.0f;
            BigDecimal bigDecimal = new BigDecimal(String.valueOf(countF));
            float countF1 = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            countStr = String.valueOf(countF1) + "万";
        } else {
            countStr = String.valueOf(count);
        }
        return countStr;
    }

    /**
     * Holds the row's views so recycled rows skip repeated `findViewById` lookups. It is stored as
     * the row view's tag.
     */
    class SquareNewestViewHolder {
        SimpleDraweeView headerImg;
        SimpleDraweeView contentImg;
        ImageView deleteImg;      //删除按钮
        ImageView praiseImg;          //点赞图片
        TextView author;
        TextView time;
        TextView content;
        TextView praiseNum;
        RelativeLayout praiseLayout;
        RelativeLayout shareLayout;
        ScrollGridView imageGrid;
        TextView danmuNum;
        RelativeLayout contentLayout;
        CheckedTextView shareCheck;
        TextView commentNum;
    }
}

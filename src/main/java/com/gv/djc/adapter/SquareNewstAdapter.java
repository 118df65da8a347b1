/*
 * Drives the feed of square posts. Each row shows an avatar, images, author, time, text and counts
 * for danmu, comments, shares and praise. A local post shows its file thumbnail through
 * ImageLoader, a one-page post shows a single remote image, and any other post fills a grid.
 * Praise uses two position-keyed maps as an optimistic overlay on the model until the praise
 * request answers. The owner of a post can delete it, while others can report it. currentUserId is
 * loaded only in notifyDataSetChanged, so the caller must call that once before praise and owner
 * checks see the signed-in user.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.AppContext;
import com.gv.app.ApiException;
import com.gv.app.R;
import com.gv.djc.bean.SquareNewstInfo;
import com.gv.djc.bean.WorkPic;
import com.gv.djc.model.AppUrls;
import com.gv.djc.model.ApiError;
import com.gv.djc.model.Credentials;
import com.gv.djc.comment.ApiRequest;
import com.gv.djc.request.WorkInfoRequest;
import com.gv.djc.request.WorkTypeRequest;
import com.gv.djc.request.WorksTask;
import com.gv.djc.ui.SquareDetailNewActivity;
import com.gv.djc.umeng.ShareContent;
import com.gv.djc.umeng.ShareHelper;
import com.gv.djc.util.BaseRequest;
import com.gv.djc.util.AppUtils;
import com.gv.djc.util.DensityUtil;
import com.gv.djc.util.StringUtils;
import com.gv.djc.widget.PromptDialog;
import com.gv.djc.widget.ScrollGridView;
import com.gv.djc.widget.SelectDialog;
import com.gv.djc.widget.ShareDialog2;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareNewstAdapter extends BaseAdapter {

    /**
     * The caller's list is used directly; a successful delete removes entries from it.
     */
    private List<SquareNewstInfo> items;
    private Activity activity;
    /**
     * One dialog is shared by every row; each delete tap replaces its listener so the confirm
     * action targets the tapped row.
     */
    private PromptDialog confirmDialog;
    /**
     * Loaded once from resources; the index picked in the report dialog is sent with the report
     * request.
     */
    private String[] reportComments;
    private String sourceTag;
    /**
     * 0 means no signed-in user. It only changes in notifyDataSetChanged, so it keeps 0 until that
     * is first called.
     */
    private int currentUserId = 0;
    /**
     * Positions whose praise icon already played the scale animation; while present, the row also
     * shows the praised icon.
     */
    private Map<Integer, Boolean> animatedPositions = new HashMap<>();
    /**
     * Positions showing a praise count one above the model while the praise request is pending.
     */
    private Map<Integer, Boolean> praisedPositions = new HashMap<>();
    /**
     * Created lazily and set back to null when a share finishes, fails or is cancelled.
     */
    private ShareDialog2 shareDialog;

    public SquareNewstAdapter(Activity activity, List<SquareNewstInfo> items, String curActivity) {
        this.activity = activity;
        this.items = items;
        this.sourceTag = curActivity;
        reportComments = activity.getResources().getStringArray(R.array.report_comment);

        confirmDialog = new PromptDialog(activity, true);
        confirmDialog.setCancelText(R.string.no);
        confirmDialog.setConfirmText(R.string.yes);
        confirmDialog.setMessage(R.string.del_square_confirm);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SquareItemHolder holder;
        if (convertView == null) {
            holder = new SquareItemHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.mywork_list_item, null);
            holder.headerImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_headerimg);
            holder.praiseIcon = (ImageView) convertView.findViewById(R.id.square_newst_item_praise_img);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.square_newst_item_deleteimg);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.square_newst_item_ll);
            holder.authorText = (TextView) convertView.findViewById(R.id.square_newst_item_author);
            holder.timeText = (TextView) convertView.findViewById(R.id.square_newst_item_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.square_newst_item_content);
            holder.contentImg = (SimpleDraweeView) convertView.findViewById(R.id.square_newst_item_contentimg);

            holder.praiseNumText = (TextView) convertView.findViewById(R.id.square_newst_item_praise_num);
            holder.praiseLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_praise);
            holder.shareLayout = (RelativeLayout) convertView.findViewById(R.id.square_newst_item_share);
            holder.gridView = (ScrollGridView) convertView.findViewById(R.id.square_newst_item_grid);
            holder.danmuNumText = (TextView) convertView.findViewById(R.id.danmu_num);
            holder.allRelay = (RelativeLayout) convertView.findViewById(R.id.all_relay);
            holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
            holder.commentCheck = (CheckedTextView) convertView.findViewById(R.id.comment_checktxt);
            holder.shareCheck = (CheckedTextView) convertView.findViewById(R.id.square_newst_item_share_check);
            convertView.setTag(holder);
        } else {
            holder = (SquareItemHolder) convertView.getTag();
        }

        Uri uri = Uri.parse(items.get(position).getHead());
        holder.headerImg.setImageURI(uri);

        if (items.get(position).isLocal()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(150, 180);
            params.setMargins(0, (int) DensityUtil.dpToPx(activity, 16), 0, 0);
            holder.contentImg.setLayoutParams(params);
            holder.contentImg.setVisibility(View.VISIBLE);
            holder.gridView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage("file://" + items.get(position).getThumb(), holder.contentImg);
        } else {
            // A one-page post loads the thumb path appended to the server base from AppUrls.parse,
            // and only when work_pic is not empty.
            if (items.get(position).getPage_count() == 1) {
                holder.contentImg.setVisibility(View.VISIBLE);
                holder.gridView.setVisibility(View.GONE);
                if (items.get(position).getWork_pic().size() != 0) {
                    Uri uri1 = Uri.parse(AppUrls.parse(items.get(position).getSrc_server_id()) + items.get(position).getThumb());
                    holder.contentImg.setImageURI(uri1);
                }
            } else {
                holder.gridView.setVisibility(View.VISIBLE);
                holder.contentImg.setVisibility(View.GONE);
                ArrayList<WorkPic> workPics = items.get(position).getWork_pic();
                // A new grid adapter is built on every bind, from the post's picture list.
                SquareGridAdapter gridAdapter = new SquareGridAdapter(activity, workPics, true);
                holder.gridView.setAdapter(gridAdapter);
            }
        }

        holder.danmuNumText.setText(items.get(position).getDanmu_count() + "");
        holder.commentCheck.setText(items.get(position).getComment_num() + "");
        holder.shareCheck.setText(items.get(position).getShare_count() + "");


        holder.authorText.setText(items.get(position).getAuthor());

        // The long literal makes the product long, so a seconds value of 1,500,000,000 becomes
        // 1,500,000,000,000 milliseconds without overflow.
        long l = items.get(position).getTime() * 1000L;

        holder.timeText.setText(StringUtils.formatTime(l));
        holder.contentText.setText(items.get(position).getContent());

        // Text that is null or empty hides the content view instead of leaving a blank gap.
        if (items.get(position).getContent() == null || items.get(position).getContent().isEmpty()) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(items.get(position).getContent());
        }

        // A pending praise shows the model count plus one; a count of 7 shows 8 until the request
        // answers.
        if (praisedPositions.containsKey(position)) {
            holder.praiseNumText.setText(String.valueOf(items.get(position).getPraise() + 1));
        } else {
            holder.praiseNumText.setText(String.valueOf(items.get(position).getPraise()));
        }

        // The icon shows praised if the server marks the post praised or this position has already
        // animated locally.
        if (items.get(position).getPraised() == 1 || animatedPositions.containsKey(position)) {
            holder.praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
        } else {
            holder.praiseIcon.setBackgroundResource(R.mipmap.icon_square_favor);
        }

        // Captured as final so the click listeners below can use the user id when they fire.
        final AppContext appContext = AppUtils.getAppContext((Context) activity);
        // The delete icon for the user's own post, and the report icon for anyone else's post;
        // both are reset on every bind, so recycled rows pick up the correct action.
        if (items.get(position).getUserid() == currentUserId) {
            holder.deleteIcon.setImageResource(R.drawable.iv_delete);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AppUtils.checkLogin(activity)) {
                        // The listener is replaced on every tap because confirmDialog is shared by
                        // all rows.
                        confirmDialog.setPromptListener(new PromptDialog.PromptDialogListener() {

                            @Override
                            public void onShow(PromptDialog dialog) {
                            }

                            @Override
                            public void onConfirm(PromptDialog dialog) {
                                // Deletes the post by id; on a result it removes the entry at the
                                // position captured when the row was bound, then redraws.
                                WorksTask worksTask = new WorksTask(activity, appContext.getUserId(), items.get(position).getId());
                                worksTask.setListener(new BaseRequest.RequestListener() {
                                    @Override
                                    public void onResult(Object resultObj, Map<String, Object> params, Map<String, File> files) {
                                        items.remove(items.get(position));
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onSuccess(ApiError status, Map<String, Object> params, Map<String, File> files) {

                                    }

                                    @Override
                                    public void onFailure(ApiException error, Map<String, Object> params, Map<String, File> files) {
                                    }

                                    @Override
                                    public void onFinished() {
                                    }
                                });
                                worksTask.startTask();
                            }

                            @Override
                            public void onCancel(PromptDialog dialog) {
                            }

                            @Override
                            public void onDismiss(PromptDialog dialog) {

                            }
                        });
                        confirmDialog.show();
                    }

                }
            });
        } else {
            holder.deleteIcon.setImageResource(R.drawable.icon_comment_jubao);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (AppUtils.checkLogin(activity)) {
                        // The dialog lists reportComments with no preselected choice (-1); the
                        // chosen index goes with the post id into the report request.
                        SelectDialog selectDialog = new SelectDialog(activity, -1, reportComments, new SelectDialog.SelectListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onItemSelected(int index) {
                                WorkTypeRequest request = new WorkTypeRequest(activity, appContext.getUserId(), items.get(position).getId(), index);
                                request.startTask();
                            }
                        });
                        selectDialog.setDialogTitle(R.string.report_title);
                        selectDialog.show();
                    }
                }
            });
        }

        holder.praiseLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a user id loaded, only a toast is shown and no request is sent.
                if (currentUserId == 0) {
                    AppUtils.showToast(activity, "您未登录，请先登录", Toast.LENGTH_LONG);
                } else {
                    // Views are looked up inside the tapped layout rather than through the holder,
                    // so the change lands on the row that was tapped.
                    final ImageView praiseIcon = (ImageView) v.findViewById(R.id.square_newst_item_praise_img);
                    // An unpraised post gets an immediate +1 on screen and a pending marker. The
                    // animation plays once per position: a second tap only sets the icon.
                    if (items.get(position).getPraised() == 0) {
                        TextView textView = (TextView) v.findViewById(R.id.square_newst_item_praise_num);
                        textView.setText(String.valueOf(items.get(position).getPraise() + 1));
                        praisedPositions.put(position, true);
                        if (!animatedPositions.containsKey(position)) {
                            animatedPositions.put(position, true);
                            // Scales from 1 to 1.5 around the icon's center over 300 ms; with
                            // fillAfter false the icon returns to normal size at the end.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(300);
                            scaleAnimation.setFillAfter(false);
                            praiseIcon.startAnimation(scaleAnimation);
                            praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
                        } else {
                            praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
                        }
                    } else {
                        praiseIcon.setBackgroundResource(R.drawable.icon_square_normal_praise);
                    }
                    // The request is sent on every tap, praised or not. Its result marks the model
                    // item praised and adds one to its praise count if it was not praised yet.
                    WorkInfoRequest workInfoRequest = new WorkInfoRequest(activity, currentUserId, items.get(position).getId());
                    workInfoRequest.setUiName("MyWorksActivity");
                    workInfoRequest.setListener(new BaseRequest.RequestListener() {
                        @Override
                        public void onResult(Object result, Map<String, Object> params, Map<String, File> files) {
                            Credentials detailInfo = (Credentials) result;
                            if (items.get(position).getPraised() == 0) {
                                items.get(position).setPraise(items.get(position).getPraise() + 1);
                            }
                            items.get(position).setPraised(1);
                            // The model now holds the +1, so the pending overlay is dropped to
                            // avoid counting it twice.
                            praisedPositions.remove(position);
                        }

                        @Override
                        public void onSuccess(ApiError status, Map<String, Object> params, Map<String, File> files) {
                            // Both markers are cleared and the list redrawn, so the row shows only
                            // what the model holds; if the model was not updated, the count falls
                            // back to its previous value.
                            praisedPositions.remove(position);
                            animatedPositions.remove(position);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(ApiException error, Map<String, Object> params, Map<String, File> files) {
                            praisedPositions.remove(position);
                            animatedPositions.remove(position);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                    workInfoRequest.startTask();
                }
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the post at the position captured when the row was bound.
                SquareNewstInfo squareNewstInfo = items.get(position);
                share(squareNewstInfo);
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the post detail with its id and list position under request code 3; the
                // same intent is built for the grid, the whole row and the comment area.
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                activity.startActivityForResult(intent, 3);
            }
        });

        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p1, long p2) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                activity.startActivityForResult(intent, 3);
            }
        });

        holder.allRelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                activity.startActivityForResult(intent, 3);
            }
        });

        holder.commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SquareDetailNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", items.get(position).getId());
                bundle.putInt("position", position);
                intent.putExtras(bundle);

                activity.startActivityForResult(intent, 3);
            }
        });

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if(items.size()<=10){
            praisedPositions.clear();
            animatedPositions.clear();
        }
        AppContext appContext = AppUtils.getAppContext((Context) activity);
        if (appContext == null) {
            currentUserId = 0;
        } else {
            currentUserId = appContext.getUserId();
        }
    }

    private void share(final SquareNewstInfo info) {
        // The payload is rebuilt on every call, using the post's server base from AppUrls.parse.
        ShareContent shareContent = ShareHelper.buildSquareNewsPayload(info, activity, AppUrls.parse(info.getSrc_server_id()));
        // A dialog left from an unfinished share is reused; otherwise a new one is built with its
        // listener.
        if (shareDialog == null) {
            shareDialog = new ShareDialog2(activity, new ShareAction(activity));
            shareDialog.setShareListener(new UMShareListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onResult(SHARE_MEDIA share_media) {
                    // A finished share adds one to the local share count, redraws, and reports the
                    // platform to the server.
                    info.setShare_count(info.getShare_count() + 1);
                    notifyDataSetChanged();
                    recordShare(share_media.toString(), info);
                    // Clearing the reference makes the next share build a fresh dialog.
                    shareDialog = null;
                }

                @Override
                public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                    shareDialog = null;
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media) {
                    shareDialog = null;
                }
            });
        }

        shareDialog.setResultListener(shareContent);

        shareDialog.show();
    }

    /**
     * Posts the user id, post id and platform name, taken from SHARE_MEDIA.toString, to the
     * share-success URL; the response is ignored.
     */
    private void recordShare(String platform, SquareNewstInfo info) {
        ApiRequest request = new ApiRequest(activity, null, new ApiRequest.ResultListener() {
            @Override
            public void onResult(Object o) {

            }
        });

        request.setUrl(AppUrls.PLAZA_SHARE_SUCCESS_URL);
        request.setCacheable(true);
        request.putParam("userid", AppUtils.getAppContext((Context) activity).getUserId());
        request.putParam("works_id", info.getId());
        request.putParam("platform", platform);

        request.execute();
    }


    /**
     * Caches every view of one row so recycled rows skip the findViewById lookups.
     */
    class SquareItemHolder {
        SimpleDraweeView headerImg;
        ImageView praiseIcon, deleteIcon;
        LinearLayout contentLayout;
        RelativeLayout praiseLayout, shareLayout, allRelay, commentLayout;
        TextView authorText, timeText, contentText, praiseNumText, danmuNumText;
        SimpleDraweeView contentImg;
        GridView gridView;
        CheckedTextView commentCheck,shareCheck;
    }
}

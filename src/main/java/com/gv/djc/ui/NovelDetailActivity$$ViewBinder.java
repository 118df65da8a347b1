/*
 * Connects a NovelDetailActivity to its inflated layout. bind looks up each required view by
 * resource id and casts it into the matching field on the activity, and for some ids it attaches a
 * click listener that calls one of the activity's handler methods. Its last step loads the screen
 * title string from resources into the title field. unbind later clears the 43 view fields that
 * bind filled. bind must therefore run after the layout is set and before any field is read, and
 * unbind is its teardown counterpart. The activity calls both through ButterKnife.bind(this) and
 * ButterKnife.unbind(this).
 */
package com.gv.djc.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gv.app.R;
import com.gv.djc.widget.ExpandableNewTextView;
import com.gv.djc.widget.FollowListView;
import com.gv.djc.widget.GridImageTxtView;
import com.gv.djc.widget.HugeListView;

/**
 * Typed on T extending NovelDetailActivity, so the same binder also serves subclasses. Every
 * result is written straight into a field on the target, which is why those fields cannot be
 * private.
 */
public class NovelDetailActivity$$ViewBinder<T extends NovelDetailActivity>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Runs top to bottom, reusing one local view. source is what the finder searches (the activity
   * here), and target receives the results. findRequiredView fails with the quoted description
   * when an id is absent from the layout. A layout edit that drops or renames any of these ids
   * therefore breaks binding of the whole screen rather than leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair of lines follows the same two steps: find the view by id, then castView. castView
    // reports the field name if the view's class does not match the declared field type, for
    // example if title_txt became an ImageView.
    view = finder.findRequiredView(source, R.id.title_txt, "field 'titleTxt'");
    target.titleTxt = finder.castView(view, R.id.title_txt, "field 'titleTxt'");
    view = finder.findRequiredView(source, R.id.iv_novel_detail_show, "field 'iv_Show'");
    target.iv_Show = finder.castView(view, R.id.iv_novel_detail_show, "field 'iv_Show'");
    // The description names both the field and the handler, so a missing ctv_novel_detail_favor
    // view reports both uses in one message. The field is assigned first and the listener second,
    // both on the same view instance.
    view = finder.findRequiredView(source, R.id.ctv_novel_detail_favor, "field 'storebtn' and method 'onFavor'");
    target.storebtn = finder.castView(view, R.id.ctv_novel_detail_favor, "field 'storebtn'");
    // The listener captures the final target, so the handler runs on the activity that was bound.
    // DebouncingOnClickListener drops a click that comes before the main thread has re-enabled
    // clicks after the previous one. This keeps a double tap from running onFavor twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFavor();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_name, "field 'tvInfoName'");
    target.tvInfoName = finder.castView(view, R.id.tv_novel_detail_info_name, "field 'tvInfoName'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_status, "field 'tvInfoStatus'");
    target.tvInfoStatus = finder.castView(view, R.id.tv_novel_detail_info_status, "field 'tvInfoStatus'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_author, "field 'tvInfoAuthor'");
    target.tvInfoAuthor = finder.castView(view, R.id.tv_novel_detail_info_author, "field 'tvInfoAuthor'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_views, "field 'tvInfoViews'");
    target.tvInfoViews = finder.castView(view, R.id.tv_novel_detail_info_views, "field 'tvInfoViews'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_content, "field 'tvInfoContent'");
    target.tvInfoContent = finder.castView(view, R.id.tv_novel_detail_info_content, "field 'tvInfoContent'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_count, "field 'tvInfoCount'");
    target.tvInfoCount = finder.castView(view, R.id.tv_novel_detail_info_count, "field 'tvInfoCount'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_date, "field 'tvInfoDate'");
    target.tvInfoDate = finder.castView(view, R.id.tv_novel_detail_info_date, "field 'tvInfoDate'");
    // Binding only stores the reference; initViews later supplies the layout manager and adapter.
    view = finder.findRequiredView(source, R.id.recycle_pic, "field 'recyclePic'");
    target.recyclePic = finder.castView(view, R.id.recycle_pic, "field 'recyclePic'");
    view = finder.findRequiredView(source, R.id.labels_view, "field 'labelsView'");
    target.labelsView = finder.castView(view, R.id.labels_view, "field 'labelsView'");
    view = finder.findRequiredView(source, R.id.author_txt, "field 'author_txt'");
    target.author_txt = finder.castView(view, R.id.author_txt, "field 'author_txt'");
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'comment_txt'");
    target.comment_txt = finder.castView(view, R.id.comment_txt, "field 'comment_txt'");
    view = finder.findRequiredView(source, R.id.all_comment_btn, "field 'all_comment_btn'");
    target.all_comment_btn = finder.castView(view, R.id.all_comment_btn, "field 'all_comment_btn'");
    view = finder.findRequiredView(source, R.id.other_gridview, "field 'otherGridview'");
    target.otherGridview = finder.castView(view, R.id.other_gridview, "field 'otherGridview'");
    view = finder.findRequiredView(source, R.id.iv_novel_detail_same_go, "field 'ivSameGo'");
    target.ivSameGo = finder.castView(view, R.id.iv_novel_detail_same_go, "field 'ivSameGo'");
    view = finder.findRequiredView(source, R.id.same_gridview, "field 'sameGridview'");
    target.sameGridview = finder.castView(view, R.id.same_gridview, "field 'sameGridview'");
    view = finder.findRequiredView(source, R.id.ll_novel_detail_pic, "field 'llNovelDetailPic'");
    target.llNovelDetailPic = finder.castView(view, R.id.ll_novel_detail_pic, "field 'llNovelDetailPic'");
    view = finder.findRequiredView(source, R.id.ll_square_label, "field 'llSquareLabel'");
    target.llSquareLabel = finder.castView(view, R.id.ll_square_label, "field 'llSquareLabel'");
    view = finder.findRequiredView(source, R.id.ll_square_other, "field 'llSquareOther'");
    target.llSquareOther = finder.castView(view, R.id.ll_square_other, "field 'llSquareOther'");
    view = finder.findRequiredView(source, R.id.ll_square_same, "field 'llSquareSame'");
    target.llSquareSame = finder.castView(view, R.id.ll_square_same, "field 'llSquareSame'");
    view = finder.findRequiredView(source, R.id.all_author_comment_btn, "field 'all_author_comment_btn'");
    target.all_author_comment_btn = finder.castView(view, R.id.all_author_comment_btn, "field 'all_author_comment_btn'");
    view = finder.findRequiredView(source, R.id.author_area_list, "field 'author_area_list'");
    target.author_area_list = finder.castView(view, R.id.author_area_list, "field 'author_area_list'");
    view = finder.findRequiredView(source, R.id.novel_author_linlay, "field 'novel_author_linlay'");
    target.novel_author_linlay = finder.castView(view, R.id.novel_author_linlay, "field 'novel_author_linlay'");
    view = finder.findRequiredView(source, R.id.novel_comment_linlay, "field 'novel_comment_linlay'");
    target.novel_comment_linlay = finder.castView(view, R.id.novel_comment_linlay, "field 'novel_comment_linlay'");
    // initViews empties this flipper and re-adds one panel, so only the reference is fixed here
    // and its children change at runtime.
    view = finder.findRequiredView(source, R.id.viewFlipper, "field 'viewFlipper'");
    target.viewFlipper = finder.castView(view, R.id.viewFlipper, "field 'viewFlipper'");
    // The resource id (commene_tip) and the field name (comment_tip) differ: the lookup uses the
    // id, and the description uses the field name.
    view = finder.findRequiredView(source, R.id.commene_tip, "field 'comment_tip'");
    target.comment_tip = finder.castView(view, R.id.commene_tip, "field 'comment_tip'");
    view = finder.findRequiredView(source, R.id.author_commene_tip, "field 'author_comment_tip'");
    target.author_comment_tip = finder.castView(view, R.id.author_commene_tip, "field 'author_comment_tip'");
    // Field plus handler again: the activity toggles ivOtherGo's visibility, and a click on it
    // calls goAuhterMore.
    view = finder.findRequiredView(source, R.id.iv_novel_detail_other_go, "field 'ivOtherGo' and method 'goAuhterMore'");
    target.ivOtherGo = finder.castView(view, R.id.iv_novel_detail_other_go, "field 'ivOtherGo'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goAuhterMore();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_gotoread, "field 'tv_gotoread'");
    target.tv_gotoread = finder.castView(view, R.id.tv_gotoread, "field 'tv_gotoread'");
    // The activity shows or hides ivIllustrationMore, and a click on it calls goAllIllustration.
    view = finder.findRequiredView(source, R.id.iv_novel_detail_illustration_go, "field 'ivIllustrationMore' and method 'goAllIllustration'");
    target.ivIllustrationMore = finder.castView(view, R.id.iv_novel_detail_illustration_go, "field 'ivIllustrationMore'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goAllIllustration();
      }
    });
    view = finder.findRequiredView(source, R.id.book_state, "field 'ivState'");
    target.ivState = finder.castView(view, R.id.book_state, "field 'ivState'");
    view = finder.findRequiredView(source, R.id.book_gx, "field 'ivGx'");
    target.ivGx = finder.castView(view, R.id.book_gx, "field 'ivGx'");
    view = finder.findRequiredView(source, R.id.imgTransTab, "field 'imgTransTab'");
    target.imgTransTab = finder.castView(view, R.id.imgTransTab, "field 'imgTransTab'");
    view = finder.findRequiredView(source, R.id.fl_author_text, "field 'flAuthorText'");
    target.flAuthorText = finder.castView(view, R.id.fl_author_text, "field 'flAuthorText'");
    view = finder.findRequiredView(source, R.id.fl_comment_text, "field 'flCommentText'");
    target.flCommentText = finder.castView(view, R.id.fl_comment_text, "field 'flCommentText'");
    view = finder.findRequiredView(source, R.id.rl_novel_detail_head, "field 'head'");
    target.head = finder.castView(view, R.id.rl_novel_detail_head, "field 'head'");
    // initViews also repositions FlStartRead through its RelativeLayout params; a click on it
    // calls gotoRead.
    view = finder.findRequiredView(source, R.id.fl_novel_detail_start_read, "field 'FlStartRead' and method 'gotoRead'");
    target.FlStartRead = finder.castView(view, R.id.fl_novel_detail_start_read, "field 'FlStartRead'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoRead();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_novel_detail_chapter_newest, "field 'llChapterNewest'");
    target.llChapterNewest = finder.castView(view, R.id.ll_novel_detail_chapter_newest, "field 'llChapterNewest'");
    view = finder.findRequiredView(source, R.id.tv_novel_detail_info_pic_author, "field 'tvPicAuthor'");
    target.tvPicAuthor = finder.castView(view, R.id.tv_novel_detail_info_pic_author, "field 'tvPicAuthor'");
    view = finder.findRequiredView(source, R.id.book_detail_state, "field 'vgState'");
    target.vgState = finder.castView(view, R.id.book_detail_state, "field 'vgState'");
    view = finder.findRequiredView(source, R.id.ll_book_detail_title, "field 'llTitle'");
    target.llTitle = finder.castView(view, R.id.ll_book_detail_title, "field 'llTitle'");
    // From here on, views are looked up only for their clicks. Nothing is stored on the target for
    // them and unbind has nothing to clear, but they must still exist in the layout.
    view = finder.findRequiredView(source, R.id.back_layout, "method 'goBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goBack();
      }
    });
    // The chapter row forwards its click to goChapter.
    view = finder.findRequiredView(source, R.id.ll_novel_detail_chapter, "method 'goChapter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goChapter();
      }
    });
    // The download icon forwards its click to onDownLoad.
    view = finder.findRequiredView(source, R.id.iv_novel_detail_download, "method 'onDownLoad'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onDownLoad();
      }
    });
    // The share button forwards its click to onShare, which builds its dialog on first use.
    view = finder.findRequiredView(source, R.id.ctv_novel_detail_share, "method 'onShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShare();
      }
    });
    // The context comes from the same source the views were found in. The string is resolved once
    // here, and initViews copies it into titleTxt.
    Context context = finder.getContext(source);
    target.title = context.getResources().getString(R.string.novel_detail_title);
  }

  /**
   * Nulls each stored view reference so the destroyed activity no longer reaches its view tree
   * through these fields. The listeners stay attached to the views, and title is left as it is.
   * View fields must not be read after this, which is why the activity clears its attached flag
   * alongside unbinding.
   */
  @Override public void unbind(T target) {
    target.titleTxt = null;
    target.iv_Show = null;
    target.storebtn = null;
    target.tvInfoName = null;
    target.tvInfoStatus = null;
    target.tvInfoAuthor = null;
    target.tvInfoViews = null;
    target.tvInfoContent = null;
    target.tvInfoCount = null;
    target.tvInfoDate = null;
    target.recyclePic = null;
    target.labelsView = null;
    target.author_txt = null;
    target.comment_txt = null;
    target.all_comment_btn = null;
    target.otherGridview = null;
    target.ivSameGo = null;
    target.sameGridview = null;
    target.llNovelDetailPic = null;
    target.llSquareLabel = null;
    target.llSquareOther = null;
    target.llSquareSame = null;
    target.all_author_comment_btn = null;
    target.author_area_list = null;
    target.novel_author_linlay = null;
    target.novel_comment_linlay = null;
    target.viewFlipper = null;
    target.comment_tip = null;
    target.author_comment_tip = null;
    target.ivOtherGo = null;
    target.tv_gotoread = null;
    target.ivIllustrationMore = null;
    target.ivState = null;
    target.ivGx = null;
    target.imgTransTab = null;
    target.flAuthorText = null;
    target.flCommentText = null;
    target.head = null;
    target.FlStartRead = null;
    target.llChapterNewest = null;
    target.tvPicAuthor = null;
    target.vgState = null;
    target.llTitle = null;
  }
}

/*
 * Fills the annotated fields of SquareCommentAdapter.ViewHolder from a row view and clears them
 * again. bind looks up each view id in source through the ButterKnife Finder, which reports an
 * error naming the field if the id is missing, then casts the view to the field's declared type.
 * unbind sets every field back to null so the holder no longer references the row's views. The
 * field names in the description strings match those on the holder and appear in any error
 * message.
 */
package com.gv.djc.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.gv.app.R;

public class SquareCommentAdapter$ViewHolder$$ViewBinder<T extends SquareCommentAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Reached from ButterKnife.bind in the holder's constructor with the inflated
   * item_square_comment row as source, so all fourteen views must exist in that layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.square_hot_item_headerimg, "field 'headerimg'");
    target.headerimg = finder.castView(view, R.id.square_hot_item_headerimg, "field 'headerimg'");
    view = finder.findRequiredView(source, R.id.square_hot_item_author, "field 'author'");
    target.author = finder.castView(view, R.id.square_hot_item_author, "field 'author'");
    view = finder.findRequiredView(source, R.id.square_comment_floor, "field 'floor'");
    target.floor = finder.castView(view, R.id.square_comment_floor, "field 'floor'");
    view = finder.findRequiredView(source, R.id.square_comment_owner, "field 'owner'");
    target.owner = finder.castView(view, R.id.square_comment_owner, "field 'owner'");
    view = finder.findRequiredView(source, R.id.square_comment_time, "field 'time'");
    target.time = finder.castView(view, R.id.square_comment_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.square_hot_item_content, "field 'content'");
    target.content = finder.castView(view, R.id.square_hot_item_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.square_hot_item_praise, "field 'praiseCount'");
    target.praiseCount = finder.castView(view, R.id.square_hot_item_praise, "field 'praiseCount'");
    view = finder.findRequiredView(source, R.id.square_hot_item_comment, "field 'commentCount'");
    target.commentCount = finder.castView(view, R.id.square_hot_item_comment, "field 'commentCount'");
    view = finder.findRequiredView(source, R.id.iv_square_comment_comment, "field 'ivComment'");
    target.ivComment = finder.castView(view, R.id.iv_square_comment_comment, "field 'ivComment'");
    view = finder.findRequiredView(source, R.id.iv_square_comment_delete, "field 'delete'");
    target.delete = finder.castView(view, R.id.iv_square_comment_delete, "field 'delete'");
    view = finder.findRequiredView(source, R.id.tv_square_comment_more, "field 'more'");
    target.more = finder.castView(view, R.id.tv_square_comment_more, "field 'more'");
    view = finder.findRequiredView(source, R.id.ll_square_comment_child, "field 'llReply'");
    target.llReply = finder.castView(view, R.id.ll_square_comment_child, "field 'llReply'");
    // The two separators are plain View fields, so they are assigned without a cast.
    view = finder.findRequiredView(source, R.id.square_detail_comment_separation_1, "field 'spt1'");
    target.spt1 = view;
    view = finder.findRequiredView(source, R.id.square_detail_comment_separation_2, "field 'spt2'");
    target.spt2 = view;
  }

  /**
   * Clears the same fourteen fields bind sets; after this the holder must be bound again before
   * its views are used.
   */
  @Override public void unbind(T target) {
    target.headerimg = null;
    target.author = null;
    target.floor = null;
    target.owner = null;
    target.time = null;
    target.content = null;
    target.praiseCount = null;
    target.commentCount = null;
    target.ivComment = null;
    target.delete = null;
    target.more = null;
    target.llReply = null;
    target.spt1 = null;
    target.spt2 = null;
  }
}

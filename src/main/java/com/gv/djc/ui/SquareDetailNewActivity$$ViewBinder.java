/*
 * Connects the detail screen's views to its fields and click handlers through ButterKnife. bind
 * looks up each required view in source, casts it into the matching target field and attaches
 * debouncing listeners that call onCollect, hideInput, onComment and onBack. unbind nulls the six
 * view fields. bind has to run after the layout is set, because every id it looks up must already
 * exist in source.
 */
package com.gv.djc.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gv.app.R;
import com.gv.djc.widget.RefreshpullListView;

public class SquareDetailNewActivity$$ViewBinder<T extends SquareDetailNewActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_txt, "field 'titleTxt'");
    target.titleTxt = finder.castView(view, R.id.title_txt, "field 'titleTxt'");
    view = finder.findRequiredView(source, R.id.rv_square_detail_content, "field 'rvContent'");
    target.rvContent = finder.castView(view, R.id.rv_square_detail_content, "field 'rvContent'");
    // One view both fills ivCollect and takes the click listener, so its description string names
    // the field and the method.
    view = finder.findRequiredView(source, R.id.iv_square_detail_collect, "field 'ivCollect' and method 'onCollect'");
    target.ivCollect = finder.castView(view, R.id.iv_square_detail_collect, "field 'ivCollect'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCollect();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_square_detail, "field 'rlRoot'");
    target.rlRoot = finder.castView(view, R.id.rl_square_detail, "field 'rlRoot'");
    view = finder.findRequiredView(source, R.id.blur_view, "field 'blur' and method 'hideInput'");
    target.blur = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideInput();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_square_detail_bottom, "field 'rlBottom'");
    target.rlBottom = finder.castView(view, R.id.rl_square_detail_bottom, "field 'rlBottom'");
    // This view and back_layout only get listeners, with no field to hold them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_square_comment_comment, "method 'onComment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onComment();
      }
    });
    view = finder.findRequiredView(source, R.id.back_layout, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBack();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override
  public void unbind(T target) {
    target.titleTxt = null;
    target.rvContent = null;
    target.ivCollect = null;
    target.rlRoot = null;
    target.blur = null;
    target.rlBottom = null;
  }
}

/*
 * Connects NovelFinishRecommendActivity's views and click handlers to the inflated layout. bind
 * looks up each required view by id and assigns the favourites list and the collect text view to
 * the target's fields. It also wraps the collect, goComments, onRefresh, backHome and onBack
 * handlers in DebouncingOnClickListener, so repeated taps are filtered. unbind clears only the two
 * fields and leaves the listeners on the views. The target's fields are package-private, which
 * lets this class in the same package assign them.
 */
package com.gv.djc.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gv.app.R;

public class NovelFinishRecommendActivity$$ViewBinder<T extends NovelFinishRecommendActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_novel_finish_favor, "field 'lvFavor'");
    target.lvFavor = finder.castView(view, R.id.lv_novel_finish_favor, "field 'lvFavor'");
    // One lookup serves both as the storebtn field and as the click target for collect.
    view = finder.findRequiredView(source, R.id.tv_novel_finish_collect, "field 'storebtn' and method 'collect'");
    target.storebtn = finder.castView(view, R.id.tv_novel_finish_collect, "field 'storebtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.collect();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_novel_finish_go_comments, "method 'goComments'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goComments();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_novel_finish_refresh, "method 'onRefresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRefresh();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_finish_back_home, "method 'backHome'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.backHome();
      }
    });
    view = finder.findRequiredView(source, R.id.back_layout, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.lvFavor = null;
    target.storebtn = null;
  }
}

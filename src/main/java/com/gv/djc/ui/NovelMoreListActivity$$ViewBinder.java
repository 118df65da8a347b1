/*
 * Binds NovelMoreListActivity's book list and sliding scroll view from the inflated layout by id,
 * and routes taps on back_layout to back through a DebouncingOnClickListener. unbind nulls the two
 * view fields but leaves the click listener attached.
 */
package com.gv.djc.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gv.app.R;

public class NovelMoreListActivity$$ViewBinder<T extends NovelMoreListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a layout that lacks one of these ids makes bind throw.
    view = finder.findRequiredView(source, R.id.book_list, "field 'book_list'");
    target.book_list = finder.castView(view, R.id.book_list, "field 'book_list'");
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scroll_view, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.back_layout, "method 'back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind(T target) {
    target.book_list = null;
    target.scrollView = null;
  }
}

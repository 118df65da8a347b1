/*
 * Connects the square fragment's search box and editor icon to its goSearch and goEditor methods
 * through debounced click listeners. Lookups use findRequiredView, so bind expects both views in
 * the bound layout; unbind does nothing, so both listeners stay attached.
 */
package com.gv.djc.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gv.app.R;

public class FragmentNewSquare$$ViewBinder<T extends com.gv.djc.ui.FragmentNewSquare> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_square_search, "method 'goSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.goSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_square_editor, "method 'goEditor'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.goEditor();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}

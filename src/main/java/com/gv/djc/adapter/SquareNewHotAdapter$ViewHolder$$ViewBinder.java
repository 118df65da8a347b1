/*
 * Fills the four annotated fields of SquareNewHotAdapter.ViewHolder from a tile view and nulls
 * them in unbind. Each id is looked up through the ButterKnife Finder, which reports a missing id
 * by field name, and cast to the field's declared type, so the layout passed as layoutId must
 * contain all four ids.
 */
package com.gv.djc.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.gv.app.R;

public class SquareNewHotAdapter$ViewHolder$$ViewBinder<T extends SquareNewHotAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mine_img, "field 'iv'");
    target.iv = finder.castView(view, R.id.mine_img, "field 'iv'");
    view = finder.findRequiredView(source, R.id.mine_img_fl, "field 'mineImgFl'");
    target.mineImgFl = finder.castView(view, R.id.mine_img_fl, "field 'mineImgFl'");
    view = finder.findRequiredView(source, R.id.tv_square_theme_item, "field 'tv'");
    target.tv = finder.castView(view, R.id.tv_square_theme_item, "field 'tv'");
    view = finder.findRequiredView(source, R.id.ll_theme_item, "field 'llThemeItem'");
    target.llThemeItem = finder.castView(view, R.id.ll_theme_item, "field 'llThemeItem'");
  }

  @Override public void unbind(T target) {
    target.iv = null;
    target.mineImgFl = null;
    target.tv = null;
    target.llThemeItem = null;
  }
}

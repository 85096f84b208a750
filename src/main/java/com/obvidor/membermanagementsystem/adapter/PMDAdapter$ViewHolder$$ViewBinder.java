/*
 * Wires PMDAdapter's ViewHolder to its layout: bind finds the required view with id news and
 * stores it in tvContext, and unbind sets that field back to null.
 */
package com.obvidor.membermanagementsystem.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvidor.membermanagementsystem.R;

public class PMDAdapter$ViewHolder$$ViewBinder<T extends PMDAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news, "field 'tvContext'");
    target.tvContext = finder.castView(view, R.id.news, "field 'tvContext'");
  }

  @Override public void unbind(T target) {
    target.tvContext = null;
  }
}

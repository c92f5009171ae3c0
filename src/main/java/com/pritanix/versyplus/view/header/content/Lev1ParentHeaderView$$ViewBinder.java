/*
 * Extends the menu header binder with the optional back-navigation icon. The parent binders run
 * first, and unbind clears their fields before backNavIcon.
 */
package com.pritanix.versyplus.view.header.content;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev1ParentHeaderView$$ViewBinder<T extends Lev1ParentHeaderView> extends BaseLev0MenuHeaderView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.back_nav_icon, null);
    target.backNavIcon = finder.castView(view, R.id.back_nav_icon, "field 'backNavIcon'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.backNavIcon = null;
  }
}

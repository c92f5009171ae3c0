/*
 * Adds the optional more-menu icon to the content user header binding. super.bind runs first so
 * the inherited fields are set, and unbind clears the inherited fields before menuIcon.
 */
package com.pritanix.versyplus.view.header.content;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.view.header.BaseContentUserHeaderView$$ViewBinder;

public class BaseLev0MenuHeaderView$$ViewBinder<T extends BaseLev0MenuHeaderView> extends BaseContentUserHeaderView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.more_menu_icon, null);
    target.menuIcon = finder.castView(view, R.id.more_menu_icon, "field 'menuIcon'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.menuIcon = null;
  }
}

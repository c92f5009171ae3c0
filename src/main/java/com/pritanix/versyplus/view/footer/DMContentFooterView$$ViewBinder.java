/*
 * Wires DMContentFooterView's footer root and menu icon from the inflated source. Both lookups are
 * optional, so an id missing from the layout leaves that field null. unbind clears both references
 * again.
 */
package com.pritanix.versyplus.view.footer;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class DMContentFooterView$$ViewBinder<T extends com.pritanix.versyplus.view.footer.DMContentFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findOptionalView(source, R.id.footer_root, null);
    target.footerRoot = finder.castView(view, R.id.footer_root, "field 'footerRoot'");
    view = finder.findOptionalView(source, R.id.more_menu_icon, null);
    target.menuIcon = finder.castView(view, R.id.more_menu_icon, "field 'menuIcon'");
  }

  @Override public void unbind(T target) {
    target.footerRoot = null;
    target.menuIcon = null;
  }
}

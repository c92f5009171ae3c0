/*
 * Looks up the six optional views of a KingContentView inside a source view and stores them on its
 * fields, and sets all of them to null on unbind. An id that is missing from the layout leaves its
 * field null.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class KingContentView$$ViewBinder<T extends KingContentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.cat_root_layout, null);
    target.catRootLayout = finder.castView(view, R.id.cat_root_layout, "field 'catRootLayout'");
    view = finder.findOptionalView(source, R.id.cat_image, null);
    target.catImage = finder.castView(view, R.id.cat_image, "field 'catImage'");
    view = finder.findOptionalView(source, R.id.cat_name, null);
    target.catName = finder.castView(view, R.id.cat_name, "field 'catName'");
    view = finder.findOptionalView(source, R.id.cat_followers, null);
    target.catFollowers = finder.castView(view, R.id.cat_followers, "field 'catFollowers'");
    view = finder.findOptionalView(source, R.id.cat_button_check_it_out, null);
    target.catButtonLayout = finder.castView(view, R.id.cat_button_check_it_out, "field 'catButtonLayout'");
    // The divider field is a plain View, so the found view is assigned without a castView step.
    view = finder.findOptionalView(source, R.id.divider, null);
    target.divider = view;
  }

  /**
   * Sets to null every field that bind assigned, which releases the target's references to its
   * views.
   */
  @Override public void unbind(T target) {
    target.catRootLayout = null;
    target.catImage = null;
    target.catName = null;
    target.catFollowers = null;
    target.catButtonLayout = null;
    target.divider = null;
  }
}

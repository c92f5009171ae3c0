/*
 * Wires the category picture and category name views from the inflated layout into a
 * PrivateCatJoinRequestAcceptedView and clears them again on unbind; both lookups are optional, so
 * an id absent from the layout leaves its field null rather than failing.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class PrivateCatJoinRequestAcceptedView$$ViewBinder<T extends PrivateCatJoinRequestAcceptedView> extends BaseUserView$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so the inherited fields are set before this class's own two.
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.category_pic, null);
    target.categoryImageView = finder.castView(view, R.id.category_pic, "field 'categoryImageView'");
    view = finder.findOptionalView(source, R.id.category_name, null);
    target.categoryNameText = finder.castView(view, R.id.category_name, "field 'categoryNameText'");
  }

  @Override public void unbind(T target) {
    // Unbinding nulls the fields so the target no longer holds the layout's views.
    super.unbind(target);

    target.categoryImageView = null;
    target.categoryNameText = null;
  }
}

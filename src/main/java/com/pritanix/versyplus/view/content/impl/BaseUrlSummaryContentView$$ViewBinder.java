/*
 * Extends the root binder to bind the seven URL-summary views of a BaseUrlSummaryContentView on
 * top of the four root views. Each is looked up as optional, so an id missing from the layout
 * leaves that field null. castView converts each view to the field's declared type, for example
 * TextViewRobotoMedium for headingTextView. unbind nulls the same seven fields.
 */
package com.pritanix.versyplus.view.content.impl;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseUrlSummaryContentView$$ViewBinder<T extends BaseUrlSummaryContentView> extends BaseRootContentView$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The root fields are bound first, so all eleven fields are set once this method returns.
    super.bind(finder, target, source);

    View view;
    view = finder.findOptionalView(source, R.id.url_summary_layout, null);
    target.summaryView = finder.castView(view, R.id.url_summary_layout, "field 'summaryView'");
    view = finder.findOptionalView(source, R.id.imageView_layout, null);
    target.imageViewLayout = finder.castView(view, R.id.imageView_layout, "field 'imageViewLayout'");
    view = finder.findOptionalView(source, R.id.imageView_thumbnail, null);
    target.thumbnailImageView = finder.castView(view, R.id.imageView_thumbnail, "field 'thumbnailImageView'");
    view = finder.findOptionalView(source, R.id.textView_heading, null);
    target.headingTextView = finder.castView(view, R.id.textView_heading, "field 'headingTextView'");
    view = finder.findOptionalView(source, R.id.textView_details, null);
    target.detailsTextView = finder.castView(view, R.id.textView_details, "field 'detailsTextView'");
    view = finder.findOptionalView(source, R.id.textView_link, null);
    target.linkTextView = finder.castView(view, R.id.textView_link, "field 'linkTextView'");
    view = finder.findOptionalView(source, R.id.imageView_play_icon, null);
    target.playIcon = finder.castView(view, R.id.imageView_play_icon, "field 'playIcon'");
  }

  @Override public void unbind(T target) {
    // Mirrors bind: the root fields are cleared first, then the seven summary fields.
    super.unbind(target);

    target.summaryView = null;
    target.imageViewLayout = null;
    target.thumbnailImageView = null;
    target.headingTextView = null;
    target.detailsTextView = null;
    target.linkTextView = null;
    target.playIcon = null;
  }
}

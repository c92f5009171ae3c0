/*
 * Binds the four optional root views of a BaseRootContentView (root layout, redacted layout,
 * heading and body) into its fields. A missing id leaves the field null. unbind nulls the same
 * four fields. Subclass binders call bind and unbind here first.
 */
package com.pritanix.versyplus.view.content.impl;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class BaseRootContentView$$ViewBinder<T extends BaseRootContentView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.content_layout_root, null);
    target.contentLayoutRoot = finder.castView(view, R.id.content_layout_root, "field 'contentLayoutRoot'");
    view = finder.findOptionalView(source, R.id.redacted_layout, null);
    target.redactedLayout = finder.castView(view, R.id.redacted_layout, "field 'redactedLayout'");
    view = finder.findOptionalView(source, R.id.heading_text, null);
    target.heading = finder.castView(view, R.id.heading_text, "field 'heading'");
    view = finder.findOptionalView(source, R.id.body_text, null);
    target.body = finder.castView(view, R.id.body_text, "field 'body'");
  }

  @Override public void unbind(T target) {
    target.contentLayoutRoot = null;
    target.redactedLayout = null;
    target.heading = null;
    target.body = null;
  }
}

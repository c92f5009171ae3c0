/*
 * ButterKnife binder for ImageContentViewProxy. bind finds the image and GIF label views in the
 * source and assigns them to the proxy's fields, and unbind sets both fields back to null.
 */
package com.pritanix.versyplus.view.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class ImageContentViewProxy$$ViewBinder<T extends ImageContentViewProxy> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // An optional lookup, so a layout without this id leaves the field null instead of throwing.
    view = finder.findOptionalView(source, R.id.image, null);
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findOptionalView(source, R.id.gif_label, null);
    target.gifLabel = finder.castView(view, R.id.gif_label, "field 'gifLabel'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.gifLabel = null;
  }
}

/*
 * Fills ViewHolder_GalleryItem's two annotated view fields. bind looks up gallery_item and
 * vid_duration in the source and casts them into mGalleryItem and mVideoDuration, and unbind
 * clears both fields.
 */
package com.pritanix.versyplus.holder.gallery;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.custom.SquareImageView;

public class ViewHolder_GalleryItem$$ViewBinder<T extends ViewHolder_GalleryItem> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent from the
    // layout, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.gallery_item, "field 'mGalleryItem'");
    target.mGalleryItem = finder.castView(view, R.id.gallery_item, "field 'mGalleryItem'");
    view = finder.findRequiredView(source, R.id.vid_duration, "field 'mVideoDuration'");
    target.mVideoDuration = finder.castView(view, R.id.vid_duration, "field 'mVideoDuration'");
  }

  @Override public void unbind(T target) {
    target.mGalleryItem = null;
    target.mVideoDuration = null;
  }
}

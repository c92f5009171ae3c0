/*
 * Assigns every view field of Lev0ContentTagsView by finding its id under source and casting it to
 * the field's type, then clears the same fields on unbind. Optional lookups are used throughout,
 * so an id missing from the inflated layout leaves its field null instead of failing, which
 * matches the Nullable marking on the fields. The ten fields are the tags root plus three slots of
 * layout, tick and text.
 */
package com.pritanix.versyplus.view.tags;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev0ContentTagsView$$ViewBinder<T extends Lev0ContentTagsView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view variable is reused for each lookup, so each find must be followed by its own cast
    // before the next find.
    view = (View) finder.findOptionalView(source, R.id.tags_layout_root, null);
    // The description string names the field for the error message castView raises if the found
    // view is of the wrong type.
    target.tagsRoot = (RelativeLayout) finder.castView(view, R.id.tags_layout_root, "field 'tagsRoot'");
    view = (View) finder.findOptionalView(source, R.id.tag_layout1, null);
    target.tagLayout1 = (LinearLayout) finder.castView(view, R.id.tag_layout1, "field 'tagLayout1'");
    view = (View) finder.findOptionalView(source, R.id.tag_tick1, null);
    target.tagTick1 = (ImageView) finder.castView(view, R.id.tag_tick1, "field 'tagTick1'");
    view = (View) finder.findOptionalView(source, R.id.tag_text1, null);
    target.tagText1 = (TextView) finder.castView(view, R.id.tag_text1, "field 'tagText1'");
    view = (View) finder.findOptionalView(source, R.id.tag_layout2, null);
    target.tagLayout2 = (LinearLayout) finder.castView(view, R.id.tag_layout2, "field 'tagLayout2'");
    view = (View) finder.findOptionalView(source, R.id.tag_tick2, null);
    target.tagTick2 = (ImageView) finder.castView(view, R.id.tag_tick2, "field 'tagTick2'");
    view = (View) finder.findOptionalView(source, R.id.tag_text2, null);
    target.tagText2 = (TextView) finder.castView(view, R.id.tag_text2, "field 'tagText2'");
    view = (View) finder.findOptionalView(source, R.id.tag_layout3, null);
    target.tagLayout3 = (LinearLayout) finder.castView(view, R.id.tag_layout3, "field 'tagLayout3'");
    view = (View) finder.findOptionalView(source, R.id.tag_tick3, null);
    target.tagTick3 = (ImageView) finder.castView(view, R.id.tag_tick3, "field 'tagTick3'");
    view = (View) finder.findOptionalView(source, R.id.tag_text3, null);
    target.tagText3 = (TextView) finder.castView(view, R.id.tag_text3, "field 'tagText3'");
  }

  /**
   * Nulling every bound field drops the references to the views so the target does not hold them
   * after its layout is released.
   */
  @Override public void unbind(T target) {
    target.tagsRoot = null;
    target.tagLayout1 = null;
    target.tagTick1 = null;
    target.tagText1 = null;
    target.tagLayout2 = null;
    target.tagTick2 = null;
    target.tagText2 = null;
    target.tagLayout3 = null;
    target.tagTick3 = null;
    target.tagText3 = null;
  }
}

/*
 * Looks up the twelve recommendation views of an InterestRecommendationView inside a source view
 * and stores them on the target's fields, then sets those fields back to null on unbind. The views
 * come in three slots, and each slot uses the same four kinds of view: a layout, a thumbnail, a
 * name text and a follower text. Every lookup is optional, so an id missing from the inflated
 * layout leaves its field null instead of stopping the bind.
 */
package com.pritanix.versyplus.view.notification;

import android.view.View;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class InterestRecommendationView$$ViewBinder<T extends InterestRecommendationView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findOptionalView is given null as its description. castView then casts the found view to the
    // field's type, and the field string is used only to describe the field if that cast fails.
    view = finder.findOptionalView(source, R.id.recommend_layout1, null);
    target.recommendLayout1 = finder.castView(view, R.id.recommend_layout1, "field 'recommendLayout1'");
    view = finder.findOptionalView(source, R.id.recommend_thumbnail1, null);
    target.recommendThumbnail1 = finder.castView(view, R.id.recommend_thumbnail1, "field 'recommendThumbnail1'");
    view = finder.findOptionalView(source, R.id.recommend_text1, null);
    // The recommend_text ids are stored in the recommendName fields, so for the text views the id
    // and field names do not match.
    target.recommendName1 = finder.castView(view, R.id.recommend_text1, "field 'recommendName1'");
    view = finder.findOptionalView(source, R.id.recommend_followers1, null);
    target.recommendFollowers1 = finder.castView(view, R.id.recommend_followers1, "field 'recommendFollowers1'");
    view = finder.findOptionalView(source, R.id.recommend_layout2, null);
    target.recommendLayout2 = finder.castView(view, R.id.recommend_layout2, "field 'recommendLayout2'");
    view = finder.findOptionalView(source, R.id.recommend_thumbnail2, null);
    target.recommendThumbnail2 = finder.castView(view, R.id.recommend_thumbnail2, "field 'recommendThumbnail2'");
    view = finder.findOptionalView(source, R.id.recommend_text2, null);
    target.recommendName2 = finder.castView(view, R.id.recommend_text2, "field 'recommendName2'");
    view = finder.findOptionalView(source, R.id.recommend_followers2, null);
    target.recommendFollowers2 = finder.castView(view, R.id.recommend_followers2, "field 'recommendFollowers2'");
    view = finder.findOptionalView(source, R.id.recommend_layout3, null);
    target.recommendLayout3 = finder.castView(view, R.id.recommend_layout3, "field 'recommendLayout3'");
    view = finder.findOptionalView(source, R.id.recommend_thumbnail3, null);
    target.recommendThumbnail3 = finder.castView(view, R.id.recommend_thumbnail3, "field 'recommendThumbnail3'");
    view = finder.findOptionalView(source, R.id.recommend_text3, null);
    target.recommendName3 = finder.castView(view, R.id.recommend_text3, "field 'recommendName3'");
    view = finder.findOptionalView(source, R.id.recommend_followers3, null);
    target.recommendFollowers3 = finder.castView(view, R.id.recommend_followers3, "field 'recommendFollowers3'");
  }

  /**
   * Sets to null the same twelve fields that bind assigned, so the target no longer refers to its
   * old views. bind must run again before any of these fields can be used.
   */
  @Override public void unbind(T target) {
    target.recommendLayout1 = null;
    target.recommendThumbnail1 = null;
    target.recommendName1 = null;
    target.recommendFollowers1 = null;
    target.recommendLayout2 = null;
    target.recommendThumbnail2 = null;
    target.recommendName2 = null;
    target.recommendFollowers2 = null;
    target.recommendLayout3 = null;
    target.recommendThumbnail3 = null;
    target.recommendName3 = null;
    target.recommendFollowers3 = null;
  }
}

/*
 * Fills Lev0ContentFooterView's seven view fields from the inflated source: footer root, replies
 * text, layout and arrow, vote count, heart icon and share icon. Each lookup is optional, so an id
 * absent from the layout leaves its field null instead of failing the bind.
 */
package com.pritanix.versyplus.view.footer;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev0ContentFooterView$$ViewBinder<T extends com.pritanix.versyplus.view.footer.Lev0ContentFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findOptionalView(source, R.id.footer_root, null);
    // The quoted field name is only the label ButterKnife puts in its error when the found view
    // cannot be cast to the field's type.
    target.footerRoot = finder.castView(view, R.id.footer_root, "field 'footerRoot'");
    view = finder.findOptionalView(source, R.id.replies_text, null);
    target.repliesText = finder.castView(view, R.id.replies_text, "field 'repliesText'");
    view = finder.findOptionalView(source, R.id.replies_layout, null);
    target.repliesLayout = finder.castView(view, R.id.replies_layout, "field 'repliesLayout'");
    view = finder.findOptionalView(source, R.id.replies_arrow, null);
    target.repliesArrow = finder.castView(view, R.id.replies_arrow, "field 'repliesArrow'");
    view = finder.findOptionalView(source, R.id.textView_vote_count, null);
    target.voteHeartTextView = finder.castView(view, R.id.textView_vote_count, "field 'voteHeartTextView'");
    view = finder.findOptionalView(source, R.id.imageView_voting_heart, null);
    target.voteHeartImageView = finder.castView(view, R.id.imageView_voting_heart, "field 'voteHeartImageView'");
    view = finder.findOptionalView(source, R.id.imageView_share_content, null);
    target.shareImageView = finder.castView(view, R.id.imageView_share_content, "field 'shareImageView'");
  }

  /**
   * Clears every bound field so the footer stops holding references to the inflated views once it
   * is unbound.
   */
  @Override public void unbind(T target) {
    target.footerRoot = null;
    target.repliesText = null;
    target.repliesLayout = null;
    target.repliesArrow = null;
    target.voteHeartTextView = null;
    target.voteHeartImageView = null;
    target.shareImageView = null;
  }
}

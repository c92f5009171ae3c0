/*
 * Fills Lev1ParentFooterView's replies text, vote count, heart and share icon fields from the
 * inflated source. Every lookup is optional, so a missing id yields a null field rather than an
 * error. unbind clears the same four fields.
 */
package com.pritanix.versyplus.view.footer;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev1ParentFooterView$$ViewBinder<T extends com.pritanix.versyplus.view.footer.Lev1ParentFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    // No footer root is bound here, which matches the target class: it has no enabled-state
    // handling for one.
    view = finder.findOptionalView(source, R.id.replies_text, null);
    target.repliesText = finder.castView(view, R.id.replies_text, "field 'repliesText'");
    view = finder.findOptionalView(source, R.id.textView_vote_count, null);
    target.voteHeartTextView = finder.castView(view, R.id.textView_vote_count, "field 'voteHeartTextView'");
    view = finder.findOptionalView(source, R.id.imageView_voting_heart, null);
    target.voteHeartImageView = finder.castView(view, R.id.imageView_voting_heart, "field 'voteHeartImageView'");
    view = finder.findOptionalView(source, R.id.imageView_share_content, null);
    target.shareImageView = finder.castView(view, R.id.imageView_share_content, "field 'shareImageView'");
  }

  @Override public void unbind(T target) {
    target.repliesText = null;
    target.voteHeartTextView = null;
    target.voteHeartImageView = null;
    target.shareImageView = null;
  }
}

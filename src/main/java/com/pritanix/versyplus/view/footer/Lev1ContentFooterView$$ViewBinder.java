/*
 * Fills Lev1ContentFooterView's footer root, vote count, heart, share icon and menu icon fields
 * from the inflated source. Every lookup is optional, so any id missing from the layout leaves
 * that field null. unbind drops all five references again.
 */
package com.pritanix.versyplus.view.footer;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class Lev1ContentFooterView$$ViewBinder<T extends com.pritanix.versyplus.view.footer.Lev1ContentFooterView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    android.view.View view;
    view = finder.findOptionalView(source, R.id.footer_root, null);
    target.footerRoot = finder.castView(view, R.id.footer_root, "field 'footerRoot'");
    view = finder.findOptionalView(source, R.id.textView_vote_count, null);
    target.voteHeartTextView = finder.castView(view, R.id.textView_vote_count, "field 'voteHeartTextView'");
    view = finder.findOptionalView(source, R.id.imageView_voting_heart, null);
    target.voteHeartImageView = finder.castView(view, R.id.imageView_voting_heart, "field 'voteHeartImageView'");
    view = finder.findOptionalView(source, R.id.imageView_share_content, null);
    target.shareImageView = finder.castView(view, R.id.imageView_share_content, "field 'shareImageView'");
    // The menu icon is looked up last, after the voting and share views. The target's
    // MenuViewProxy later receives whatever this lookup stored, including null.
    view = finder.findOptionalView(source, R.id.more_menu_icon, null);
    target.menuIcon = finder.castView(view, R.id.more_menu_icon, "field 'menuIcon'");
  }

  @Override public void unbind(T target) {
    target.footerRoot = null;
    target.voteHeartTextView = null;
    target.voteHeartImageView = null;
    target.shareImageView = null;
    target.menuIcon = null;
  }
}

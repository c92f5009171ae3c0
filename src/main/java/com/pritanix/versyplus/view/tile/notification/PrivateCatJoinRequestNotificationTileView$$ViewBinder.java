/*
 * Attaches the root, card and placeholder views of a private-category join-request tile to its
 * fields once the base binder has run, and detaches them on unbind.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class PrivateCatJoinRequestNotificationTileView$$ViewBinder<T extends PrivateCatJoinRequestNotificationTileView> extends BaseNotificationTileView$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;

        // Each lookup is optional, so an id the layout lacks leaves its field null rather than
        // throwing; castView uses the quoted name only to describe a type mismatch.
        view = finder.findOptionalView(source, R.id.root_layout, null);
        target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");

        view = finder.findOptionalView(source, R.id.tileview_layout, null);
        target.tileviewLayout = finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");

        view = finder.findOptionalView(source, R.id.placeholder_layout, null);
        target.placeholderLayout = finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");

    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        // Cleared after the base unbind so the tile no longer points at views from its old layout.
        target.rootLayout = null;
        target.tileviewLayout = null;
        target.placeholderLayout = null;
    }

}

/*
 * Binds the root, card and placeholder views of this tile to its fields after the base binder has
 * bound the inherited ones, and clears them again on unbind.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class KingPostedNotificationTileView$$ViewBinder<T extends KingPostedNotificationTileView> extends BaseNotificationTileView$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;

        // findOptionalView yields null when the id is absent from the inflated layout instead of
        // failing, which matches the @Nullable fields; the quoted field name only labels the error
        // castView raises on a wrong view type.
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

        target.rootLayout = null;
        target.tileviewLayout = null;
        target.placeholderLayout = null;
    }
}

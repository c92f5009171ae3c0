/*
 * Binds the optional root, card and placeholder views of a join-request-accepted tile after the
 * base binder has done the inherited fields, and releases them on unbind.
 */
package com.pritanix.versyplus.view.tile.notification;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.pritanix.versyplus.R;

public class PrivateCatJoinRequestAcceptedNotificationTileView$$ViewBinder<T extends PrivateCatJoinRequestAcceptedNotificationTileView> extends BaseNotificationTileView$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;

        // A missing id gives a null field instead of an error, matching the @Nullable fields; the
        // description string only appears if castView finds the wrong view type.
        view = finder.findOptionalView(source, R.id.root_layout, null);
        target.rootLayout = finder.castView(view, R.id.root_layout, "field 'rootLayout'");

        view = finder.findOptionalView(source, R.id.tileview_layout, null);
        target.tileviewLayout = finder.castView(view, R.id.tileview_layout, "field 'tileviewLayout'");

        view = finder.findOptionalView(source, R.id.placeholder_layout, null);
        target.placeholderLayout = finder.castView(view, R.id.placeholder_layout, "field 'placeholderLayout'");

    }

    @Override
    public void unbind(T target) {
        // The base unbind runs first, then this tile's own view references are dropped.
        super.unbind(target);

        target.rootLayout = null;
        target.tileviewLayout = null;
        target.placeholderLayout = null;
    }

}

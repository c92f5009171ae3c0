/*
 * Shows user search results for tagging as a scrolling list and reports the tapped user to the
 * owning UserTaggingFragment. Each row is inflated in onCreateViewHolder and filled in
 * onBindViewHolder from the IEntitySummary of the wrapper at that position in the adapter's mList.
 * populateSearchList sets the name, avatar and at most one badge (premium or star).
 * SearchResultHolder binds its views and listens for taps on the whole row, reading mList again
 * when a tap arrives.
 */
package com.pritanix.versyplus.adapters.scrollable;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.SearchResultItemWrapper;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.usertagging.UserTaggingFragment;
import com.pritanix.versyplus.misc.GlideUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IMedia;

import java.util.List;

public class UserTaggingAdapter extends GenericScrollableAdapter<SearchResultItemWrapper, UserTaggingAdapter.SearchResultHolder> {
	
	private VersyClientConfigHelper versyClientConfigHelper = VersyClientConfigHelper.getInstance();
	private final String myUserId = UserHelper.getInstance().getId();

	public UserTaggingAdapter(UserTaggingFragment currentFragment, List<SearchResultItemWrapper> searchResults) {
		super(currentFragment, searchResults);
	}

	@Override
	public SearchResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_user_tagging, null);
		return new SearchResultHolder(view);
	}

	@Override
	public void onBindViewHolder(final SearchResultHolder holder, final int position) {
		// The position indexes the adapter's shared mList directly, so the list must match what
		// the RecyclerView was last told it contains.
		final IEntitySummary iEntitySummary = mList.get(position).getIEntitySummary();
		populateSearchList(holder, iEntitySummary);
	}

	/**
	 * Badge choice: a special type equal to "Premium" in any case shows the premium badge and
	 * hides the star. A null special type shows the star only when the entity is a star and the
	 * star icon is enabled in config, and otherwise hides both. Any other non-null special type
	 * changes neither badge.
	 */
	private void populateSearchList(SearchResultHolder holder, IEntitySummary iEntitySummary) {
		holder.mUserName.setText(iEntitySummary.getName());
		setImage(holder.mUserImage, iEntitySummary);

		String specialType = ModelUtils.getIEntitySummarySpecialType(iEntitySummary);

		if (specialType != null) {
			if (specialType.equalsIgnoreCase("Premium")) {
				holder.mPremiumUserLayout.setVisibility(View.VISIBLE);
				holder.mStarUserLayout.setVisibility(View.GONE);
			}
		}
		else {
			if (ModelUtils.isIEntitySummaryStar(iEntitySummary) && versyClientConfigHelper.isVersyStarsIconEnabled()) {
				holder.mStarUserLayout.setVisibility(View.VISIBLE);
				holder.mPremiumUserLayout.setVisibility(View.GONE);
			}
			else {
				holder.mStarUserLayout.setVisibility(View.GONE);
				holder.mPremiumUserLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null summary leaves the view as it is. Otherwise GlideUtils.clear runs first, then the
	 * avatar is loaded from its URL, or the generic avatar is set when there is no media or its
	 * URL is empty. The generic avatar is also passed to the load as its fallback image.
	 */
	private void setImage(CircleImageView imageView, IEntitySummary iEntitySummary) {
		if (iEntitySummary != null) {
			IMedia iMedia = ModelUtils.getAvatar(iEntitySummary);

			GlideUtils.clear(imageView);
			if ((iMedia != null) && !TextUtils.isEmpty(iMedia.getMediaUrl())) {
				GlideUtils.loadIconImage(mCurrentFragment, imageView, iMedia, R.drawable.avatar_generic_lrg);
			}
			else {
				imageView.setImageResource(R.drawable.avatar_generic_lrg);
			}
		}
	}

	/**
	 * Inner, not static, so it can read the enclosing adapter's mList and mCurrentFragment when a
	 * row is tapped.
	 */
	public class SearchResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		// Content
		@Bind(R.id.tagging_user_image) CircleImageView mUserImage;
		@Bind(R.id.name) TextView mUserName;

		@Bind(R.id.premium_user_circle_layout) RelativeLayout mPremiumUserLayout;
		@Bind(R.id.star_user_circle_layout) RelativeLayout mStarUserLayout;

		public SearchResultHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that is no
			// longer bound. An out-of-range index that raises ArrayIndexOutOfBoundsException is
			// logged rather than passed on. The cast relies on the adapter having been built with
			// a UserTaggingFragment, which is the only type the constructor accepts.
			try {
				final IEntitySummary iEntitySummary =mList.get(getAdapterPosition()).getIEntitySummary();
				((UserTaggingFragment) mCurrentFragment).onUserSelected(iEntitySummary);
			} catch (ArrayIndexOutOfBoundsException e) {
				L.e(L.APP_TAG, "UserTaggingAdapter onClick ArrayIndexOutOfBoundsException.", e);
			}
		}
	}

}

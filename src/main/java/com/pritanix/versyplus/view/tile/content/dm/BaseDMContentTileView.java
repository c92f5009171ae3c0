/*
 * Base tile that shows one DM feed entry as a header view plus a message layout holding place,
 * content and footer child views. Subclasses supply the header and implement setBackground. This
 * class inflates the children into fixed slots. On each bindData it checks the entry, swaps the
 * content view if the entry's content type changed and resets the children. It then applies the
 * hidden, background, pending and redacted states before binding each child. When a pending entry
 * failed to post, the status image and text become a retry control that asks the publish manager
 * to republish it.
 */
package com.pritanix.versyplus.view.tile.content.dm;

import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.model.PendingIFeedEntryWrapper;
import com.pritanix.versyplus.common.type.publish.PublishContentManager;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.view.BaseView;
import com.pritanix.versyplus.view.content.BaseContentView;
import com.pritanix.versyplus.view.content.ContentViewHelper;
import com.pritanix.versyplus.view.content.GenericContentView;
import com.pritanix.versyplus.view.content.PlaceHolderContentView;
import com.pritanix.versyplus.view.footer.DMContentFooterView;
import com.pritanix.versyplus.view.place.ContentPlaceView;
import com.pritanix.versyplus.view.tile.content.BaseContentTileView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;

public abstract class BaseDMContentTileView extends BaseContentTileView implements BaseView.ContentChangedCallback {
	
	/**
	 * Values stored in backgroundType and passed to setBackground; bindData picks MY_BACKGROUND
	 * when ModelUtils reports the content as the user's own.
	 */
	protected static final int DEFAULT_BACKGROUND = 0;
	protected static final int MY_BACKGROUND = 1;
	
	/**
	 * Slot positions: the header goes at 0 in tileviewLayout, while place, content and footer fill
	 * 0, 1 and 2 in messageLayout, so HEADER_INDEX and PLACE_INDEX can share a value;
	 * replaceContentView relies on CONTENT_INDEX being the content slot.
	 */
	protected static final int HEADER_INDEX = 0;
	protected static final int PLACE_INDEX = 0;
	protected static final int CONTENT_INDEX = 1;
	protected static final int FOOTER_INDEX = 2;
	
	/**
	 * Nullable because the binder looks them up optionally, but addChildViews, setHidden and
	 * setPending use them without checks, so each layout from getLayoutId needs all these ids.
	 */
	@Nullable @Bind(R.id.tileview_layout) protected LinearLayout tileviewLayout;
	@Nullable @Bind(R.id.message_layout) protected LinearLayout messageLayout;
	@Nullable @Bind(R.id.placeholder_layout) protected RelativeLayout placeholderLayout;
	@Nullable @Bind(R.id.status_image) protected ImageView statusImage;
	@Nullable @Bind(R.id.status_text) protected TextView statusText;
	
	/**
	 * header is not set here; each subclass constructor must assign it before reset,
	 * freeResources, addChildViews or bindData run, since they call it directly.
	 */
	protected BaseView header;
	protected BaseView place;
	/**
	 * Starts as a placeholder view and is replaced by refreshContentView with the view that
	 * matches the entry's content type.
	 */
	protected GenericContentView content;
	protected BaseView footer;
	
	protected ServiceManager serviceManager = ServiceManager.getInstance();
	protected PublishContentManager publishContentManager =
			serviceManager.getPublishContentManager();
	
	protected IFeedEntryWrapper iFeedEntryWrapper;
	protected IFeedEntry iFeedEntry;
	protected IUserFeedContent iUserFeedContent;
	
	/**
	 * Forwarded as they are to the children's bindData; nothing in this class changes them after
	 * initialisation.
	 */
	protected boolean isOuterRepostContent = false;
	protected boolean isInnerRepostContent = false;
	protected boolean isLev1Content = true;
	
	/**
	 * Starts at the int default 0, so the first bind replaces the placeholder unless
	 * ContentViewHelper reports type 0.
	 */
	protected int contentViewType;
	/**
	 * Tracks the last applied background so bindData calls setBackground only when ownership
	 * flips; for example, an own entry on a tile showing DEFAULT_BACKGROUND triggers
	 * setBackground(MY_BACKGROUND), and a second own entry then does nothing.
	 */
	protected int backgroundType = DEFAULT_BACKGROUND;
	
	public BaseDMContentTileView(BaseNavigationListFragment currentFragment) {
		super(currentFragment);
		
		place = new ContentPlaceView(currentFragment);
		content = new PlaceHolderContentView(currentFragment);
		footer = new DMContentFooterView(currentFragment);
	}
	
	@Override
	public void reset() {
		super.reset();
		
		setHidden(false);
		setPending(false);
		
		header.reset();
		place.reset();
		content.reset();
		footer.reset();
	}
	
	@Override
	public void freeResources() {
		super.freeResources();
		
		header.freeResources();
		place.freeResources();
		content.freeResources();
		footer.freeResources();
	}

	/**
	 * Returns true only after all checks pass and the children are bound; each early exit shows
	 * the placeholder instead of the tile and returns false.
	 */
	@Override
	public boolean bindData(final IFeedEntryWrapper iFeedEntryWrapper, final Object... args) {
		boolean result = false;
		if (!super.bindData(iFeedEntryWrapper, args)) {
			setHidden(true);
			return result;
		}
		
		this.iFeedEntryWrapper = iFeedEntryWrapper;
		this.iFeedEntry = iFeedEntryWrapper.getIFeedEntry();
		if (iFeedEntry == null) {
			L.w("App-Versy", "BaseDMContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
			setHidden(true);
			return result;
		}
		
		iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntryWrapper.getIFeedEntry());
		if (iUserFeedContent == null) {
			L.w("App-Versy", "BaseDMContentTileView.bindData - IFeedEntry type is not supported or has no IUserFeedContent content - " + iFeedEntryWrapper);
			setHidden(true);
			return result;
		}
		
		// The content view is swapped before reset so a new view is reset along with the others;
		// reset also clears hidden and pending, which the next steps set again.
		refreshContentView();
		reset();
		
		boolean isHidden = ModelUtils.isHidden(iFeedEntryWrapper, iUserFeedContent);
		setHidden(isHidden);
		if (isHidden) {
			L.i("App-Versy", "BaseDMContentTileView.bindData - IFeedEntry is marked as hidden - " + iFeedEntryWrapper);
			return result;
		}		
	
		if (ModelUtils.isMyContent(iUserFeedContent)) {
			if (backgroundType == DEFAULT_BACKGROUND) {
				setBackground(MY_BACKGROUND);
			}
		} else {
			if (backgroundType == MY_BACKGROUND) {
				setBackground(DEFAULT_BACKGROUND);
			}
		}
		
		// An entry counts as pending only when it is a pending type whose content is not yet
		// available; header, place and footer are then disabled after binding.
		boolean isPending = ModelUtils.isPendingType(iFeedEntryWrapper) && !ModelUtils.isContentAvailablePendingType(iFeedEntryWrapper);
		setPending(isPending);
		
		header.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
		if (isPending) {
			header.setEnabled(false);
		}
		place.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent);
		if (isPending) {
			place.setEnabled(false);
		}
		
		// Redacted content is only marked on the content view and its data is not bound.
		boolean isRedacted = ModelUtils.isRedactedContent(iUserFeedContent);
		setRedacted(isRedacted);
		if (!isRedacted) {
			content.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent, isOuterRepostContent, isInnerRepostContent, isLev1Content);
		}
		
		footer.bindData(iFeedEntryWrapper, iFeedEntry, iUserFeedContent);
		if (isPending) {
			footer.setEnabled(false);
		}
		
		result = true;
		return result;
	}
	
	/**
	 * Inserts each child at its fixed slot; the footer gets this tile as its callback so it can
	 * report hidden or redacted changes to onShowContentHidden and onShowContentRedacted.
	 */
	@Override
	protected void addChildViews() {
		View child = header.inflateView(tileviewLayout);
		tileviewLayout.addView(child, HEADER_INDEX);
		child = place.inflateView(messageLayout);
		messageLayout.addView(child, PLACE_INDEX);
		child = content.inflateView(messageLayout);
		messageLayout.addView(child, CONTENT_INDEX);
		footer.setContentChangedCallback(this);
		child = footer.inflateView(messageLayout);
		messageLayout.addView(child, FOOTER_INDEX);
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public boolean isImageContent() {
		return content.isImageContent();
	}

	@Override
	public boolean isMediaContent() {
		return content.isMediaContent();
	}
	
	/**
	 * Called from the footer to toggle the placeholder without rebinding.
	 */
	@Override
	public void onShowContentHidden(boolean isHidden) {
		setHidden(isHidden);
	}

	@Override
	public void onShowContentRedacted(boolean isRedacted) {
		setRedacted(isRedacted);
	}
	
	/**
	 * Changes the view only when the type differs and a view exists for it. The old view's
	 * resources are freed before the new one takes the content slot. A null lookup keeps both the
	 * old view and the old type, so the next bind tries again.
	 */
	private void refreshContentView() {
		int newContentViewType = ContentViewHelper.getContentViewType(iFeedEntry);
		if (newContentViewType != contentViewType) {
			BaseContentView newContentView = ContentViewHelper.getContentView(currentFragment, newContentViewType);
			if (newContentView != null) {
				content.freeResources();
				content = newContentView;
				contentViewType = newContentViewType;
				replaceContentView();
			}
		}
	}
	
	/**
	 * Removing the old child first keeps place at index 0 and footer at index 2 after the new
	 * content is inserted.
	 */
	private void replaceContentView() {
		messageLayout.removeViewAt(CONTENT_INDEX);
		View child = content.inflateView(messageLayout);
		messageLayout.addView(child, CONTENT_INDEX);
	}
	
	/**
	 * The status controls become a retry control only for a POSTING_FAILED pending entry. Every
	 * other case hides them, with the image INVISIBLE and the text GONE, and drops the listeners
	 * so a rebound tile cannot retry an old entry. The cast assumes a pending wrapper is a
	 * PendingIFeedEntryWrapper.
	 */
	private void setPending(boolean isPending) {
		if (isPending) {
			PendingIFeedEntryWrapper pendingIFeedEntryWrapper = (PendingIFeedEntryWrapper) iFeedEntryWrapper;
			IFeedEntryWrapper.State state = pendingIFeedEntryWrapper.getState();
			switch(state) {
			case POSTING_FAILED: {
				View.OnClickListener onClickListener = new RepublishPendingContentOnClickListenerImpl(this, pendingIFeedEntryWrapper);
				statusImage.setVisibility(View.VISIBLE);
				statusImage.setOnClickListener(onClickListener);
				statusText.setVisibility(View.VISIBLE);
				statusText.setOnClickListener(onClickListener);
				break;
			}
			default: {
				statusImage.setVisibility(View.INVISIBLE);
				statusImage.setOnClickListener(null);
				statusText.setVisibility(View.GONE);
				statusText.setOnClickListener(null);
				break;
			}
			}
		} else {
			statusImage.setVisibility(View.INVISIBLE);
			statusImage.setOnClickListener(null);
			statusText.setVisibility(View.GONE);
			statusText.setOnClickListener(null);
		}
	}
	
	private void setRedacted(boolean isRedacted) {
		if (isRedacted) {
			content.setRedacted(true);
		} else {
			content.setRedacted(false);
		}
	}
	
	/**
	 * Both layouts are set each time so the placeholder and the tile are never shown together.
	 */
	private void setHidden(boolean isHidden) {
		if (isHidden) {
			tileviewLayout.setVisibility(View.GONE);
			placeholderLayout.setVisibility(View.VISIBLE);
		} else {
			tileviewLayout.setVisibility(View.VISIBLE);
			placeholderLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Implementations apply the drawable for the given type and record it in backgroundType;
	 * bindData only passes DEFAULT_BACKGROUND or MY_BACKGROUND.
	 */
	protected abstract void setBackground(int newBackgroundType);
	
	/**
	 * Holds the tile weakly so the listener does not keep a released tile alive; a click after the
	 * tile is collected does nothing.
	 */
	private static class RepublishPendingContentOnClickListenerImpl implements View.OnClickListener {

		private final WeakReference<BaseDMContentTileView> viewWeakRef;
		private final PendingIFeedEntryWrapper pendingIFeedEntryWrapper;
		
		private RepublishPendingContentOnClickListenerImpl(BaseDMContentTileView baseLev1ContentTileView, PendingIFeedEntryWrapper pendingIFeedEntryWrapper) {
			this.viewWeakRef = new WeakReference<BaseDMContentTileView>(baseLev1ContentTileView);
			this.pendingIFeedEntryWrapper = pendingIFeedEntryWrapper;
		}
		
		@Override
		public void onClick(View v) {
			BaseDMContentTileView baseDMContentTileView = viewWeakRef.get();
			if (baseDMContentTileView == null) {
				return;
			}
			if (pendingIFeedEntryWrapper == null) {
				L.w("App-Versy", "BaseDMContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper is null");
			} else {
				try {
					// Without a network it shows the fragment's toast and leaves the retry
					// controls visible. A successful request hides them. An exception shows a
					// server connection snackbar instead.
					if (!baseDMContentTileView.currentFragment.isNetworkAvailable()) {
						baseDMContentTileView.currentFragment.displayNoNetworkToast(baseDMContentTileView.currentFragment.getView());
						return;
					}
					L.i("App-Versy", "BaseDMContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - pendingIFeedEntryWrapper: " + pendingIFeedEntryWrapper);
					baseDMContentTileView.publishContentManager.retryPublishDMFeed(pendingIFeedEntryWrapper);
					baseDMContentTileView.setPending(false);
				} catch (Exception e) {
					L.e("App-Versy", "BaseDMContentTileView.RepublishPendingContentOnClickListenerImpl.onClick - unable to republish", e);
					Snackbar
				    .make(baseDMContentTileView.currentFragment.getView(), baseDMContentTileView.currentFragment.getString(R.string.server_connection_issue), Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}
	
}

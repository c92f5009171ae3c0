/*
 * Abstract base for feed item views. A subclass supplies the layout id and the data binding. This
 * class inflates the layout once per instance, binds annotated fields, keeps the enabled flag and
 * the hosting fragment, and formats reply counts. Each nested click listener holds the view only
 * weakly. When the view is still alive and has a fragment whose MainActivity is not finishing, the
 * listener asks that activity to swap in another fragment. The view, parent and context fields
 * stay null until inflateView has run.
 */
package com.pritanix.versyplus.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.pritanix.core.common.network.NetworkConnectivityManager;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;

import io.swagger.client.model.Place;

import java.lang.ref.WeakReference;

public abstract class BaseView implements GenericView {
	
	/**
	 * Lets an owner learn when an item switches between hiding or redacting its content and
	 * showing it; BaseView only stores the callback.
	 */
	public static interface ContentChangedCallback {
		
		/**
		 * fired when content switches between redacted and shown redacted content
		 */
		public void onShowContentRedacted(boolean isRedacted);
		
		/**
		 * fired when content switches between hidden and shown hidden content
		 */
		public void onShowContentHidden(boolean isHidden);
		
	}
	
	public static class ReplaceWithUserFeedFragmentListenerImpl implements View.OnClickListener {

		/**
		 * Held weakly so a listener left on a widget does not keep the BaseView and its fragment
		 * reachable; once the view is cleared, onClick does nothing.
		 */
		private final WeakReference<BaseView> baseViewWeakRef;
		private final String parentId;
		
		public ReplaceWithUserFeedFragmentListenerImpl(final BaseView baseView, final String parentId) {
			this.baseViewWeakRef = new WeakReference<BaseView>(baseView);
			this.parentId = parentId;
		}
		
		@Override
		public void onClick(View v) {
			final BaseView baseView = baseViewWeakRef.get();
			// A cleared view, a missing fragment or a null parentId turns the click into a no-op.
			if(baseView != null && baseView.currentFragment != null && parentId != null) {
				// Precondition: the fragment's activity is a MainActivity, or the cast throws
				// ClassCastException.
				final MainActivity mainActivity = (MainActivity)baseView.currentFragment.getActivity();
				// No navigation is started while the activity is finishing.
				if(mainActivity != null && !mainActivity.isFinishing()) {
					mainActivity.replaceWithUserFeedFragment(parentId, true);
				}
			}
		}
	}
	
	public static class ReplaceWithConversationFragmentListenerImpl implements View.OnClickListener {

		private final WeakReference<BaseView> baseViewWeakRef;
		private final String navParentCardContentId;
		
		public ReplaceWithConversationFragmentListenerImpl(final BaseView baseView, final String navParentCardContentId) {
			this.baseViewWeakRef = new WeakReference<BaseView>(baseView);
			this.navParentCardContentId = navParentCardContentId;
		}
		
		@Override
		public void onClick(View v) {
			final BaseView baseView = baseViewWeakRef.get();
			if(baseView != null && baseView.currentFragment != null && navParentCardContentId != null) {
				final MainActivity mainActivity = (MainActivity)baseView.currentFragment.getActivity();
				if(mainActivity != null && !mainActivity.isFinishing()) {
					final NetworkConnectivityManager networkConnectivityManager = NetworkConnectivityManager.getInstance();
					// Unlike the other listeners, this one checks connectivity first; when offline
					// it shows a toast for the base view instead of navigating.
					if(!networkConnectivityManager.isNetworkAvailable()) {
						baseView.currentFragment.displayNoNetworkToast(baseView.view);
					} else {
						mainActivity.replaceWithConversationFragment(navParentCardContentId, true);
					}
				}
			}
		}
	}
	
	public static class ReplaceWithCategoryFragmentListenerImpl implements View.OnClickListener {

		private final WeakReference<BaseView> baseViewWeakRef;
		private final String category;
		
		public ReplaceWithCategoryFragmentListenerImpl(final BaseView baseView, final String category) {
			this.baseViewWeakRef = new WeakReference<BaseView>(baseView);
			this.category = category;
		}
		
		@Override
		public void onClick(View v) {
			final BaseView baseView = baseViewWeakRef.get();
			if(baseView != null && baseView.currentFragment != null && category != null) {
				final MainActivity mainActivity = (MainActivity)baseView.currentFragment.getActivity();
				if(mainActivity != null && !mainActivity.isFinishing()) {
					mainActivity.replaceWithCategoryFragment(category, true);
				}
			}
		}
	}
	
	public static class ReplaceWithPlaceDetailsFragmentListenerImpl implements View.OnClickListener {

		private final WeakReference<BaseView> baseViewWeakRef;
		private final Place place;
		
		public ReplaceWithPlaceDetailsFragmentListenerImpl(final BaseView baseView, final Place place) {
			this.baseViewWeakRef = new WeakReference<BaseView>(baseView);
			this.place = place;
		}
		
		@Override
		public void onClick(View v) {
			final BaseView baseView = baseViewWeakRef.get();
			if(baseView != null && baseView.currentFragment != null && place != null) {
				final MainActivity mainActivity = (MainActivity)baseView.currentFragment.getActivity();
				if(mainActivity != null && !mainActivity.isFinishing()) {
					mainActivity.replaceWithPlaceDetailsFragment(place, true);
				}
			}
		}
	}
	
	/**
	 * Loaded once, when the class is first initialised, so VersyApplication.instance must be set
	 * by then or class initialisation fails.
	 */
	protected static final Resources resources;
	
	static {
		resources = VersyApplication.instance.getResources();
	}
	
	/**
	 * setEnabled only records this flag; changing the widgets themselves is done by
	 * setViewEnabled.
	 */
	protected boolean isEnabled;
	protected BaseNavigationListFragment currentFragment;
	protected ViewGroup parent;
	protected Context context;
	protected View view;
	protected ContentChangedCallback contentChangedCallback;

	protected BaseView(final BaseNavigationListFragment currentFragment) {
		isEnabled = true;
		this.currentFragment = currentFragment;
	}
	
	@Override
	public View inflateView(final ViewGroup parent) {
		// Inflates only on the first call. Later calls reuse the first view and keep the first
		// parent even when another parent is passed, but they still refresh context and rebind
		// fields.
		if(view == null) {
			// attachToRoot is false, so the parent supplies layout params and the caller decides
			// when the view is added.
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
			this.parent = parent;
		}
		context = view.getContext();
		// Runs on every call, not just after inflation, so the annotated fields always point into
		// the current view.
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void freeResources() {
		// no op
	}

	@Override
	public void reset() {
		// no op
	}

	@Override
	public void setEnabled(final boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	@Override
	public void setVisible(boolean isVisible) {
		// no op
	}

	@Override
	public boolean hasContent() {
		return false;
	}
	
	/**
	 * Applies the state to the view and, recursively, to every descendant, dimming disabled ones
	 * to 0.75 alpha. For example, disabling a layout that holds two buttons disables and dims all
	 * three views; enabling it restores full alpha.
	 */
	protected void setViewEnabled(final View view, final boolean isEnabled) {
		view.setEnabled(isEnabled);
		if(!isEnabled) {
			view.setAlpha(0.75f);
		} else {
			view.setAlpha(1.0f);
		}
		if(view instanceof ViewGroup) {
			final ViewGroup viewGroup = (ViewGroup)view;
			for(int i = 0; i < viewGroup.getChildCount(); i++) {
				setViewEnabled(viewGroup.getChildAt(i), isEnabled);
			}
		}
	}

	public ContentChangedCallback getContentChangedCallback() {
		return contentChangedCallback;
	}

	public void setContentChangedCallback(ContentChangedCallback contentChangedCallback) {
		this.contentChangedCallback = contentChangedCallback;
	}
	
	/**
	 * Chooses a string by count: 0 gives zero_replies and 1 gives single_reply. Any other value,
	 * negatives included, formats multiple_replies with the number, so 5 fills its placeholder
	 * with 5.
	 */
	protected String getRepliesText(final int numReplies) {
		final String result;
		switch(numReplies) {
		case 0:
			result = resources.getString(R.string.zero_replies);
			break;
		case 1:
			result = resources.getString(R.string.single_reply);
			break;
		default:
			result = resources.getString(R.string.multiple_replies, numReplies);
			break;
		}
		return result;
	}
	
}

/*
 * Turns a range of a post's text into a link span: the constructor copies the range's text and
 * styling, updateDrawState colours and underlines it, and onClick sends the copied text to the
 * browser or to MainActivity's tag search, depending on linkType. The fragment is consulted only
 * at tap time, to reach its activity.
 */
package com.pritanix.versyplus.custom;

import android.app.Activity;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.MenuUtils;

import java.lang.ref.WeakReference;

/**
 * Clickable url or hashtag in the text of a post. A url opens in the browser, a hashtag opens the
 * posts found for it. The span's text is taken from the string it is set on, between start and
 * end.
 */
public class ExpandableTextViewClickableSpan extends ClickableSpan {

	private boolean mUnderline;
	private int mColour;
	private String mText;
	private int mLinkType;
	/**
	 * Held weakly so a span living in recycled text does not keep a destroyed fragment alive.
	 */
	private WeakReference<BaseNavigationListFragment> mFragmentWeakRef;

	/**
	 * linkType is MenuUtils.sURL_LINKID or MenuUtils.sHASHTAG_LINKID.
	 */
	public ExpandableTextViewClickableSpan(BaseNavigationListFragment fragment, boolean underline, int colour,
			SpannableString text, int start, int end, int linkType) {
		mFragmentWeakRef = new WeakReference<BaseNavigationListFragment>(fragment);
		mUnderline = underline;
		mColour = colour;
		// The text is copied here, so later changes to the SpannableString do not change what a
		// tap opens; start and end must lie within it.
		mText = text.subSequence(start, end).toString();
		mLinkType = linkType;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(mColour);
		ds.setUnderlineText(mUnderline);
	}

	@Override
	public void onClick(View widget) {
		BaseNavigationListFragment fragment = mFragmentWeakRef.get();
		// A collected fragment, or one no longer in an activity, means the tap is ignored.
		if (fragment == null || fragment.getActivity() == null) {
			return;
		}
		Activity activity = fragment.getActivity();
		L.i("App-Versy", "ExpandableTextViewClickableSpan.onClick - linkType: " + mLinkType + ", text: " + mText);
		// Any other linkType is logged and then ignored.
		if (mLinkType == MenuUtils.sURL_LINKID) {
			// The url pattern takes in the brackets of "(www.example.com)".
			String url = mText.startsWith("(") ? mText.substring(1).replaceAll("\\)$", "") : mText;
			// "www." links have no scheme, and no browser takes a VIEW intent without one.
			MenuUtils.launchURLIntent(activity, MenuUtils.addHttpToLink(url));
		} else if (mLinkType == MenuUtils.sHASHTAG_LINKID) {
			// The hashtag is passed with its '#', as the tag search query.
			((MainActivity) activity).replaceWithSearchContentByTagFragment(mText, true);
		}
	}
}

/*
 * Backs feed content views: it binds a feed entry and its user content from a positional argument
 * array, fills a link preview card from the first url info, and turns message text into spanned
 * text with clickable urls, hashtags and mentions. Long messages are cut by estimating where lines
 * wrap, capping both lines and characters per content level, and moving the cut past any url or
 * hashtag span it would split. The full and cut versions each end in a see less or see more span,
 * and both spans share one toggle object that swaps the text and, on collapse, scrolls the list
 * back to the item. The UI updates in parseMessage and processLongTextPost are posted through
 * runOnUiThread on the context cast to Activity, so the context must be an Activity.
 */
package com.pritanix.versyplus.view.content;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventListener;
import com.pritanix.versyplus.common.type.event.media.ReportMediaEventManager;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.custom.CustomTypefaceSpan;
import com.pritanix.versyplus.custom.ExpandableTextViewClickableSpan;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.usertagging.IMentionClickableSpan;
import com.pritanix.versyplus.view.BaseView;

import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IURLInfo;
import io.swagger.client.model.IUserFeedContent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides a skeleton implementation of {@link com.pritanix.versyplus.view.content.GenericContentView} interface,
 * to minimize the effort required to implement this interface.
 *
 */
public abstract class BaseContentView extends BaseView implements GenericContentView {

    /**
     * Line caps per content level, shared by all instances. Zero means not yet computed;
     * calculateMaxCharsBeforeTruncate fills each one lazily on first use, and it then keeps that
     * value for as long as the class stays loaded.
     */
    protected static int numLinesLev0BeforeTruncate;
    protected static int numLinesLev1BeforeTruncate;

    protected final ServiceManager serviceManager = ServiceManager.getInstance();
    /**
     * Character caps are read once, when the class loads, from the application's resources, so
     * VersyApplication.instance must already be set by then.
     */
    private final static int MAX_LEV0_CHARS_BODY_BEFORE_TRUNCATE = VersyApplication.instance.getResources().getInteger(R.integer.max_lev0_chars_body_before_truncate);
    private final static int MAX_LEV1_CHARS_BODY_BEFORE_TRUNCATE = VersyApplication.instance.getResources().getInteger(R.integer.max_lev1_chars_body_before_truncate);
    /**
     * Used by the url click listener to report that an external link was opened for this content.
     */
    protected final ReportMediaEventManager reportMediaEventManager = serviceManager.getReportMediaEventManager();

    /**
     * These fields are filled by bindData and read by the parsing and width helpers below.
     */
    protected IFeedEntry iFeedEntry;
    protected IUserFeedContent iUserFeedContent;
    protected boolean isOuterRepostContent;
    protected boolean isInnerRepostContent;
    protected boolean isLev1Content;

    // Construct the object
    protected BaseContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    /**
     * Decided by the runtime subclass, not by the bound data.
     */
    @Override
    public boolean isImageContent() {
        return this instanceof ImageContentView;
    }

    @Override
    public boolean isMediaContent() {
        return this instanceof MediaContentView;
    }

    /**
     * Clears redaction after the base reset so a recycled view starts unredacted.
     */
    @Override
    public void reset() {
        super.reset();
        setRedacted(false);
    }

	/**
	 * Empty hook; subclasses that can redact override it.
	 */
	@Override
    public void setRedacted(boolean makeRedacted) {
    }

    /**
     * Expects objs in this order: [0] IFeedEntry, [1] IUserFeedContent, [2] isOuterRepostContent,
     * [3] isInnerRepostContent, [4] isLev1Content. A short array throws
     * ArrayIndexOutOfBoundsException and a wrong type throws ClassCastException; each is caught
     * and returns false. Fields assigned before the failing index keep their new values. It
     * returns true only when all five are present.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper iFeedEntryWrapper, Object... objs) {
        try {
            iFeedEntry = (IFeedEntry)objs[0];
            if (iFeedEntry == null) {
                L.e("App-Versy", "BaseContentView.bindData - IFeedEntry is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentView.bindData - IFeedEntry not specified");
            return false;
        }
        try {
            iUserFeedContent = (IUserFeedContent)objs[1];
            if (iUserFeedContent == null) {
                L.e("App-Versy", "BaseContentView.bindData - IUserFeedContent is null");
                return false;
            }
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentView.bindData - IUserFeedContent not specified");
            return false;
        }
        try {
            // A null Boolean throws NullPointerException on unboxing, which the catch turns into
            // false, just like a missing entry.
            isOuterRepostContent = (Boolean)objs[2];
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - isOuterRepostContent not specified");
            return false;
        }
        try {
            isInnerRepostContent = (Boolean)objs[3];
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - isInnerRepostContent not specified");
            return false;
        }
        try {
            isLev1Content = (Boolean)objs[4];
        } catch (Exception e) {
            L.e("App-Versy", "BaseContentHeaderView.bindData - isLev1Content not specified");
            return false;
        }
        return true;
    }

    /**
     * Only the first url info is used; an empty list throws IndexOutOfBoundsException from get(0).
     * When the original url is empty, no view or listener is touched.
     */
    protected void showUrlSummary(RelativeLayout mediaUrlSummary, RelativeLayout mediaUrlSummaryThumbnailLayout, TextView mediaUrlSummaryTitle,
                                  TextView mediaUrlSummaryDescription, TextView mediaUrlSummarySource, ImageView mediaUrlSummaryThumbnail,
                                  ImageView mediaUrlSummaryPlayOverlay, List<IURLInfo> iUrlInfoList, String contentId) {
        IURLInfo iURLInfo = iUrlInfoList.get(0);

        String name = iURLInfo.getName();
        String description = iURLInfo.getDescription();
        String imageUrl = iURLInfo.getImageUrl();
        String originalUrl = iURLInfo.getOriginalUrl();

        if (!TextUtils.isEmpty(originalUrl)) {
            if (!TextUtils.isEmpty(imageUrl)) {
                mediaUrlSummaryThumbnailLayout.setVisibility(View.VISIBLE);
                // image summary is showing, so load the image into the imageSummaryThumbnail
                GlideUtils.loadUrlSummaryThumbnail(currentFragment, mediaUrlSummaryThumbnail, imageUrl);
            } else {
                mediaUrlSummaryThumbnailLayout.setVisibility(View.GONE);
            }

            // set title
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            mediaUrlSummaryTitle.setText(name);

            // set description
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
            mediaUrlSummaryDescription.setText(description);

            // set source
            Uri originalUri = Uri.parse(originalUrl);
            String host = originalUri.getHost();
            host = host != null ? host.replaceFirst("^(http://)?(www\\.)?", "") : "";
            mediaUrlSummarySource.setText(!TextUtils.isEmpty(host) ? host : "");

            // show play icon if youtube
            if (host.contains("youtube")) {
                mediaUrlSummaryPlayOverlay.setVisibility(View.VISIBLE);
            } else {
                mediaUrlSummaryPlayOverlay.setVisibility(View.GONE);
            }

            // launch the web url Intent
            mediaUrlSummary.setOnClickListener(new LaunchUrlIntentListenerImpl(this, originalUrl, contentId));
        }
    }

    /**
     * Static nested class holding the view only through a WeakReference, so a registered click
     * listener does not keep the content view reachable. It opens the link and then reports the
     * external view.
     */
    private static class LaunchUrlIntentListenerImpl implements View.OnClickListener{

        private final WeakReference<BaseContentView> viewWeakRef;
        private final String originalUrl;
        private final String contentId;

        private LaunchUrlIntentListenerImpl(BaseContentView view, String originalUrl, String contentId) {
            viewWeakRef = new WeakReference<>(view);
            this.originalUrl = originalUrl;
            this.contentId = contentId;
        }

        @Override
        public void onClick(final View v) {
            BaseContentView view = viewWeakRef.get();
            // The click does nothing if the view has been collected, the fragment is gone or there
            // is no url.
            if (view != null && view.currentFragment != null && originalUrl != null) {
                // launch the web url Intent, optionally with optimised app intent for youtube videos
                Uri originalUri = Uri.parse(originalUrl);
                // A url on a youtube host with a "v" query parameter goes to the youtube path.
                String originalHost = originalUri.getHost();
                String youtubeVideoId = originalHost != null && originalHost.contains("youtube") ? originalUri.getQueryParameter("v") : null;
                if (!TextUtils.isEmpty(youtubeVideoId)) {
                    try {
                        L.i("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - ** youtube ** - using youtube app intent with video id: " + youtubeVideoId +
                                ", from originalUri:  " + originalUri);
                        // The youtube app scheme is tried first. If no activity handles it, the
                        // web url is used.
                        Intent youtubeVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeVideoId));
                        view.currentFragment.getActivity().startActivity(youtubeVideoIntent);
                    } catch (ActivityNotFoundException e) {
                        L.w("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - ** youtube ** - couldn't use youtube app intent (youtube not installed?), trying generic youtube url with video id: " + youtubeVideoId +
                                ", from originalUri:  " + originalUri);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + youtubeVideoId));
                        try {
                            view.currentFragment.getActivity().startActivity(browserIntent);
                        } catch (ActivityNotFoundException e2) {
                            L.e("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - no activity found for youtube video id: " + youtubeVideoId, e2);
                        }
                    }
                } else {
                    L.w("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - ** not youtube ** - using browser with originalUri:  " + originalUri);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, originalUri);
                    try {
                        view.currentFragment.getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        L.e("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - no activity found for originalUri:  " + originalUri, e);
                    }
                }

                // The report is sent after any launch attempt, including when no activity was
                // found, and for non-youtube links too. A reporting exception is caught and logged
                // so the click itself never fails.
                try {
                    AsyncTaskId asyncTaskId = view.reportMediaEventManager.reportExternalVideoViewEvent(new ReportMediaEventListenerImpl(), contentId);
                    L.d("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - reporting external video played, asyncTaskId: " + asyncTaskId);
                } catch (Exception e) {
                    L.e("App-Versy", "ContentView.LaunchUrlIntentListenerImpl.onClick - an error occurred reporting youtube video played", e);
                }
            }
        }
    }

    /**
     * Logs the external view result and server errors; the video and audio callbacks are empty
     * because this listener only ever requests the external view report.
     */
    private static class ReportMediaEventListenerImpl implements ReportMediaEventListener {

        @Override
        public void onReportExternalVideoViewEvent(AsyncTaskId asyncTaskId, String contentId) {
            L.i("App-Versy", "ContentView.ReportMediaEventListenerImpl.onReportExternalVideoViewEvent - asyncTaskId: " + asyncTaskId + ", contentId: " + contentId);
        }

        @Override
        public void onReportVideoViewEvent(AsyncTaskId asyncTaskId, String contentId) {

        }

        @Override
        public void onReportAudioViewEvent(AsyncTaskId asyncTaskId, String contentId) {

        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError serverError) {
            L.e("App-Versy", "ContentView.ReportMediaEventListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + serverError);
            // The error is cast to VersyAsyncTaskError, so only that subtype can be handled here;
            // another subtype would throw ClassCastException.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError) serverError)) {
                return;
            }
        }
    }

    /**
     * Estimates the message text width: the fragment root width, or the screen width if the root
     * is unmeasured or missing, minus horizontal margins. Example: with a root 1080 px wide and a
     * 16 px margin, this gives 1048 px, or 1016 px for inner reposts, which subtract four margins
     * instead of two.
     */
    private float getTextViewWidthPx() {
        float textViewWidthPx;
        // get the summary layout width, if available
        try {
            // An unmeasured view returns 0 rather than throwing, so the screen width is used then
            // as well.
            textViewWidthPx = currentFragment.getView().getWidth();
            if (textViewWidthPx == 0) {
                textViewWidthPx = VersyApplicationUtils.getScreenWidthPx();
            }
        } catch (NullPointerException e) {
            // for when we have never measured the view
            textViewWidthPx = VersyApplicationUtils.getScreenWidthPx();
        }
        if (isInnerRepostContent) {
            textViewWidthPx -= context.getResources().getDimensionPixelSize(R.dimen.feed_item_margin) * 4;
        } else {
            textViewWidthPx -= context.getResources().getDimensionPixelSize(R.dimen.feed_item_margin) * 2;
        }
        return textViewWidthPx;
    }

    /**
     * Parses the given message, makes urls, hashtags and mentions clickable and sets it on the specified {@link TextView}.
     * If the message is longer than the truncation point, a truncated text with a 'view more' clickable is shown instead.
     *
     * @param messageTextView the view to show the message in
     * @param iUserFeedContent the content providing the mentions
     * @param rawHtmlMessage the full message text
     */
    protected void parseMessage(final TextView messageTextView, IUserFeedContent iUserFeedContent, final String rawHtmlMessage) {
        // Steps: estimate the width, split the text into estimated lines, then get the cut point
        // from the line and character caps. The choice between the cut and full paths is made off
        // the view; only the view updates are posted to the UI thread.
        float textViewWidthPx = getTextViewWidthPx();
        List<String> textViewLineList = getTextViewList(rawHtmlMessage, (int) textViewWidthPx);
        int maxCharsBeforeTruncate = calculateMaxCharsBeforeTruncate(textViewLineList);

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes any line limit left from an earlier toggle on this recycled view before
                // new text is set.
                messageTextView.setMaxLines(Integer.MAX_VALUE);
            }
        });

        // A message whose length equals the cut point is shown in full; only a longer one is
        // truncated.
        if(rawHtmlMessage.length() > maxCharsBeforeTruncate) {
            // process url
            SpannableStringBuilder fullMessageSpannableStringBuilder = new SpannableStringBuilder(getClickableText(rawHtmlMessage, iUserFeedContent.getMentions()));
            // The builder holds the same characters as rawHtmlMessage, so its length covers the
            // whole text. Only url and hashtag spans are found here, not mention spans.
            ExpandableTextViewClickableSpan[] spans = fullMessageSpannableStringBuilder.getSpans(0, rawHtmlMessage.length(), ExpandableTextViewClickableSpan.class);

            // don't truncate inside a clickable span, move the truncation point to its end
            if(spans.length > 0) {
                for (ClickableSpan currentSpan : spans) {
                    int spanStartPos = fullMessageSpannableStringBuilder.getSpanStart(currentSpan);
                    int spanEndPos = fullMessageSpannableStringBuilder.getSpanEnd(currentSpan);

                    if (maxCharsBeforeTruncate > spanStartPos && maxCharsBeforeTruncate < spanEndPos) {
                        L.i("App-Versy", "Url found at truncationPoint. Adjusted truncation : " + spanEndPos);
                        maxCharsBeforeTruncate = spanEndPos;
                        break;
                    }
                }
            }

            processLongTextPost(messageTextView, rawHtmlMessage, maxCharsBeforeTruncate, fullMessageSpannableStringBuilder, iUserFeedContent);
        } else {
            final SpannableStringBuilder fullMessageSpannableStringBuilder = new SpannableStringBuilder(getClickableText(rawHtmlMessage, iUserFeedContent.getMentions()));
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageTextView.setText(fullMessageSpannableStringBuilder);
                }
            });
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    /**
     * Unlike parseMessage, it sets the text directly with no mentions, so it must run on the UI
     * thread as Android view changes require.
     */
    protected void setTextClickable(final TextView txtView) {
        SpannableString clickableText = getClickableText(txtView.getText().toString(), null);
        txtView.setText(clickableText);
        txtView.setTypeface(Utils.RobotoRegular(context));
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a SpannableString with clickable, styled spans: urls of type 1 in medium typeface,
     * hashtags of type 2 in italic medium typeface, and mentions that start with @. Urls and
     * hashtags are found by regex over the text. Mentions come from server positions and are
     * checked against the text before use.
     */
    private SpannableString getClickableText(String normalText, @Nullable List<IMention> mentions) {
        SpannableString spannableString = new SpannableString(normalText);
        String urlString = "\\(?\\b((http|https)://|www[.])[-A-Za-z0-9+&amp;@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&amp;@#/%=~_()|]";
        // A hashtag must follow whitespace or the start of the text, so a # inside a word or url
        // is not matched; for example a#b is skipped and #b is matched.
        String hashtagsString = "(?<=\\s|^)#(\\w*[_\\p{L}+]+\\w*)";

        Pattern urlPattern = Pattern.compile(urlString);
        Pattern hashtagPattern = Pattern.compile(hashtagsString);

        Matcher urlMatcher = urlPattern.matcher(spannableString);
        Matcher hashtagMatcher = hashtagPattern.matcher(spannableString);

        int tintedGreenColour = view.getResources().getColor(R.color.tinted_green_colour);

        while (urlMatcher.find()){
            // span type 1: url
            ExpandableTextViewClickableSpan clickableSpan = new ExpandableTextViewClickableSpan(currentFragment, false, tintedGreenColour, spannableString, urlMatcher.start(), urlMatcher.end(), 1);
            spannableString.setSpan(clickableSpan, urlMatcher.start(), urlMatcher.end(), 0);
            spannableString.setSpan(new CustomTypefaceSpan("", Utils.RobotoMediumTypeFace(context)), urlMatcher.start(), urlMatcher.end(), 0);
        }

        while (hashtagMatcher.find()){
            // span type 2: hashtag
            ExpandableTextViewClickableSpan clickableSpan = new ExpandableTextViewClickableSpan(currentFragment, false, tintedGreenColour, spannableString, hashtagMatcher.start(), hashtagMatcher.end(), 2);
            spannableString.setSpan(clickableSpan, hashtagMatcher.start(), hashtagMatcher.end(), 0);

            //Italic style
            spannableString.setSpan(new StyleSpan(Typeface.ITALIC), hashtagMatcher.start(), hashtagMatcher.end(), 0);
            spannableString.setSpan(new CustomTypefaceSpan("", Utils.RobotoMediumTypeFace(context)), hashtagMatcher.start(), hashtagMatcher.end(), 0);
        }

        // Make User tag clickable if mentions array list exists
        if (mentions != null && mentions.size() > 0) {
            for (IMention iMention : mentions) {
                try {
                    // check if the post content has '@' character at first place
                    if (spannableString.charAt(iMention.getStartPos()) == '@') {
                        IMentionClickableSpan clickableSpan = new IMentionClickableSpan(context.getResources().getColor(R.color.tinted_green_colour), iMention, currentFragment);
                        spannableString.setSpan(clickableSpan, iMention.getStartPos(), iMention.getEndPos()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (IndexOutOfBoundsException e) {
                    L.e("App-Versy", "BaseContentView.getClickableText - an error occurred", e);
                }
            }
        }
        return spannableString;
    }

    /**
     * Estimates where the text wraps. Lines are counted in characters of the widest letter, W, so
     * each line is assumed to hold at most maxLineWidth divided by the W width. Example: 1016 px
     * and a 40 px W give 25 characters. A line break is emitted on each newline, which stays at
     * the end of its line. It is also emitted whenever the buffer passes that count: at a word
     * boundary when possible, otherwise inside a long word or at the punctuation.
     */
    private List<String> getTextViewList(String htmlContentMessage, int maxLineWidth) {
        Paint paint = new Paint();
        // The text size is that of a new default TextView, not the message view's own, so the
        // estimate ignores any size set on messageTextView.
        paint.setTextSize(new TextView(context).getTextSize());
        paint.setTypeface(Utils.RobotoRegular(context));
        float singleCharWidth = paint.measureText("W");
        int minCharsPerWidth = (int) (maxLineWidth / singleCharWidth);
        L.d("App-Versy", "BaseContentView.getTextViewList MLC - singleCharWidth: " + singleCharWidth + ", minCharsPerWidth: " + minCharsPerWidth);

        List<String> returnList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < htmlContentMessage.length(); i++) {
            char currentChar = htmlContentMessage.charAt(i);
            stringBuilder.append(currentChar);
            // check for a new line - can occur anywhere in the text
            if (currentChar == '\n') {
                returnList.add(stringBuilder.toString());
                stringBuilder.setLength(0);
                continue;
            }
            if (stringBuilder.length() > minCharsPerWidth) {
                if (Character.isLetterOrDigit(currentChar)) {
                    // word needs to wrap, cycle back to the last word and wrap accordingly
                    String fullWordJustPastTruncationPoint = stringBuilder.toString();
                    // Splitting the buffer on whitespace finds the word being cut. Everything
                    // before that word becomes the line and the word carries over. Example: "see
                    // the elephant" over the limit emits "see the " and keeps "elephant".
                    String[] fullWords = fullWordJustPastTruncationPoint.split("\\s");
                    if (fullWords.length > 1) {
                        // cycle back the last word
                        String lastFullWord = fullWords[fullWords.length - 1];
                        fullWordJustPastTruncationPoint = fullWordJustPastTruncationPoint.substring(0, fullWordJustPastTruncationPoint.length() - lastFullWord.length());
                        returnList.add(fullWordJustPastTruncationPoint); // append the string up to the last word
                        stringBuilder.setLength(0);
                        stringBuilder.append(lastFullWord);
                    } else {
                        // we have a single word longer than minCharsPerWidth, so the entire word needs to wrap, manually handle, just before the last letter
                        fullWordJustPastTruncationPoint = fullWordJustPastTruncationPoint.substring(0, fullWordJustPastTruncationPoint.length() - 1);
                        returnList.add(fullWordJustPastTruncationPoint);
                        stringBuilder.setLength(0);
                        stringBuilder.append(currentChar);
                    }
                } else {
                    // punctuation, just wrap here
                    returnList.add(stringBuilder.toString());
                    stringBuilder.setLength(0);
                }
            } else if (htmlContentMessage.length() - 1 == i) {
                // only add for the last character if there are remaining characters in the stringBuilder, i.e. not removed for a new line above
                returnList.add(stringBuilder.toString());
            }
        }

        return returnList;
    }

    /**
     * Builds two texts: the full text ending in " see less" and the cut text ending in "..." plus
     * " see more". Both labels are wired to one ViewMoreLessListenerImpl. The cut text is re-run
     * through getClickableText, so its spans are recomputed for the shorter text and mentions past
     * the cut are dropped.
     */
    private void processLongTextPost(TextView messageTextView, String rawHtmlMessage, int indexAfterTruncationPoint, SpannableStringBuilder fullMessageSpannableStringBuilder, IUserFeedContent iUserFeedContent) {
        final ViewMoreLessListenerImpl viewMoreLessListener = new ViewMoreLessListenerImpl(messageTextView, currentFragment, parent);

        // ==== Append 'view less' to 'full' message
        String viewLessText = currentFragment.getString(R.string.see_less);
        int fullViewMoreLessStartIndex = fullMessageSpannableStringBuilder.length();
        fullMessageSpannableStringBuilder.append(" ");
        fullMessageSpannableStringBuilder.append(viewLessText);
        ClickableSpan fullClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                L.d("App-Versy", "ContentView.parseMessage.fullClickableSpan - pressed truncated, view less...");
                viewMoreLessListener.toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(view.getResources().getColor(R.color.primaryColor));
            }
        };
        // The span starts one past the saved index so the added space is not clickable and only
        // the label is.
        fullMessageSpannableStringBuilder.setSpan(fullClickableSpan, fullViewMoreLessStartIndex + 1, fullMessageSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // ==== Append: 'view more' to TRUNCATED message ====
        String viewMoreText = currentFragment.getString(R.string.see_more);

        // truncate the post to the amount of text that will display (X) number of lines
        String truncatedContentMessage = rawHtmlMessage.substring(0, Math.max(indexAfterTruncationPoint, 0)) +
												"...";

        final SpannableStringBuilder truncatedMessageSpannableStringBuilder = new SpannableStringBuilder(getClickableText(truncatedContentMessage, iUserFeedContent.getMentions()));
                int truncatedViewMoreLessStartIndex = truncatedMessageSpannableStringBuilder.length();
        truncatedMessageSpannableStringBuilder.append(" ");
        truncatedMessageSpannableStringBuilder.append(viewMoreText);
        ClickableSpan truncatedClickableSpan = new ClickableSpan() {

            @Override
            public void onClick(View textView) {
                L.d("App-Versy", "ContentView.parseMessage.truncatedClickableSpan - pressed truncated, view more...");
                viewMoreLessListener.toggle();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(view.getResources().getColor(R.color.primaryColor));
            }
        };
        truncatedMessageSpannableStringBuilder.setSpan(truncatedClickableSpan, truncatedViewMoreLessStartIndex + 1, truncatedMessageSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The view shows a separate copy while the toggle keeps the original builder, so the two
        // are distinct objects.
        final SpannableStringBuilder truncatedMessageCopy = new SpannableStringBuilder(truncatedMessageSpannableStringBuilder);
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageTextView.setText(truncatedMessageCopy);
            }
        });
        // set the truncated message as initial view to be displayed
        viewMoreLessListener.init(fullMessageSpannableStringBuilder, truncatedMessageSpannableStringBuilder, false);
    }

    /**
     * Starts from the level's character cap; level 1 is used for overlay posts and level 0 for the
     * main list and reposts. If the estimated line count exceeds the level's line cap, the lengths
     * of the first capped lines are summed and the smaller value wins. Example: a 300 character
     * cap, a 5 line cap and 8 lines of 26 characters give 5 × 26 = 130. With at most 5 lines, 300
     * is returned unchanged.
     */
    private int calculateMaxCharsBeforeTruncate(List<String> textViewLineList) {
        int maxCharsBeforeTruncate;
        int maxNumLinesBeforeTruncate;
        if (isLev1Content) {
            // true for level 1 posts, displayed in an overlay
            maxCharsBeforeTruncate = MAX_LEV1_CHARS_BODY_BEFORE_TRUNCATE;
            // The line cap is computed only while the static field is zero; a computed value of
            // zero is computed again on each call.
            if (numLinesLev1BeforeTruncate == 0) {
                numLinesLev1BeforeTruncate = calculateContentViewBodyTextNumLines(currentFragment.getActivity(), maxCharsBeforeTruncate);
            }
            maxNumLinesBeforeTruncate = numLinesLev1BeforeTruncate;
        } else {
            // true for level 0 and reposts, displayed in main recycler view
            maxCharsBeforeTruncate = MAX_LEV0_CHARS_BODY_BEFORE_TRUNCATE;
            if (numLinesLev0BeforeTruncate == 0) {
                numLinesLev0BeforeTruncate = calculateContentViewBodyTextNumLines(currentFragment.getActivity(), maxCharsBeforeTruncate);
            }
            maxNumLinesBeforeTruncate = numLinesLev0BeforeTruncate;
        }
        // proceed with the following only if the number of lines > maxNumLinesBeforeTruncate
        if (textViewLineList.size() > maxNumLinesBeforeTruncate) {
            int currentTotalCharCount = 0;
            // Because the list size exceeds the cap here, the i != cap test stops after exactly
            // cap lines.
            for (int i = 0; i < textViewLineList.size() && i != maxNumLinesBeforeTruncate; i++) {
                String currentTextViewLine = textViewLineList.get(i);
                currentTotalCharCount += currentTextViewLine.length();
            }
            // reduce maxCharsBeforeTruncate to currentTotalCharCount, but don't increase
            if (currentTotalCharCount < maxCharsBeforeTruncate) {
                maxCharsBeforeTruncate = currentTotalCharCount;
            }
            L.i("App-Versy", "parseMessage() maxBefore : " + maxCharsBeforeTruncate);
        }
        return maxCharsBeforeTruncate;
    }

    /**
     * Derives a line cap from a character cap. It measures maxCharsBeforeTruncate random lowercase
     * letters on one line and divides that width by the screen width minus two margins. The
     * integer division rounds down: 9000 px over 1048 px gives 8 lines. The result depends
     * slightly on which letters are drawn, and the font asset is loaded again on each call.
     */
    private static int calculateContentViewBodyTextNumLines(Context context, int maxCharsBeforeTruncate) {
        TextView textView = new TextView(context);
        Typeface robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        textView.setTypeface(robotoRegular);
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();
        for (int i = 1; i < maxCharsBeforeTruncate+1; i++) {
            char randomCharacter = (char) (random.nextInt(26) + 'a');
            stringBuilder.append(randomCharacter);
        }
        textView.setText(stringBuilder.toString());
        int viewWidth = VersyApplicationUtils.getScreenWidthPx() - context.getResources().getDimensionPixelSize(R.dimen.feed_item_margin) * 2;

        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.measure(0, 0); // unconstrained measure, the text stays on a single line
        // A text narrower than viewWidth gives 0 lines.
        int numLinesBeforeTruncate = textView.getMeasuredWidth() / viewWidth;
        L.i("App-Versy", "BaseContentView.calculateContentViewBodyTextNumLines - maxCharsBeforeTruncate: " + maxCharsBeforeTruncate +
                ", numLinesBeforeTruncate:" + numLinesBeforeTruncate);
        return numLinesBeforeTruncate;
    }

    /**
     * Holds the full and truncated texts and which one is showing. The text view, fragment and
     * parent group are kept weakly so this object, reachable from the spans, does not keep them
     * alive.
     */
    private static class ViewMoreLessListenerImpl {
        private final WeakReference<TextView> textViewWeakRef;
        private final WeakReference<BaseNavigationListFragment> baseNavigationListFragmentWeakRef;
        private final WeakReference<ViewGroup> viewGroupWeakRef;
        private SpannableStringBuilder fullText;
        private SpannableStringBuilder truncatedText;
        private boolean isExpanded;

        private ViewMoreLessListenerImpl(TextView textView, BaseNavigationListFragment baseNavigationListFragment, ViewGroup viewGroup) {
            textViewWeakRef = new WeakReference<>(textView);
            baseNavigationListFragmentWeakRef = new WeakReference<>(baseNavigationListFragment);
            viewGroupWeakRef = new WeakReference<>(viewGroup);
        }

        private void init(SpannableStringBuilder fullText, SpannableStringBuilder truncatedText, boolean isExpanded) {
            this.fullText = fullText;
            this.truncatedText = truncatedText;
            this.isExpanded = isExpanded;
        }

        /**
         * Collapsing walks up to 20 ancestors from the parent group until it finds the
         * RecyclerView, remembering the last ancestor below it, which is the list item, and
         * scrolls the fragment to that item. If the group's own parent is the RecyclerView, no
         * ancestor is remembered and no scroll happens. A ViewParent that is not a ViewGroup
         * throws ClassCastException, which is logged, and the same parent is tried again on the
         * next pass.
         */
        public void toggle() {
            TextView textView = textViewWeakRef.get();
            if (textView != null) {
                if (isExpanded) {
                    // expanded!  so collapse now to truncated text
                    textView.setText(truncatedText);
                    isExpanded = false;
                    // scroll to collapsed content if necessary
                    BaseNavigationListFragment fragment = baseNavigationListFragmentWeakRef.get();
                    ViewGroup parent = viewGroupWeakRef.get();
                    ViewGroup recyclerViewChild = null;
                    for (int i = 0; i < 20; i++) {
                        try {
                            parent = (ViewGroup) parent.getParent();
                            if (parent instanceof RecyclerView) {
                                break;
                            }
                            recyclerViewChild = parent;
                        } catch (ClassCastException e) {
                            L.e("App-Versy", "BaseContentView.ViewMoreLessListenerImpl.toggle - an error occurred", e);
                        }
                    }
                    if (recyclerViewChild != null) {
                        fragment.scrollRecyclerViewToChild(recyclerViewChild);
                    }
                } else {
                    // not expanded! so expand now
                    textView.setText(fullText);
                    // Only expanding lifts the line limit; collapsing relies on the shorter
                    // truncated text instead of resetting it.
                    textView.setMaxLines(Integer.MAX_VALUE);
                    isExpanded = true;
                }
            }
        }
    }

}

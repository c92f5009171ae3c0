/*
 * Base for content views that share a root layout, a redacted layout, and heading and body text
 * views. setRedacted switches which of the two layouts is shown. toggleHeading and toggleBody fill
 * the text views from an IUserFeedContent: the heading prefers the name and falls back to the
 * message, while the body parses the message on a background task or shows the URL when there is
 * no message. bindData defers entirely to BaseContentView.
 */
package com.pritanix.versyplus.view.content.impl;

import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.IFeedEntryWrapper;
import com.pritanix.versyplus.fragments.BaseNavigationListFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.view.content.BaseContentView;

import io.swagger.client.model.IUserFeedContent;

public abstract class BaseRootContentView extends BaseContentView {

    @Nullable
    @Bind(R.id.content_layout_root)
    protected RelativeLayout contentLayoutRoot;
    @Nullable
    @Bind(R.id.redacted_layout)
    protected RelativeLayout redactedLayout;
    @Nullable
    @Bind(R.id.heading_text)
    protected TextView heading;
    @Nullable
    @Bind(R.id.body_text)
    protected TextView body;


    public BaseRootContentView(BaseNavigationListFragment currentFragment) {
        super(currentFragment);
    }

    @Override
    public void setRedacted(boolean redacted) {
        // Each branch sets the two layouts to opposite visibilities. Both fields are used without
        // null checks, so the layout must contain both ids.
        if (redacted){
            contentLayoutRoot.setVisibility(View.GONE);
            redactedLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayoutRoot.setVisibility(View.VISIBLE);
            redactedLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only delegates. Subclasses such as BaseUrlSummaryContentView use a false result to stop
     * binding early.
     */
    @Override
    public boolean bindData(IFeedEntryWrapper feedEntry, Object... args) {
        return super.bindData(feedEntry, args);
    }

    /**
     * A name is trimmed and forced onto one line, so "  News " shows as "News". If both the name
     * and the message are empty, neither branch runs and the heading keeps whatever text it had
     * before.
     */
    protected void toggleHeading(IUserFeedContent iUserFeed) {
        if (!TextUtils.isEmpty(iUserFeed.getName())) {
            String headingText = iUserFeed.getName().trim();
            heading.setText(headingText);
            heading.setTypeface(Utils.RobotoRegular(context));
            heading.setTextColor(VersyApplication.instance.getApplicationContext().getResources().getColor(R.color.primaryText));
            heading.setMaxLines(1);
            heading.setSingleLine(true);
            setTextClickable(heading);
        } else if (!TextUtils.isEmpty(iUserFeed.getMessage())) {
            heading.setTypeface(Utils.RobotoRegular(context));
            heading.setTextColor(VersyApplication.instance.getApplicationContext().getResources().getColor(R.color.primaryText));
            heading.setMaxLines(Integer.MAX_VALUE);
            heading.setSingleLine(false);
            parseMessage(heading, iUserFeed, iUserFeed.getMessage());
        }
    }

    protected void toggleBody(final IUserFeedContent iUserFeed) {
        if (!TextUtils.isEmpty(iUserFeed.getMessage())) {
            String message = iUserFeed.getMessage();
            // A new task is started on each call, with the message passed as its single parameter.
            new ProcessMessageText(iUserFeed, body).execute(message);
        } else {
            body.setText(iUserFeed.getUrl());
            body.setTypeface(Utils.RobotoRegular(context));
        }
    }

    /**
     * onPreExecute and onProgressUpdate are empty, and onPostExecute only calls super, so all the
     * work is in doInBackground.
     */
    private class ProcessMessageText extends AsyncTask<String, Void, Void> {

        TextView textView;
        IUserFeedContent iUserFeedContent;

        public ProcessMessageText(
                IUserFeedContent iUserFeedContent,
                TextView textView) {
            this.textView = textView;
            this.iUserFeedContent = iUserFeedContent;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }


        @Override
        protected Void doInBackground(String... params) {
            try {
                // params[0] is the message given to execute. Any exception is caught and logged,
                // so the task always ends with a null result.
                parseMessage(textView, iUserFeedContent, params[0]);
            } catch (Exception e) {
                L.e("App-Versy", "Exception parsing message from AsyncTask ProcessMessageText!", e);
            }

            return null;
        }
    }
}

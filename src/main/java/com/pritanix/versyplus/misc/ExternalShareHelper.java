/*
 * Shares a content, category or user id outside the app. It builds a tracking URL, composes a
 * subject and message, and lets the user pick a target app from a dialog. Each public share method
 * validates its inputs, logs and returns on the first failure, and otherwise calls
 * generateShareUrl and then launchSharingPopUp. The dialog lists the plain-text ACTION_SEND
 * activities, minus one filtered package. A tap sends an explicit intent to the chosen activity,
 * reports the share through the shared ReportShareEventManager, records an analytics event outside
 * debug builds, and closes the dialog.
 */
package com.pritanix.versyplus.misc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.config.VersyClientConfigHelper;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventListener;
import com.pritanix.versyplus.common.type.event.share.ReportShareEventManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.common.util.VersyApplicationUtils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.service.ServiceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalShareHelper {
    /**
     * Used as the log tag for every message in this class.
     */
    private static final String CLASSNAME = "App-Versy";
    private static final String ANDROID_CLIENT_TYPE = "Android";
    /**
     * Fetched once when the class is initialised, so ServiceManager must be able to supply the
     * manager before any share method is first called.
     */
    private static ReportShareEventManager reportShareEventManager = ServiceManager.getInstance().getReportShareEventManager();

    private ExternalShareHelper() {
        // Utility classes have a private default constructor so that they can't be instantiated.
    }


    public static void shareContentId(final Activity activity, final String shortUrl, final String contentId) {

        // Checks run in order and only the first failure is logged. Nothing is shown to the user
        // in that case.
        if (TextUtils.isEmpty(shortUrl)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareContentId - short url is null");
        } else if (TextUtils.isEmpty(contentId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareContentId - content id is null");
        } else if (!ModelUtils.isAnyContentId(contentId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareContentId - content id is not a content id: " + contentId);
        } else {
            String externalShareUrl = generateShareUrl(shortUrl, contentId);
            // Content and user shares use the same subject and message resources, with the share
            // URL as the only format argument.
            String subject = VersyApplication.instance.getString(R.string.share_to_message_subject);
            String message = VersyApplication.instance.getString(R.string.share_to_message_text, externalShareUrl);

            launchSharingPopUp(activity, contentId, subject, message);
        }
    }

    public static void shareCategoryId(final Activity activity, final String shortUrl, String userName, String categoryName,
                                       final String categoryId) {

        // All four inputs are required. The subject formats userName and the raw categoryName,
        // while the message uses the word-capitalised category name.
        if (TextUtils.isEmpty(shortUrl)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareCategoryId - short url is null");
        } else if (TextUtils.isEmpty(categoryId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareCategoryId - category id is null");
        } else if (TextUtils.isEmpty(userName)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareCategoryId - user name is null");
        } else if (TextUtils.isEmpty(categoryName)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareCategoryId - category name is null");
        } else if (!ModelUtils.isCategoryId(categoryId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareCategoryId - category id is not a category id: " + categoryId);
        } else {
            String externalShareUrl = generateShareUrl(shortUrl, categoryId);

            String _categoryName = Utils.capitalizeEachWord(categoryName);

            // The message resource is fetched unformatted and filled by String.format, so its
            // placeholders must take the category name first and the URL second.
            String unparsedMessage = VersyApplication.instance.getString(R.string.share_to_category_message_text);

            String subject = VersyApplication.instance.getString(R.string.share_to_category_message_subject, userName, categoryName);
            String message = String.format(unparsedMessage, _categoryName, externalShareUrl);

            launchSharingPopUp(activity, categoryId, subject, message);
        }
    }

    public static void shareUserId(final Activity activity, final String shortUrl, final String userId) {
        if (TextUtils.isEmpty(shortUrl)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareUserId - short url is null");
        } else if (TextUtils.isEmpty(userId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareUserId - user id is null");
        } else if (!ModelUtils.isUserId(userId)) {
            L.e(CLASSNAME, "ExternalShareHelper.shareUserId - user id is not a user id: " + userId);
        } else {
            // A user id gets no dash substitution in generateShareUrl, because that applies only
            // to category ids.
            String externalShareUrl = generateShareUrl(shortUrl, userId);
            String subject = VersyApplication.instance.getString(R.string.share_to_message_subject);
            String message = VersyApplication.instance.getString(R.string.share_to_message_text, externalShareUrl);

            launchSharingPopUp(activity, userId, subject, message);
        }
    }

    /*
       Private helper methods
    */
    private static String generateShareUrl(String shortUrl, String id) {

        // Fills the configured query template and appends it to shortUrl with no separator, so the
        // template must begin with its own '?' or '&'. For the template
        // "?c=${clientType}&p=${platform}&id=${contentId}" and category id "my cat", the result is
        // shortUrl + "?c=Android&p=&id=my-cat". String.replace swaps every occurrence of a
        // placeholder.
        String queryParams = VersyClientConfigHelper.getInstance().getExternalShareCampaignCodeFormat();

        // Android client type
        queryParams = queryParams.replace("${clientType}", ANDROID_CLIENT_TYPE);

        // Sharing platform
        queryParams = queryParams.replace("${platform}", "");

        // Content id placeholder, spaces in category ids become dashes
        queryParams = queryParams.replace("${contentId}", (ModelUtils.isCategoryId(id)) ? id.replaceAll(" ", "-") : id);

        // User id placeholder
        queryParams = queryParams.replace("${userId}", UserHelper.getInstance().getId());

        return shortUrl + queryParams;
    }

    /**
     * Show a popup with a ChoiceList of resolvers capable of sharing content to
     * the given id.
     */
    private static void launchSharingPopUp(final Activity activity, final String id, final String subject, final String message) {

        // A null or finishing activity cannot host the dialog, so the share is only logged and
        // dropped.
        if (activity != null && !activity.isFinishing())  {
            View layout = activity.getLayoutInflater().inflate(R.layout.external_share_popup_layout, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setView(layout);
            // The dialog is created before the adapter so the click listener can close it. If
            // building the adapter fails, the method returns without ever showing the dialog.
            final AlertDialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(true);

            final ResolveInfoAdapter sharingResolversListAdapter;
            try {
                sharingResolversListAdapter = new ResolveInfoAdapter(activity);
            } catch (Exception e) {
                L.e(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - unable to create resolver list", e);
                // @TODO Handle gracefully
                return;
            }

            ListView listView = (ListView) layout.findViewById(R.id.listview_responders);
            listView.setAdapter(sharingResolversListAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long clickId) {
                    try {
                        // The position indexes the filtered resolver list. getItemId is constant
                        // and plays no part in the lookup.
                        final ResolveInfo resolveInfo = (ResolveInfo) sharingResolversListAdapter.getItem(position);
                        String packageName = resolveInfo.activityInfo.packageName;
                        L.i(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - selected resolver packageName: " + packageName);

                        // An explicit component is set so the chosen activity receives the send
                        // directly, with no system chooser in between.
                        Intent intent = new Intent();
                        intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        intent.setAction(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        activity.startActivity(intent);

                        // Reporting has its own try, so a failure there is logged without skipping
                        // the analytics event. The share intent has already been started by this
                        // point.
                        try {
                            AsyncTaskId asyncTaskId;
                            // The id type picks the report call, and public content is checked
                            // first. An id matching none of the three checks throws
                            // IllegalArgumentException, which the inner catch only logs.
                            if (ModelUtils.isAnyPublicContentId(id)) {
                                asyncTaskId = reportShareEventManager.reportSharedContentEvent(new ReportShareEventListenerImpl(), packageName, id);
                            } else if (ModelUtils.isCategoryId(id)) {
                                asyncTaskId = reportShareEventManager.reportSharedCategoryEvent(new ReportShareEventListenerImpl(), packageName, id);
                            } else if (ModelUtils.isUserId(id)) {
                                asyncTaskId = reportShareEventManager.reportSharedUserEvent(new ReportShareEventListenerImpl(), packageName, id);
                            } else {
                                throw new IllegalArgumentException("Unsupported id type, id: " + id);
                            }
                            L.d(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - reporting shared item, asyncTaskId: " + asyncTaskId);
                        } catch (Exception e) {
                            L.e(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - an error occurred reporting shared item", e);
                        }

                        // Adding event tracking for external sharing
                        if(!VersyApplicationUtils.isDebugBuild()) {
                            // Only release builds reach this block, so debug shares send no
                            // analytics event.
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("af_param_1", "Android Share: Ext");
                            AppsFlyerLib.getInstance().trackEvent(VersyApplication.instance, "af_share", eventValue);
                        }

                    } catch (Exception e) {
                        // @TODO Handle gracefully
                        L.e(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - an error occurred sending intent", e);
                    } finally {
                        // The finally block closes the dialog after success or any failure. Its
                        // own try keeps a dismiss error from escaping the click handler.
                        try {
                            alertDialog.dismiss();
                        } catch (Exception e) {
                            // eat it, nothing we can do about this really
                        }
                    }
                }
            });

            alertDialog.show();
        } else {
            L.w(CLASSNAME, "ExternalShareHelper.launchSharingPopUp - activity is null or finishing");
        }
    }


    /**
     * Callbacks for the report calls. Success callbacks only log, and onError casts the error to
     * VersyAsyncTaskError before handing it to ServerResponseUtils, so the manager must report
     * errors of that type.
     */
    private static class ReportShareEventListenerImpl implements ReportShareEventListener {

        @Override
        public void onReportSharedContentEvent(AsyncTaskId asyncTaskId, String packageName, String contentId) {
            L.i(CLASSNAME, "ExternalShareHelper.ReportShareEventListenerImpl.onReportSharedContentEvent - asyncTaskId: " + asyncTaskId
                            + ", packageName: " + packageName + ", contentId: " + contentId);
        }

        @Override
        public void onReportSharedCategoryEvent(AsyncTaskId asyncTaskId, String packageName, String categoryId) {
            L.i(CLASSNAME, "ExternalShareHelper.ReportShareEventListenerImpl.onReportSharedCategoryEvent - asyncTaskId: " + asyncTaskId
                    + ", packageName: " + packageName + ", categoryId: " + categoryId);
        }

        @Override
        public void onReportSharedUserEvent(AsyncTaskId asyncTaskId, String packageName, String userId) {
            L.i(CLASSNAME, "ExternalShareHelper.ReportShareEventListenerImpl.onReportSharedUserEvent - asyncTaskId: " + asyncTaskId
                    + ", packageName: " + packageName + ", userId: " + userId);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e(CLASSNAME, "ExternalShareHelper.ReportShareEventListenerImpl.onError"
                            + " - asyncTaskId: " + asyncTaskId + ", error: " + error);
            ServerResponseUtils.handleServerError((VersyAsyncTaskError)error);
        }
    }




    /**
     * Backs the dialog's list with the resolvers found at construction time. The list is not
     * refreshed afterwards.
     */
    private static class ResolveInfoAdapter extends BaseAdapter {
        private List<ResolveInfo> resolveInfoList = new ArrayList<>();
        private final Activity activity;

        private ResolveInfoAdapter(Activity activity) throws Exception {
            this.activity = activity;

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // Flags 0 means the query is not limited to activities that declare the default
            // category.
            List<ResolveInfo> activities = this.activity.getPackageManager().queryIntentActivities(sendIntent, 0);
            // leave out the com.solsavia.chat resolver
            for (ResolveInfo packageInfo : activities) {
                // Matching is on the application's package name, so every activity of that package
                // is left out.
                if (!packageInfo.activityInfo.applicationInfo.packageName.equals("com.solsavia.chat")) {
                    this.resolveInfoList.add(packageInfo);
                }
            }
        }

        @Override
        public int getCount() {
            return this.resolveInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.resolveInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResolveInfo info = (ResolveInfo) getItem(position);

            // Recycled rows are rebound in place, and the icon and label are reloaded from
            // PackageManager on each bind.
            if ((convertView == null)) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.list_item_external_share_resolver, parent, false);
            }

            ImageView appIconImageView = (ImageView) convertView.findViewById(R.id.resolver_icon);
            appIconImageView.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));

            TextView appNameTextView = (TextView) convertView.findViewById(R.id.resolver_name);
            appNameTextView.setText(info.activityInfo.applicationInfo.loadLabel(activity.getPackageManager()).toString());

            return convertView;
        }
    }
}

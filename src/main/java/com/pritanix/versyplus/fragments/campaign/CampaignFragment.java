/*
 * Displays one campaign message built from a properties map and routes taps on its action button
 * or sender header to other MainActivity screens. campaignId and properties come from saved state
 * when present, otherwise from the arguments set by newInstance. They are written back in
 * onSaveInstanceState and also exposed through getCurrentLocation. onCreateView fills each view
 * from string entries of properties and clears the campaign notification. An action tap first
 * reports a click event through ReportCampaignEventManager, then navigates according to the kind
 * of ID it holds.
 */
package com.pritanix.versyplus.fragments.campaign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.core.common.async.AsyncTaskError;
import com.pritanix.core.common.async.AsyncTaskId;
import com.pritanix.core.common.util.NavigationHelper;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.activities.MainActivity;
import com.pritanix.versyplus.common.async.VersyAsyncTaskError;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventListener;
import com.pritanix.versyplus.common.type.event.campaign.ReportCampaignEventManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.fragments.BaseFragment;
import com.pritanix.versyplus.fragments.NavigationFragment;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.network.api.ServerResponseUtils;
import com.pritanix.versyplus.notification.helper.CampaignNotificationHelper;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class CampaignFragment extends BaseFragment implements NavigationFragment {

    /**
     * Returned by getFragmentClassIdentifier.
     */
    public static final String CLASS_TAG = "CampaignFragment";

    /**
     * Keys into properties. onCreateView casts each value to String, so a non-String value under
     * any of these keys throws a ClassCastException.
     */
    public static final String TITLE_TEXT = "titleText";
    public static final String MESSAGE_TEXT = "messageText";
    public static final String IMAGE_URL = "imageUrl";
    public static final String AVATAR_URL = "avatarUrl";
    public static final String HEADING_TEXT = "heading";
    public static final String SENDER_NAME = "senderName";
    public static final String ACTION_ID = "actionId";
    public static final String ACTION_TEXT = "actionText";
    public static final String SENDER_ID = "senderId";

    // fragment
    private String campaignId;
    /**
     * Must be non-null by onCreateView, which reads it without a null check.
     */
    private HashMap<String, Object> properties;

    // services
    private ReportCampaignEventManager reportCampaignEventManager = ServiceManager.getInstance().getReportCampaignEventManager();

    // views
    private LinearLayout mActionLayout;
    private RelativeLayout mAvatarLayout;
    private ImageView mImageView;
    private CircleImageView mAvatarImageView;
    private TextView mActionTextView;
    private TextView mCampaignHeadingTextView;
    private TextView mNameTextView;
    private TextView mBodyHeadingTextView;
    private TextView mBodyTextView;

    /**
     * The keys "arg" and "properties" are the same ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static CampaignFragment newInstance(String campaignId, HashMap<String, Object> properties) {
        CampaignFragment fragment = new CampaignFragment();
        Bundle args = new Bundle();

        args.putString("arg", campaignId);
        args.putSerializable("properties", properties);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so values written by
        // onSaveInstanceState are the ones used after recreation. A missing key leaves the field
        // null.
        if (savedInstanceState != null) {
            campaignId = savedInstanceState.containsKey("arg") ? savedInstanceState.getString("arg") : null;
            properties = (HashMap<String, Object>)(savedInstanceState.containsKey("properties") ? savedInstanceState.getSerializable("properties") : null);
        } else {
            Bundle args = getArguments();
            if (args != null) {
                campaignId = args.containsKey("arg") ? args.getString("arg") : null;
                properties = (HashMap<String, Object>)(args.containsKey("properties") ? args.getSerializable("properties") : null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("arg", campaignId);
        outState.putSerializable("properties", properties);
    }


    @Override
    public NavigationHelper.Location getCurrentLocation() {
        // The location carries the same two values that newInstance takes.
        NavigationHelper.Location location = new NavigationHelper.Location(this.getClass());
        location.setArg(campaignId);
        location.setProperties(properties);
        return location;
    }

    /**
     * Neither reset has any state to clear in this fragment.
     */
    @Override
    public void resetForFragmentClass(String arg) {
    }

    @Override
    public void resetFetchHeadFromServer(boolean fetchFromNetwork) {
    }

    @Override
    public String getFragmentClassIdentifier() {
        return CLASS_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign, container, false);

        mActionLayout = (LinearLayout)view.findViewById(R.id.action_layout);
        mAvatarLayout = (RelativeLayout)view.findViewById(R.id.campaign_avatar_layout);
        mImageView = (ImageView)view.findViewById(R.id.imageView_campaign);
        mAvatarImageView = (CircleImageView)view.findViewById(R.id.circleImageView_campaign_profile_pic);
        mActionTextView = (TextView)view.findViewById(R.id.action_text);
        mCampaignHeadingTextView = (TextView)view.findViewById(R.id.textView_campaign_heading);
        mNameTextView = (TextView)view.findViewById(R.id.textView_campaign_name);
        mBodyHeadingTextView = (TextView)view.findViewById(R.id.textView_campaign_body_header);
        mBodyTextView = (TextView)view.findViewById(R.id.textView_campaign_body);

        // Fonts are only applied when an activity is attached. The cast requires a MainActivity
        // host.
        MainActivity mainActivity = (MainActivity)this.getActivity();
        if (mainActivity != null) {
            TextView[] tvToSetFont = new TextView[]{mActionTextView, mCampaignHeadingTextView, mNameTextView, mBodyHeadingTextView, mBodyTextView};
            for (TextView tv : tvToSetFont) {
                tv.setTypeface(Utils.RobotoRegular(mainActivity));
            }
        }

        String actionText = (String)properties.get(ACTION_TEXT);
        String actionId = (String)properties.get(ACTION_ID);
        // The action row is shown only when both the text and the id are non-empty. Otherwise its
        // click listener is cleared so a hidden row cannot navigate.
        if (!TextUtils.isEmpty(actionText) && !TextUtils.isEmpty(actionId)) {
            mActionLayout.setVisibility(View.VISIBLE);
            mActionTextView.setText(actionText);
            mActionLayout.setOnClickListener(new HandleActionClickListenerImpl(this, actionId));
        } else {
            mActionLayout.setVisibility(View.GONE);
            mActionLayout.setOnClickListener(null);
        }

        String heading = (String)properties.get(HEADING_TEXT);
        // An empty heading, sender name, title or message leaves that view with the text from the
        // layout.
        if (!TextUtils.isEmpty(heading)) {
            mCampaignHeadingTextView.setText(heading);
        }

        String avatarUrl = (String)properties.get(AVATAR_URL);
        // With no avatar URL the whole avatar layout is hidden. Otherwise Glide loads the URL,
        // using avatar_generic_lrg as the fallback drawable.
        if (!TextUtils.isEmpty(avatarUrl)) {
            mAvatarLayout.setVisibility(View.VISIBLE);
            GlideUtils.loadIconImage(this, mAvatarImageView, avatarUrl, R.drawable.avatar_generic_lrg);
        } else {
            mAvatarLayout.setVisibility(View.GONE);
        }

        String senderName = (String)properties.get(SENDER_NAME);
        if (!TextUtils.isEmpty(senderName)) {
            mNameTextView.setText(senderName);
        }

        String imageUrl = (String)properties.get(IMAGE_URL);
        // There is no else branch, so without an image URL mImageView keeps the visibility set in
        // the layout.
        if (!TextUtils.isEmpty(imageUrl)) {
            mImageView.setVisibility(View.VISIBLE);
            GlideUtils.loadCampaignImage(this, mImageView, imageUrl);
        }

        String title = (String)properties.get(TITLE_TEXT);
        if (!TextUtils.isEmpty(title)) {
            mBodyHeadingTextView.setText(title);
        }

        String message = (String)properties.get(MESSAGE_TEXT);
        if (!TextUtils.isEmpty(message)) {
            mBodyTextView.setText(message);
        }

        LinearLayout avatarPlusName = (LinearLayout)view.findViewById(R.id.linearLayout_campaign_avatar_plus_name);
        String senderId = (String) properties.get(SENDER_ID);
        // Only null is filtered here. An empty sender id still gets a listener, but that listener
        // ignores the tap.
        if(senderId != null){
            avatarPlusName.setOnClickListener(new ReplaceWithUserFeedFragmentListenerImpl(this, senderId));
        }

        // Opening the campaign screen dismisses its notification.
        CampaignNotificationHelper cpHelper = CampaignNotificationHelper.getInstance();
        cpHelper.removeNotification();


        return view;
    }

    /**
     * Only logs the outcome of the click report, apart from passing errors on.
     */
    private static class ReportCampaignEventListenerImpl implements ReportCampaignEventListener {
        @Override
        public void onReportCampaignClickedEvent(AsyncTaskId asyncTaskId, String campaignId) {
            L.i("App-Versy", "CampaignFragment.HandleActionClickListenerImpl.onReportCampaignClickedEvent - asyncTaskId: " + asyncTaskId + ", campaignId: " + campaignId);
        }

        @Override
        public void onError(AsyncTaskId asyncTaskId, AsyncTaskError error) {
            L.e("App-Versy", "CampaignFragment.HandleActionClickListenerImpl.onError - asyncTaskId: " + asyncTaskId + ", error: " + error);
            // The error is handed to ServerResponseUtils.handleServerError, which expects a
            // VersyAsyncTaskError.
            if (ServerResponseUtils.handleServerError((VersyAsyncTaskError)error)) {
                // TODO: Is there anything we want to do here?
            }
        }
    }

    /**
     * Holds the fragment weakly so the view's click listener does not keep a destroyed fragment
     * reachable.
     */
    private static class HandleActionClickListenerImpl implements View.OnClickListener {
        private final WeakReference<CampaignFragment> fragmentWeakRef;
        private final String actionId;

        private HandleActionClickListenerImpl(CampaignFragment campaignFragment, String actionId) {
            this.fragmentWeakRef = new WeakReference<>(campaignFragment);
            this.actionId = actionId;
        }

        @Override
        public void onClick(View v) {
            CampaignFragment campaignFragment = this.fragmentWeakRef.get();
            if (campaignFragment != null) {
                MainActivity mainActivity = (MainActivity)campaignFragment.getActivity();
                // A tap does nothing unless the fragment and a non-finishing MainActivity are
                // present and the action id is non-empty.
                if (mainActivity != null && !mainActivity.isFinishing() && !TextUtils.isEmpty(this.actionId)) {
                    L.i("App-Versy", "CampaignFragment.HandleActionClickListenerImpl.onClick - handling action id: " + actionId);

                    try {
                        // Without network the method returns before navigating, so the tap only
                        // shows the toast.
                        if (!campaignFragment.isNetworkAvailable()) {
                            // no network connection, display message and return
                            campaignFragment.displayNoNetworkToast(campaignFragment.getView());
                            return;
                        }
                        // An exception while reporting is logged and swallowed, so navigation
                        // below still happens.
                        AsyncTaskId asyncTaskId = campaignFragment.reportCampaignEventManager.reportCampaignClickEvent(new ReportCampaignEventListenerImpl(), campaignFragment.campaignId, this.actionId);
                        L.d("App-Versy", "CampaignFragment.HandleActionClickListenerImpl.onClick - reporting campaign click event, asyncTaskId: " + asyncTaskId);
                    } catch (Exception e) {
                        L.e("App-Versy", "CampaignFragment.HandleActionClickListenerImpl.onClick - an error occurred reporting campaign click event", e);
                    }

                    // Checks run in this order: public content id, category id, user id. An id
                    // matching none of them leaves the screen unchanged.
                    if (ModelUtils.isAnyPublicContentId(this.actionId)) {
                        mainActivity.replaceWithConversationFragment(this.actionId, true);
                    } else if (ModelUtils.isCategoryId(this.actionId)) {
                        mainActivity.replaceWithCategoryFragment(this.actionId, true);
                    } else if (ModelUtils.isUserId(this.actionId)) {
                        String loggedInUserId = UserHelper.getInstance().getId();
                        // A user id equal to the logged-in user's id opens their own feed instead
                        // of the user feed.
                        if (loggedInUserId.equals(this.actionId)) {
                            mainActivity.replaceWithMyFeedFragment(true);
                        } else {
                            mainActivity.replaceWithUserFeedFragment(this.actionId, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the action listener, this one does no network check and reports no event. It only
     * navigates to the sender's feed, or to the user's own feed when the sender is the logged-in
     * user.
     */
    private static class ReplaceWithUserFeedFragmentListenerImpl implements View.OnClickListener {
        private final WeakReference<CampaignFragment> campaignFragmentWeakReference;
        private final String senderId;

        private ReplaceWithUserFeedFragmentListenerImpl(CampaignFragment campaignFragment, String senderId) {
            this.campaignFragmentWeakReference = new WeakReference<>(campaignFragment);
            this.senderId = senderId;
        }

        @Override
        public void onClick(View v) {
            CampaignFragment campaignFragment = this.campaignFragmentWeakReference.get();
            if (campaignFragment != null) {
                MainActivity mainActivity = (MainActivity) campaignFragment.getActivity();
                if (mainActivity != null && !mainActivity.isFinishing() && !TextUtils.isEmpty(this.senderId)) {
                    L.i("App-Versy", "CampaignFragment.ReplaceWithUserFeedFragmentListenerImpl.onClick - handling sender id: " + senderId);
                    String loggedInUserId = UserHelper.getInstance().getId();
                    if (loggedInUserId.equals(this.senderId)) {
                        mainActivity.replaceWithMyFeedFragment(true);
                    } else {
                        mainActivity.replaceWithUserFeedFragment(this.senderId, true);
                    }
                }
            }
        }
    }
}

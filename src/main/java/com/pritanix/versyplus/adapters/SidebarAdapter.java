/*
 * Drives a RecyclerView sidebar of fixed rows (avatar, wavy line, two headings, two view-all
 * toggles, settings, sign out) around two variable-length runs: the current user's communities and
 * direct-message users. parseUserCategories and parseDMUsers read cached lists from the service
 * managers and split each into a capped main part and a remainder. They then choose the visible
 * list from the section's ViewAllState and recompute itemCount. getItemViewType maps a position to
 * a row type from the two visible list sizes, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it. Most row taps go to the ISidebarAdapterListener; the view-all toggles
 * instead flip their section's state and rebuild the list themselves.
 */
package com.pritanix.versyplus.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.VersyApplication;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.common.type.content.dm.DirectMessagingUsersManager;
import com.pritanix.versyplus.common.user.UserHelper;
import com.pritanix.versyplus.custom.TextViewRobotoRegular;
import com.pritanix.versyplus.misc.GlideUtils;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserPrivate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method that changes a visible list recomputes itemCount as 8 plus both visible list sizes,
 * which is the total that the position arithmetic in getItemViewType and onBindViewHolder assumes.
 */
public class SidebarAdapter extends RecyclerView.Adapter {

    /**
     * serviceManager is declared first because the two initialisers below read it, and field
     * initialisers run in declaration order.
     */
    private ServiceManager serviceManager = ServiceManager.getInstance();
    private UserCategoryManager userCategoryManager = serviceManager.getUserCategoryManager();
    private DirectMessagingUsersManager directMessagingUsersManager = serviceManager.getDirectMessagingUsersManager();

    /**
     * These ids serve as the view types passed to onCreateViewHolder and as the first argument
     * given to onSideBarItemClicked.
     */
    public static final int ROW_TYPE_AVATAR = 0;
    public static final int ROW_TYPE_WAVY_LINE = 1;

    public static final int ROW_TYPE_COMMUNITIES_HEADING = 2;
    public static final int ROW_TYPE_COMMUNITIES_ITEM = 3;
    public static final int ROW_TYPE_COMMUNITIES_VIEW_ALL = 4;

    public static final int ROW_TYPE_DM_USERS_HEADING = 5;
    public static final int ROW_TYPE_DM_USERS_ITEM = 6;
    public static final int ROW_TYPE_DM_USERS_VIEW_ALL = 7;

    public static final int ROW_TYPE_SETTINGS = 8;
    public static final int ROW_TYPE_SIGN_OUT = 9;

    /**
     * Lets lint check ints annotated with RowType against these ten constants; with SOURCE
     * retention the annotation has no effect at runtime.
     */
    @IntDef(flag=true, value = {
            ROW_TYPE_AVATAR,
            ROW_TYPE_WAVY_LINE,

            ROW_TYPE_COMMUNITIES_HEADING,
            ROW_TYPE_COMMUNITIES_ITEM,
            ROW_TYPE_COMMUNITIES_VIEW_ALL,

            ROW_TYPE_DM_USERS_HEADING,
            ROW_TYPE_DM_USERS_ITEM,
            ROW_TYPE_DM_USERS_VIEW_ALL,

            ROW_TYPE_SETTINGS,
            ROW_TYPE_SIGN_OUT,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface RowType {}

    /**
     * The fixed rows are avatar, wavy line, communities heading, communities view-all, DM heading,
     * DM view-all, settings and sign out, so a sidebar with both lists empty has 8 rows.
     */
    private static final int DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS = 8;
    /**
     * Avatar, wavy line and communities heading take positions 0 to 2, so the first community sits
     * at position 3.
     */
    private static final int TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS = 3;
    /**
     * The communities view-all row and the DM heading sit between the last community and the first
     * DM user; with 4 visible communities, for example, the first DM user is at 4 + 3 + 2 = 9.
     */
    private static final int TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS = 2;
    private static final int TOTAL_STATIC_ITEMS_AFTER_DM_USERS_DYNAMIC_ITEMS = 3;

    /**
     * Caps on how many entries a section shows before it offers 'view all'. They are read from
     * integer resources when the class loads, so VersyApplication.instance must already be set
     * when SidebarAdapter is first used.
     */
    private static final int SIDEBAR_NAV_MAX_COMMUNITY_ITEMS_MAIN_LIST =
            VersyApplication.instance.getResources().getInteger(R.integer.sidebar_nav_max_community_items_main_list);
    private static final int SIDEBAR_NAV_MAX_DM_USERS_ITEMS_MAIN_LIST =
            VersyApplication.instance.getResources().getInteger(R.integer.sidebar_nav_max_dm_users_items_main_list);

    /**
     * Null until updateUserDetails runs; while it is null, onBindViewHolder leaves the avatar row
     * unfilled.
     */
    private IUserPrivate mUser;
    private ISidebarAdapterListener mListener;

    /**
     * Starts at 8 so the fixed rows render before any list has been parsed.
     */
    private int itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS;

    // community
    private List<IUserCategory> mMainCommunityList = new ArrayList<>();
    /**
     * Main holds at most the cap, Remaining holds the overflow, and Visible is what the rows show:
     * main alone when collapsed, or main followed by remaining when expanded.
     */
    private List<IUserCategory> mRemainingCommunityList = new ArrayList<>();
    private List<IUserCategory> mVisibleCommunityList = new ArrayList<>();
    /**
     * HIDDEN means the list fits under the cap and there is nothing to expand. VIEW_LESS shows
     * main only, with a 'view all' toggle. VIEW_ALL shows every entry, with a 'view less' toggle.
     */
    private ViewAllState viewAllCommunityState = ViewAllState.HIDDEN;
    /**
     * True when any community in the remainder has new content; it lights the marker on the
     * collapsed 'view all' row.
     */
    private boolean hasCategoryRemainingNewContent = false;

    // dm users
    private List<IDirectMessagingUser> mMainDMUsersList = new ArrayList<>();
    /**
     * Same split into main, remaining and visible, and the same state handling, as the community
     * fields, applied to direct-message users.
     */
    private List<IDirectMessagingUser> mRemainingDMUsersList = new ArrayList<>();
    private List<IDirectMessagingUser> mVisibleDMUsersList = new ArrayList<>();
    private ViewAllState viewAllDMUsersState = ViewAllState.HIDDEN;
    private boolean hasDMUserRemainingNewContent = false;

    enum ViewAllState {
        HIDDEN,
        VIEW_ALL,
        VIEW_LESS
    }

    /**
     * Receives row taps with the row type. Community and DM item rows also pass the category or
     * user id; every other row passes null. The refreshed callbacks fire at the end of each public
     * parse call.
     */
    public interface ISidebarAdapterListener {
        void onSideBarItemClicked(@SidebarAdapter.RowType int itemRow, String itemId);
        void onRefreshedUserCategories();
        void onRefreshedDMUsers();
    }

    /**
     * The public parse methods and the row click handlers call the listener without null checks,
     * so it must not be null.
     */
    public SidebarAdapter(ISidebarAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Takes the user held by UserHelper; notifyDataSetChanged rebinds every row, not only the
     * avatar.
     */
    public void updateUserDetails() {
        mUser = UserHelper.getInstance().getUser();
        notifyDataSetChanged();
    }

    /**
     * If reading the cache throws, the empty list stays in place, so a failure shows an empty
     * communities section instead of propagating. The listener is told afterwards in either case.
     */
    public void parseUserCategories() {

        List<IUserCategory> userCategories = new ArrayList<IUserCategory>();

        try {
            userCategories = userCategoryManager.getCachedCurrentUserCategories();
        } catch (Exception e) {
            L.e("App-Versy", "SidebarAdapter.parseUserCategories - an error occurred fetching user categories from cache", e);
        }
        parseUserCategories(userCategories);
        mListener.onRefreshedUserCategories();
    }

    /**
     * Rebuilds the three community lists and itemCount from a fresh list. The user's expand choice
     * is kept only while the list is still longer than the cap.
     */
    private void parseUserCategories(List<IUserCategory> userCategories) {

        // The empty-input branch relies on these clears to leave no stale community rows or stale
        // new-content flag.
        mMainCommunityList.clear();
        mRemainingCommunityList.clear();
        mVisibleCommunityList.clear();
        hasCategoryRemainingNewContent = false;

        // With no categories, the section shows only its heading and, below it, the placeholder
        // where the toggle would be.
        if (userCategories.isEmpty()) {

            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleDMUsersList.size();
            viewAllCommunityState = ViewAllState.HIDDEN;

        } else if (userCategories.size() > SIDEBAR_NAV_MAX_COMMUNITY_ITEMS_MAIN_LIST) {

            // If the cap were 5 and 8 categories arrived, main would get indices 0-4 and remaining
            // 5-7; the new ArrayLists keep both independent of the caller's list.
            mMainCommunityList = new ArrayList<>(userCategories.subList(0, SIDEBAR_NAV_MAX_COMMUNITY_ITEMS_MAIN_LIST));
            mRemainingCommunityList = new ArrayList<>(userCategories.subList(SIDEBAR_NAV_MAX_COMMUNITY_ITEMS_MAIN_LIST, userCategories.size()));

            // An expanded section stays expanded across refreshes; a section that was HIDDEN or
            // VIEW_LESS comes back collapsed, with the toggle shown.
            switch(viewAllCommunityState) {
                case HIDDEN:
                case VIEW_LESS:
                    mVisibleCommunityList = new ArrayList<>(mMainCommunityList);
                    viewAllCommunityState = ViewAllState.VIEW_LESS;
                    break;
                case VIEW_ALL:
                    mVisibleCommunityList = new ArrayList<>(mMainCommunityList);
                    mVisibleCommunityList.addAll(mRemainingCommunityList);
                    break;
            }
            // Continuing the example with 2 visible DM users, a collapsed section gives 8 + 5 + 2
            // = 15 rows and an expanded one 8 + 8 + 2 = 18.
            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();

            // Only the remainder is scanned because items in the main part show their own marker;
            // a null flag counts as no new content.
            for (IUserCategory remainingUserCategory : mRemainingCommunityList) {
                if (remainingUserCategory.getHasNewContent() != null && remainingUserCategory.getHasNewContent()) {
                    hasCategoryRemainingNewContent = true;
                    break; // no need to keep iterating once there is a match
                }
            }

        } else {

            // At or under the cap every category is visible and the toggle is hidden, so an
            // earlier VIEW_ALL choice is dropped.
            mMainCommunityList = new ArrayList<>(userCategories);
            mVisibleCommunityList = new ArrayList<>(userCategories);
            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();
            viewAllCommunityState = ViewAllState.HIDDEN;
        }

        // The whole list is rebound because a change in the community count moves every row after
        // the section.
        notifyDataSetChanged();
    }

    /**
     * DM counterpart of the public parseUserCategories: a cache error yields an empty DM section,
     * and onRefreshedDMUsers is still called.
     */
    public void parseDMUsers() {

        List<IDirectMessagingUser> dmUsers = new ArrayList<>();

        try {
            dmUsers = directMessagingUsersManager.getCachedDMUsers();
        } catch (Exception e) {
            L.e("App-Versy", "SidebarAdapter.parseDMUsers - an error occurred fetching dm users from cache", e);
        }
        parseDMUsers(dmUsers);
        mListener.onRefreshedDMUsers();
    }

    /**
     * Mirrors the community parsing for DM users, with the same three branches and the same
     * itemCount rule.
     */
    private void parseDMUsers(List<IDirectMessagingUser> dmUsers) {

        mMainDMUsersList.clear();
        mRemainingDMUsersList.clear();
        mVisibleDMUsersList.clear();
        hasDMUserRemainingNewContent = false;

        // With no DM users, getItemViewType switches to parseVisibleCommunitiesOnly: DM heading,
        // DM placeholder, then settings.
        if (dmUsers.isEmpty()) {

            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size();
            viewAllDMUsersState = ViewAllState.HIDDEN;

        } else if (dmUsers.size() > SIDEBAR_NAV_MAX_DM_USERS_ITEMS_MAIN_LIST) {

            mMainDMUsersList = new ArrayList<>(dmUsers.subList(0, SIDEBAR_NAV_MAX_DM_USERS_ITEMS_MAIN_LIST));
            mRemainingDMUsersList = new ArrayList<>(dmUsers.subList(SIDEBAR_NAV_MAX_DM_USERS_ITEMS_MAIN_LIST, dmUsers.size()));

            // Same rule as for communities: VIEW_ALL survives a refresh, and any other state
            // returns collapsed.
            switch(viewAllDMUsersState) {
                case HIDDEN:
                case VIEW_LESS:
                    mVisibleDMUsersList = new ArrayList<>(mMainDMUsersList);
                    viewAllDMUsersState = ViewAllState.VIEW_LESS;
                    break;
                case VIEW_ALL:
                    mVisibleDMUsersList = new ArrayList<>(mMainDMUsersList);
                    mVisibleDMUsersList.addAll(mRemainingDMUsersList);
                    break;
            }
            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();

            // Marks the collapsed DM toggle when any hidden DM user has new content.
            for (IDirectMessagingUser remainingUserCategory : mRemainingDMUsersList) {
                if (remainingUserCategory.getHasNewContent() != null && remainingUserCategory.getHasNewContent()) {
                    hasDMUserRemainingNewContent = true;
                    break; // no need to keep iterating once there is a match
                }
            }

        } else {

            // At or under the cap all users show and the toggle is hidden.
            mMainDMUsersList = new ArrayList<>(dmUsers);
            mVisibleDMUsersList = new ArrayList<>(dmUsers);
            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();
            viewAllDMUsersState = ViewAllState.HIDDEN;
        }

        notifyDataSetChanged();
    }

    /**
     * Positions 0-2 are always the same three rows. Beyond them the layout depends on the visible
     * sizes, and an empty DM list uses a separate mapping that has no DM item rows.
     */
    @Override
    public int getItemViewType(@SidebarAdapter.RowType int position) {

        int itemViewType = ROW_TYPE_WAVY_LINE;

        if (position == 0) {
            // avatar
            itemViewType = ROW_TYPE_AVATAR;

        } else if (position == 1) {
            // wavy line after avatar
            itemViewType = ROW_TYPE_WAVY_LINE;

        } else if (position == 2) {
            // community heading

            itemViewType = ROW_TYPE_COMMUNITIES_HEADING;

        } else {

            // The DM-aware mapping places DM item rows between the DM heading and its toggle; the
            // other mapping places the toggle directly after the heading.
            if (!mVisibleDMUsersList.isEmpty()) {
                itemViewType = parseVisibleCommunitiesAndDMUsers(position);
            } else {
                itemViewType = parseVisibleCommunitiesOnly(position);
            }
        }
        return itemViewType;
    }

    /**
     * Layout with no DM users, for example with 2 communities: positions 3-4 are items, 5 is the
     * communities view-all row, 6 the DM heading, 7 the DM view-all row, 8 settings and 9 sign
     * out, matching itemCount 8 + 2 = 10.
     */
    private int parseVisibleCommunitiesOnly(@SidebarAdapter.RowType int position) {

        int itemViewType = ROW_TYPE_COMMUNITIES_ITEM;

        // populated community items
        final int numberOfCommunityItems = mVisibleCommunityList.size();

        // position > 2 means position >= 3. With no visible communities this range is empty and
        // position 3 becomes the view-all row.
        if (position > TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS - 1 &&
                position < numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS) {
            // items between list header, and 'view all' item are community type

            itemViewType = ROW_TYPE_COMMUNITIES_ITEM;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS) {
            // community 'view all' item detection

            itemViewType = ROW_TYPE_COMMUNITIES_VIEW_ALL;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 1) {

            itemViewType = ROW_TYPE_DM_USERS_HEADING;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 2) {

            itemViewType = ROW_TYPE_DM_USERS_VIEW_ALL;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 3) {

            itemViewType = ROW_TYPE_SETTINGS;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 4) {

            itemViewType = ROW_TYPE_SIGN_OUT;

        }

        return itemViewType;
    }

    /**
     * Layout with DM users, for example with 2 communities and 3 DM users: 3-4 are community
     * items, 5 the communities view-all row, 6 the DM heading, 7-9 DM items, 10 the DM view-all
     * row, 11 settings and 12 sign out, giving 13 rows as itemCount does.
     */
    private int parseVisibleCommunitiesAndDMUsers(@SidebarAdapter.RowType int position) {

        int itemViewType = ROW_TYPE_COMMUNITIES_ITEM;

        // dynamic item counts - community and DM users
        final int numberOfCommunityItems = mVisibleCommunityList.size();
        final int numberOfDMItems = mVisibleDMUsersList.size();

        if (position > TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS - 1 &&
                position < numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS) {
            // items between list header, and 'view all' item are community type

            itemViewType = ROW_TYPE_COMMUNITIES_ITEM;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS) {
            // community 'view all' item detection

            itemViewType = ROW_TYPE_COMMUNITIES_VIEW_ALL;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 1) {

            itemViewType = ROW_TYPE_DM_USERS_HEADING;

        } else if (position > numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + 1 &&
                position < numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS + numberOfDMItems) {

            itemViewType = ROW_TYPE_DM_USERS_ITEM;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS + numberOfDMItems) {

            itemViewType = ROW_TYPE_DM_USERS_VIEW_ALL;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS + numberOfDMItems + 1) {

            itemViewType = ROW_TYPE_SETTINGS;

        } else if (position == numberOfCommunityItems + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS + numberOfDMItems + 2) {

            itemViewType = ROW_TYPE_SIGN_OUT;

        }

        return itemViewType;
    }

    /**
     * Inflates with a null parent, so the root's layout_ attributes are not applied against the
     * RecyclerView. A view type other than the ten row types returns null. Each holder binds its
     * own views in its constructor.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ROW_TYPE_AVATAR:
                View viewAvatar = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_avatar, null);
                holder = new AvatarViewHolder(viewAvatar);
                break;

            case ROW_TYPE_WAVY_LINE:
                View viewWavyLine = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_wavy_line, null);
                holder = new WavyLineViewHolder(viewWavyLine);
                break;

            case ROW_TYPE_COMMUNITIES_HEADING:
                View viewCommunitiesHeading = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_communities_heading, null);
                holder = new CommunitiesHeaderViewHolder(viewCommunitiesHeading);
                break;

            case ROW_TYPE_COMMUNITIES_ITEM:
                View viewCommunitiesItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_communities_item, null);
                holder = new CommunitiesItemViewHolder(viewCommunitiesItem);
                break;

            case ROW_TYPE_COMMUNITIES_VIEW_ALL:
                View viewCommunitiesMoreAll = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_communities_view_all, null);
                holder = new CommunitiesItemViewAllHolder(viewCommunitiesMoreAll);
                break;

            case ROW_TYPE_DM_USERS_HEADING:
                View viewDMUsersHeading = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_dm_users_heading, null);
                holder = new DMUsersHeaderViewHolder(viewDMUsersHeading);
                break;

            case ROW_TYPE_DM_USERS_ITEM:
                View viewDMUsersItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_dm_users_item, null);
                holder = new DMUsersItemViewHolder(viewDMUsersItem);
                break;

            case ROW_TYPE_DM_USERS_VIEW_ALL:
                View viewDMUsersMoreAll = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_dm_users_view_all, null);
                holder = new DMUsersItemViewAllHolder(viewDMUsersMoreAll);
                break;

            case ROW_TYPE_SETTINGS:
                View viewSettings = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_settings, null);
                holder = new SettingsViewHolder(viewSettings);
                break;

            case ROW_TYPE_SIGN_OUT:
                View viewSignOut = LayoutInflater.from(parent.getContext()).inflate(R.layout.sidebar_logout, null);
                holder = new LogOutViewHolder(viewSignOut);
                break;
        }

        return holder;
    }

    /**
     * Only community items, DM items, the two toggles and the avatar are filled here; the
     * headings, wavy line, settings and sign out rows need no per-position data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SidebarAdapter.RowType int position) {

        // set the text for items in dynamic list - communities
        if (holder instanceof CommunitiesItemViewHolder) {

            //  account for list header
            final int index = position - TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS;
            // index = position - 3, so position 4 binds the second visible community. This relies
            // on getItemViewType having used the same visible list size.
            IUserCategory userCategory = mVisibleCommunityList.get(index);

            // A null entry is logged together with the sizes involved, and the row keeps whatever
            // its views last showed.
            if (userCategory == null) {
                L.e("App-Versy", "SidebarAdapter.onBindViewHolder - CommunitiesItemViewHolder -  null IUserCategory" + ", position: " + position +
                        ", index: " + index + ", itemCount: " + itemCount + ", mVisibleCommunityList.size(): " + mVisibleCommunityList.size() +
                        ", mVisibleDMUsersList.size(): " + mVisibleDMUsersList.size());
                return;
            }

            // A missing new-content flag counts as false.
            boolean hasNewContent = false;
            if (userCategory.getHasNewContent() != null ) {
                hasNewContent = userCategory.getHasNewContent();
            }

            // A new gradient drawable is built and set on the marker's halo view at every bind.
            View diffuseWhiteSurround = ((CommunitiesItemViewHolder)holder).itemNewContentLayout.findViewById(R.id.view_white_diffuse);
            applyRadialGradientToView(diffuseWhiteSurround);

            ((CommunitiesItemViewHolder)holder).itemNewContentLayout.setVisibility(hasNewContent ? View.VISIBLE : View.INVISIBLE);
            ((CommunitiesItemViewHolder)holder).itemText.setText(Utils.capitalizeEachWord(userCategory.getDisplayName()));
            ((CommunitiesItemViewHolder)holder).categoryId = userCategory.getId();

            // Only PRIVATE categories show the padlock; GONE, rather than INVISIBLE, lets the row
            // use the padlock's space for other rows.
            if (userCategory.getType() != null && userCategory.getType() == IUserCategory.TypeEnum.PRIVATE) {
                ((CommunitiesItemViewHolder)holder).privatePadlock.setVisibility(View.VISIBLE);
            } else {
                // perhaps it's a normal community
                ((CommunitiesItemViewHolder)holder).privatePadlock.setVisibility(View.GONE);
            }

        } else if (holder instanceof CommunitiesItemViewAllHolder) {

            View diffuseWhiteSurround = ((CommunitiesItemViewAllHolder)holder).viewAllNewContentLayout.findViewById(R.id.view_white_diffuse);
            applyRadialGradientToView(diffuseWhiteSurround);

            // HIDDEN shows only the placeholder. VIEW_LESS shows 'view all' with a down chevron
            // and the remainder's new-content marker. VIEW_ALL shows 'view less' with an up
            // chevron and no marker, because every item is then on screen with its own marker.
            switch (viewAllCommunityState) {

                case HIDDEN:

                    ((CommunitiesItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.VISIBLE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(View.GONE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllLayout.setVisibility(View.GONE);
                    break;

                case VIEW_LESS:
                    ((CommunitiesItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.GONE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(hasCategoryRemainingNewContent ? View.VISIBLE : View.INVISIBLE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllLayout.setVisibility(View.VISIBLE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllText.setText(VersyApplication.instance.getString(R.string.view_all));
                    ((CommunitiesItemViewAllHolder)holder).viewAllImage.setImageResource(R.drawable.ic_sidenav_chevrondown);
                    break;

                case VIEW_ALL:
                    ((CommunitiesItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.GONE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(View.INVISIBLE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllLayout.setVisibility(View.VISIBLE);
                    ((CommunitiesItemViewAllHolder)holder).viewAllText.setText(VersyApplication.instance.getString(R.string.view_less));
                    ((CommunitiesItemViewAllHolder)holder).viewAllImage.setImageResource(R.drawable.ic_sidenav_chevronup);
                    break;
            }
        }

        // set the text for items in dynamic list - dm users
        if (holder instanceof DMUsersItemViewHolder) {

            //  account for list header
            final int index = position - (mVisibleCommunityList.size() + TOTAL_STATIC_ITEMS_BEFORE_DYNAMIC_COMMUNITY_ITEMS + TOTAL_STATIC_ITEMS_BETWEEN_COMMUNITY_AND_DM_USERS_DYNAMIC_ITEMS);
            // index = position - (n + 5), so with 2 communities position 7 maps to DM user 0.
            IDirectMessagingUser iDirectMessagingUser = mVisibleDMUsersList.get(index);

            // Same handling as a null community: log the sizes and leave the row unchanged.
            if (iDirectMessagingUser == null) {
                L.e("App-Versy", "SidebarAdapter.onBindViewHolder - DMUsersItemViewHolder -  null IDirectMessagingUser" + ", position: " + position +
                        ", index: " + index + ", itemCount: " + itemCount + ", mVisibleCommunityList.size(): " + mVisibleCommunityList.size() +
                        ", mVisibleDMUsersList.size(): " + mVisibleDMUsersList.size());
                return;
            }

            // A missing flag counts as no new content.
            boolean hasNewContent = false;
            if (iDirectMessagingUser.getHasNewContent() != null ) {
                hasNewContent = iDirectMessagingUser.getHasNewContent();
            }
            View diffuseWhiteSurround = ((DMUsersItemViewHolder)holder).itemNewContentLayout.findViewById(R.id.view_white_diffuse);
            applyRadialGradientToView(diffuseWhiteSurround);

            ((DMUsersItemViewHolder)holder).itemNewContentLayout.setVisibility(hasNewContent ? View.VISIBLE : View.INVISIBLE);
            ((DMUsersItemViewHolder)holder).itemText.setText(Utils.capitalizeEachWord(iDirectMessagingUser.getDisplayName()));
            ((DMUsersItemViewHolder)holder).userId = iDirectMessagingUser.getId();

        } else if (holder instanceof DMUsersItemViewAllHolder) {

            View diffuseWhiteSurround = ((DMUsersItemViewAllHolder)holder).viewAllNewContentLayout.findViewById(R.id.view_white_diffuse);
            applyRadialGradientToView(diffuseWhiteSurround);

            // Same three visibility cases as the communities toggle, driven by the DM state and
            // the DM remainder flag.
            switch (viewAllDMUsersState) {

                case HIDDEN:
                    ((DMUsersItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.VISIBLE);
                    ((DMUsersItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(View.GONE);
                    ((DMUsersItemViewAllHolder)holder).viewAllLayout.setVisibility(View.GONE);
                    break;

                case VIEW_LESS:
                    ((DMUsersItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.GONE);
                    ((DMUsersItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(hasDMUserRemainingNewContent ? View.VISIBLE : View.INVISIBLE);
                    ((DMUsersItemViewAllHolder)holder).viewAllLayout.setVisibility(View.VISIBLE);
                    ((DMUsersItemViewAllHolder)holder).viewAllText.setText(VersyApplication.instance.getString(R.string.view_all));
                    ((DMUsersItemViewAllHolder)holder).viewAllImage.setImageResource(R.drawable.ic_sidenav_chevrondown);
                    break;

                case VIEW_ALL:
                    ((DMUsersItemViewAllHolder)holder).viewPlaceholderLayout.setVisibility(View.GONE);
                    ((DMUsersItemViewAllHolder)holder).viewAllNewContentLayout.setVisibility(View.INVISIBLE);
                    ((DMUsersItemViewAllHolder)holder).viewAllLayout.setVisibility(View.VISIBLE);
                    ((DMUsersItemViewAllHolder)holder).viewAllText.setText(VersyApplication.instance.getString(R.string.view_less));
                    ((DMUsersItemViewAllHolder)holder).viewAllImage.setImageResource(R.drawable.ic_sidenav_chevronup);
                    break;
            }

        } else if (holder instanceof AvatarViewHolder){
            // set the text for the avatar
            if (mUser != null) {
                ((AvatarViewHolder)holder).name.setText(mUser.getDisplayName());

                // The name is set whenever a user is known, but the image is loaded only when
                // ModelUtils finds avatar media for that user.
                IMedia iMedia = ModelUtils.getAvatar(mUser);
                if (iMedia != null) {
                    GlideUtils.loadIconImage(((AvatarViewHolder)holder).name.getContext(), ((AvatarViewHolder) holder).circleImageView, iMedia, R.drawable.avatar_generic_lrg);
                }
            }
        }
    }

    /**
     * Returns the stored count that the parse methods and toggles keep in step; it is not computed
     * from the lists here.
     */
    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Builds a radial gradient from the sidebar diffuse-white colour to transparent, centred in
     * the view, with the radius taken from a dimension resource. The result replaces the view's
     * background.
     */
    private void applyRadialGradientToView(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{VersyApplication.instance.getResources().getColor(R.color.sidebar_diffuse_white_start), Color.TRANSPARENT});
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        gradientDrawable.setGradientRadius(VersyApplication.instance.getResources().getDimension(R.dimen.sidebar_dot_gradient_radius));
        gradientDrawable.setGradientCenter(0.5f, 0.5f);
        view.setBackground(gradientDrawable);
    }

    /**
     * Only the inner avatar layout is clickable, not the whole row; a tap reports ROW_TYPE_AVATAR
     * with no id.
     */
    protected class AvatarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

         @Bind(R.id.sidebar_avatar_layout_inner) LinearLayout avatarInnerLayout;
         @Bind(R.id.sidebar_circleImageView) CircleImageView circleImageView;
         @Bind(R.id.sidebar_user_name) TextViewRobotoRegular name;

        public AvatarViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind must run before the listener is attached because it is what fills
            // avatarInnerLayout.
            ButterKnife.bind(this, itemView);
            avatarInnerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_AVATAR, null);
        }
    }

    /**
     * Decorative row with no bound views and no click handling.
     */
    protected class WavyLineViewHolder extends RecyclerView.ViewHolder {

        public WavyLineViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The heading text and its image both report the same heading click, with no id.
     */
    protected class CommunitiesHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.sidebar_heading_title) TextView headingText;
        @Bind(R.id.sidebar_heading_image) ImageView headingImage;

        public CommunitiesHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            headingText.setOnClickListener(this);
            headingImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_COMMUNITIES_HEADING, null);
        }
    }

    protected class CommunitiesItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.sidebar_item_new_content) RelativeLayout itemNewContentLayout;
        @Bind(R.id.sidebar_item_text) TextView itemText;
        @Bind(R.id.private_padlock_side_nav) ImageView privatePadlock;

        /**
         * Written in onBindViewHolder, so a tap reports the category last bound to this recycled
         * holder; before the first bind it is null.
         */
        private String categoryId;

        public CommunitiesItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_COMMUNITIES_ITEM, categoryId);
        }
    }

    protected class CommunitiesItemViewAllHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.sidebar_placeholder_layout) RelativeLayout viewPlaceholderLayout;
        @Bind(R.id.sidebar_view_all_new_content) RelativeLayout viewAllNewContentLayout;
        @Bind(R.id.sidebar_view_all_layout) LinearLayout viewAllLayout;
        @Bind(R.id.sidebar_view_all_text) TextView viewAllText;
        @Bind(R.id.sidebar_view_all_image) ImageView viewAllImage;

        public CommunitiesItemViewAllHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            viewAllLayout.setOnClickListener(this);
        }

        /**
         * Toggles between collapsed and expanded by rebuilding the visible list from main and
         * remaining. In HIDDEN neither case matches, and bind has made the toggle GONE in that
         * state.
         */
        @Override
        public void onClick(View view) {

            switch (viewAllCommunityState) {
                case VIEW_LESS:
                    mVisibleCommunityList.clear();
                    mVisibleCommunityList = new ArrayList<>(mMainCommunityList);
                    mVisibleCommunityList.addAll(mRemainingCommunityList);
                    viewAllCommunityState = ViewAllState.VIEW_ALL;
                    break;
                case VIEW_ALL:
                    mVisibleCommunityList.clear();
                    mVisibleCommunityList = new ArrayList<>(mMainCommunityList);
                    viewAllCommunityState = ViewAllState.VIEW_LESS;
                    break;
            }

            // If the cap were 5, with 3 remaining communities and 2 DM users, expanding takes the
            // count from 15 to 18 rows. The listener is not told of this change.
            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the communities heading, the DM heading has no click handling.
     */
    protected class DMUsersHeaderViewHolder extends RecyclerView.ViewHolder {

        public DMUsersHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class DMUsersItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.sidebar_item_new_content) RelativeLayout itemNewContentLayout;
        @Bind(R.id.sidebar_item_text) TextView itemText;

        /**
         * Written during bind and sent with ROW_TYPE_DM_USERS_ITEM; only the name text responds to
         * taps.
         */
        private String userId;

        public DMUsersItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_DM_USERS_ITEM, userId);
        }
    }

    protected class DMUsersItemViewAllHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.sidebar_placeholder_layout) RelativeLayout viewPlaceholderLayout;
        @Bind(R.id.sidebar_view_all_new_content) RelativeLayout viewAllNewContentLayout;
        @Bind(R.id.sidebar_view_all_layout) LinearLayout viewAllLayout;
        @Bind(R.id.sidebar_view_all_text) TextView viewAllText;
        @Bind(R.id.sidebar_view_all_image) ImageView viewAllImage;

        public DMUsersItemViewAllHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            viewAllLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Same toggle logic as the communities view-all row, applied to the DM lists and the
            // DM state.
            switch (viewAllDMUsersState) {
                case VIEW_LESS:
                    mVisibleDMUsersList.clear();
                    mVisibleDMUsersList = new ArrayList<>(mMainDMUsersList);
                    mVisibleDMUsersList.addAll(mRemainingDMUsersList);
                    viewAllDMUsersState = ViewAllState.VIEW_ALL;
                    break;
                case VIEW_ALL:
                    mVisibleDMUsersList.clear();
                    mVisibleDMUsersList = new ArrayList<>(mMainDMUsersList);
                    viewAllDMUsersState = ViewAllState.VIEW_LESS;
                    break;
            }

            itemCount = DEFAULT_TOTAL_LIST_ITEMS_EXCL_DYNAMIC_ITEMS + mVisibleCommunityList.size() + mVisibleDMUsersList.size();
            notifyDataSetChanged();
        }
    }

    /**
     * Binds no child views; the whole row is clickable and reports ROW_TYPE_SETTINGS with no id.
     */
    protected class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public SettingsViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_SETTINGS, null);
        }
    }

    /**
     * The whole row is clickable and reports ROW_TYPE_SIGN_OUT with no id.
     */
    protected class LogOutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public LogOutViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            mListener.onSideBarItemClicked(SidebarAdapter.ROW_TYPE_SIGN_OUT, null);
        }
    }
}

/*
 * Holds three lists of chosen communities and rebuilds the communities layout from them on every
 * drawTags call, using a new TagView each time. The add methods only append to the lists and never
 * redraw, so callers run drawTags afterwards. A chip click is mapped back to its list by
 * subtracting list sizes from the chip position. That entry is then removed, the layout redrawn
 * and the owning context told. The context passed in must implement IPostingTagListener.
 */
package com.pritanix.versyplus.tag;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IUserCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the communities a new post goes to and draws them as tags in the composer's communities
 * layout, followed by a control that opens the community picker while fewer than the maximum are
 * chosen. Clicking a tag takes its community off the post.
 */
public class PostingTagsHelper {

    /**
     * Implemented by the composer that owns the helper (the context given to it).
     */
    public interface IPostingTagListener {

        void onPostingTagDeselected(String tagName);

        void onCategoryInputDeselected(CategoryInput categoryInput);

        void onCreateCommunityClicked();
    }

    private final Context mContext;
    private final IPostingTagListener mListener;
    private final LinearLayout mCommunitiesLayout;
    private final int mMaxTags;

    // drawn in this order: the tag position tells which list a clicked tag belongs to
    private final List<ICategory> mICategoryList = new ArrayList<>();
    private final List<CategoryInput> mCategoryInputList = new ArrayList<>();
    private final List<IUserCategory> mIUserCategoryList = new ArrayList<>();

    public PostingTagsHelper(Context context, LinearLayout communitiesLayout, int maxTags) {
        mContext = context;
        // The cast throws ClassCastException when the context does not implement
        // IPostingTagListener, so the helper can only be built from such a context.
        mListener = (IPostingTagListener) context;
        mCommunitiesLayout = communitiesLayout;
        mMaxTags = maxTags;
        // The lists are still empty here, so the first draw shows an empty TagView and, when
        // maxTags is above zero, the choose control.
        drawTags();
    }

    /**
     * Appends without checking for duplicates and without redrawing; call drawTags to show the
     * change.
     */
    public void addICategoryList(ArrayList<ICategory> iCategories) {
        mICategoryList.addAll(iCategories);
    }

    public void addCategoryInputList(ArrayList<CategoryInput> categoryInputs) {
        mCategoryInputList.addAll(categoryInputs);
    }

    public void addIUserCategoryList(ArrayList<IUserCategory> iUserCategories) {
        mIUserCategoryList.addAll(iUserCategories);
    }

    /**
     * Returns the helper's own list, so edits made through it change what the next drawTags shows
     * and which list a clicked position maps to.
     */
    public List<ICategory> getICategoryList() {
        return mICategoryList;
    }

    public List<CategoryInput> getCategoryInputList() {
        return mCategoryInputList;
    }

    public List<IUserCategory> getIUserCategoryList() {
        return mIUserCategoryList;
    }

    /**
     * A new list with the ids of the chosen communities that exist on the server; communities
     * created for this post are in getCategoryInputList.
     */
    public List<String> getPostingCategoryList() {
        // Ids come in draw order minus the created communities: first the ICategory ids, then the
        // IUserCategory ids.
        List<String> categoryIds = new ArrayList<>();
        for (ICategory category : mICategoryList) {
            categoryIds.add(category.getId());
        }
        for (IUserCategory userCategory : mIUserCategoryList) {
            categoryIds.add(userCategory.getId());
        }
        return categoryIds;
    }

    public void clearAllTags() {
        mICategoryList.clear();
        mCategoryInputList.clear();
        mIUserCategoryList.clear();
        // Unlike drawTags, this also drops the choose control, so the layout stays empty until
        // drawTags runs again.
        mCommunitiesLayout.removeAllViews();
    }

    public void drawTags() {
        // Clearing first keeps repeated calls from stacking one TagView per call in the layout.
        mCommunitiesLayout.removeAllViews();

        TagView tagView = new TagView(mContext);
        for (ICategory category : mICategoryList) {
            addTag(tagView, category.getDisplayName());
        }
        for (CategoryInput categoryInput : mCategoryInputList) {
            // The flag is set after the chip is built; chips are styled from isSelected only, so
            // the chip looks the same either way.
            addTag(tagView, categoryInput.getDisplayName()).setIsCategoryInput(true);
        }
        for (IUserCategory userCategory : mIUserCategoryList) {
            addTag(tagView, userCategory.getDisplayName());
        }
        tagView.setOnTagClickListener(mTagClickListener);
        mCommunitiesLayout.addView(tagView);

        // The count covers all three lists; with maxTags 3, two chips still show the control and
        // three hide it.
        if (tagView.getTagViewCount() < mMaxTags) {
            TextView chooseCommunities = new TextView(mContext);
            chooseCommunities.setText(R.string.posting_tags_choose_communities);
            chooseCommunities.setTextColor(mContext.getResources().getColor(R.color.primaryColor));
            int padding = mContext.getResources().getDimensionPixelSize(R.dimen.tag_padding);
            chooseCommunities.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            chooseCommunities.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The helper only forwards the click; what opens is up to the listener.
                    mListener.onCreateCommunityClicked();
                }
            });
            mCommunitiesLayout.addView(chooseCommunities);
        }
    }

    private Tag addTag(TagView tagView, String displayName) {
        // Lowercased and marked selected, so every chip here has the followed look.
        Tag tag = new Tag(displayName.toLowerCase());
        tag.setSelected(true);
        // Appending at the end keeps the chip index equal to the drawing order that onTagClick
        // relies on.
        tagView.addTagAtLocation(tag, tagView.getTagViewCount());
        return tag;
    }

    private final OnTagClickListener mTagClickListener = new OnTagClickListener() {
        @Override
        public void onTagClick(Tag tag, int position) {
            L.d("App-Versy", "PostingTagsHelper.onTagClick - deselected: " + tag + ", position: " + position);
            // Example with 2 ICategories and 1 CategoryInput: position 2 gives 0 and -1, so
            // CategoryInput 0 is removed; position 3 gives 1 and 0, so user category 0 is removed.
            int categoryInputPosition = position - mICategoryList.size();
            int userCategoryPosition = categoryInputPosition - mCategoryInputList.size();
            if (categoryInputPosition < 0) {
                mICategoryList.remove(position);
            } else if (userCategoryPosition < 0) {
                // Only a removed CategoryInput is reported with its own object, since it has no
                // server id to fall back on.
                mListener.onCategoryInputDeselected(mCategoryInputList.remove(categoryInputPosition));
            } else {
                mIUserCategoryList.remove(userCategoryPosition);
            }
            // Redrawing before notifying means the listener already sees the shortened lists and a
            // rebuilt TagView whose positions match them.
            drawTags();
            // The text passed is the lowercased display name, not an id.
            mListener.onPostingTagDeselected(tag.getText());
        }
    };
}

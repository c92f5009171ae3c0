/*
 * Keeps only the cached first-use categories; everything else lives in the two TagViews passed in.
 * populateTagViews rebuilds the selected cloud from bookmarks, then fills the suggestions from the
 * cache. Names are compared exactly as given, without lowercasing. Clicks move a tag between the
 * clouds and flip its isSelected, so its chip is rebuilt in the matching look.
 */
package com.pritanix.versyplus.tag;

import com.pritanix.versyplus.common.log.L;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedBookmark;

import java.util.List;

/**
 * Fills the selected and suggested tag clouds of the communities screen with category names and
 * moves a tag from one cloud to the other when it is clicked. A name is never in both clouds.
 */
public class TagHelper {

    /**
     * Null until set; while it is null and no results are given, the suggested cloud stays empty.
     */
    private List<ICategory> mCachedFirstUseCategories;

    /**
     * The first-use categories are what the suggested cloud shows while there are no search
     * results.
     */
    public void setCachedFirstUseCategories(List<ICategory> cachedFirstUseCategories) {
        mCachedFirstUseCategories = cachedFirstUseCategories;
    }

    /**
     * The bookmarked categories become the selected tags, and the first-use categories not among
     * them the suggested ones.
     */
    public void populateTagViews(TagView selectedTagView, TagView suggestedTagView, List<IFeedBookmark> bookmarks) {
        selectedTagView.removeAllTags();
        // The bookmark list must not be null; each tag takes the name from the bookmark's summary.
        for (IFeedBookmark bookmark : bookmarks) {
            Tag tag = new Tag(bookmark.getSummary().getName());
            tag.setSelected(true);
            selectedTagView.addTagAtLocation(tag, selectedTagView.getTagViewCount());
        }
        // Null asks for the cached first-use categories.
        populateSuggestedTagViewWithICategory(suggestedTagView, selectedTagView, null);
    }

    /**
     * Replaces the suggested tags with the given categories, leaving out names already selected.
     * Null categories (no search) stand for the cached first-use categories.
     */
    public void populateSuggestedTagViewWithICategory(TagView suggestedTagView, TagView selectedTagView, List<ICategory> categories) {
        suggestedTagView.removeAllTags();
        // Only null falls back to the cache; an empty result list shows no suggestions at all.
        if (categories == null) {
            categories = mCachedFirstUseCategories;
        }
        if (categories == null) {
            L.d("App-Versy", "TagHelper.populateSuggestedTagViewWithICategory - no categories to suggest");
            return;
        }

        // Read once, so duplicate names among the categories are all added.
        List<String> selectedNames = selectedTagView.getTagNameList();
        for (ICategory category : categories) {
            if (!selectedNames.contains(category.getName())) {
                suggestedTagView.addTagAtLocation(new Tag(category.getName()), suggestedTagView.getTagViewCount());
            }
        }
    }

    /**
     * A suggested tag joins the end of the selected ones.
     */
    public void suggestedTagClicked(TagView selectedTagView, TagView suggestedTagView, Tag tag) {
        suggestedTagView.remove(tag.getText());
        tag.setSelected(true);
        // Added at the end, so selections keep the order they were clicked in.
        selectedTagView.addTagAtLocation(tag, selectedTagView.getTagViewCount());
    }

    /**
     * A deselected tag goes back to the front of the suggestions.
     */
    public void selectedTagClicked(TagView selectedTagView, TagView suggestedTagView, Tag tag) {
        selectedTagView.remove(tag.getText());
        // Reset before adding, so the new chip is built in the plain look.
        tag.setSelected(false);
        suggestedTagView.addTagAtLocation(tag, 0);
    }
}

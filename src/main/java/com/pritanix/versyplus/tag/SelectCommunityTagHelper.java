/*
 * Holds no state: every method works only on the TagViews and lists passed in. The selected cloud
 * is built from the post's three community lists, and the suggestions are rebuilt per search,
 * skipping names that are already selected. Clicking a suggestion moves it to the front of the
 * selection, while clicking a selected tag just drops it.
 */
package com.pritanix.versyplus.tag;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IUserCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the tag clouds of the community picker of a new post. Tags carry the lowercased display
 * names, as the picker's list matches them; the suggested cloud holds the search results only.
 */
public class SelectCommunityTagHelper {

    public void clearTagViews(TagView suggestedTagView, TagView selectedTagView) {
        suggestedTagView.removeAllTags();
        selectedTagView.removeAllTags();
    }

    /**
     * Adds the post's communities as selected tags: the given categories, then the communities
     * created for it, then the user's own communities.
     */
    public void populateSelectedTagView(TagView selectedTagView, List<ICategory> iCategories,
                                        ArrayList<CategoryInput> categoryInputs, List<IUserCategory> iUserCategories) {
        // Each list may be null and is then skipped.
        if (iCategories != null) {
            for (ICategory category : iCategories) {
                addSelectedTag(selectedTagView, category.getDisplayName(), category.getType() == ICategory.TypeEnum.PRIVATE, false);
            }
        }
        if (categoryInputs != null) {
            for (CategoryInput categoryInput : categoryInputs) {
                // CategoryInput carries its type as a string; calling equals on the literal makes
                // a null type count as not private.
                addSelectedTag(selectedTagView, categoryInput.getDisplayName(), "PRIVATE".equals(categoryInput.getType()), true);
            }
        }
        if (iUserCategories != null) {
            for (IUserCategory userCategory : iUserCategories) {
                addSelectedTag(selectedTagView, userCategory.getDisplayName(), userCategory.getType() == IUserCategory.TypeEnum.PRIVATE, false);
            }
        }
    }

    /**
     * All flags are set before the tag is added, because the chip is built from the tag at that
     * moment.
     */
    private void addSelectedTag(TagView selectedTagView, String displayName, boolean isPrivate, boolean isCategoryInput) {
        Tag tag = new Tag(displayName.toLowerCase());
        tag.setSelected(true);
        tag.setIsPrivate(isPrivate);
        tag.setIsCategoryInput(isCategoryInput);
        selectedTagView.addTagAtLocation(tag, selectedTagView.getTagViewCount());
    }

    /**
     * Replaces the suggested tags with the search results, leaving out names already selected.
     */
    public void populateSuggestedTagViewWithICategory(TagView suggestedTagView, TagView selectedTagView, List<ICategory> categories) {
        // Clearing first means null results leave the suggested cloud empty rather than stale.
        suggestedTagView.removeAllTags();
        if (categories == null) {
            return;
        }

        // The names are read once, so two results with the same lowercased name are both added.
        List<String> selectedNames = selectedTagView.getTagNameList();
        for (ICategory category : categories) {
            // Lowercased to match the texts of the selected tags.
            String name = category.getDisplayName().toLowerCase();
            if (!selectedNames.contains(name)) {
                // Left unselected, so the chip gets the plain look.
                Tag tag = new Tag(name);
                tag.setIsPrivate(category.getType() == ICategory.TypeEnum.PRIVATE);
                suggestedTagView.addTagAtLocation(tag, suggestedTagView.getTagViewCount());
            }
        }
    }

    /**
     * The newest selection goes first.
     */
    public void suggestedTagClicked(TagView selectedTagView, TagView suggestedTagView, Tag tag) {
        // Removes the first suggestion with the same text, and adding it again builds a new chip
        // in the followed look.
        suggestedTagView.remove(tag.getText());
        tag.setSelected(true);
        selectedTagView.addTagAtLocation(tag, 0);
    }

    /**
     * The tag only leaves the selection: it is not put back among the suggestions, which hold the
     * results of the current search only (the picker looks a clicked suggestion up in them).
     */
    public void selectedTagClicked(TagView selectedTagView, TagView suggestedTagView, Tag tag) {
        // The tag keeps isSelected true; it is simply no longer shown.
        selectedTagView.remove(tag.getText());
    }
}

/*
 * Backs a RecyclerView of categories the user can pick. Each user category, plain category or
 * locally built CategoryInput is wrapped in a ListItemContent row that carries a selected flag and
 * a suggestion flag. addToDataSet appends rows in a fixed order: new inputs, inherited categories,
 * already-selected user categories, then the remaining user categories unselected.
 * addNewlyCreatedCategory and addSuggestedICategory put selected rows near the top. Row clicks
 * toggle selection under a maxSelection cap and a rule that a private category stands alone, and
 * each change is reported to the owning fragment's tag cloud. The fragment calls back into
 * removeSelectionForTagName and the query methods, so mListItemContents is the state both sides
 * share.
 */
package com.pritanix.versyplus.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.type.category.UserCategoryManager;
import com.pritanix.versyplus.fragments.category.SelectCommunityFragment;
import com.pritanix.versyplus.misc.Utils;
import com.pritanix.versyplus.service.ServiceManager;
import com.pritanix.versyplus.tag.Tag;

import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IUserCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectCommunityAdapter extends RecyclerView.Adapter<SelectCommunityAdapter.CategoryViewHolder> {

    /**
     * Taken from the fragment's activity and used only to format the follower-count string in
     * onBindViewHolder.
     */
    private Context context;
    /**
     * Starts as the constructor's list, then addToDataSet replaces it with the bookmark list.
     * removeIUserCategory deletes entries from it in place, so the list object the caller passed
     * in is changed as well.
     */
    private List<IUserCategory> mIUserCategories = new ArrayList<>();
    private List<IUserCategory> mSelectedIUserCategories = new ArrayList<>();//list of tags associate to a comm already
    /**
     * Rows in display order. Adapter positions index straight into this list, and every selection
     * count or privacy query scans it.
     */
    private List<ListItemContent> mListItemContents = new ArrayList<>();
    /**
     * Assigned by addToDataSet and may be null there, in which case no inherited rows are added.
     */
    private List<ICategory> mInheritedICategories = new ArrayList<>();
    private ArrayList<CategoryInput> mNewCategoryList = new ArrayList<>();
    private SelectCommunityFragment currentFragment;
    /**
     * Upper bound on selected rows that a click may produce; deselecting is always allowed, even
     * at or above the cap.
     */
    private int maxSelection;

    private UserCategoryManager mUserCategoryManager = ServiceManager.getInstance().getUserCategoryManager();

    public SelectCommunityAdapter(SelectCommunityFragment currentFragment, List<IUserCategory> items, int maxSelection) {
        this.currentFragment = currentFragment;
        mIUserCategories = items;
        this.maxSelection = maxSelection;
        context = currentFragment.getActivity();
    }

    /**
     * The listener sits on the row's root layout, so a tap anywhere on the row toggles it. The row
     * index is read at click time, not at bind time.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private TextView name;
        private TextView members;
        private ImageView status;
        private ImageView padlock;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.comm_root_layout);
            this.name = (TextView) itemView.findViewById(R.id.comm_name);
            this.members = (TextView) itemView.findViewById(R.id.comm_members);
            this.status = (ImageView) itemView.findViewById(R.id.comm_status);
            this.padlock = (ImageView) itemView.findViewById(R.id.private_padlock_select_community_adapter);
            this.name.setTypeface(Utils.RobotoRegular(itemView.getContext()));
            this.members.setTypeface(Utils.RobotoRegular(itemView.getContext()));

            this.rootLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            L.d("App-Versy", "SelectCommunityAdapter.onClick - view: " + view);
            ListItemContent listItemContent = mListItemContents.get(this.getLayoutPosition());
            // Checks run in order: deselect first, then the cap, then an existing private
            // selection, then a private row joining others. A click is refused at the first check
            // that applies, and only the final branch selects.
            if (listItemContent.isSelected()) {
                status.setVisibility(View.INVISIBLE);
                listItemContent.setSelected(false);
                currentFragment.removeFromSelectedTagCloud(name.getText().toString());
            } else if (getCurrentlySelectedCount() >= maxSelection) {
                if (currentFragment != null) {
                    currentFragment.showMaxReachedMessage();
                }
            } else if (isAnyPrivateCategorySelected()) {
                currentFragment.showSinglePrivateCatMessage();
            } else if (isPrivateCategory(listItemContent) && getSelectedCount() > 0) {//single private tag allowed
                currentFragment.showSinglePrivateCatMessage();
            } else {// Code that make them icons visible
                status.setVisibility(View.VISIBLE);
                listItemContent.setSelected(true);
                Tag tag = new Tag(name.getText().toString().toLowerCase());//tag names are kept lowercase
                tag.setSelected(true);
                // Privacy is looked up by the row's shown text, which isTagNamePrivate compares
                // with display names ignoring case.
                if (isTagNamePrivate(name.getText().toString())) {
                    tag.setIsPrivate(true);
                }
                // The fragment's tag cloud mirrors the selection; the deselect branch removes the
                // tag by the same shown name.
                currentFragment.addToSelectedTagCloud(tag);
            }

        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_select_community, null);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {

        String communityName, communityMembersCount;
        // Exactly one kind flag is set per row, so the three branches below cover every row built
        // by ListItemContent's constructors.
        ListItemContent listItemContent = mListItemContents.get(position);

        if (listItemContent.isCategoryInput) {
            CategoryInput categoryInput = listItemContent.getCategoryInput();
            communityName = Utils.capitalizeEachWord(categoryInput.getDisplayName());
            // A just-created category shows a fixed member count of "1" rather than a formatted
            // follower count.
            communityMembersCount = "1";
            holder.name.setText(communityName);
            holder.members.setText(communityMembersCount);

            holder.status.setVisibility(View.VISIBLE);// Code that make them icons visible
            // CategoryInput carries its type as a String compared with "PRIVATE", unlike the enum
            // types checked in the other two branches.
            if (categoryInput.getType() != null && categoryInput.getType().equals("PRIVATE"))
                holder.padlock.setVisibility(View.VISIBLE);
            else
                holder.padlock.setVisibility(View.GONE);
        }


        else if (listItemContent.isICategory) {
            ICategory iCategory = listItemContent.getICategory();
            communityName = Utils.capitalizeEachWord(iCategory.getDisplayName());
            // A null follower count leaves the members text empty instead of formatting the
            // resource with null.
            if (iCategory.getFollowerCount() != null) {
                communityMembersCount = context.getString(R.string.category_number_of_followers, iCategory.getFollowerCount());
            } else {
                communityMembersCount = "";
            }
            holder.name.setText(communityName);
            holder.members.setText(communityMembersCount);
            if (iCategory.getType() != null && iCategory.getType() == ICategory.TypeEnum.PRIVATE) {
                holder.padlock.setVisibility(View.VISIBLE);
            } else {
                holder.padlock.setVisibility(View.GONE);
            }
        } else {

            IUserCategory iUserCategory = listItemContent.getIUserCategory();
            communityName = Utils.capitalizeEachWord(iUserCategory.getDisplayName());
            if (iUserCategory.getFollowerCount() != null) {
                communityMembersCount = context.getString(R.string.category_number_of_followers, iUserCategory.getFollowerCount());
            } else {
                communityMembersCount = "";
            }
            holder.name.setText(communityName);
            holder.members.setText(communityMembersCount);

            if (iUserCategory.getType() != null && iUserCategory.getType() == IUserCategory.TypeEnum.PRIVATE) {
                holder.padlock.setVisibility(View.VISIBLE);
            } else {
                holder.padlock.setVisibility(View.GONE);
            }
        }


        // Runs for every row kind and decides the final tick state. Holders are recycled, so both
        // states must be set; INVISIBLE keeps the icon's space in the layout.
        if (listItemContent.isSelected()) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Matches by id with equals and scans the whole list. A null list yields false.
     */
    private boolean isICategoryInIUserCategories(ICategory iCategory) {
        boolean categoryIsDefaultFollowing = false;
        if (mIUserCategories != null) {
            for (IUserCategory iUserCategory : mIUserCategories) {
                if (iUserCategory.getId().equals(iCategory.getId())) {
                    categoryIsDefaultFollowing = true;
                }
            }
        }
        return categoryIsDefaultFollowing;
    }

    private void removeIUserCategory(ICategory iCategory) {
        // Uses the iterator's remove so the list can be changed during the scan. Only the first
        // entry with a matching id is dropped.
        Iterator<IUserCategory> iterator = mIUserCategories.iterator();
        while (iterator.hasNext()) {
            IUserCategory iUserCategory = iterator.next();
            if (iUserCategory.getId().equals(iCategory.getId())) {
                iterator.remove();
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mListItemContents.size();
    }

    public void addToDataSet(List<IUserCategory> sideNavBookMarks, List<ICategory> inheritedPlusNewlySelectedICategories, ArrayList<CategoryInput> categoryInputs, List<IUserCategory> selectedIUserCategories) {
        // Rows are appended, not replaced, so the inserted range starts at the old size.
        int currentSize = mListItemContents.size();
        mInheritedICategories = inheritedPlusNewlySelectedICategories;
        mNewCategoryList = categoryInputs;
        mIUserCategories = sideNavBookMarks;
        mSelectedIUserCategories = selectedIUserCategories;
        // New inputs and inherited categories may be null and are then skipped. The two
        // user-category lists are iterated without a null check and must be non-null.
        if (mNewCategoryList != null) {
            for (CategoryInput categoryInput : mNewCategoryList) {
                ListItemContent listItemContent = new ListItemContent(categoryInput);
                listItemContent.setSelected(true);
                mListItemContents.add(listItemContent);
            }
        }
        if (mInheritedICategories != null) {
            for (ICategory iCategory : mInheritedICategories) {
                ListItemContent listItemContent = new ListItemContent(iCategory);
                listItemContent.setSelected(true);
                mListItemContents.add(listItemContent);
                // An inherited category that is also a bookmark is dropped from the bookmark list
                // before the last loop runs. It then appears once, as a selected row.
                if (isICategoryInIUserCategories(iCategory)) {
                    removeIUserCategory(iCategory);//removed so it isn't listed twice
                }
            }
        }
        // Already-chosen user categories follow the inherited ones and start selected.
        for (IUserCategory iUserCategory : mSelectedIUserCategories) {
            ListItemContent listItemContent = new ListItemContent(iUserCategory);
            listItemContent.setSelected(true);
            mListItemContents.add(listItemContent);
        }
        for (IUserCategory iUserCategory : mIUserCategories) {//remaining side menu tags, unselected
            ListItemContent listItemContent = new ListItemContent(iUserCategory);
            listItemContent.setSelected(false);
            mListItemContents.add(listItemContent);
        }
        // Example: on an empty adapter, with 2 inputs, 1 inherited, 1 selected and 3 remaining
        // bookmarks, this notifies 7 rows inserted from position 0.
        notifyItemRangeInserted(currentSize, mListItemContents.size() - currentSize);
    }

    public void addNewlyCreatedCategory(CategoryInput categoryInput) {
        ListItemContent listItemContent = new ListItemContent(categoryInput);
        // Selection is set directly, so the maxSelection and single-private checks done in onClick
        // are not applied here.
        listItemContent.setSelected(true);
        // Inserted at index 1 rather than 0 or the end, or at index 0 when the list is empty.
        // The full-range change notification rebinds
        // every row so positions shown by existing holders stay consistent after the shift.
        int position = Math.min(1, mListItemContents.size());
        mListItemContents.add(position, listItemContent);
        notifyItemInserted(position);
        notifyItemRangeChanged(0, mListItemContents.size());
    }

    public void addSuggestedICategory(ICategory iCategory) {
        for (ListItemContent listItemContent : mListItemContents) {
            // Display names are compared with equals, which is case-sensitive, and CategoryInput
            // rows are never matched. The first matching row is selected and refreshed, and
            // nothing is inserted.
            if (listItemContent.isSuggestion && listItemContent.getICategory().getDisplayName().equals(iCategory.getDisplayName())) {
                listItemContent.setSelected(true);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
                return;
            } else if (listItemContent.isIUserCategory() && listItemContent.getIUserCategory().getDisplayName().equals(iCategory.getDisplayName())) {
                listItemContent.setSelected(true);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
                return;
            }else if (listItemContent.isICategory && listItemContent.getICategory().getDisplayName().equals(iCategory.getDisplayName())) {
                listItemContent.setSelected(true);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
                return;
            }
        }

        ListItemContent listItemContent = new ListItemContent(iCategory);
        listItemContent.setSelected(true);
        listItemContent.isSuggestion = true;
        // Same index-1 insertion as for created categories, at index 0 on an empty list. The item is
        // flagged as a suggestion so a later call with the same display name reselects it instead
        // of adding a duplicate.
        int position = Math.min(1, mListItemContents.size());
        mListItemContents.add(position, listItemContent);
        notifyItemInserted(position);
        notifyItemRangeChanged(0, mListItemContents.size());
    }

    public void clearDataSet() {
        // The size is captured before clearing so the removal notice covers every row that was
        // shown.
        int currentSize = mListItemContents.size();
        mListItemContents.clear();
        notifyItemRangeRemoved(0, currentSize);
    }

    //returns # of selected categories
    private int getSelectedCount(){
        int selectedCount = 0;
        for (ListItemContent listContent : mListItemContents) {
            if (listContent.isSelected) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * A row whose type is null or not PRIVATE counts as public, for every row kind.
     */
    private boolean isPrivateCategory(ListItemContent listItemContent){
        boolean isPrivate = false;
        if (listItemContent.isIUserCategory()) {
            IUserCategory iUserCategory = listItemContent.getIUserCategory();
            if (iUserCategory.getType() != null && iUserCategory.getType() == IUserCategory.TypeEnum.PRIVATE) {
                isPrivate = true;
            }
        } else if (listItemContent.isCategoryInput()) {
            CategoryInput categoryInput = listItemContent.getCategoryInput();
            if (categoryInput.getType() != null && categoryInput.getType().equals("PRIVATE")) {
                isPrivate = true;
            }
        } else if (listItemContent.isICategory) {
            ICategory iCategory = listItemContent.getICategory();
            if (iCategory.getType() != null && iCategory.getType() == ICategory.TypeEnum.PRIVATE) {
                isPrivate = true;
            }
        }
        return isPrivate;
    }

    /**
     * Only selected rows are inspected, and the loop stops at the first private one found. A row
     * with no kind flag is skipped.
     */
    public boolean isAnyPrivateCategorySelected() {
        boolean isSelected = false;
        for (ListItemContent listItemContent : mListItemContents) {
            if (!listItemContent.isSelected) {
                continue;
            }
            if (listItemContent.isIUserCategory()) {
                IUserCategory iUserCategory = listItemContent.getIUserCategory();
                if (iUserCategory.getType() == null || iUserCategory.getType() != IUserCategory.TypeEnum.PRIVATE) {
                    continue;
                }
                isSelected = true;
            } else if (listItemContent.isCategoryInput()) {
                CategoryInput categoryInput = listItemContent.getCategoryInput();
                if (categoryInput.getType() == null || !categoryInput.getType().equals("PRIVATE")) {
                    continue;
                }
                isSelected = true;
            } else if (listItemContent.isICategory) {
                ICategory iCategory = listItemContent.getICategory();
                if (iCategory.getType() == null || iCategory.getType() != ICategory.TypeEnum.PRIVATE) {
                    continue;
                }
                isSelected = true;
            } else {
                continue;
            }
            break;
        }
        return isSelected;
    }

    /**
     * Counts rows whose selected flag is set; onClick compares this against maxSelection before
     * allowing a new selection.
     */
    public int getCurrentlySelectedCount() {
        int currentNumberOfCatsSelected = 0;
        for (ListItemContent listItemContent : mListItemContents) {
            if (listItemContent.isSelected()) {
                currentNumberOfCatsSelected = currentNumberOfCatsSelected + 1;
            }
        }
        return currentNumberOfCatsSelected;
    }

    /**
     * The name is matched ignoring case. Only the first matching row is deselected and refreshed,
     * then the loop stops. The fragment's tag cloud is not touched here.
     */
    public void removeSelectionForTagName(String textName) {
        for (ListItemContent listItemContent : mListItemContents) {
            if (listItemContent.isIUserCategory()) {
                IUserCategory iUserCategory = listItemContent.getIUserCategory();
                if (!iUserCategory.getDisplayName().equalsIgnoreCase(textName)) {
                    continue;
                }
                listItemContent.setSelected(false);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
            } else if (listItemContent.isCategoryInput()) {
                CategoryInput categoryInput = listItemContent.getCategoryInput();
                if (!categoryInput.getDisplayName().equalsIgnoreCase(textName)) {
                    continue;
                }
                listItemContent.setSelected(false);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
            } else if (listItemContent.isICategory) {
                ICategory iCategory = listItemContent.getICategory();
                if (!iCategory.getDisplayName().equalsIgnoreCase(textName)) {
                    continue;
                }
                listItemContent.setSelected(false);
                notifyItemChanged(mListItemContents.indexOf(listItemContent));
            } else {
                continue;
            }
            break;
        }
    }

    /**
     * Returns true if any row with a matching name is private. A same-named public row is skipped
     * and the search goes on.
     */
    public boolean isTagNamePrivate(String textName) {
        boolean isPrivate = false;
        for (ListItemContent listItemContent : mListItemContents) {
            if (listItemContent.isIUserCategory()) {
                IUserCategory iUserCategory = listItemContent.getIUserCategory();
                if (!iUserCategory.getDisplayName().equalsIgnoreCase(textName) || iUserCategory.getType() == null || iUserCategory.getType() != IUserCategory.TypeEnum.PRIVATE) {
                    continue;
                }
                isPrivate = true;
            } else if (listItemContent.isCategoryInput()) {
                CategoryInput categoryInput = listItemContent.getCategoryInput();
                if (!categoryInput.getDisplayName().equalsIgnoreCase(textName) || categoryInput.getType() == null || !categoryInput.getType().equals("PRIVATE")) {
                    continue;
                }
                isPrivate = true;
            } else if (listItemContent.isICategory) {
                ICategory iCategory = listItemContent.getICategory();
                if (!iCategory.getDisplayName().equalsIgnoreCase(textName) || iCategory.getType() == null || iCategory.getType() != ICategory.TypeEnum.PRIVATE) {
                    continue;
                }
                isPrivate = true;
            } else {
                continue;
            }
            break;
        }
        return isPrivate;
    }

    /**
     * Returns the adapter's own backing list, so changes made through it bypass the adapter's
     * change notifications.
     */
    public List<ListItemContent> getListItemContents() {
        return mListItemContents;
    }

    /**
     * Each constructor stores one model and sets its matching kind flag, so exactly one flag is
     * true per row. isICategory has no getter and the outer class reads the field directly.
     */
    public static class ListItemContent {

        private boolean isIUserCategory;
        private IUserCategory iUserCategory;

        private boolean isCategoryInput;
        private CategoryInput categoryInput;

        private boolean isICategory;
        private ICategory iCategory;

        private boolean isSelected;
        /**
         * Set only by addSuggestedICategory, which checks it when matching later suggestions by
         * name.
         */
        private boolean isSuggestion;

        public ListItemContent(IUserCategory iUserCategory) {
            this.iUserCategory = iUserCategory;
            isIUserCategory = true;
        }

        public ListItemContent(CategoryInput categoryInput) {
            this.categoryInput = categoryInput;
            isCategoryInput = true;
        }

        public ListItemContent(ICategory iCategory) {
            this.iCategory = iCategory;
            isICategory = true;
        }

        public IUserCategory getIUserCategory() {
            return iUserCategory;
        }

        public CategoryInput getCategoryInput() {
            return categoryInput;
        }

        public ICategory getICategory() {
            return iCategory;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        public boolean isCategoryInput() {
            return isCategoryInput;
        }

        public boolean isIUserCategory() {
            return isIUserCategory;
        }
    }
}

/*
 * Hosts a community picker: it shows a SelectCommunityFragment built from the launching intent's
 * extras, and the fragment ends the screen through cancelSelectCommunity or returnResult. Back
 * presses go to the fragment first, and the activity closes only when the fragment declines them.
 * returnResult sorts the selected items into three lists of JSON strings by item kind and hands
 * them back to the caller as result extras with RESULT_OK.
 */
package com.pritanix.versyplus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.pritanix.core.common.log.L;
import com.pritanix.core.common.util.JSONUtils;
import com.pritanix.versyplus.R;
import com.pritanix.versyplus.adapters.SelectCommunityAdapter;
import com.pritanix.versyplus.fragments.category.SelectCommunityFragment;

import io.swagger.client.model.CategoryInput;

import java.util.ArrayList;
import java.util.List;

public class SelectCommunityActivity extends BaseAppCompatActivity {
	
	/**
	 * Kept so onBackPressed can ask this same fragment instance whether it consumed the back
	 * press. It is assigned in onCreate.
	 */
	private SelectCommunityFragment mSelectCommunityFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_community);
		
        mSelectCommunityFragment = SelectCommunityFragment.newInstance(getIntent().getExtras());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        // commitAllowingStateLoss lets the commit go ahead even after the activity's state has
        // been saved, at the cost of the transaction possibly not surviving a restore.
        ft.replace(R.id.fragment_container, mSelectCommunityFragment).commitAllowingStateLoss();
	}
	
	public void cancelSelectCommunity() {
		finish();
		// Called after finish() so the closing uses the reverse slide of the entry animation. No
		// result is set, so the caller sees RESULT_CANCELED.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	@Override
    public void onBackPressed() {
        // pass to fragments to handle back if needed, otherwise base class handle
        if (!mSelectCommunityFragment.handledBackPress()) {
            super.onBackPressed();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A null or empty list does nothing: no result is set and the activity stays open. Items that
	 * are not selected are skipped. An item whose JSON serialization fails is logged and dropped
	 * while the rest are kept. For example, a selected CategoryInput, an unselected IUserCategory
	 * and a selected universal item give lists of sizes 1, 0 and 1.
	 */
	public void returnResult(List<SelectCommunityAdapter.ListItemContent> listItemContents) {
		if (listItemContents != null && listItemContents.size() > 0) {
			Bundle extras = new Bundle();

			ArrayList<String> newCategories = new ArrayList<>();
			ArrayList<String> iUserCategories = new ArrayList<>();
			// selected universal search categories
			ArrayList<String> inheritedPlusSearchICategories = new ArrayList<>();
			
			for (SelectCommunityAdapter.ListItemContent listItemContent : listItemContents) {
				// Branch order matters: isCategoryInput is tested before isIUserCategory, and any
				// item that is neither is treated as a universal search category.
				if (listItemContent.isCategoryInput()) {
					if (listItemContent.isSelected()) {
						CategoryInput categoryInput = listItemContent.getCategoryInput();
						try {
							newCategories.add(JSONUtils.objectToJSON(categoryInput));
						} catch (JsonProcessingException e) {
							L.e("App-Core", "SelectCommunityActivity.returnResult " +
									"JSONProcessingException for CategoryInput", e);
						}
					} // end if selected
					
				} else if (listItemContent.isIUserCategory()) {
					if (listItemContent.isSelected()) {
						// category is inherited old style category
						try {
							iUserCategories.add(JSONUtils.objectToJSON(listItemContent.getIUserCategory()));
						} catch (JsonProcessingException e) {
							L.e("App-Core", "SelectCommunityActivity.returnResult " +
									"JSONProcessingException for IUserCategory", e);
						}
					} // end if selected
					
				} else {
					// category is universal search category
					if (listItemContent.isSelected()) {
						try {
							inheritedPlusSearchICategories.add(JSONUtils.objectToJSON(listItemContent.getICategory()));
						} catch (JsonProcessingException e) {
							L.e("App-Core", "SelectCommunityActivity.returnResult " +
									"JSONProcessingException for ICategory", e);
						}
					}
				}
			}
			
			// All three keys are always written, even when a list is empty.
			extras.putStringArrayList("newCategoryList", newCategories);
			extras.putStringArrayList("iUserCategoryList", iUserCategories);
			extras.putStringArrayList("allCategoriesKey", inheritedPlusSearchICategories);
			
			Intent resultData = new Intent();
			resultData.putExtras(extras);
			setResult(RESULT_OK, resultData);
			
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
	
}

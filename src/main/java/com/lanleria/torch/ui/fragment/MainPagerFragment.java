/*
 * Shows contact list pages from ContactListPagerAdapter in a ViewPager and keeps them in step with
 * action bar tabs through an outside ViewPagerListener. Once the view exists, each page's title
 * view is passed to the listener with addPage, and the pager moves to the tab index stored in
 * Preference. From then on a tab selection moves the pager, and a page change is reported back to
 * the listener and saved. A recommended-friend-count event updates the adapter and refreshes the
 * titles with updatePageTitle. setListener has to be called before onViewCreated, because with no
 * listener no pages are registered.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.command.app.contact.AddressBookForcedRetryCommand;
import com.lanleria.torch.core.CommandScheduler;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.adapter.ContactListPagerAdapter;
import com.lanleria.torch.ui.listener.ViewPagerListener;
import com.solsavia.chat.R;

public class MainPagerFragment extends BaseFragment implements ActionBar.TabListener {
	
	private ViewPager mViewPager;
	private ContactListPagerAdapter mContactListPagerAdapter;
	private ViewPagerListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_screen, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mContactListPagerAdapter = new ContactListPagerAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		mViewPager.setAdapter(mContactListPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The tab index is saved only when a listener is set, so without one a page change
				// is neither reported nor remembered.
				if(listener!=null){
					listener.onPageChanged(position);
                    Preference.MainActivityCurrentTab.save(position);
				}
				// Showing a contact list page schedules an address book retry. FavouritesAndSolsavia
				// passes true, Recommended passes false, and other filter types schedule nothing.
				if (mContactListPagerAdapter.getItem(position) instanceof ContactListFragment){
					ContactListFragment fragment = (ContactListFragment) mContactListPagerAdapter.getItem(position);
					if (FriendManager.FilterType.FavouritesAndSolsavia.equals(fragment.getFilterType())){
						CommandScheduler.INSTANCE.add(TorchApplication.instance, new AddressBookForcedRetryCommand(true));
					} else if (FriendManager.FilterType.Recommended.equals(fragment.getFilterType())){
						CommandScheduler.INSTANCE.add(TorchApplication.instance, new AddressBookForcedRetryCommand(false));					}
				}
			}
		});
		
		// Pages are registered before the saved tab is restored. That way, when setCurrentItem
		// moves to an index other than the current one, the resulting onPageSelected reaches a
		// listener that already has those pages.
		createOrUpdateTitleViews(true);
        // Falls back to the first page when no tab index has been saved.
        mViewPager.setCurrentItem(Preference.MainActivityCurrentTab.get(0));
	}
	
	@Override
	public void onResume() {
        super.onResume();
		
		// Redraws the pages on every resume so they show current data; the guard covers a resume
		// before onViewCreated has built the adapter.
		if(mContactListPagerAdapter!=null){
	        mContactListPagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * With create set to true, each page is added to the listener with this fragment as its tab
	 * listener; with false, only the title views of existing tabs are replaced. Does nothing when
	 * no listener is set.
	 */
	private void createOrUpdateTitleViews(boolean create){
		for(int i = 0; i<mContactListPagerAdapter.getCount(); i++){
			if(this.listener!=null){
				if(create){
					this.listener.addPage(i, mContactListPagerAdapter.getPageTitleView(i), this);
				}else{
					this.listener.updatePageTitle(i, mContactListPagerAdapter.getPageTitleView(i));
				}
			}
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// Scrolls smoothly to the tab's page, which in turn fires onPageSelected and saves the
		// index.
		mViewPager.setCurrentItem(tab.getPosition(), true);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {	
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	public void setListener(ViewPagerListener listener){
		this.listener = listener;
	}

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return new UserTriggeredEventObserver(activity){
            @Override
            public void handleEvent(AppEvent event, Bundle bundle) {
                switch(event){
                    case ERecommendedFriendCountAvailable:
                        // Bundle.getInt returns 0 when "new_items_count" is absent. The titles are
                        // then refreshed in update mode so existing tabs are not added a second
                        // time.
                        if (bundle!=null){
                            mContactListPagerAdapter.updateRecommendedFriendCount(bundle.getInt("new_items_count"));
                            createOrUpdateTitleViews(false);
                        }
                        break;

                    default:
                        break;
                }
            }
        };
    }
}

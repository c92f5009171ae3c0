/*
 * Feeds a view pager two contact-list fragments, one per filter type, both created once in the
 * constructor and returned as the same instances on every call. Tab titles come from string
 * resources, uppercased with the default locale. getPageTitleView wraps each title in a custom
 * view together with a new-item count, and updateRecommendedFriendCount updates only the second
 * tab's count.
 */
package com.lanleria.torch.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.manager.FriendManager;
import com.lanleria.torch.ui.fragment.ContactListFragment;
import com.lanleria.torch.ui.fragment.tag.TabTitleCustomViewTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

import java.util.Locale;

public class ContactListPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * Held statically so that title lookups do not depend on the hosting activity.
     */
    private static final Context context = TorchApplication.instance;
    /**
     * Sizes the fragment and counter arrays; the type array also holds exactly two entries.
     */
    private final int count = 2;

    private final FriendManager.FilterType[] type;
    private Fragment[] fragments = new Fragment[count];
    /**
     * Java initialises these to 0, so each tab shows 0 new items until it is updated.
     */
    private int[] newItemCount = new int[count];

    public ContactListPagerAdapter(final FragmentManager fm)
    {
        super(fm);
        // Custom array for filter types to be used in the fragments.
        type = new FriendManager.FilterType[]{
                FriendManager.FilterType.FavouritesAndSolsavia,
                FriendManager.FilterType.Recommended};

        for (int x = 0; x < count; ++x)
        {
            // Instantiate each fragment with its filter type.
            fragments[x] = ContactListFragment.newInstance(type[x]);
        }
    }

    @Override
    public Fragment getItem(int position)
    {
        // Valid positions are 0 and 1; any other index throws ArrayIndexOutOfBoundsException.
        return fragments[position];
    }

    @Override
    public int getCount()
    {
        return count;
    }

    @Override
    public int getItemPosition(Object obj)
    {
        // POSITION_NONE tells the pager that every page has changed whenever notifyDataSetChanged
        // runs, so it rebuilds its pages.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(final int position)
    {
        // The default locale supplies the case rules used for uppercasing.
        final Locale l = Locale.getDefault();
        switch (position)
        {
        case 0:
            return context.getString(R.string.title_contacts_tab_solsavia).toUpperCase(l);

        case 1:
            return context.getString(R.string.title_contacts_tab_new).toUpperCase(l);
        default:
            return null;
        }
    }

    public View getPageTitleView(final int position)
    {
        final Locale l = Locale.getDefault();
        // The array is read before the switch, so a position outside 0..1 throws here instead of
        // reaching the default branch.
        final int newItems = newItemCount[position];
        switch (position)
        {
        case 0:
            return getCustomTitleView(context.getString(R.string.title_contacts_tab_solsavia).toUpperCase(l), newItems);
        case 1:
            return getCustomTitleView(context.getString(R.string.title_contacts_tab_new).toUpperCase(l), newItems);
        default:
            return null;
        }
    }

    private View getCustomTitleView(final String title, final int newItemCount)
    {
        // Gets a TabTitleCustomViewTag from ViewTag.recycleView, fills it with the count and
        // title, and returns its view.
        final TabTitleCustomViewTag tag = ViewTag.recycleView(TabTitleCustomViewTag.class, null);
        tag.populate(newItemCount, title);
        return tag.getView();
    }

    public void updateRecommendedFriendCount(final int numberOfNewItems)
    {
        // Index 1 is the Recommended tab; the tab shows the new count only after getPageTitleView
        // is called again.
        newItemCount[1] = numberOfNewItems;
    }
}

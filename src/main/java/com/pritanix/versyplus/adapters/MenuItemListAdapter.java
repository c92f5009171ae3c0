/*
 * Fills a ListView-style menu from a list of popup elements, showing each element's name in one
 * row. Each row is inflated from the layout id given to the constructor. A LocationViewHolder,
 * stored as the row's tag, keeps the row's TextView for reuse. When the user-dialog flag is set, a
 * row's text colour depends on the element's action code.
 */
package com.pritanix.versyplus.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pritanix.versyplus.R;
import com.pritanix.versyplus.misc.ContentViewPopupFactory;

import java.util.List;

public class MenuItemListAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy; updateItemList and add change it in place.
     */
    private List<ContentViewPopupFactory.ContentViewPopupElementDataHolder> mItemNames;
    private Context mContext;
    private int mRowLayout;
    private boolean mUserDialog;

    public MenuItemListAdapter( Context ctx, List<ContentViewPopupFactory.ContentViewPopupElementDataHolder> itemNames, int rowLayout,
            boolean type) {

        mItemNames = itemNames;
        mContext = ctx;
        mRowLayout = rowLayout;
        // When false, getView never sets the text colour, so rows keep whatever colour the row
        // layout gives.
        mUserDialog = type;
    }

    public void updateItemList(List<ContentViewPopupFactory.ContentViewPopupElementDataHolder> list) {
        // If the caller passes the same list instance, clearing it first would also empty the
        // source before addAll, so the copy is skipped and only the refresh runs.
        if (list != mItemNames) {
            mItemNames.clear();
            mItemNames.addAll(list);
        }
        notifyDataSetChanged();
    }


    public int getCount() {
        return mItemNames.size();
    }

    public Object getItem(int i) {
        return mItemNames.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public String getItemName(int i) {
        return mItemNames.get(i).getElementName();
    }

    /**
     * Returns the element's action code at that position, not a row id; getItemId gives 0 for
     * every row.
     */
    public int getItemIds(int i) {
        return mItemNames.get(i).getElementAction();
    }

    public void add(ContentViewPopupFactory.ContentViewPopupElementDataHolder element) {
        // Appends only; unlike updateItemList this does not call notifyDataSetChanged.
        mItemNames.add(element);
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        LocationViewHolder lvHolder = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view != null) {
            // A recycled row already carries its holder as its tag, so no new inflate or bind is
            // needed.
            lvHolder = (LocationViewHolder) view.getTag();
        } else {
            view = inflater.inflate(mRowLayout, viewGroup, false);
            lvHolder = new LocationViewHolder(view);
            // Storing the holder as the tag lets later calls for this recycled row skip
            // ButterKnife binding.
            view.setTag(lvHolder);
        }

        // Set again on every call because the TextView may come from a recycled row.
        lvHolder.menuItemNames.setTypeface(null, Typeface.NORMAL);
        lvHolder.menuItemNames.setText(mItemNames.get(i).getElementName());

        if (mUserDialog) {
            // actions 1, 2 and 3 are highlighted in red
            if (mItemNames.get(i).getElementAction() == 1
                    || mItemNames.get(i).getElementAction() == 2
                    || mItemNames.get(i).getElementAction() == 3) {
                // For example, an element with action 2 shows in red, while action 4 falls through
                // to black.
                lvHolder.menuItemNames.setTextColor(Color.RED);
            } else {
                lvHolder.menuItemNames.setTextColor(Color.BLACK);
            }
        }

        return view;
    }

    static class LocationViewHolder {

        @Bind(R.id.testMenuNames)
        TextView menuItemNames;

        public LocationViewHolder(View view) {
            // Binding here fills menuItemNames from the row view before the holder is used.
            ButterKnife.bind(this, view);
        }
    }
}

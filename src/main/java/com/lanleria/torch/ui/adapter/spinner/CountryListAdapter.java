/*
 * Backs the country spinner with the list from MsisdnUtils.getCountries(), using positions as item
 * ids. The closed spinner and the open list each recycle their own ViewTag class, and
 * ViewTag.recycleView reuses a convert view only when its tag is of the requested class.
 * getCountryCodePosition maps an ISO code back to a position so the caller can preselect that
 * country.
 */
package com.lanleria.torch.ui.adapter.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanleria.torch.data.app.Country;
import com.lanleria.torch.ui.adapter.spinner.tag.CountryViewSelectedTag;
import com.lanleria.torch.ui.adapter.spinner.tag.CountryViewTag;
import com.lanleria.torch.ui.util.ViewTag;
import com.lanleria.torch.util.MsisdnUtils;

import java.util.List;

/**
 * Country choice of the phone number entry: the closed spinner shows "+44 (GB)", the open list
 * "+44 (United Kingdom)".
 */
public class CountryListAdapter extends BaseAdapter {

    /**
     * Read once when the adapter is built; every position passed to getItem must be within its
     * size.
     */
    private final List<Country> countries = MsisdnUtils.getCountries();

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewSelectedTag tag = ViewTag.recycleView(CountryViewSelectedTag.class, convertView);
        tag.populate(getItem(position));
        return tag.getView();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CountryViewTag tag = ViewTag.recycleView(CountryViewTag.class, convertView);
        tag.populate(getItem(position));
        return tag.getView();
    }

    /**
     * Position of the country with this ISO code, or 0 when it is not in the list.
     */
    public int getCountryCodePosition(String countryCode) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCountryCode().equals(countryCode)) {
                return i;
            }
        }
        // A code that matches no entry selects the first country rather than failing.
        return 0;
    }
}

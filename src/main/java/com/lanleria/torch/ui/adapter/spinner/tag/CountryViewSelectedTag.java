/*
 * Binds a Country to the spinner's selected-item view as dialling number plus country code.
 */
package com.lanleria.torch.ui.adapter.spinner.tag;

import android.widget.TextView;

import com.lanleria.torch.data.app.Country;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class CountryViewSelectedTag extends ViewTag {

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_country_selected;
    }

    public void populate(Country country) {
        TextView tv = (TextView) getView();
        // The layout root must be a TextView; number 44 with code GB shows "+44 (GB)".
        tv.setText("+" + country.getCountryNumber() + " (" + country.getCountryCode() + ")");
    }
}

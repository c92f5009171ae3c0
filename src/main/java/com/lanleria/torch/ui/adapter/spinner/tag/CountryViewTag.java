/*
 * Binds a Country to a spinner drop-down row as dialling number plus country name.
 */
package com.lanleria.torch.ui.adapter.spinner.tag;

import android.widget.TextView;

import com.lanleria.torch.data.app.Country;
import com.lanleria.torch.ui.util.ViewTag;
import com.solsavia.chat.R;

public class CountryViewTag extends ViewTag {

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_country;
    }

    public void populate(Country country) {
        TextView tv = (TextView) getView();
        // The layout root must be a TextView; number 1 with name Canada shows "+1 (Canada)".
        tv.setText("+" + country.getCountryNumber() + " (" + country.getCountryName() + ")");
    }
}

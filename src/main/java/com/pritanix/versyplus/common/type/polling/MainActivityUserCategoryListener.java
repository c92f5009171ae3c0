/*
 * Callback signalling that the user's categories were updated; it passes no data.
 */
package com.pritanix.versyplus.common.type.polling;

public interface MainActivityUserCategoryListener {

    public void onUserCategoriesUpdated();
}

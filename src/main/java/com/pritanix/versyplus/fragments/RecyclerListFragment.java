/*
 * Exposes the RecyclerView adapter behind a fragment's list.
 */
package com.pritanix.versyplus.fragments;

import android.support.v7.widget.RecyclerView;

public interface RecyclerListFragment {

	public RecyclerView.Adapter getListAdapter();
}

/*
 * Lets a fragment report whether it consumed a back press.
 */
package com.pritanix.versyplus.fragments;

public interface IOnBackPressedListener {

	public boolean handledBackPress();
}

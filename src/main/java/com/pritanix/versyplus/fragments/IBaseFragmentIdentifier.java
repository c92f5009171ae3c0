/*
 * Lets a fragment report a string identifying its fragment class.
 */
package com.pritanix.versyplus.fragments;

public interface IBaseFragmentIdentifier {

	public String getFragmentClassIdentifier();
}

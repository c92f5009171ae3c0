/*
 * Saves the install referrer string from a broadcast's "referrer" extra into preferences. Before
 * that, it logs every extra the intent carries at debug level. If the extra is absent, it only
 * logs a warning and leaves any stored referrer unchanged.
 */
package com.pritanix.versyplus.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.util.PreferenceUtils;

import java.util.Iterator;
import java.util.Set;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver {

	private static final String REFERRER = "referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		L.i("App-Versy", "CustomCampaignTrackingReceiver.onReceive - received intent");
		dumpIntent(intent);
		String referrer;
		// hasExtra is true even when the extra's value is null, so a null referrer would still be
		// stored.
		if (intent.hasExtra(REFERRER)) {
			referrer = intent.getStringExtra(REFERRER);
			PreferenceUtils.setGoogleInstallReferrer(referrer);
			L.i("App-Versy", "CustomCampaignTrackingReceiver.onReceive - referrer: " + referrer);
		} else {
			L.w("App-Versy", "CustomCampaignTrackingReceiver.onReceive - no referrer specified");
		}
	}

	/**
	 * Logs each extra as key=value; with no extras bundle nothing is logged, and a null value
	 * prints as "null".
	 */
	private void dumpIntent(Intent i){
		Bundle bundle = i.getExtras();
		if (bundle != null){
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			L.d("App-Versy", "CustomCampaignTrackingReceiver.dumpIntent - dumping intent start");
			while(it.hasNext()){
				// Keys are already Strings, so toString returns the same value.
				String key = it.next().toString();
				L.d("App-Versy", "CustomCampaignTrackingReceiver.dumpIntent - [" + key + "=" + bundle.get(key)+"]");
			}
			L.d("App-Versy", "CustomCampaignTrackingReceiver.dumpIntent - dumping intent end");
		}
	}
}

/*
 * Shows the settings screen with entries for the profile, blocked contacts and the terms and
 * conditions. The blocked-contacts entry starts disabled and greyed, then a
 * CheckHasBlockedContactsCommand is queued; when its ECheckBlockedContact event returns the
 * HAS_BLOCKED_CONTACTS flag, the entry is enabled or left disabled to match. Profile and blocked
 * contacts open their own activities, while the terms open a URL taken from resources.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanleria.torch.command.app.block.CheckHasBlockedContactsCommand;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.ui.activity.BlockedContactsActivity;
import com.lanleria.torch.ui.activity.ProfileActivity;
import com.solsavia.chat.R;

public class SettingsFragment extends BaseFragment {

	private View blockedContacts;
	private TextView blockedContactText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		return inflater.inflate(R.layout.fragment_settings, null);				
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		blockedContacts = view.findViewById(R.id.blocked_contacts);
		blockedContactText = (TextView) view.findViewById(R.id.blocked_contact_text);
		// Starts disabled so the entry cannot be opened before the check reports whether any
		// blocked contacts exist.
		setUpBlockedContacts(false);

		View profile = view.findViewById(R.id.profile);
		profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProfile();
			}
		});

		blockedContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showBlockedContacts();
			}
		});

		// Queued after both blocked-contact views are looked up, since the reply calls
		// setUpBlockedContacts, which uses them.
		observer.addCommand(new CheckHasBlockedContactsCommand(observer));

		LinearLayout terms = (LinearLayout) view.findViewById(R.id.terms_and_conditions);
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_conditions_url)));
				FragmentActivity a = getActivity();
				if(a != null){
					// Tagging the intent with this app's package name lets the browser reuse the
					// same window when the link is opened again from this app.
					intent.putExtra(Browser.EXTRA_APPLICATION_ID, a.getPackageName());
					a.startActivity(intent);
				}
			}
		});
	}

	private void setUpBlockedContacts(boolean isEnabled) {
		blockedContacts.setEnabled(isEnabled);
		// The text colour follows the enabled state: dark font when enabled, the super-light
		// colour when disabled.
		blockedContactText.setTextColor(getResources().getColor(isEnabled ? R.color.torch_font_dark : R.color.torch_super_light));
	}

	private void showProfile() {
		startActivity(new Intent(getActivity(), ProfileActivity.class));
	}

	private void showBlockedContacts() {
		startActivity(new Intent(getActivity(), BlockedContactsActivity.class));
	}

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity a) {
		return new UserTriggeredEventObserver(a) {

			@Override
			public void handleEvent(AppEvent e, Bundle data) {
				switch (e) {
					case ECheckBlockedContact:
						// An event without the flag leaves the entry in whatever state it already
						// has.
						if(data.containsKey("HAS_BLOCKED_CONTACTS")){
							setUpBlockedContacts(data.getBoolean("HAS_BLOCKED_CONTACTS"));
						}
						break;
					default:
						break;

				}
			}
		};
	}
}

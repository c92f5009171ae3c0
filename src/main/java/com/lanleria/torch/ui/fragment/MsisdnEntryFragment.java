/*
 * Collects a phone number and its country for registration. A country spinner, preselected from
 * the SIM's country code, and a number field both trigger updateValidation, which shows a tick or
 * a cross depending on whether MsisdnUtils.formatMsisdn yields a number; the spinner also drives
 * the example-number hint. Pressing continue saves the formatted number through
 * MsisdnUtils.saveMsisdn and queues RegisterUserCommandApi on the observer. It also disables the
 * button until a command error, a reset or server-key event, or an empty observer queue enables it
 * again. Observer events open and close a progress dialog while the number is verified.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanleria.torch.command.app.registration.RegisterUserCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.data.app.Country;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.ui.adapter.spinner.CountryListAdapter;
import com.lanleria.torch.util.MsisdnUtils;
import com.lanleria.torch.util.StringUtils;
import com.lanleria.torch.util.UiUtils;
import com.solsavia.chat.R;

public class MsisdnEntryFragment extends BaseFragment {
	private Spinner msisdnCountryCodeSpinner;
	private EditText msisdnNumber;
	private ImageView validation;
	private Button continueButton;
	/**
	 * The cast requires the host to be an ActionBarActivity; any other host makes onAttach throw
	 * ClassCastException.
	 */
	private ActionBarActivity mActivity;
	private TextView msisdnExample;

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mActivity = (ActionBarActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_msisdn_entry, container, false);
	}

	@Override
	public void onResume() {
		// The title is set on every resume, so it is restored when returning from another screen.
		setTitle(getString(R.string.enter_number));

		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Country Code Spinner Setup
		msisdnCountryCodeSpinner = (Spinner) view.findViewById(R.id.spinner_country_code);
		// A new country changes both the example hint and the validity of the typed number, so
		// both are recomputed.
		msisdnCountryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setExampleNumber();
				updateValidation();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
		});

		msisdnNumber = (EditText) view.findViewById(R.id.msisdn_edittext_no);
		// The saved number is restored before the watcher is attached, so this setText cannot call
		// updateValidation while the validation view is still unassigned.
		msisdnNumber.setText(Preference.MsisdnNumber.get());
		
		msisdnNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				updateValidation();
			}
		});

		validation = (ImageView) view.findViewById(R.id.validation);
		msisdnExample = (TextView) view.findViewById(R.id.msisdn_example);

		continueButton = (Button) view.findViewById(R.id.btn_send_code);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleSaveButtonClick();
			}
		});

		// Runs after the validation and example views are found, because the selection it sets
		// triggers onItemSelected, which uses both views.
		setupDropdown();
		setupTermsAndConditions();
	}

	/**
	 * Builds "summary link." and makes the link part open the terms URL. The span starts where
	 * part2 first occurs and ends at length-1, so the closing period is not part of the link.
	 * LinkMovementMethod is needed for taps on the span to be handled.
	 */
	private void setupTermsAndConditions() {
		TextView terms = (TextView) getView().findViewById(R.id.terms_and_conditions);
		String part1 = getString(R.string.msisdn_entry_terms_summary);
		String part2 = getString(R.string.msisdn_entry_terms_summary_link);
		String preciseText = part1 + " " + part2 + ".";
		Spannable spannable = new SpannableString(preciseText); 
		ClickableSpan span = new URLSpan(getString(R.string.terms_and_conditions_url));
		spannable.setSpan(span, preciseText.indexOf(part2), preciseText.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		terms.setText(spannable);
		terms.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * An empty field hides the icon with INVISIBLE, which keeps its space in the layout. Otherwise
	 * the icon is a tick when getValidatedNumber returns a number and a cross when it returns
	 * null.
	 */
	private void updateValidation(){
		boolean empty = StringUtils.isNullOrEmpty(msisdnNumber.getText());
		validation.setVisibility(empty?View.INVISIBLE:View.VISIBLE);
		if(!empty) validation.setImageResource(getValidatedNumber()==null?R.drawable.icon_validation_cross:R.drawable.icon_validation_tick);
	}
	
	// Save button handler
	private void handleSaveButtonClick() {
		// savePrefs fails only when the number does not validate. On success the button is
		// disabled to stop duplicate registrations until the observer reports back.
		if(!savePrefs()) {
			UiUtils.getToast(mActivity, mActivity.getString(R.string.error_please_enter_phone_number)).show();
		}else{
			continueButton.setEnabled(false);
			observer.addCommand(new RegisterUserCommandApi(observer));	
		}
	}
	
	// Save prefs
	private boolean savePrefs() {
		// Stores the selected country code together with the formatted number, not the raw text.
		String number = getValidatedNumber();
		if(number!=null){
			MsisdnUtils.saveMsisdn(getCountryCode(), number);
			return true;
		}else{
			return false;
		}
	}

	// Get selected country code
	private String getCountryCode() {
		// getSelectedItem is null when nothing is selected, which makes validation fail.
		Country selectedCountry = (Country)msisdnCountryCodeSpinner.getSelectedItem();
		return selectedCountry==null?null:selectedCountry.getCountryCode();
	}

	// Get msisdn number
	private String getNumber() {
		return msisdnNumber.getText()==null?null:msisdnNumber.getText().toString();
	}
	
	private String getValidatedNumber() {
		String number = getNumber();
		String countryCode = getCountryCode();
		// Both parts must be non-empty before formatting is tried, and a null result from
		// formatMsisdn counts as an invalid number.
		return !StringUtils.isNullOrEmpty(number) && !StringUtils.isNullOrEmpty(countryCode) ? MsisdnUtils.formatMsisdn(number, countryCode):null;
	}
	
	// Setup phone code spinner
	private void setupDropdown() {
		CountryListAdapter adapter = new CountryListAdapter();
		msisdnCountryCodeSpinner.setAdapter(adapter);
		// Preselects the country that matches the SIM's country code.
		int index = adapter.getCountryCodePosition(MsisdnUtils.getSimCountryCode());
		msisdnCountryCodeSpinner.setSelection(index);
	}
	
    /**
     * Prefixes the country's dialling number to its example. For instance, country number 44 with
     * example 7400 123456 gives "+44 7400 123456", which is put into the hint string. With no
     * example, the hint is removed from the layout with GONE.
     */
    private void setExampleNumber(){
        Country country = (Country) msisdnCountryCodeSpinner.getSelectedItem();
        String number = null;
        if(country!=null){
            number = country.getExampleNumber();
        }
        if(number==null){
        	msisdnExample.setVisibility(View.GONE);
        }else {
	        msisdnExample.setVisibility(View.VISIBLE);
	        number = "+"+country.getCountryNumber()+" "+number;
	        msisdnExample.setText(getResources().getString(R.string.msisdn_entry_example,number));
        }
    }

	@Override
	protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
		return new UserTriggeredEventObserver(activity){
			@Override
			public void handleEvent(AppEvent event, Bundle bundle) {
				// A command error, a received server key or a registration reset closes the dialog
				// and enables continue again, so the user can retry.
				if(event.isCommandError() || event == AppEvent.EEncodedServerKeyReceived || event == AppEvent.EUserRegistrationReset){
					dismissDialog();
					continueButton.setEnabled(true);
				}else{
					switch(event){
	
					// The button stays disabled here; onObserverEmpty enables it once the observer
					// has no commands left.
					case ERegistrationSucceeded:
						showMessageAndDismissDialog(getString(R.string.sms_token_verified));
						break;
	
					case EUserRegistrationReset:
					case EEncodedServerKeyReceived:
						dismissDialog();
						break;
	
					// Shows a progress dialog while the number is being verified.
					case EVerifyingMsisdn:
						showDialog(getString(R.string.registration_msisdn_message));	
						break;
	
					default:					
						break;
					}
				}
			}			
		};
	}
	
	@Override
	public void onObserverEmpty(){
		super.onObserverEmpty();
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				continueButton.setEnabled(true);	
			}
		});
	}
}

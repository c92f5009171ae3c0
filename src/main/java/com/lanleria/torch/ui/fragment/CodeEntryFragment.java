/*
 * Lets the user enter the registration code sent by SMS, split into a three-letter field and a
 * numbers field, and sends it for confirmation. setupView wires focus movement between the two
 * fields, a resend button that resets registration and a Done button, then tries to auto-fill from
 * a saved SMS token. Each submission adds a ConfirmRegistrationCommandApi to the observer, whose
 * events drive the progress dialog, the success toast and the clearing of the fields. The help
 * text turns the support link inside it into a clickable span.
 */
package com.lanleria.torch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanleria.torch.api.IdentificationCode;
import com.lanleria.torch.command.app.registration.ConfirmRegistrationCommandApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.UserTriggeredEventObserver;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.StringUtils;
import com.lanleria.torch.util.UserUtils;
import com.solsavia.chat.R;

public class CodeEntryFragment extends BaseFragment {

    /**
     * The inflated root is kept so setupView can look up its views on every resume.
     */
    private View mView;

    // UI elements:
    private EditText editLetters;
    private EditText editNumbers;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_intro_code_entry, null);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupHelpText();
    }

    private void setupHelpText() {
        TextView helpTextView = (TextView) getView().findViewById(R.id.token_help_text);
        if (helpTextView != null) {
            String url = getString(R.string.solsavia_support_link);
            String text = getString(R.string.code_entry_help, url);

            Spannable spanned = new SpannableString(text);
            ClickableSpan urlSpan = new URLSpan(url);

            // The span covers the first occurrence of the link, which must appear in the formatted
            // text; a 20-character link found at index 10 spans 10 to 30.
            int start = text.indexOf(url);
            int end = start + url.length();
            spanned.setSpan(urlSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            helpTextView.setText(spanned);
            helpTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onResume() {
        // setupView may submit an auto-filled token before super.onResume registers the observer;
        // if nothing is pending by then, the base class's onObserverEmpty call clears both fields
        // through resetUi.
        setTitle(getString(R.string.enter_pin));
        setupView();
        super.onResume();
    }

    private void setupView() {
        editLetters = (EditText) mView.findViewById(R.id.edit_text_code_letters);
        editNumbers = (EditText) mView.findViewById(R.id.edit_text_code_numbers);

        TextView textView = (TextView) mView.findViewById(R.id.msisdn_sent_to);
        Button resendButton = (Button) mView.findViewById(R.id.button_resend_token);
        // Shows the number saved in preferences as the destination of the token.
        textView.setText(getString(R.string.code_entry_token_sent_to, (String) Preference.MsisdnNumber.get()));

        Button tokenVerificationButton = (Button) mView.findViewById(R.id.token_verification_button);

        // Listen to resend button click
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resending is done by resetting the whole registration.
                UserUtils.resetRegistration();
            }
        });

        // Code letters: capitals, no suggestions
        editLetters.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editLetters.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start + count is the index just past the new text: typing the third letter gives
                // 2 + 1 = 3 and focus moves to the numbers field, while pasting two letters at 0
                // gives 2 and focus stays.
                int characterTailIndex = start + count;
                if (characterTailIndex >= 3) {
                    editNumbers.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Enter number text to code numbers
        editNumbers.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Delete in an already empty numbers field moves focus back to the letters;
                // returning false lets the key still be handled normally.
                if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN) && (v instanceof EditText)) {
                    EditText currentView = (EditText) v;
                    int numberInputLength = currentView.length();
                    if (numberInputLength == 0) {
                        editLetters.requestFocus();
                    }
                }
                return false;
            }
        });

        // Look for auto-fill on initialisation.
        submitToken();

        // Listen to the 'Done' button click.
        tokenVerificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTokenVerificationClick();
            }
        });
    }

    private void submitToken() {
        String smsToken = (String) Preference.SmsToken.get();

        // Nothing is filled in or sent when from returns null for the saved token.
        final IdentificationCode code = IdentificationCode.from(smsToken);
        if (code != null) {

            // The first three characters of the code go to the letters field and the rest to the
            // numbers field.
            editLetters.setText(code.toString().substring(0, 3));
            editNumbers.setText(code.toString().substring(3));

            // Places the cursor after the second character of the numbers field, then submits
            // without waiting for a tap.
            Selection.setSelection(editNumbers.getText(), 2);
            handleTokenVerificationClick();
        }
    }

    /**
     * Sends the entered code for verification.
     */
    private void handleTokenVerificationClick() {
        String token = null;
        // token stays null unless both fields have text, and a null token is still handed to the
        // command; letters are upper-cased before joining, so "abc" and "123" give "ABC123".
        if (!StringUtils.isNullOrEmpty(editLetters.getText()) && !StringUtils.isNullOrEmpty(editNumbers.getText())) {
            token = editLetters.getText().toString().toUpperCase() + editNumbers.getText().toString();
        }

        observer.addCommand(new ConfirmRegistrationCommandApi(observer, token));
    }

    @Override
    protected UserTriggeredEventObserver initialiseEventObserver(Activity activity) {
        return new UserTriggeredEventObserver(activity) {
            @Override
            public void handleEvent(AppEvent event, Bundle data) {
                // Any command error clears both fields and the dialog so the code can be entered
                // again.
                if (event.isCommandError()) {
                    resetUi();
                } else {
                    switch (event) {
                        case ESmsTokenReceived:
                            // A token that arrives while this screen is open is filled in and
                            // submitted as on start-up.
                            submitToken();
                            break;
                        case EVerifyingSmsToken:
                            showDialog(getString(R.string.registration_confirmation_message));
                            break;
                        case ERegistrationSucceeded:
                            showMessageAndDismissDialog(getString(R.string.sms_token_verified));
                            break;
                        case EUserRegistrationReset:
                            resetUi();
                            break;
                        // Receiving the encoded server key also clears both fields and dismisses
                        // the dialog.
                        case EEncodedServerKeyReceived:
                            resetUi();
                            break;
                    }
                }
            }
        };
    }

    @Override
    public void onObserverEmpty() {
        // Besides the base class's stray-dialog dismissal, an empty observer also clears both
        // fields on the UI thread.
        super.onObserverEmpty();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resetUi();
            }
        });
    }

    /**
     * Clears both fields before dismissing the progress dialog; called from the event handler and
     * from onObserverEmpty.
     */
    private void resetUi() {
        // Completely reset UI
        editLetters.setText(null);
        editNumbers.setText(null);
        dismissDialog();
    }
}

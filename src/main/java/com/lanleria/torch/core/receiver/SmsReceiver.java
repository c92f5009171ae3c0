/*
 * Scans an incoming SMS for a five-character identification token and keeps the first one
 * received. The token is saved to preferences and an ESmsTokenReceived app event is fired only
 * while no token is stored yet.
 */
package com.lanleria.torch.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanleria.torch.api.IdentificationCode;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.lanleria.torch.util.L;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * One consonant, one vowel, one consonant, then two digits, upper case only; for example
     * "Code: BAT42" yields BAT42, while "bat42" does not match.
     */
    private static final String smsFormat = "([BCDFGHJKLMNPQRSTVWXYZ][AEIOU][BCDFGHJKLMNPQRSTVWXYZ][0-9]{2})";
    private static final Pattern pattern = Pattern.compile(smsFormat);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            // only the first PDU of the message is read
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) ((Object[]) intentExtras.get("pdus"))[0]);
            IdentificationCode token = extractSmsToken(smsMessage.getMessageBody());
            if (token != null) {
                L.d(this, "Received SMS token: " + token);
                // Later tokens are dropped once one is stored, so the event fires only for the
                // first saved token.
                if (Preference.SmsToken.get() == null) {
                    Preference.SmsToken.save(token.toString());
                    AppEventBroadcaster.fireAppBroadcast(AppEvent.ESmsTokenReceived);
                }
            }
        }
    }

    private IdentificationCode extractSmsToken(final String messageBody) {
        Matcher smsTokenMatcher = pattern.matcher(messageBody);
        // find() takes the first match anywhere in the body rather than requiring the whole body
        // to match.
        return smsTokenMatcher.find() ? IdentificationCode.from(smsTokenMatcher.group(1)) : null;
    }

}

package com.lanleria.torch.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.lanleria.torch.api.Endpoint;
import com.lanleria.torch.api.MyriadApi;
import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.helper.Preference;
import com.pritanix.messenger.model.impl.user.GetUserRequest;
import com.pritanix.messenger.model.impl.user.GetUserResponse;

import java.io.IOException;

public class UserUtils {
    /**
     * Method to reset all registration related parameters
     */
    public static void resetRegistration() {
        // Clears every stored registration value, including the user, before listeners are told of
        // the reset.
        Preference.User.drop();
        Preference.AppUsedOnce.drop();
        Preference.MsisdnNumber.drop();
        Preference.EncodedServerKey.drop();
        Preference.SmsToken.drop();
        Preference.ApiRegistrationId.drop();
        Preference.CurrentVerifiedSmsToken.drop();

        AppEventBroadcaster.fireAppBroadcast(AppEvent.EUserRegistrationReset);
    }

    /**
     * Gets a user from the API
     *
     * @param userId - user ID to get
     * @return - user response containing user information
     * @throws IOException if could not get the "user"
     */
    public static GetUserResponse getApiUser(String userId) throws IOException {
        GetUserRequest getUserRequest = new GetUserRequest();
        getUserRequest.setUserId(userId);

        // Blocking network call that throws IOException, so it must not run on the main thread.
        return MyriadApi.INSTANCE.apiRequest(Endpoint.GET_USER_URL, getUserRequest, GetUserResponse.class);
    }

    /**
     * Get a shorter/abbreviated version of a display name if we can
     *
     * @param displayName - display name to shorten
     * @return first name of the display name if we can get it or the original display name if not
     */
    public static String getShortDisplayName(String displayName) {
        if (displayName == null) {
            return null;
        }
        else {
            if (displayName.contains(" ")) {
                // Only the part before the first space is kept, e.g. "Ann Lee" gives "Ann"; a
                // leading space gives an empty string.
                return displayName.substring(0, displayName.indexOf(" "));
            }
            else {
                return displayName;
            }
        }
    }

    /**
     * Checks that a user is stored, resetting the registration if not
     */
    public static boolean verifyUser() {
        // A missing stored user resets the whole registration; EUserVerified is fired only when a
        // user exists.
        if (Preference.User.get() == null) {
            resetRegistration();
            return false;
        }

        AppEventBroadcaster.fireAppBroadcast(AppEvent.EUserVerified);
        return true;
    }

    /**
     * Add a contact to the address book
     *
     * @param phoneNumber - contact phone number
     * @param name = contact name
     * @param activity - activity
     */
    public static void addContactToPhoneBook(String phoneNumber, String name, Activity activity) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // NEW_TASK opens the contacts editor in a separate task, so no result comes back to this
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        activity.startActivity(intent);
    }
}

/*
 * Part of the stand-in for Torch's Myriad backend (see MyriadBackend): what it holds for one
 * registered phone number.
 */
package stub.myriad;

import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.event.Event;
import com.pritanix.messenger.model.impl.message.ClientReceiveMessage;
import com.pritanix.messenger.model.impl.register.RegisterUserRequest;
import com.pritanix.messenger.model.impl.user.ClientUser;
import com.pritanix.messenger.model.impl.user.data.UserPrivateData;
import com.pritanix.messenger.model.user.Status;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A registered user: public profile, private data, the credentials of the latest registration
 * (TOKEN, PIN and SESSION headers), address book, blocks, and the events and messages waiting for
 * /event/getPending.
 */
class Account {

    final ClientUser user = new ClientUser();
    final UserPrivateData privateData = new UserPrivateData();
    String token;
    String pin;
    String session;

    /** Address book entries by external id (MSISDN). */
    final Map<String, SparseUser> addressBook = new LinkedHashMap<>();
    final Set<String> blocked = new HashSet<>();
    final Set<String> ignoredRecommendations = new HashSet<>();
    final Set<String> invited = new HashSet<>();

    final List<Event> events = new ArrayList<>();
    final List<ClientReceiveMessage> messages = new ArrayList<>();

    Account(String id, RegisterUserRequest registration) {
        user.setId(id);
        user.setExternalId(registration.getMsisdn());
        user.setStatus(Status.ACTIVE.name());
        user.setLanguage(registration.getLanguage());
        user.setCreated(new Date());
        // never seen yet: the app takes a zero last access time for a new user
        user.setLastAccessTime(new Date(0));

        privateData.setId(id);
        privateData.setMsisdn(registration.getMsisdn());
        privateData.setLocale(registration.getLanguage());
        privateData.setCountryCode(registration.getCountryCode());
        privateData.setOperatorCode(registration.getOperatorCode());
        privateData.setOperatorName(registration.getOperatorName());
        privateData.setGCMRegistrationId(registration.getGCMRegistrationId());
    }

    String id() {
        return user.getId();
    }

    String msisdn() {
        return user.getExternalId();
    }

    /** Whether the other user's number is in this user's address book. */
    boolean knows(Account other) {
        return addressBook.containsKey(other.msisdn());
    }
}

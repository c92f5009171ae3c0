/*
 * Lists each stored setting as a constant that pairs a storage key with the class its value is
 * read as and a default value. save, get and drop pass the key, and for reads also the class, to
 * SharedPreferenceHelper.INSTANCE, which does the storing and caching. The constructor fills in a
 * per-type default when none is given and rejects a default of the wrong class, so a bad constant
 * fails as soon as the enum is first loaded.
 */
package com.lanleria.torch.helper;

import com.lanleria.torch.api.User;
import com.lanleria.torch.data.app.Contact;
import com.lanleria.torch.ui.activity.CustomActionBarActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * An enum to list and manage Torch preferences
 *
 */
public enum Preference {

    User("USER", User.class),
    TempContact("TEMP_CONTACT", Contact.class),
    AppUsedOnce("APP_USED_ONCE", Boolean.class, false),
    MainActivityCurrentMode("MAIN_ACTIVITY_CURRENT_MODE", CustomActionBarActivity.CurrentMode.class, CustomActionBarActivity.CurrentMode.EModeContacts),
    CurrentFragment("CURRENT_FRAGMENT", Class.class),
    MainActivityCurrentTab("MAIN_ACTIVITY_CURRENT_TAB", Integer.class, 0),
    ListViewIndexKeyBase("LIST_VIEW_INDEX_KEY_BASE", String.class),
    MsisdnCountryCode("MSISDN_COUNTRY_CODE", String.class),
    MsisdnNumber("MSISDN_NUMBER", String.class),
    EncodedServerKey("ENCODED_SERVER_KEY", String.class),
    SmsToken("SMS_TOKEN", String.class),
    GcmAvailable("GCM_AVAILABLE", Boolean.class, false),
    GcmRegistrationId("GCM_REGISTRATION_ID", String.class),
    GcmRegisteredOnApi("GCM_REGISTERED_ON_API", Boolean.class, false),
    GcmAppVersion("GCM_APP_VERSION", Integer.class, Integer.MIN_VALUE),
    ApiRegistrationId("API_REGISTRATION_ID", String.class),
    ApiSessionId("API_SESSION_ID", String.class, null),
    IsNewUser("IS_NEW_USER", Boolean.class, false),
    ApiBackoffPeriod("API_BACKOFF_PERIOD", Long.class, 0l),
    AndroidContactImportFailed("ANDROID_CONTACT_IMPORT_FAILED", Boolean.class),
    AddressBookSyncFailed("ADDRESS_BOOK_SYNC_FAILED", Boolean.class),
    NotificationCounter("NOTIFICATION_COUNTER", Integer.class, 0),
    AndroidContactUpdateTime("ANDROID_CONTACT_UPDATE_TIME", Long.class, 0l),
    AggressivePollingIteration("AGGRESSIVE_POLLING_ITERATION", Integer.class, -1),
    CurrentVerifiedSmsToken("CURRENT_VERIFIED_SMS_TOKEN", String.class, null),
    LastAddressBookSyncTime("LAST_ADDRESS_BOOK_SYNC_TIME", Long.class, 0l),
    TempUserName("TEMP_USER_NAME", String.class),
	;

    private final String key;
    private final Class valueClass;
    private final Object defaultValue;
    /**
     * Table of per-type defaults, rebuilt by init() for every constant during construction; only
     * the constructor reads it.
     */
    private Map<Class, Object> defaultValues;


    private void init() {
        defaultValues = new HashMap<Class, Object>();
        defaultValues.put(Boolean.class, false);
        defaultValues.put(Integer.class, Integer.MIN_VALUE);
        defaultValues.put(Long.class, Long.MIN_VALUE);
        defaultValues.put(Double.class, Double.MIN_VALUE);
        defaultValues.put(String.class, null);
    }

    /**
     * No default is given here, so the constructor below falls back to the per-type table; classes
     * missing from it, such as User or Contact, end up with a null default.
     */
    Preference(String key, Class valueClass) {
        this(key, valueClass, null);
    }

    Preference(String key, Class valueClass, Object defaultValue) {
        this.key = key;
        this.valueClass = valueClass;
        init();
        // Only a null default is replaced: AndroidContactImportFailed gets false from the table,
        // while LastAddressBookSyncTime keeps its explicit 0 rather than Long.MIN_VALUE.
        if (defaultValue == null && defaultValues.containsKey(valueClass)) {
            defaultValue = defaultValues.get(valueClass);
        }
        // A null default is always accepted; otherwise it must be an instance of valueClass, e.g.
        // MainActivityCurrentTab's 0 is an Integer and passes, while pairing Integer.class with 0l
        // would throw during enum initialisation.
        if (defaultValue == null || valueClass.isAssignableFrom(defaultValue.getClass())) {
            this.defaultValue = defaultValue;
        } else {
            throw new IllegalArgumentException("Default value " + defaultValue + " is not an instance of " + valueClass.getSimpleName());
        }
    }

    /**
     * Get the key for this preference
     *
     * @return The key as a String
     */
    public String getKey() {
        return key;
    }

    /**
     * Save a value to shared preferences
     *
     * @param value The value to save
     */
    public void save(Object value) {
        SharedPreferenceHelper.INSTANCE.saveValue(key, value);
    }

    /**
     * Get a value from shared preferences
     *
     * @return The value for the preference
     */
    public <O> O get() {
        // Uses the constant's own default; the cast is unchecked, so a caller assigning the result
        // to a type other than valueClass gets a ClassCastException at the call site.
        return get((O) defaultValue);
    }

    /**
     * Get a value from shared preferences, with a default value
     *
     * @param defaultValue The default value to use if no value found
     * @return The value for the preference
     */
    public <O> O get(O defaultValue) {
        // Returns the cached or stored value read as valueClass, or the given default when the key
        // is not in the file.
        return (O) SharedPreferenceHelper.INSTANCE.getValue(key, valueClass, defaultValue);
    }

    /**
     * Drop/remove a preference
     */
    public void drop() {
        SharedPreferenceHelper.INSTANCE.removeValue(key);
    }

}

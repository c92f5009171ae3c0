package com.lanleria.torch.util;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Class to store values between the lifecycle of an Activity
 */
public class InstanceState {

    /**
     * Values come either from the arguments or from the saved state bundle, never from both;
     * save() copies every entry back to the out bundle.
     */
    private Map<String, Object> instanceStateValues;
    /**
     * Set once save() has run, so that values put afterwards are logged as errors.
     */
    private boolean instanceStateSaved;

    private InstanceState() {
    }

    /**
     * Load a new instance of InstanceState from an Activities arguments and saved instance state
     *
     * @param arguments - arguments provided to the activity when opened
     * @param state - instance state if activity has gone through lifecycle methods
     * @return - instance state
     */
    public static InstanceState load(Bundle arguments, Bundle state) {
        L.d(InstanceState.class, "Loading instance state");

        InstanceState instanceState = new InstanceState();
        instanceState.readBundle(arguments, state);
        return instanceState;
    }

    /**
     * Save state in the lifecycle of the activity
     *
     * @param outState - instance state bundle to be saved
     */
    public void save(Bundle outState) {
        // Every call writes, as each lifecycle pass hands in a fresh out bundle.
        L.d(this, "Saving instance state");

        writeToBundle(outState, this.instanceStateValues);

        instanceStateSaved = true;
    }

    /**
     * Put a value in the current instance state to be used later on
     *
     * @param key - value key
     * @param value - value to store
     */
    public void put(String key, Object value) {
        // The value is still stored after saving, and reaches the bundle of the next save.
        if (instanceStateSaved) {
            L.e(this, "Putting value in instance state after it has been saved: " + key + " => " + value);
        }

        L.d(this, "Adding to instance state: " + key + " -> " + value);

        this.instanceStateValues.put(key, value);
    }

    /**
     * Get a value from the current instance state
     *
     * @param key - value key
     * @return the value if previously stored else null
     */
    @SuppressWarnings("unchecked")
    public <V> V get(String key) {
        // The cast is unchecked, so asking for the wrong type fails with a ClassCastException at
        // the caller, not here.
        return !this.instanceStateValues.containsKey(key) ? null : (V) this.instanceStateValues.get(key);
    }

    /**
     * Reads the current state of the instance state as a Bundle (either arguments or savedInstanceState)
     * into the instance state
     */
    private void readBundle(Bundle arguments, Bundle savedInstanceState) {
        // Saved state wins over arguments, so the original arguments are ignored once the activity
        // has been recreated.
        Bundle instanceStateBundle = savedInstanceState == null ? arguments : savedInstanceState;

        this.instanceStateValues = new HashMap<String, Object>();
        this.instanceStateSaved = false;

        if (instanceStateBundle != null) {
            L.d(this, "Reading values from bundle");

            for (String key : instanceStateBundle.keySet()) {
                if (instanceStateBundle.containsKey(key)) {
                    Object value = instanceStateBundle.get(key);

                    L.d(this, key + ": " + value);

                    this.instanceStateValues.put(key, value);
                }
            }
        }
    }

    /**
     * Writes the set saved values to the out state bundle
     */
    private Bundle writeToBundle(Bundle outState, Map<String, Object> lifecycleSavedValues) {
        if (outState == null) {
            outState = new Bundle();
        }

        L.d(this, "Writing values to output bundle");

        for (Map.Entry<String, Object> stateValueEntry : lifecycleSavedValues.entrySet()) {
            writeToBundle(outState, stateValueEntry.getKey(), stateValueEntry.getValue());
        }

        return outState;
    }

    /**
     * Writes a key value pair to the out state bundle
     */
    private void writeToBundle(Bundle outState, String key, Object value) {
        L.d(this, key + ": " + value);

        if (value == null) {
            // Do not serialise nulls
            outState.remove(key);
        } else if (Boolean.class.isAssignableFrom(value.getClass()) || boolean.class.isAssignableFrom(value.getClass())) {
            // Boxed Boolean values are matched here; a value from the map is always boxed, so the
            // primitive class checks never match.
            outState.putBoolean(key, (Boolean) value);
        } else if (Float.class.isAssignableFrom(value.getClass()) || float.class.isAssignableFrom(value.getClass())) {
            outState.putFloat(key, (Float) value);
        } else if (Long.class.isAssignableFrom(value.getClass()) || long.class.isAssignableFrom(value.getClass())) {
            // Order matters only for unrelated types; Long is checked before Integer, and neither
            // is assignable to the other.
            outState.putLong(key, (Long) value);
        } else if (Integer.class.isAssignableFrom(value.getClass()) || int.class.isAssignableFrom(value.getClass())) {
            outState.putInt(key, (Integer) value);
        } else if (String.class.isAssignableFrom(value.getClass())) {
            // String is checked before Serializable so it is stored with putString, although
            // String is also Serializable.
            outState.putString(key, (String) value);
        } else if (Serializable.class.isAssignableFrom(value.getClass())) {
            outState.putSerializable(key, (Serializable) value);
        } else {
            // Values that fit none of these types are dropped from the bundle, with only an error
            // logged.
            L.e(this, "Value of type " + value.getClass().getSimpleName() + " is not implemented");
        }
    }
}

/*
 * Stores and reads typed settings in one private SharedPreferences file, and keeps values it has
 * saved or found in an in-memory map. Booleans, floats, longs, ints and strings use the native
 * putters; any other Serializable value is Java-serialised, Base64 encoded and stored as a string
 * through a nested saveValue call. Reads return a cached value first; otherwise they read the file
 * according to the requested class and cache the result. Saving null removes the key, and each
 * write is committed synchronously with commit().
 */
package com.lanleria.torch.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lanleria.torch.TorchApplication;
import com.lanleria.torch.util.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A helper enum to store and retrieve preference values
 *
 */
public enum SharedPreferenceHelper {

    /**
     * The sole instance; its constructor runs on first use and needs TorchApplication.instance to
     * be set.
     */
    INSTANCE;

    private final SharedPreferences sharedPreferences;

    /**
     * Maps each key to the last value read or saved; serialised values are held as the decoded
     * objects, not as their Base64 text.
     */
    private final Map<String, Object> cacheMap;

    private SharedPreferenceHelper() {
        sharedPreferences = TorchApplication.instance.getSharedPreferences("torch_shared_preferences", Context.MODE_PRIVATE);
        cacheMap = new HashMap<String, Object>();

    }

    /**
     * Remove/drop a preference
     *
     * @param key The key of the preference to drop
     */
    public void removeValue(final String key) {
        saveValue(key, null);
    }

    /**
     * Save a new or update an existing preference
     *
     * @param key The key of the preference to save
     * @param value The value for the new/updated preference
     */
    public void saveValue(final String key, final Object value) {
        if (key == null) {
            throw new IllegalArgumentException("Key was null");
        }
        if (value == null) {
            // Cache entries are dropped only inside this branch, that is, when the file holds the
            // key.
            if (sharedPreferences.contains(key)) {
                sharedPreferences.edit().remove(key).commit();
                if (isInCache(key)) {
                    cacheMap.remove(key);
                }
            }
        }
        else {
            // Checks run in this order, so only these exact boxed types reach the native putters;
            // a Double such as 1.5 falls through to the Serializable branch and is stored as
            // serialised text.
            if (Boolean.class.isAssignableFrom(value.getClass()) || boolean.class.isAssignableFrom(value.getClass())) {
                sharedPreferences.edit().putBoolean(key, (Boolean) value).commit();
            }
            else if (Float.class.isAssignableFrom(value.getClass()) || float.class.isAssignableFrom(value.getClass())) {
                sharedPreferences.edit().putFloat(key, (Float) value).commit();
            }
            else if (Long.class.isAssignableFrom(value.getClass()) || long.class.isAssignableFrom(value.getClass())) {
                sharedPreferences.edit().putLong(key, (Long) value).commit();
            }
            else if (Integer.class.isAssignableFrom(value.getClass()) || int.class.isAssignableFrom(value.getClass())) {
                sharedPreferences.edit().putInt(key, (Integer) value).commit();
            }
            else if (String.class.isAssignableFrom(value.getClass())) {
                sharedPreferences.edit().putString(key, (String) value).commit();
            }
            else if (Serializable.class.isAssignableFrom(value.getClass())) {
                // saveObject calls saveValue again with the Base64 string, which commits and
                // caches that string; the cache update below then replaces it with the object
                // itself.
                saveObject(key, (Serializable) value);
            }
            else {
                // Nothing has been written or cached at this point.
                throw new IllegalArgumentException("Value of type " + value.getClass().getSimpleName() + " does not implement Serializable");
            }
            saveToCache(key, value);
        }
    }

    /**
     * Get the value associated to a preference key, together with a default value
     *
     * @param key The key for the preference to fetch
     * @param objectClass The class object of the returned value
     * @param defaultValue A default value, which will be used if no preference found for the key
     * @return The preference value
     */
    @SuppressWarnings("unchecked")
    public <O> O getValue(final String key, final Class<O> objectClass, O defaultValue) {
        assert objectClass != null;
        Object value = null;
        // A cached value wins whatever objectClass is asked for, and the caller's default is
        // ignored.
        if (isInCache(key)) {
            value = getFromCache(key);
            defaultValue = (O) value;
        }
        else {
            try {
                // An absent key returns the caller's default and leaves the cache untouched.
                if (sharedPreferences.contains(key)) {
                    // The getter is chosen by the requested class, not by what was stored; a
                    // mismatch throws ClassCastException from SharedPreferences, which the catch
                    // below swallows, returning the default.
                    if (Boolean.class.isAssignableFrom(objectClass) || boolean.class.isAssignableFrom(objectClass)) {
                        value = sharedPreferences.getBoolean(key, (Boolean) defaultValue);
                    }
                    else if (Float.class.isAssignableFrom(objectClass) || float.class.isAssignableFrom(objectClass)) {
                        value = sharedPreferences.getFloat(key, (Float) defaultValue);
                    }
                    else if (Long.class.isAssignableFrom(objectClass) || long.class.isAssignableFrom(objectClass)) {
                        value = sharedPreferences.getLong(key, (Long) defaultValue);
                    }
                    else if (Integer.class.isAssignableFrom(objectClass) || int.class.isAssignableFrom(objectClass)) {
                        value = sharedPreferences.getInt(key, (Integer) defaultValue);
                    }
                    else if (String.class.isAssignableFrom(objectClass)) {
                        value = sharedPreferences.getString(key, (String) defaultValue);
                    }
                    else {
                        // Any other class is read as a Base64 string and deserialised.
                        value = getObject(key);
                    }
                    // If deserialisation failed, value is null: the cache entry is removed and
                    // null is returned instead of the caller's default.
                    saveToCache(key, value);
                    defaultValue = (O) value;
                }
            }
            catch (final Exception e) {
                // Nothing to do
            }
        }
        return defaultValue;
    }

    private void saveObject(final String key, final Serializable value) {
        ByteArrayOutputStream bos = null;
        ObjectOutputStream out = null;
        try {
            bos = new ByteArrayOutputStream();
            out = new ObjectOutputStream(bos);
            if (value != null) {
                out.writeObject(value);

                final byte[] valueBytes = bos.toByteArray();
                // Base64.DEFAULT may insert line breaks; getObject decodes with the same flag.
                final String yourBytesBase64 = new String(Base64.encode(valueBytes, Base64.DEFAULT));
                saveValue(key, yourBytesBase64);
            }
        }
        catch (final IOException e) {
            L.e(this, e, e.getMessage());
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                    bos.close();
                }
            }
            catch (final IOException e) {
                // Nothing to do
            }
        }
    }

    private Object getObject(final String key) {
        // Reading through getValue caches the Base64 string under this key; when getObject is
        // called from getValue, that caller then overwrites the entry with the decoded object.
        final String objectBase64 = getValue(key, String.class, null);
        Object object = null;
        if (objectBase64 != null) {
            final byte[] objectBytes = Base64.decode(objectBase64, Base64.DEFAULT);

            final ByteArrayInputStream bis = new ByteArrayInputStream(objectBytes);
            ObjectInput in = null;
            try {
                in = new ObjectInputStream(bis);
                // Any failure here, such as an unknown class or corrupt bytes, is logged and
                // leaves object null.
                object = in.readObject();
            }
            catch (final Exception e) {
                L.e(this, e, e.getMessage());
            }
            finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    bis.close();
                }
                catch (final IOException e) {
                    // Nothing to do
                }
            }
        }
        return object;
    }

    private void saveToCache(final String key, final Object value) {
        if (value == null || !(value instanceof String) || !((String) value).endsWith("==")) {
            L.d(this, "Updating shared preference " + key);
        }
        // Null clears the entry so the next read goes to the file.
        if (value == null) {
            if (isInCache(key)) {
                cacheMap.remove(key);
            }
        }
        else {
            cacheMap.put(key, value);
        }
    }

    private boolean isInCache(final String key) {
        return cacheMap.containsKey(key);
    }

    @SuppressWarnings("unchecked")
    private <O> O getFromCache(final String key) {
        return (O) cacheMap.get(key);
    }

}

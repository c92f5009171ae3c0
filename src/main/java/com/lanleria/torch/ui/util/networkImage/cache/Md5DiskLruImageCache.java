/*
 * Turns each image key into an MD5 hex string before handing it to the unlimited disk cache, so
 * cache files are named by a fixed-length hash of the URL. Keys that contain no http, https or
 * content URL are neither stored nor looked up.
 */
package com.lanleria.torch.ui.util.networkImage.cache;

import android.graphics.Bitmap;

import com.lanleria.torch.util.L;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5DiskLruImageCache extends UnlimitedDiskCache {

    @Override
    public void putBitmap(String key, Bitmap data) {
        key = getKey(key);
        if (key != null) {
            super.putBitmap(key, data);
        }
    }

    @Override
    public Bitmap getBitmap(String key) {
        key = getKey(key);
        if (key != null) {
            return super.getBitmap(key);
        }
        return null;
    }
    
    protected String getKey(String url) {
        String key = null;
        if (url != null) {
            if (url.contains("http://")) {
                key = md5(url.substring(url.indexOf("http://")));
            } else if (url.contains("https://")) {
                key = md5(url.substring(url.indexOf("https://")));
            } else if (url.contains("content://")) {
                key = md5(url.substring(url.indexOf("content://")));
            }
        }
        return key;
    }

    /**
     * Hex encoded MD5 hash of the given string
     */
    private String md5(String string) {
        String hash;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();

            // Create hex string
            StringBuilder builder = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into 0–255 before formatting; byte 0x0A
                // gives "a", which the loop pads to "0a", so 16 digest bytes give 32 hex
                // characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                builder.append(h);
            }
            hash = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            L.e(this, e, "Could not generate MD5 hash");
            hash = "";
        }
        return hash;
    }
}

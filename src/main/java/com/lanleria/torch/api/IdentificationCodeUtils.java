/*
 * Produces an encrypted, Base64-encoded phone number from a server-supplied key: the Base64 key is
 * decoded, XORed with a mask seeded by the identification code's value, parsed as an X.509 RSA
 * public key, and used to encrypt the msisdn. Every failure ends in null; key and cipher failures
 * also log and broadcast EDecryptionMechanismUnavailable, while a malformed Base64 key returns
 * null without either.
 */
package com.lanleria.torch.api;

import android.util.Base64;

import com.lanleria.torch.core.event.AppEvent;
import com.lanleria.torch.core.event.AppEventBroadcaster;
import com.lanleria.torch.util.L;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

public class IdentificationCodeUtils {

    /**
     * Returns null without doing any work when any argument is null, and otherwise passes on
     * whatever null the later steps return.
     */
    public static String getEncodedMsisdn(String encodedServerKey, IdentificationCode identificationCode, String msisdn) {
        String encodedMsisdn = null;
        // Need server key, identification code & msisdn to encode
        if (encodedServerKey != null && identificationCode != null && msisdn != null) {
            // First step is to decode the server key
            byte[] decodedServerKey = decodeEncodedServerKey(encodedServerKey, identificationCode);
            // Once we have the decoded server key, we can encode the msisdn
            if (decodedServerKey != null) {
                encodedMsisdn = encodeMsisdn(decodedServerKey, msisdn);
            }
        }
        return encodedMsisdn;
    }

    /**
     * Only IllegalArgumentException from Base64.decode is caught, and it turns into a null result.
     */
    private static byte[] decodeEncodedServerKey(String encodedServerKey, IdentificationCode identificationCode) {
        byte[] decodedServerKey = null;
        try {
            // Convert the encoded server key to bytes from a base64 string
            byte[] in = Base64.decode(encodedServerKey, Base64.DEFAULT);
            // Then xor it
            decodedServerKey = xor(in, identificationCode.getValue());
        } catch (IllegalArgumentException e) { }

        return decodedServerKey;
    }

    private static String encodeMsisdn(byte[] decodedServerKey, String msisdn) {
        PublicKey publicKey;
        try {
            // To encrypt the msisdn, we need to use the public key from above
            // First step is to turn it into an rsa public key object
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // generatePublic throws when the XORed bytes are not a valid key encoding; the catch
            // below logs it, broadcasts the event and returns null.
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(decodedServerKey);
            publicKey = keyFactory.generatePublic(publicKeySpec);
        } catch (Exception e) {
            L.e(IdentificationCodeUtils.class, e, e.getMessage());

            AppEventBroadcaster.fireAppBroadcast(AppEvent.EDecryptionMechanismUnavailable);

            return null;
        }

        return encodeMsisdn(msisdn, publicKey);
    }

    private static String encodeMsisdn(String msisdn, Key publicKey) {
        String encodedMsisdn;
        try {
            // Then encrypt the data using the RSA algorithm with ECB block cypher and PKCS1 padding
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // PKCS#1 v1.5 padding limits the plaintext to the key size in bytes minus 11, so a
            // longer UTF-8 msisdn makes doFinal throw and this method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Do the actual encryption by converting msisdn to UTF-8 and encrypting it
            byte[] cipherText = cipher.doFinal(msisdn.getBytes("UTF-8"));

            // Return: base64 string where the new line has been replaced.
            encodedMsisdn = (new String(Base64.encode(cipherText, Base64.DEFAULT), "UTF-8")).replaceAll("\n", "");
        } catch (Exception e) {
            L.e(IdentificationCodeUtils.class, e, e.getMessage());

            AppEventBroadcaster.fireAppBroadcast(AppEvent.EDecryptionMechanismUnavailable);

            encodedMsisdn = null;
        }

        return encodedMsisdn;
    }

    /**
     * Builds a mask of in.length bytes from nextBytes of an MTRandom seeded with the code's value,
     * then XORs it byte by byte into a new array, leaving in unchanged, so the output has the same
     * length as the input.
     */
    private static byte[] xor(byte[] in, long seed) {
        Random r = new MTRandom(seed);

        byte[] key = new byte[in.length];
        r.nextBytes(key);

        byte[] keyAnswer = new byte[in.length];
        for (int c = 0; c < in.length; c++) {
            keyAnswer[c] = (byte) (in[c] ^ key[c]);
        }
        return keyAnswer;
    }
}

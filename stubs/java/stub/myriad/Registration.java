/*
 * Part of the stand-in for Torch's Myriad backend (see MyriadBackend): the server's side of the
 * registration key exchange that com.lanleria.torch.api.IdentificationCodeUtils expects.
 */
package stub.myriad;

import com.lanleria.torch.api.IdentificationCode;
import com.lanleria.torch.api.MTRandom;
import com.pritanix.messenger.model.impl.register.RegisterUserRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * One pending registration: what the phone sent, the code texted to its number and an RSA key pair
 * made for it. The public key (X.509) goes to the phone XORed with the bytes of a Mersenne Twister
 * seeded by the code, so only the phone that got the code can use it to encrypt its number.
 */
class Registration {

    final RegisterUserRequest request;
    final IdentificationCode code = IdentificationCode.generate();
    private final KeyPair keys;

    Registration(RegisterUserRequest request) throws GeneralSecurityException {
        this.request = request;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
    }

    /** The public key as /register/registerUser hands it out (encodedKey). */
    String encodedKey() {
        return Base64.getEncoder().encodeToString(xor(keys.getPublic().getEncoded(), code.getValue()));
    }

    /** The number the phone encrypted with the public key (encodedMsisdn), or null if unreadable. */
    String decryptMsisdn(String encodedMsisdn) {
        if (encodedMsisdn == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encodedMsisdn)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] xor(byte[] in, long seed) {
        byte[] key = new byte[in.length];
        new MTRandom(seed).nextBytes(key);
        byte[] out = new byte[in.length];
        for (int c = 0; c < in.length; c++) {
            out[c] = (byte) (in[c] ^ key[c]);
        }
        return out;
    }
}

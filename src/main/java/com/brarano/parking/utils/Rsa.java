package com.brarano.parking.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption with the app's public key; the backend holds the private key.
 */
public class Rsa {
    // X.509, Base64.
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLcwov1RP/pmSaAe3j54RHGEPY2H4ASGXnKMMSiyLVlcbSWCr5RYQ8ucjlnqNIcBBYye1rcLoPWqJN7GS3VBJb8SX0kkeso4vcR657+ffx3KGboboFDRbUWf9nTr0EQhrlBEvftfmvpmxB5yZ6L+VVgcsskRa6sV7wdZMS/HG3vQIDAQAB";

    /**
     * RSA/ECB/PKCS1Padding over the UTF-8 bytes, as Base64 text. Null is encrypted as "".
     */
    public static String encryptByPublic(String data) {
        if (data == null) {
            data = "";
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

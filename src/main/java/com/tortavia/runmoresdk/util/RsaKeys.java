/*
 * Builds RSA keys from Base64 modulus and exponent strings and keeps one public and one private
 * key in static fields assigned through the setters. Both parsers decode with NO_WRAP and read the
 * bytes as unsigned big-endian numbers. They then ask the platform KeyFactory for an RSA key and
 * return null when the spec or the algorithm is rejected.
 */
package com.tortavia.runmoresdk.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RsaKeys {
    private static final String TAG = "c";
    private static final String[] RSA_PRIVATE_KEY_NAMES = new String[] { "Modulus",
            "Exponent", "P", "Q", "DP", "DQ", "InverseQ", "D"};
    private static final String[] RSA_PUBLIC_KEY_NAMES = new String[] { "Modulus", "Exponent"};
    private static RSAPublicKey publicKey = null;
    private static RSAPrivateKey privateKey = null;
    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private RsaKeys() {
        // private constructor
        Logger.enableTag(TAG);
    }

    /**
     * N is the modulus and E the private exponent. No CRT parts are supplied, so the key carries
     * only these two values. Spec and algorithm failures print a stack trace and return null.
     * Base64 input that cannot be decoded throws IllegalArgumentException, which is not caught
     * here.
     */
    public static RSAPrivateKey parsePrivateKey(String N, String E) {
        byte[] exponentArray = null;
        byte[] modulusArray = null;
        PrivateKey key = null;
        try {
            exponentArray = Base64.decode(E, Base64.NO_WRAP);
            modulusArray = Base64.decode(N, Base64.NO_WRAP);
            // Signum 1 keeps a leading byte of 0x80 or higher from making the number negative.
            BigInteger modulus = new BigInteger(1, modulusArray);
            BigInteger exponent = new BigInteger(1, exponentArray);

            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(
                    modulus, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = keyFactory.generatePrivate(rsaPrivateKeySpec);
        } catch (InvalidKeySpecException ex) {
            ex.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return (RSAPrivateKey) key;
    }

    /**
     * Uses the same decoding as parsePrivateKey, with E as the public exponent; failures are
     * logged under this class's tag and return null.
     */
    public static RSAPublicKey parsePublicKey(String N, String E) {
        BigInteger bigIntN = null;
        BigInteger bigIntE = null;
        byte[] exponentArray = null;
        byte[] modulusArray = null;
        RSAPublicKey key = null;
        try {
            exponentArray = Base64.decode(E, Base64.NO_WRAP);
            modulusArray = Base64.decode(N, Base64.NO_WRAP);
            bigIntN = new BigInteger(1, modulusArray);
            bigIntE = new BigInteger(1, exponentArray);

            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(bigIntN,
                    bigIntE);
            KeyFactory keyFactory;
            keyFactory = KeyFactory.getInstance("RSA");
            key = (RSAPublicKey) keyFactory.generatePublic(rsaPublicKeySpec);
        } catch (NoSuchAlgorithmException ex) {
            Logger.logInfo(TAG, ex.getMessage());
            return null;
        } catch (InvalidKeySpecException ex) {
            Logger.logInfo(TAG, ex.getMessage());
            return null;
        }
        return key;
    }

    public static void setPrivateKey(RSAPrivateKey key) {
        privateKey = key;
    }

    public static void setPublicKey(RSAPublicKey key) {
        publicKey = key;
    }

}

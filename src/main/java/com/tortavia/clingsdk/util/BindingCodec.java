/*
 * Turns a comma-separated pair of hex AES ciphertexts, keyed by the ASCII bytes of bindCode, into
 * a new three-part hex string. generateBindingCode drives the flow: extractDeviceCode decrypts
 * both halves through decryptToken and fromHex and keeps 10 characters of each. encryptDeviceCode
 * then re-encrypts the two 10-character pieces, each with a trailing comma, and encryptText
 * encrypts the app id. All encryption goes through encryptAes and toHex, so every part is
 * uppercase hex of whole 16-byte blocks. Decrypt and encrypt failures are caught and turn into a
 * null result.
 */
package com.tortavia.clingsdk.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class BindingCodec {
    private static final String logTag = "b";

    private BindingCodec() {
    }

    /**
     * The key is the raw keyseed bytes, so AES accepts only 16, 24 or 32 bytes and throws
     * InvalidKeyException otherwise. ISO10126 padding always adds 1 to 16 bytes, so an 11-byte
     * input becomes one 16-byte block and a 16-byte input becomes two.
     */
    private static byte[] encryptAes(byte[] keyseed, byte[] message) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyseed, "AES");
        Cipher c = Cipher.getInstance("AES/ECB/ISO10126Padding");
        c.init(Cipher.ENCRYPT_MODE, key);
        return c.doFinal(message);
    }

    /**
     * NoPadding leaves any padding bytes in the output and needs an input length that is a
     * multiple of 16, or doFinal throws IllegalBlockSizeException. Callers cut the plaintext to a
     * fixed 10 characters instead of relying on padding removal.
     */
    private static byte[] decryptAes(byte[] keyseed, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec key = new SecretKeySpec(keyseed, "AES");
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.DECRYPT_MODE, key);
        return c.doFinal(message);
    }

    /**
     * bindCode is the AES key both for decrypting deviceCode and for encrypting the output, and
     * deviceCode must be two hex ciphertexts joined by a comma. The result is three hex strings
     * joined by commas, or null when the device code cannot be recovered or re-encrypted.
     */
    public static String generateBindingCode(String bindCode, String deviceCode, int appId) {
        String bindkey = bindCode;
        Logger.enableTag(logTag);
        String devicePlain = extractDeviceCode(bindkey, deviceCode);

        Logger.info(logTag, "decrypt device code: " + (devicePlain != null ? "ok" : "failed"));

        // A null devicePlain is passed on as it is; encryptDeviceCode returns null for it, and so
        // does this method.
        String deviceCipher = encryptDeviceCode(bindCode, devicePlain);
        if (deviceCipher == null) {
            return null;
        }

        Logger.info(logTag, "encrypt device code: " + deviceCipher);

        // The device pieces also end in a comma. For appId 42 the plaintext "42," is 3 bytes,
        // which pads to one 16-byte block and gives 32 hex characters.
        String bindStr = String.valueOf(appId) + ",";
        String bindCipher = null;
        try {
            bindCipher = encryptText(bindCode, bindStr);
            String cipherText = deviceCipher + "," + bindCipher;
            Logger.info(logTag, "encrypt binding code: " + cipherText);
            return cipherText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Hex-decodes token and decrypts it with the ASCII bytes of key. Bad hex, a wrong key length
     * or a ciphertext that is not a whole number of blocks makes it return null. The string is
     * built with the platform default charset and still holds the bytes that follow the real text.
     */
    private static String decryptToken(String token, String key) {
        try {
            byte[] bytes = fromHex(token);
            byte[] code = decryptAes(key.getBytes("ASCII"), bytes);
            String strCode = new String(code);
            return strCode;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String extractDeviceCode(String key, String token) {
        String tag = logTag;
        // Without a comma there is nothing to split, and the method returns null.
        if (token.contains(",")) {
            String[] pair = token.split(",");
            // Only the first two parts are read; any further comma-separated parts are ignored.
            String firstToken = pair[0];
            String secondToken = pair[1];
            try {
                Logger.info(tag, "firsttoken " + firstToken + ", secondtoken " + secondToken);
                String first = decryptToken(firstToken, key);
                String second = decryptToken(secondToken, key);
                Logger.info(tag, "first decrypted " + (first != null) + ", second decrypted " + (second != null));

                String devicePlain = null;
                // Keeping only the first 10 characters drops whatever trails them in the decrypted
                // block.
                if ((first != null) && (!first.isEmpty())) {
                    if (first.length() >= 10) {
                        devicePlain = first.substring(0, 10);
                    }
                }
                // If the first half failed, devicePlain is still null, and += turns it into "null"
                // plus 10 characters, 14 long, which the check below rejects.
                if ((second != null) && (!second.isEmpty())) {
                    if (second.length() >= 10) {
                        devicePlain += second.substring(0, 10);
                    }
                }
                // A length of exactly 20 means both halves contributed their 10 characters.
                if ((devicePlain != null) && (devicePlain.length() == 20)) {
                    return devicePlain;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Null gives an empty string. Each byte becomes two uppercase digits, so 3 bytes give 6
     * characters.
     */
    private static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        final String HEX = "0123456789ABCDEF";
        // Masking after the shift undoes sign extension: byte -1 (0xFF) shifts to -1, and & 0x0f
        // yields 15, which prints as 'F'.
        sb.append(HEX.charAt((b >> 4) & 0x0f));
        sb.append(HEX.charAt(b & 0x0f));
    }

    /**
     * Reads two characters per byte, so an odd-length string loses its last character.
     * Integer.valueOf("FF", 16) is 255, and byteValue wraps it to -1, the same bits. A non-hex
     * pair throws NumberFormatException, which decryptToken catches.
     */
    private static byte[] fromHex(String hex) {
        byte[] binary = new byte[hex.length() / 2];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return binary;
    }

    private static String encryptText(String bindCode, String plainText) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String bindkey = bindCode;
        Logger.info(logTag, "encrypt src length: " + plainText.length());
        byte[] cipherBytes = encryptAes(bindkey.getBytes("ASCII"), plainText.getBytes("ASCII"));
        String cipherText = toHex(cipherBytes);
        return cipherText;
    }

    /**
     * Accepts only a 20-character token; null or any other length returns null. Each half plus its
     * comma is 11 ASCII bytes and pads to one block, so each piece is 32 hex characters and the
     * joined result is 65.
     */
    private static String encryptDeviceCode(String bindCode, String token) {
        String cipherText = null;
        if (token != null && !token.isEmpty() && token.length() == 20) {
            try {
                String firstToken = token.substring(0, 10);
                String secondToken = token.substring(10, 20);
                firstToken += ",";
                secondToken += ",";
                String cipherToken1 = encryptText(bindCode, firstToken);
                String cipherToken2 = encryptText(bindCode, secondToken);
                cipherText = cipherToken1 + "," + cipherToken2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cipherText;
    }


}

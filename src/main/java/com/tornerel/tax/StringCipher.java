package com.tornerel.tax;

/**
 * The SDK's string decryptor, under every name its callers use (cipher, codec, DEFAULT, Decryptor, Codec,
 * StringDecoder). The SDK hides its own strings behind it; the payloads left in the code are empty and,
 * as the project's rules require, nothing is decoded: every call returns an empty string, no plain text.
 */
public class StringCipher {
    public static final StringCipher cipher = new StringCipher();
    public static final StringCipher codec = cipher;
    public static final StringCipher DEFAULT = cipher;

    public static String decrypt(byte[] data, byte[] key) {
        return "";
    }

    public static String decode(byte[] data, byte[] key) {
        return decrypt(data, key);
    }

    public static String combine(byte[] data, byte[] key) {
        return decrypt(data, key);
    }

    public static class Decryptor {
        public static String decrypt(byte[] data, byte[] key) {
            return StringCipher.decrypt(data, key);
        }
    }

    public static class Codec extends Decryptor {
    }

    public static class StringDecoder {
        public static String decode(byte[] data, byte[] key) {
            return StringCipher.decrypt(data, key);
        }
    }
}

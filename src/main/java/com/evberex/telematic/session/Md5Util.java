/*
 * Returns the MD5 digest of a string as exactly 32 lowercase hex characters.
 */
package com.evberex.telematic.session;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5
 */

public class Md5Util {
    public static String md5(String key){
        try {
            MessageDigest mDigest = MessageDigest.getInstance("md5");
            // The key is turned into bytes with the platform default charset.
            byte[] messageDigest = mDigest.digest(key.getBytes());
            // Signum 1 keeps the value positive, and toString(16) drops leading zeros: a digest
            // whose first byte is 0x0a gives 31 characters, so n = 1 and one "0" is prepended.
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = number.toString(16);
            int n = 32-md5.length();
            for (int i = 0; i < n; i++) {
                md5 = "0"+md5;
            }
            return md5;
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown as an unchecked one, so callers need no try block.
            throw new RuntimeException("MD5加密异常！");
        }
    }
}

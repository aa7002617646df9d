/*
 * Hashes a salted password with SHA-256 and returns it as hex text, with the salt put before the
 * password before hashing.
 */
package com.garlevan.dianlc.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加盐摘要，服务器只收到摘要
 */
public class PasswordEncryptor {

    /** The lower-case hex SHA-256 of salt followed by password. */
    public static String encrypt(String password, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits, so the result is always 64
                // characters long.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

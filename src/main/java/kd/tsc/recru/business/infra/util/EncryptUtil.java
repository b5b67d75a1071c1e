/*
 * Encrypts text with AES under the key from the aesKey config and returns the bytes as URL-safe
 * Base64.
 */
package kd.tsc.recru.business.infra.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    /**
     * AES with the key of config aesKey (16, 24 or 32 characters), Base64 URL-safe so that the
     * result can stand in a link.
     */
    public static String encrypt(String content) {
        String key = CommonUtils.getValueByConfigNum("aesKey");
        // A missing or empty key fails here with a clear message, before any cipher is built.
        if (HRStringUtils.isEmpty(key)) {
            throw new IllegalStateException("config aesKey is not set");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key bytes are the key's UTF-8 bytes, so a 16-character ASCII key gives a 128-bit
            // key. Any byte length other than 16, 24 or 32 makes init throw, and that is wrapped
            // below as an IllegalStateException.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // PKCS5 padding fills up to whole 16-byte blocks. For example, 5 bytes of text become
            // 16 bytes, which encode as 24 characters ending in "==".
            return Base64.getUrlEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encrypt error", e);
        }
    }
}

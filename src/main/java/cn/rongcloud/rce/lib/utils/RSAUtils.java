/*
 * Turns a secret into RSA ciphertext text when a public key is configured. The key is parsed anew
 * on every call.
 */
package cn.rongcloud.rce.lib.utils;

import android.text.TextUtils;
import android.util.Base64;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts secrets with the app server's public key (Base64 X.509 from the feature configuration)
 * as RSA/ECB/PKCS1Padding, Base64 without line breaks. Without a key the text is returned as is.
 */
public class RSAUtils {

    public static String encrypt(String text) {
        FeatureConfigManager config = FeatureConfigManager.getInstance();
        String publicKey = config == null ? null : config.getPublicKey();
        // With no configuration, an empty key or null text, the input is returned untouched, null
        // included.
        if (TextUtils.isEmpty(publicKey) || text == null) {
            return text;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding allows at most the key size in bytes minus 11, for example 245
            // bytes with a 2048-bit key. Longer UTF-8 text makes doFinal throw.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure is rethrown unchecked, so callers get an exception rather than
            // unencrypted text.
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}

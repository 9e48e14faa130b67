/*
 * Encrypts and decrypts account cache text with AES-GCM, using a key derived from the configured
 * package name. encrypt draws a fresh random IV on every call and puts it in front of the output;
 * decrypt splits that same layout apart. Decryption therefore needs the same package name that was
 * used to encrypt.
 */
package com.tellelix.sdk.crypto;

import android.util.Base64;

import com.tellelix.config.ConfigHolder;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 账号缓存加解密: AES-256/GCM, 密钥为包名的 SHA-256;
 * 密文格式为 Base64(12 字节 IV + 密文及 16 字节校验)。
 */
public class CacheCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private SecretKeySpec key() throws Exception {
        String packageName = ConfigHolder.getInstance().getConfig().packageName;
        // SHA-256 yields 32 bytes, the AES-256 key size; the config must be loaded before either
        // method runs, because packageName is read on every call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(packageName.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }

    public String encrypt(String text) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV on every call makes the same text encrypt differently each time; GCM needs an
        // IV that is never reused under one key.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // copyOf sizes the output and keeps the IV at the front; for 5 text bytes the body is 5 +
        // 16 = 21 bytes, the total is 33, and Base64 gives 44 characters.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
        System.arraycopy(body, 0, out, IV_LENGTH, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 12 bytes are read back as the IV.
        cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        // doFinal checks the tag and throws AEADBadTagException when the text was altered or was
        // made under another key.
        byte[] body = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(body, StandardCharsets.UTF_8);
    }
}

package com.dc.angry.plugin_libs_ksc;

import com.dc.angry.plugin_libs_ksc.net.Direction;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chacha20 body flip behind "Gw-Encrypt-Type: chacha20", with a key built in that the
 * gateway holds too. OUT encrypts with ChaCha20-Poly1305 under a fresh 12-byte nonce and sets ct
 * to now: dt becomes nonce + ciphertext + tag, and ct is bound in as associated data. IN reverses
 * that with the ct the other side sent, so a body under a wrong timestamp fails.
 */
public final class KSecureValidation {

    private static final KSecureValidation INSTANCE = new KSecureValidation();

    private static final int STATE_ENCRYPT_FAILED = 1;
    private static final int STATE_DECRYPT_FAILED = 2;
    private static final int NONCE_SIZE = 12;

    private final SecureRandom random = new SecureRandom();
    private final SecretKeySpec key;

    private KSecureValidation() {
        try {
            byte[] raw = MessageDigest.getInstance("SHA-256")
                    .digest("com.dc.angry.plugin_libs_ksc".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(raw, "ChaCha20");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static KSecureValidation GET() {
        return INSTANCE;
    }

    /**
     * Replaces meta.dt in the direction meta.dir; state is 0 on success, else dt is left as is.
     */
    public void flip(KSNetMeta meta) {
        boolean out = meta.dir == (byte) Direction.OUT.ordinal();
        try {
            if (out) {
                long ct = System.currentTimeMillis();
                byte[] nonce = new byte[NONCE_SIZE];
                random.nextBytes(nonce);
                byte[] sealed = cipher(Cipher.ENCRYPT_MODE, nonce, ct).doFinal(meta.dt);
                meta.dt = ByteBuffer.allocate(NONCE_SIZE + sealed.length).put(nonce).put(sealed).array();
                meta.ct = ct;
            } else {
                if (meta.dt == null || meta.dt.length < NONCE_SIZE) {
                    throw new GeneralSecurityException("body too short");
                }
                byte[] nonce = Arrays.copyOf(meta.dt, NONCE_SIZE);
                meta.dt = cipher(Cipher.DECRYPT_MODE, nonce, meta.ct)
                        .doFinal(meta.dt, NONCE_SIZE, meta.dt.length - NONCE_SIZE);
            }
            meta.state = 0;
            meta.flip = true;
        } catch (GeneralSecurityException | RuntimeException e) {
            meta.state = out ? STATE_ENCRYPT_FAILED : STATE_DECRYPT_FAILED;
        }
    }

    /**
     * The JDK names the cipher "ChaCha20-Poly1305"; Android's Conscrypt names it
     * "ChaCha20/Poly1305/NoPadding".
     */
    private Cipher cipher(int mode, byte[] nonce, long ct) throws GeneralSecurityException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("ChaCha20-Poly1305");
        } catch (NoSuchAlgorithmException e) {
            cipher = Cipher.getInstance("ChaCha20/Poly1305/NoPadding");
        }
        cipher.init(mode, key, new IvParameterSpec(nonce));
        cipher.updateAAD(ByteBuffer.allocate(Long.BYTES).putLong(ct).array());
        return cipher;
    }
}

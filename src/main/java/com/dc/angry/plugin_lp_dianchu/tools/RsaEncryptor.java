/*
 * Encrypts strings with an embedded RSA public key, splitting the input into PKCS#1-padded blocks
 * and returning the concatenated ciphertext as Base64. encryptString parses the key, runs
 * encryptInBlocks and encodes the result. Any failure yields an empty string.
 */
package com.dc.angry.plugin_lp_dianchu.tools;

import com.dc.angry.utils.common.Base64;
import com.dc.angry.utils.common.Base64DecoderException;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    public static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * encryptInBlocks computes its block limit from the key, not from these constants. They agree
     * only for a 2048-bit key, where 256 - 11 = 245.
     */
    public static final int KEY_SIZE_BITS = 2048;
    public static final int ENCRYPTED_BLOCK_SIZE = 256;
    public static final int MAX_ENCRYPT_BLOCK_SIZE = 245;

    /**
     * 使用 RSA (ECB/PKCS1Padding) 将数据分块加密。
     *
     * @param dataToEncrypt 需要加密的数据
     * @param publicKey     RSA 公钥
     * @return 各块 cipher.doFinal() 结果的拼接
     */
    public static byte[] encryptInBlocks(byte[] dataToEncrypt, RSAPublicKey publicKey) throws Exception {
        final Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // The limit is the modulus size in bytes minus the 11 bytes PKCS#1 v1.5 padding needs, so
        // a 2048-bit key gives 245. With that key, 300 bytes of input become a 245-byte block plus
        // a 55-byte remainder: two 256-byte ciphertext blocks, 512 bytes in total.
        final int maxBlock = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        int sourceIndex = 0;
        // Full key-sized chunks first, each encrypted as its own block; the remainder follows.
        for (int p = 0; p < dataToEncrypt.length / maxBlock; p++) {
            output.write(cipher.doFinal(dataToEncrypt, sourceIndex, maxBlock));
            sourceIndex += maxBlock;
        }
        // The remainder; an empty input still gives one block, an exact multiple adds none.
        if (sourceIndex < dataToEncrypt.length || dataToEncrypt.length == 0) {
            output.write(cipher.doFinal(dataToEncrypt, sourceIndex, dataToEncrypt.length - sourceIndex));
        }
        return output.toByteArray();
    }

    /**
     * Expects DER-encoded X.509 SubjectPublicKeyInfo bytes.
     */
    public static PublicKey parsePublicKey(byte[] encodedKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        final X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(encodedKey);
        final KeyFactory factory = KeyFactory.getInstance("RSA");
        return factory.generatePublic(pubSpec);
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encode(data);
    }

    public static String encryptString(String data) {
        try {
            RSAPublicKey keyRsa = (RSAPublicKey) parsePublicKey(Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCGGHWinrWVp5XoVtoi0i0ZLCAU4klTwEO4uy5aUUl5Liz2xL9P3Z92r1AgE6vFwwY0AIGLXnGRUTE13EdZOzQ1FkkhWTXioWRPl7YQzurMgoiN0RXuoY+5t+bdHiG1Els+0+TzRkIpNu1UiV4hcF2KWKwVkAMNHHGIn+pkm7/kMQIDAQAB"));
            // getBytes uses the platform default charset.
            return encodeBase64(encryptInBlocks(data.getBytes(), keyRsa));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Even empty input produces a ciphertext block, so an empty return always means encryption
        // failed.
        return "";
    }

}

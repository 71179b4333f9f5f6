/*
 * Stand-in for the RSA helper library the account SDK uses (not to be had here): it encrypts with
 * the public key shipped as the asset rsa_public_key.pem; the backend stand-in holds the private
 * key.
 */
package com.babaltime.rsaencrypt;

import android.content.Context;
import android.util.Base64;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {
    private final Context context;

    public RSAEncrypt(Context context) {
        this.context = context;
    }

    /** The text encrypted with RSA/ECB/PKCS1Padding, as Base64 without line breaks. */
    public String encrypt(String text) {
        try (InputStream in = context.getAssets().open("rsa_public_key.pem")) {
            byte[] buff = new byte[in.available()];
            in.read(buff);
            String pem = new String(buff, StandardCharsets.US_ASCII).replaceAll("-----[A-Z ]+-----|\\s", "");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}

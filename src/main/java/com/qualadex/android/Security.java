package com.qualadex.android;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Verifies the signature Google Play puts on a purchase: SHA1withRSA over the purchase JSON,
 * checked with the app's base64-encoded X.509 RSA public key. Without a key, data or signature the
 * purchase is not verified.
 */
public class Security {

    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * @throws GeneralSecurityException  when the key is not a valid RSA public key
     * @throws IllegalArgumentException  when the key or signature is not valid base64
     */
    public static boolean verifyPurchase(@Nullable String base64PublicKey, @Nullable String signedData,
                                         @Nullable String signature) throws GeneralSecurityException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Debug.w("Purchase verification failed: missing key, data or signature.");
            return false;
        }
        byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
        PublicKey publicKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(decodedKey));
        Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
        verifier.initVerify(publicKey);
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        boolean verified = verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        if (!verified) {
            Debug.w("Purchase signature verification failed.");
        }
        return verified;
    }
}

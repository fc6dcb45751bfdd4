package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/** Tests only: switches the billing stand-in to paid, signing purchases with a key pair made here. */
public final class PaidStore {
    private PaidStore() { }

    /** Makes purchases complete; returns the Base64 public key that verifies them. */
    public static String open() throws GeneralSecurityException {
        KeyPair pair = newKeyPair();
        BillingClient.signer = data -> {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(pair.getPrivate());
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        };
        return Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** A public key that verifies nothing the store signs. */
    public static String otherKey() throws GeneralSecurityException {
        return Base64.encodeToString(newKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /** Back to the stand-in's own answer: unpaid, nothing owned. */
    public static void close() {
        BillingClient.signer = null;
        BillingClient.owned.clear();
    }

    public static List<Purchase> owned(String type) {
        List<Purchase> purchases = BillingClient.owned.get(type);
        return purchases == null ? new ArrayList<>() : new ArrayList<>(purchases);
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }
}

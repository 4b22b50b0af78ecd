package com.velderix.iab.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyTheKeysSignatureOfTheseDataPasses() throws Exception {
        // A second key pair from this generator, used below, is valid but is not the signer's.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        String data = "{\"productId\":\"com.jalebi.removeads\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Only purchaseState holds a '0', so this turns 0 into 1 and the signature no longer fits
        // the data.
        assertFalse(Security.verifyPurchase(key, data.replace('0', '1'), signature));
        String otherKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.DEFAULT);
        assertFalse(Security.verifyPurchase(otherKey, data, signature));
        // Text that is no encoded key must give false, not an exception.
        assertFalse(Security.verifyPurchase("not a key", data, signature));
        assertFalse(Security.verifyPurchase(key, data, null));
    }
}
